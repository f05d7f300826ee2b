/*
 * Defines one shared error value for a failure while generating the fingerprint, code 101 in the
 * "Tracking" group, with a null last argument to SdkError.
 */
package errors;

/**
 * An error occurred while generating the fingerprint
 */
public final class FingerprintError extends SdkError {
    /**
     * Single reusable instance; the private constructor is called only here.
     */
    public static final FingerprintError INSTANCE = new FingerprintError();

    private FingerprintError() {
        super(101, "Tracking", "An error occurred while generating the fingerprint", null);
    }

    /**
     * Equality depends only on the type, so any FingerprintError compares equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FingerprintError)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "GarsatiaFingerprintError";
    }

    /**
     * Constant, so equal objects share one hash code.
     */
    @Override
    public int hashCode() {
        return -298079334;
    }
}
