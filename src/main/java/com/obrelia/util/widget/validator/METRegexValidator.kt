package com.obrelia.util.widget.validator

import com.rengwuxian.materialedittext.validation.METValidator
import java.util.regex.Pattern

/**
 * The whole text must match; an empty text passes (METRequiredValidator checks presence).
 */
class METRegexValidator(regex: String, pErrorMessage: String) : METValidator(pErrorMessage) {
    private val pattern = Pattern.compile(regex)

    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean =
        isEmpty || pattern.matcher(text).matches()
}
