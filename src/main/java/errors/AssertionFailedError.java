/*
 * Defines one shared error value for a failed assertion, code 604 in the "JVM" group, which
 * SdkError receives with a null last argument.
 */
package errors;

/**
 * An assertion failed
 */
public final class AssertionFailedError extends SdkError {
    /**
     * Created once at class load; callers reuse it rather than building new objects.
     */
    public static final AssertionFailedError INSTANCE = new AssertionFailedError();

    private AssertionFailedError() {
        super(604, "JVM", "An assertion failed", null);
    }

    @Override
    public boolean equals(Object other) {
        // Any AssertionFailedError counts as equal, which matches the fixed hash code below.
        if (this == other) {
            return true;
        } else if (!(other instanceof AssertionFailedError)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "GarsatiaAssertionError";
    }

    @Override
    public int hashCode() {
        return -1504924228;
    }
}
