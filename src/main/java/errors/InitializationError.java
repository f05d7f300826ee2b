/*
 * Defines one shared error value for a failure while initializing the SDK, code 104 in the
 * "Initialization" group, with a null last argument to SdkError.
 */
package errors;

/**
 * An error occurred while initializing the SDK
 */
public final class InitializationError extends SdkError {
    /**
     * Single reusable instance; the private constructor is called only here.
     */
    public static final InitializationError INSTANCE = new InitializationError();

    private InitializationError() {
        super(104, "Initialization", "An error occurred while initializing the SDK", null);
    }

    /**
     * Equality depends only on the type, so any InitializationError compares equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof InitializationError)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "GarsatiaInitializationError";
    }

    /**
     * The constant hash code agrees with that equality.
     */
    @Override
    public int hashCode() {
        return 1787398514;
    }
}
