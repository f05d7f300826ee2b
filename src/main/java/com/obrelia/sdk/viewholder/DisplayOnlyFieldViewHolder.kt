/*
 * Shows one configured field as read-only text: the form data value is rendered as HTML in
 * valueTextView, and that same text is read back as the field value. The label goes to
 * labelTextView. Each write rebuilds the view's content description from a read-only prefix, the
 * label and the value, and passes all-digit or Number-type values through splitNumberIntoDigits.
 * There is no validation, and setup only refreshes visibility.
 */
package com.obrelia.sdk.viewholder

import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.View
import com.obrelia.sdk.R
import com.obrelia.sdk.model.ConstantsConfiguration
import com.obrelia.sdk.model.FieldConfiguration
import com.obrelia.sdk.model.InputType
import com.obrelia.sdk.setHtmlText
import com.obrelia.sdk.ui.AppTextView
import com.obrelia.util.splitNumberIntoDigits
import com.obrelia.util.utils.FDLogger

class DisplayOnlyFieldViewHolder(val view: View,
								 formData: Map<String, String?>,
								 otherFormFieldViewHolders: List<FormFieldViewHolder>,
								 constantsConfiguration: ConstantsConfiguration,
								 fieldConfiguration: FieldConfiguration) : FormFieldViewHolder(view,
										constantsConfiguration, otherFormFieldViewHolders, fieldConfiguration) {

	/**
	 * The prefix is fixed at construction as the read-only string, the label and a trailing space,
	 * and setContentDes appends the current value to it.
	 */
	private val contentDes: String
	init {
		contentDes = view.context.getString(R.string.content_des_read_only) + fieldConfiguration.label + " "

		//writes field default value to the UI
		fieldConfiguration.id?.let {
			// The default is written first and then formData. The second call is skipped when
			// formData has no value for the key (null or empty), so the default stays in the value view.
			setFieldData(hashMapOf(it to (fieldConfiguration.defaultValue)))
		}

		//writes field data from formData to the UI
		if (!formData[fieldConfiguration.id].isNullOrEmpty()) setFieldData(formData)

		view.tag = fieldConfiguration.id ?: ""

		//setting label of the field to labelTextView of view
		val labelTextView = view.findViewById<AppTextView>(R.id.labelTextView)
		// apply returns the label itself, so the elvis branch runs only when the label is null or
		// empty, and then it hides the label view.
		fieldConfiguration.label?.takeIf { it.isNotEmpty() }?.apply {
			labelTextView?.setHtmlText(this)
			labelTextView?.movementMethod = LinkMovementMethod.getInstance()
			labelTextView?.visibility = View.VISIBLE
		} ?: labelTextView?.run {
			visibility = View.GONE
		}

		setContentDes(formData)
	}

	override fun getStringValue(): String = view.findViewById<AppTextView>(R.id.valueTextView)?.text.toString()
	override fun isFieldEmpty(): Boolean = view.findViewById<AppTextView>(R.id.valueTextView)?.text.toString().isEmpty()

	override fun setupValidationAndListeners() {
		refreshVisibility()
	}

	override fun resetValidation() {
	}

	override fun setFieldData(formData: Map<String, String?>) {
		fieldConfiguration.id?.let {
			view.findViewById<AppTextView>(R.id.valueTextView)?.setHtmlText(formData[it])
			setContentDes(formData)
		}
	}

	override fun validate(): Boolean = true

	override fun getFieldData(formData: MutableMap<String, String?>) {
		fieldConfiguration.id?.let { fieldId ->
			if (shouldUseValue()) {
				formData[fieldId] = view.findViewById<AppTextView>(R.id.valueTextView)?.text.toString()
				FDLogger.d("TEMP_DEBUG", "${id} ${formData[id]}")
			}
		}
	}

	override fun setReadOnly() {
		view.isEnabled = false
		view.findViewById<AppTextView>(R.id.valueTextView)?.setTextColor(Color.GRAY)
	}

	override fun setInvisible() {
		view.visibility = View.GONE
	}

	private fun setContentDes(formData: Map<String, String?>) {
		val value = formData[fieldConfiguration.id]?: ""

		// The regex must match the whole string, so "4521" counts as a number while "45a" and ""
		// do not. With the Number input type, any non-empty value such as "12.5" is treated as
		// numeric.
		val numberValue: String? = if (value.isNotEmpty() && (
						inputType == InputType.Number || value.matches("\\d+".toRegex()))) value else null

		// Example: "4521" gives the prefix plus splitNumberIntoDigits("4521"), while "abc" gives
		// the prefix plus "abc".
		val description = numberValue?.run {
			contentDes + splitNumberIntoDigits(this)
		} ?: contentDes + value

		view.contentDescription = description
	}
}
