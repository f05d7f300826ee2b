/*
 * Checks a card-style number with the Luhn sum. Spaces are removed, and the result must have at
 * most 19 characters, all digits.
 */
package com.obrelia.util.widget.validator

import com.rengwuxian.materialedittext.validation.METValidator

class METLuhnValidator(pErrorMessage: String) : METValidator(pErrorMessage) {

    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
        if (isEmpty) {
            return true
        }
        var digits = text.toString().replace(" ", "")
        // Also trims tabs and other characters up to a space, but only at the ends.
        digits = digits.trim { it <= ' ' }
        if (digits.length > 19) {
            return false
        }
        var sum = 0
        var alternate = false
        // Walks from the rightmost digit and doubles every second one. For "18", 8 stays, 1
        // doubles to 2, and the sum of 10 passes.
        for (i in digits.length - 1 downTo 0) {
            val n = Character.digit(digits[i], 10)
            if (n < 0) {
                return false
            }
            var nn = n
            if (alternate) {
                nn *= 2
                if (nn > 9) {
                    // For doubles from 10 to 18 this equals the digit sum: 14 gives 4+1=5.
                    nn = nn % 10 + 1
                }
            }
            sum += nn
            alternate = !alternate


        }
        // Input made only of spaces gives a sum of 0 and passes.
        return sum % 10 == 0
    }

}
