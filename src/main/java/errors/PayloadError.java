/*
 * Defines one shared error value for a failure while generating the payload, code 100 in the
 * "Tracking" group, with a null last argument to SdkError.
 */
package errors;

/**
 * An error occurred while generating the payload
 */
public final class PayloadError extends SdkError {
    /**
     * Single reusable instance; the private constructor is called only here.
     */
    public static final PayloadError INSTANCE = new PayloadError();

    private PayloadError() {
        super(100, "Tracking", "An error occurred while generating the payload", null);
    }

    /**
     * Equality depends only on the type, so any PayloadError compares equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PayloadError)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "GarsatiaPayloadError";
    }

    /**
     * The fixed hash code agrees with that equality.
     */
    @Override
    public int hashCode() {
        return -2083452880;
    }
}
