/*
 * Accepts empty text, or text with exactly ten digits once non-digits are stripped that also fully
 * matches Android's phone pattern.
 */
package com.obrelia.util.widget.validator

import android.util.Patterns
import com.rengwuxian.materialedittext.validation.METValidator

class METPhoneNumberValidator(pErrorMessage: String) : METValidator(pErrorMessage) {

    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
        return when {
            isEmpty -> true
            // Counts digits only, so "(123) 456-7890" counts as ten.
            text.toString().replace("[^\\d]".toRegex(), "").length != 10 -> false
            else -> Patterns.PHONE.matcher(text.toString()).matches()
        }
    }
}
