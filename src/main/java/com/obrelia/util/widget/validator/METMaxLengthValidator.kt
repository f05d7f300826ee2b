/*
 * Passes text up to max characters; empty text passes too unless max is negative.
 */
package com.obrelia.util.widget.validator

import com.rengwuxian.materialedittext.validation.METValidator

class METMaxLengthValidator(private val max: Int, pErrorMessage: String) : METValidator(pErrorMessage) {

    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean = text.length <= max
}
