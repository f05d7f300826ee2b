/*
 * Extension helpers that configure MaterialEditTextHolder and METextHolder from a field
 * configuration, with one identical pair of functions for each type. populateWithFormField copies
 * the label and hint, picks the keyboard input type from the field type, value type, input type
 * and password flag, and then refreshes the content description. setupValidators adds the given
 * validators and applies the optional minimum and maximum lengths carried in the Triple.
 */
@file:JvmName("ExtensionsKt")

package com.obrelia.sdk.viewholder

import android.text.InputType.TYPE_CLASS_NUMBER
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
import android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
import android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
import com.obrelia.sdk.model.FieldConfiguration
import com.obrelia.sdk.model.FieldType
import com.obrelia.sdk.model.InputType
import com.obrelia.sdk.model.ValueType
import com.obrelia.util.widget.METextHolder
import com.obrelia.util.widget.MaterialEditTextHolder
import com.rengwuxian.materialedittext.validation.METValidator

fun MaterialEditTextHolder.populateWithFormField(fieldConfiguration: FieldConfiguration) {
    //setting label and hint
    fieldConfiguration.label?.takeIf { it.isNotEmpty() }?.apply {
        setLabelAndHintText(this)
    }

    // The hint goes to helper text, while the label alone sets both the label and the hint text.
    fieldConfiguration.hint?.takeIf { it.isNotEmpty() }?.apply {
        setHelperText(this)
    }


	// Add input mask if using non default input type

    // Defining input type
    var mask = 0
    // A password takes the variation of its class: the text one for text, the number one for numbers.
    var numberMask = 0
    // isPassword is nullable, so null counts as not a password.
    if(fieldConfiguration.isPassword == true) {
        mask = TYPE_TEXT_VARIATION_PASSWORD
        numberMask = TYPE_NUMBER_VARIATION_PASSWORD
    }

	if (fieldConfiguration.fieldType == FieldType.InputMultiLine) {
		// Multiline fields get this fixed input type, whatever the value type, input type or
		// password flag.
		setInputType(393217)
	} else {
    // valueType is checked before inputType, so a Phone field whose inputType is String still gets
    // a number keyboard. An Email password combines the text class, the email variation and the
    // text password variation.
    when(fieldConfiguration.valueType){
        ValueType.Email -> setInputType(TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_EMAIL_ADDRESS or mask)
        ValueType.Phone -> setInputType(TYPE_CLASS_NUMBER or numberMask)
        ValueType.Amount -> setInputType(TYPE_CLASS_NUMBER or TYPE_NUMBER_FLAG_DECIMAL or numberMask)
        else -> when(fieldConfiguration.inputType){
            InputType.String -> setInputType(TYPE_CLASS_TEXT or mask)
            InputType.Number -> setInputType(TYPE_CLASS_NUMBER or numberMask)
            else -> {}
        }
    }
	}

	// Updating content description
	this.updateContentDescription()
}

/**
 * The Triple holds the minimum length, the maximum length and the validators. Every validator is
 * added first. When both limits are set, one combined call is made; otherwise each non-null limit
 * is set alone, so (3, null, list) only calls setMinCharacters(3, false).
 */
fun MaterialEditTextHolder.setupValidators(validators: Triple<Int?, Int?, List<METValidator>>) {
	validators.third.forEach {
		addValidator(it)
	}

	val minLength = validators.first
	val maxLength = validators.second

	if (minLength != null && maxLength != null)
		setMinAndMaxCharacters(minLength, maxLength, false)
	else {
		minLength?.run {
			setMinCharacters(minLength, false)
		}

		maxLength?.run {
			setMaxCharacters(maxLength, false)
		}
	}
}

/**
 * Same steps as the MaterialEditTextHolder version above, applied to METextHolder.
 */
fun METextHolder.populateWithFormField(fieldConfiguration: FieldConfiguration) {
    //setting label and hint
    fieldConfiguration.label?.takeIf { it.isNotEmpty() }?.apply {
        setLabelAndHintText(this)
    }

    fieldConfiguration.hint?.takeIf { it.isNotEmpty() }?.apply {
        setHelperText(this)
    }


	// Add input mask if using non default input type

    // Defining input type
    var mask = 0
    var numberMask = 0
    if(fieldConfiguration.isPassword == true) {
        mask = TYPE_TEXT_VARIATION_PASSWORD
        numberMask = TYPE_NUMBER_VARIATION_PASSWORD
    }

	if (fieldConfiguration.fieldType == FieldType.InputMultiLine) {
		setInputType(393217)
	} else {
    when(fieldConfiguration.valueType){
        ValueType.Email -> setInputType(TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_EMAIL_ADDRESS or mask)
        ValueType.Phone -> setInputType(TYPE_CLASS_NUMBER or numberMask)
        ValueType.Amount -> setInputType(TYPE_CLASS_NUMBER or TYPE_NUMBER_FLAG_DECIMAL or numberMask)
        else -> when(fieldConfiguration.inputType){
            InputType.String -> setInputType(TYPE_CLASS_TEXT or mask)
            InputType.Number -> setInputType(TYPE_CLASS_NUMBER or numberMask)
            else -> {}
        }
    }
	}

	// Updating content description
	this.updateContentDescription()
}

/**
 * Same as the MaterialEditTextHolder setupValidators, applied to METextHolder.
 */
fun METextHolder.setupValidators(validators: Triple<Int?, Int?, List<METValidator>>) {
	validators.third.forEach {
		addValidator(it)
	}

	val minLength = validators.first
	val maxLength = validators.second

	if (minLength != null && maxLength != null)
		setMinAndMaxCharacters(minLength, maxLength, false)
	else {
		minLength?.run {
			setMinCharacters(minLength, false)
		}

		maxLength?.run {
			setMaxCharacters(maxLength, false)
		}
	}
}
