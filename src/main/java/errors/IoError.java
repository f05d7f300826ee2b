/*
 * Defines one shared error value for an IO failure while sending an API request, code 300 in the
 * "Connectivity" group, with a null last argument to SdkError.
 */
package errors;

/**
 * An IO error occurred while trying to send an API request to an endpoint
 */
public final class IoError extends SdkError {
    public static final IoError INSTANCE = new IoError();

    /**
     * The message text here is longer than the class comment; only INSTANCE calls this private
     * constructor.
     */
    private IoError() {
        super(300, "Connectivity", "An IO error occurred while trying to send an API request to a Acme endpoint",
                null);
    }

    /**
     * Any IoError is equal to this one.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof IoError)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "GarsatiaIoError";
    }

    /**
     * The hash code is fixed to match that type-only equality.
     */
    @Override
    public int hashCode() {
        return 999442348;
    }
}
