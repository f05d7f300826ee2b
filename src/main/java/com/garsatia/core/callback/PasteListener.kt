package com.garsatia.core.callback

import app.logging.AppLog
import android.text.Editable
import android.text.TextWatcher
import com.garsatia.core.GarsatiaSDK

/**
 * When adding a [TextWatcher] will check text changes in both directions of a text field
 *
 * @param pageTitle optional page title, set this to understand which screen in the application the field is on
 * @param pasteEvent an optional callback that will be triggered when paste is detected
 *
 * this will be invoked on the same thread that the text field changed from
 */
class PasteListener(
    val pageTitle: String? = null,
    private val pasteEvent: OnPaste? = null,
) : TextWatcher {

    private lateinit var previous: CharSequence
    private var pasteDetected: Boolean = false

    /**
     * Implement to receive a callback when a paste is detected.
     */
    fun interface OnPaste {
        fun pasted()
    }

    /**
     * compares the index of each character in [text] against [string]
     * once a character doesn't match the price is increased.
     *
     * @param text is the pasted text
     * @param string is the isolated sting
     * @return true when more than one character doesn't match, unless the unmatched
     * characters form a single contiguous insertion
     */
    private fun compare(text: CharSequence, string: CharSequence): Boolean {
        // price counts characters of text that don't follow string in order. For "123" against
        // "12", index ends at 2 and price is 1.
        var price = 0
        var index = 0
        text.forEach { c ->
            if (index < string.length && c == string[index]) {
                index += 1
            } else {
                price++
            }
        }

        // Excuses one contiguous insertion. For "1234" against "124": price 1, index 3, split 2.
        // "12" and the tail "4" match on both sides, so the result is false.
        val split = text.zip(string).takeWhile { (a, b) -> a == b }.size
        if (text.length - string.length == price && split <= string.length &&
            text.subSequence(0, split) == string.subSequence(0, split) &&
            text.subSequence(split + price, text.length) == string.subSequence(split, string.length)
        ) {
            return false
        }
        // A same-length edit such as "123" to "1x3" gives price 2, so it counts as a paste.
        return price > 1
    }

    /**
     * determines if paste occur based on length and cost
     *
     * @param previous the text before the current text was entered
     * @param next the currently entered text
     * @return boolean determine if paste had occurred
     */
    private fun isPaste(previous: CharSequence, next: CharSequence): Boolean {
        val diff = next.length - previous.length
        return when {
            // Removing characters from either end is never reported as a paste.
            diff < 0 -> !previous.startsWith(next) && !previous.endsWith(next) && compare(previous, next)

            diff < 2 -> compare(next, previous)

            else -> {
                // Growing by two or more characters in one change is always treated as a paste.
                return true
            }
        }
    }

    /**
     * Before text has changed sets [previous] to equal what was passed as [s]
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // onTextChanged reads this, so beforeTextChanged must run first or the lateinit access
        // throws.
        previous = s.subSequence(s.indices)
        AppLog.debug(
            TAG,
            "Before Text Changed: length ${s.length}\ncursor: $start before: $count after: $after"
        )
    }

    /**
     * After text has changed checks if it was a paste event and reports it through
     * [GarsatiaSDK] if paste is detected.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        AppLog.debug(
            TAG,
            "After Text Changed: length ${s.length}\ncursor: $start before: $before after: $count"
        )
        when (isPaste(previous, s)) {
            true -> {
                pasteDetected = true
                GarsatiaSDK.getSharedInstance(object : GarsatiaSuccessCallback<GarsatiaSDK>() {
                    override fun success(result: GarsatiaSDK?) {
                        // Sends the whole field text, not only the inserted part. Nothing is
                        // tracked when result is null.
                        result?.trackPaste(
                            pageTitle = pageTitle,
                            value = s.toString(),
                        )
                    }
                })
                pasteEvent?.pasted()
            }
            else -> pasteDetected = false
        }
    }

    /**
     * Does nothing after text has changed
     */
    override fun afterTextChanged(s: Editable) {
        // No action required on text changed
    }

    companion object {
        /**
         * canonicalName is null for local and anonymous classes, hence the fallback.
         */
        private val TAG = PasteListener::class.java.canonicalName ?: "PasteListener"
    }
}
