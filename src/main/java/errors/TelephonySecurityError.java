/*
 * Defines one shared error value for a telephony security failure, code 200 in the "Telephony"
 * group, with a null last argument to SdkError.
 */
package errors;

/**
 * A telephony security error occurred
 */
public final class TelephonySecurityError extends SdkError {
    /**
     * Single reusable instance; the private constructor is called only here.
     */
    public static final TelephonySecurityError INSTANCE = new TelephonySecurityError();

    private TelephonySecurityError() {
        super(200, "Telephony", "A telephony security error occurred", null);
    }

    /**
     * Equality depends only on the type, so any TelephonySecurityError compares equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TelephonySecurityError)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "GarsatiaTelephonySecurityError";
    }

    /**
     * The fixed hash code is consistent with that type-only equality.
     */
    @Override
    public int hashCode() {
        return 307409158;
    }
}
