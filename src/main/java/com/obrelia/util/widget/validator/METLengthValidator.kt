package com.obrelia.util.widget.validator

import com.rengwuxian.materialedittext.validation.METValidator

/**
 * Between min and max characters, both included; an empty text passes.
 */
class METLengthValidator(private val min: Int, private val max: Int, pErrorMessage: String) : METValidator(pErrorMessage) {

    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean =
        isEmpty || text.length in min..max
}
