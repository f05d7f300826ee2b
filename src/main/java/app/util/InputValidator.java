/*
 * Checks that a string is non-null, not blank, only visible ASCII and at most 128 characters,
 * through one shared instance.
 */
package app.util;

import kotlin.text.StringsKt;

public final class InputValidator {
    public static final InputValidator INSTANCE = new InputValidator();

    private InputValidator() {
    }

    // True only if every character is visible ASCII ('!' through '~').
    private final boolean isPrintableAscii(String value) {
        boolean printable = true;
        for (int i = 0; i < value.length(); i++) {
            char it = value.charAt(i);
            if (!printable || '!' > it || it >= '\u007f') {
                printable = false;
            } else {
                printable = true;
            }
        }
        return printable;
    }

    public final boolean isValid(String input) {
        // Null is rejected before any method touches the string. The empty string passes the
        // character loop but fails isBlank. Example: "a b" fails because space (0x20) is below
        // '!'.
        return input != null && !StringsKt.isBlank(input) && isPrintableAscii(input) && input.length() <= 128;
    }
}
