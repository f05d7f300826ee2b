/*
 * Defines one shared error value for a telephony remote failure, code 201 in the "Telephony"
 * group, with a null last argument to SdkError.
 */
package errors;

/**
 * A telephony remote error occurred
 */
public final class TelephonyRemoteError extends SdkError {
    /**
     * Single reusable instance; the private constructor is called only here.
     */
    public static final TelephonyRemoteError INSTANCE = new TelephonyRemoteError();

    private TelephonyRemoteError() {
        super(201, "Telephony", "A telephony remote error occurred", null);
    }

    /**
     * Any TelephonyRemoteError counts as equal, which matches the fixed hash code below.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TelephonyRemoteError)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "GarsatiaTelephonyRemoteError";
    }

    /**
     * Constant, so equal objects share one hash code.
     */
    @Override
    public int hashCode() {
        return -759700672;
    }
}
