/*
 * Accepts empty text, and otherwise rejects text that still contains an uppercase M, D or Y.
 */
package com.obrelia.util.widget.validator

import com.rengwuxian.materialedittext.validation.METValidator

class METDOBValidator(pErrorMessage: String) : METValidator(pErrorMessage) {

    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
        return when {
            isEmpty -> true
            // The checks are case-sensitive, so lowercase m, d and y pass.
            text.toString().contains("M") -> false
            text.toString().contains("D") -> false
            text.toString().contains("Y") -> false
            else -> true
        }
    }
}
