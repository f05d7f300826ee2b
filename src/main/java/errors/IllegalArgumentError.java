/*
 * Defines one shared error value for an illegal argument passed to a method, code 603 in the "JVM"
 * group, with a null last argument to SdkError.
 */
package errors;

/**
 * An illegal argument was passed to a method
 */
public final class IllegalArgumentError extends SdkError {
    /**
     * Single reusable instance; the private constructor is called only here.
     */
    public static final IllegalArgumentError INSTANCE = new IllegalArgumentError();

    private IllegalArgumentError() {
        super(603, "JVM", "An illegal argument was passed to a method", null);
    }

    /**
     * Any IllegalArgumentError compares equal, so callers may use either equals or identity.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof IllegalArgumentError)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "GarsatiaIllegalArgumentError";
    }

    /**
     * The fixed hash code stays consistent with that type-only equality.
     */
    @Override
    public int hashCode() {
        return -1685068149;
    }
}
