/*
 * Binds a CompoundButton to one configured field. The checked state is the field value, read and
 * written under the field id as the strings "true" and "false". Construction applies the default
 * first and then the supplied form data, so a form data entry wins over the default. Each toggle
 * notifies the other field holders.
 */
package com.obrelia.sdk.viewholder

import android.view.View
import android.widget.CompoundButton
import com.obrelia.sdk.model.ConstantsConfiguration
import com.obrelia.sdk.model.FieldConfiguration
import com.obrelia.sdk.setHtmlText
import com.obrelia.util.utils.FDLogger

class CompoundButtonFieldViewHolder(private val view: CompoundButton,
								    formData: Map<String, String?>,
								    otherFormFieldViewHolders: List<FormFieldViewHolder>,
								    constantsConfiguration: ConstantsConfiguration,
								    fieldConfiguration: FieldConfiguration) : FormFieldViewHolder(view,
										    constantsConfiguration, otherFormFieldViewHolders, fieldConfiguration) {
	init {
		//writes field default value to the UI
		fieldConfiguration.id?.let {
			setFieldData(hashMapOf(it to (fieldConfiguration.defaultValue)))
		}

		//writes field data from formData to the UI
		setFieldData(formData)

		view.tag = fieldConfiguration.id ?: ""

		view.setHtmlText(fieldConfiguration.label)
	}

	override fun getStringValue(): String = view.isChecked.toString()
	override fun isFieldEmpty(): Boolean = !view.isChecked

	override fun setupValidationAndListeners() {
		view.setOnCheckedChangeListener { buttonView, isChecked ->
			notifyOtherFormFieldViewHolders()
		}

		refreshVisibility()

	}

	override fun resetValidation() {
	}

	override fun setFieldData(formData: Map<String, String?>) {
		fieldConfiguration.id?.let {
			// toBoolean is true only for "true" in any letter case, so "yes" or "1" unchecks the
			// button. A missing key or a null value leaves it as it was.
			formData[it]?.toBoolean()?.let {
				view.isChecked = it
			}
		}
	}

	override fun validate(): Boolean = true

	override fun getFieldData(formData: MutableMap<String, String?>) {
		fieldConfiguration.id?.let {
			if (shouldUseValue()) {
				formData.put(it, getStringValue())
				FDLogger.d("TEMP_DEBUG", "${id} ${formData[id]}")
			}
		}
	}

	override fun setReadOnly() {
		view.isEnabled = false
	}

	override fun setInvisible() {
		view.visibility = View.GONE
	}
}
