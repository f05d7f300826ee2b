/*
 * Defines one shared error value for a data object that could not be cloned, code 600 in the "JVM"
 * group, with a null last argument to SdkError.
 */
package errors;

/**
 * The data object could not be cloned
 */
public final class CloningError extends SdkError {
    public static final CloningError INSTANCE = new CloningError();

    /**
     * Private, so INSTANCE is the only object the shown code creates.
     */
    private CloningError() {
        super(600, "JVM", "The data object could not be cloned", null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CloningError)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "GarsatiaCloningError";
    }

    /**
     * The constant hash code is consistent with equals accepting any CloningError.
     */
    @Override
    public int hashCode() {
        return 1758610020;
    }
}
