/*
 * Defines one shared error value for a general runtime failure, code 602 in the "JVM" group, with
 * a null last argument to SdkError.
 */
package errors;

/**
 * An error occurred during runtime
 */
public final class RuntimeError extends SdkError {
    /**
     * Single reusable instance; the private constructor is called only here.
     */
    public static final RuntimeError INSTANCE = new RuntimeError();

    private RuntimeError() {
        super(602, "JVM", "An error occurred during runtime", null);
    }

    /**
     * Equality depends only on the type, so any RuntimeError compares equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RuntimeError)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "GarsatiaRuntimeError";
    }

    /**
     * The constant hash code agrees with that equality.
     */
    @Override
    public int hashCode() {
        return 1699117094;
    }
}
