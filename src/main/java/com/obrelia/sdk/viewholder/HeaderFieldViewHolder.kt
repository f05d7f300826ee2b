package com.obrelia.sdk.viewholder

import android.view.View
import com.obrelia.sdk.R
import com.obrelia.sdk.model.ConstantsConfiguration
import com.obrelia.sdk.model.FieldConfiguration
import com.obrelia.sdk.setHtmlText
import com.obrelia.sdk.ui.AppTextView

/**
 * A display-only block that shows label, subLabel and hint, and holds no form value.
 */
class HeaderFieldViewHolder(val view: View,
							otherFormFieldViewHolders: List<FormFieldViewHolder>,
							constantsConfiguration: ConstantsConfiguration,
							fieldConfiguration: FieldConfiguration) :
		FormFieldViewHolder(view, constantsConfiguration, otherFormFieldViewHolders, fieldConfiguration) {
	init {
		//setting label of the field to labelTextView of view
		val labelTextView = view.findViewById<AppTextView>(R.id.labelTextView)
		// Each text view is shown only when its text is non-empty; otherwise it is GONE so it
		// takes no space.
		fieldConfiguration.label?.takeIf { it.isNotEmpty() }?.apply {
			labelTextView?.setHtmlText(this)
			labelTextView?.visibility = View.VISIBLE
		} ?: labelTextView?.run {
			visibility = View.GONE
		}

		//setting subLabel of field to subLabelTextView of the view
		val subLabelTextView = view.findViewById<AppTextView>(R.id.subLabelTextView)
		fieldConfiguration.subLabel?.takeIf { it.isNotEmpty() }?.apply {
			subLabelTextView?.setHtmlText(this)
			subLabelTextView?.visibility = View.VISIBLE
		} ?: subLabelTextView?.run {
			visibility = View.GONE
		}

		//setting hint of field to hint text view of the view
		val hintTextView = view.findViewById<AppTextView>(R.id.hintTextView)
		fieldConfiguration.hint?.takeIf { it.isNotEmpty() }?.apply {
			hintTextView?.setHtmlText(this)
			hintTextView?.visibility = View.VISIBLE
		} ?: hintTextView?.run {
			visibility = View.GONE
		}
	}

	override fun getStringValue(): String  = ""	//No value for Header

	/**
	 * Always empty and always valid, since it has no input.
	 */
	override fun isFieldEmpty(): Boolean = true //Empty by default so always valid

	override fun setupValidationAndListeners() {
		refreshVisibility()
	}

	override fun resetValidation() {
		//No input to reset
	}

	override fun setFieldData(formData: Map<String, String?>) {
		//Display only field no value to set

	}

	override fun validate(): Boolean = true

	override fun setReadOnly() {
		view.isEnabled = false
	}
	/**
	 * Writes nothing, so the header never adds a key to the form data.
	 */
	override fun getFieldData(formData: MutableMap<String, String?>) {
		//No value to set to form data
	}

	override fun setInvisible() {
		view.visibility = View.GONE
	}
}
