/*
 * Binds a METextHolder text input to one form field that a FieldConfiguration describes, and
 * copies its value to and from string-keyed form maps. Construction applies any mask rule, then
 * fills the text from the configured default and then from formData, so a non-empty form value
 * replaces the default. setupValidationAndListeners installs validators, a masking or password
 * transformation and a watcher that notifies the other view holders after every edit. Fields
 * hidden with GONE pass validation and keep their validation state.
 */
package com.obrelia.sdk.viewholder

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.obrelia.sdk.R
import com.obrelia.sdk.cardNumberMasker
import com.obrelia.sdk.model.ConstantsConfiguration
import com.obrelia.sdk.model.FieldConfiguration
import com.obrelia.sdk.ui.AppTextView
import com.obrelia.util.utils.FDLogger
import com.obrelia.util.widget.METextHolder

class ValidatedEditTextFieldViewHolder(val materialEditTextHolder: METextHolder,
                                       formData: Map<String, String?>,
                                       otherFormFieldViewHolders: List<FormFieldViewHolder>,
                                       constantsConfiguration: ConstantsConfiguration,
                                       fieldConfiguration: FieldConfiguration)
    : FormFieldViewHolder(materialEditTextHolder, constantsConfiguration, otherFormFieldViewHolders, fieldConfiguration) {
    init {
        if (this.isMaskingEnabled) {
            val maskRule = fieldConfiguration.maskRule
            if (maskRule != null) {
                materialEditTextHolder.enableMasking(maskRule)
            }
        }
        // The default goes in first because formData on the next line may overwrite it; null or
        // empty values are ignored, so an empty default leaves the text as it is.
        setFieldData(hashMapOf(Pair<String, String?>(fieldConfiguration.id ?: "", fieldConfiguration.defaultValue)))
        setFieldData(formData)
        // A null id becomes "" for the tag, but setFieldData and getFieldData do nothing when id
        // is null.
        materialEditTextHolder.materialEditText?.tag = fieldConfiguration.id ?: ""
        materialEditTextHolder.populateWithFormField(fieldConfiguration)
    }

    override fun getStringValue(): String {
        return materialEditTextHolder.getData()
    }

    override fun setupValidationAndListeners() {
        val context = materialEditTextHolder.context
        materialEditTextHolder.setupValidators(getValidationData(context))

        if (isMaskingEnabled) {
            val maskRule = fieldConfiguration.maskRule
            // The card number masker is used only when masking is on and there is no mask rule;
            // init has already applied a non-empty rule.
            if (maskRule == null || maskRule.isEmpty()) {
                materialEditTextHolder.materialEditText?.transformationMethod = cardNumberMasker
            }
        }

        // This runs after the masking step and replaces its transformation method, so a masked
        // password field shows password dots.
        if (fieldConfiguration.isPassword == true) {
            materialEditTextHolder.materialEditText?.transformationMethod = PasswordTransformationMethod.getInstance()
        }

        materialEditTextHolder.materialEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                notifyOtherFormFieldViewHolders()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        refreshVisibility()
    }

    override fun isFieldEmpty(): Boolean {
        return materialEditTextHolder.getEditTextString().isNullOrEmpty()
    }

    /**
     * A null isMasked counts as not masked.
     */
    private val isMaskingEnabled: Boolean
        get() = fieldConfiguration.isMasked ?: false

    override fun setFieldData(formData: Map<String, String?>) {
        fieldConfiguration.id?.let {
            // An empty string is skipped like a missing key, so it never clears text that is
            // already set.
            formData[it]?.takeIf { it.isNotEmpty() }?.let {
                materialEditTextHolder.setText(it)
            }
        }
    }

    override fun getFieldData(formData: MutableMap<String, String?>) {
        // Writes only when id is set and shouldUseValue() allows it, otherwise the key in formData
        // is left untouched.
        fieldConfiguration.id?.takeIf { shouldUseValue() }?.let {
            formData[it] = materialEditTextHolder.getData()
            FDLogger.d("TEMP_DEBUG", it)
        }
    }

    override fun setReadOnly() {
        materialEditTextHolder.materialEditText?.isEnabled = false
        materialEditTextHolder.findViewById<AppTextView>(R.id.valueTextView)?.setTextColor(Color.GRAY)
    }

    override fun setInvisible() {
        materialEditTextHolder.visibility = View.GONE
    }

    override fun validate(): Boolean {
        // setInvisible sets GONE, so hidden fields never block form validation.
        if (materialEditTextHolder.visibility == View.GONE) {
            return true
        }
        return materialEditTextHolder.validate()
    }

    override fun requestFocus() {
        materialEditTextHolder.materialEditText?.requestFocusFromTouch()
        sendAccessibilityFocusEvent()
    }

    override fun resetValidation() {
        if(materialEditTextHolder.visibility != View.GONE){
            materialEditTextHolder.materialEditText?.error = null
            materialEditTextHolder.clearFocus()
        }
    }

    /**
     * Only masked fields pass this on to the holder.
     */
    override fun invalidateDependent() {
        if (isMaskingEnabled) {
            materialEditTextHolder.invalidateDependent()
        }
    }
}
