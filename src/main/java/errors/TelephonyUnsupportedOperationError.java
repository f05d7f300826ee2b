/*
 * Defines one shared error value for an unsupported telephony operation, code 202 in the
 * "Telephony" group, with a null last argument to SdkError.
 */
package errors;

/**
 * A telephony UnsupportedOperation error occurred
 */
public final class TelephonyUnsupportedOperationError extends SdkError {
    /**
     * Single reusable instance; the private constructor is called only here.
     */
    public static final TelephonyUnsupportedOperationError INSTANCE = new TelephonyUnsupportedOperationError();

    private TelephonyUnsupportedOperationError() {
        super(202, "Telephony", "A telephony UnsupportedOperation error occurred", null);
    }

    /**
     * Any TelephonyUnsupportedOperationError is equal to this one, so equality and identity give
     * the same answer for the single instance.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TelephonyUnsupportedOperationError)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The label drops the word "Error" found in the class name.
     */
    @Override
    public String toString() {
        return "GarsatiaTelephonyUnsupportedOperation";
    }

    /**
     * The hash code is constant to agree with that equality.
     */
    @Override
    public int hashCode() {
        return 262371988;
    }
}
