/*
 * Accepts an empty field, or text that is a whole email address per Android's Patterns.
 */
package com.obrelia.util.widget.validator

import android.util.Patterns
import com.rengwuxian.materialedittext.validation.METValidator

class METEmailAddressValidator(pErrorMessage: String) : METValidator(pErrorMessage) {

    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean =
        isEmpty || Patterns.EMAIL_ADDRESS.matcher(text).matches()
}
