/*
 * Defines one shared error value for a data object that was null when it should not have been,
 * code 601 in the "JVM" group, with a null last argument to SdkError.
 */
package errors;

/**
 * An data object was null when it should not have been
 */
public final class NullPointerError extends SdkError {
    /**
     * Single reusable instance; the private constructor is called only here.
     */
    public static final NullPointerError INSTANCE = new NullPointerError();

    private NullPointerError() {
        super(601, "JVM", "An data object was null when it should not have been", null);
    }

    /**
     * Equality depends only on the type, so any NullPointerError compares equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof NullPointerError)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "GarsatiaNullPointerError";
    }

    /**
     * The constant hash code is consistent with that equality.
     */
    @Override
    public int hashCode() {
        return 1304284424;
    }
}
