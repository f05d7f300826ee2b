/*
 * Defines one shared error value for a failed session tracking event, code 102 in the "Tracking"
 * group, with a null last argument to SdkError.
 */
package errors;

/**
 * An error occurred in a session tracking event
 */
public final class TrackingError extends SdkError {
    /**
     * Single reusable instance; the private constructor is called only here.
     */
    public static final TrackingError INSTANCE = new TrackingError();

    private TrackingError() {
        super(102, "Tracking", "An error occurred in a session tracking event", null);
    }

    /**
     * Equality depends only on the type, so any TrackingError compares equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TrackingError)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "GarsatiaTrackingError";
    }

    /**
     * Constant, matching that type-only equality.
     */
    @Override
    public int hashCode() {
        return -576519877;
    }
}
