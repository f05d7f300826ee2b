/*
 * Accepts empty text, a 10-digit phone number, or an email address.
 */
package com.obrelia.util.widget.validator

import android.util.Patterns
import com.rengwuxian.materialedittext.validation.METValidator

class METEmailOrPhoneNumberValidator(errorMessage: String) : METValidator(errorMessage) {

    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
        if (isEmpty) {
            return true
        }

        // Both the count and the pattern must hold. For example, 123-456-7890 has 10 digits once
        // non-digits are stripped.
        val data = text.toString().replace("[^\\d]".toRegex(), "").length == 10 && Patterns.PHONE.matcher(text.toString()).matches()
        return data || Patterns.EMAIL_ADDRESS.matcher(text.toString()).matches()
    }
}
