/*
 * Defines one shared error value for a failed copy-paste tracking event, code 103 in the
 * "Tracking" group, with a null last argument to SdkError.
 */
package errors;

/**
 * An error occurred in a copy-paste session tracking event
 */
public final class PasteError extends SdkError {
    /**
     * Single reusable instance; the private constructor is called only here.
     */
    public static final PasteError INSTANCE = new PasteError();

    private PasteError() {
        super(103, "Tracking", "An error occurred in a copy-paste session tracking event", null);
    }

    /**
     * Any PasteError counts as equal, which matches the fixed hash code below.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PasteError)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "GarsatiaPasteError";
    }

    /**
     * Constant, so equal objects share one hash code.
     */
    @Override
    public int hashCode() {
        return -238292021;
    }
}
