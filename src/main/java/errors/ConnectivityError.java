/*
 * Defines one shared error value for a failure to read the network transport type, code 301 in the
 * "Connectivity" group, with a null last argument to SdkError.
 */
package errors;

/**
 * A connectivity error occurred while trying to read the device network transport type
 */
public final class ConnectivityError extends SdkError {
    public static final ConnectivityError INSTANCE = new ConnectivityError();

    /**
     * The message is a single string literal wrapped onto a second line; only INSTANCE calls this
     * private constructor.
     */
    private ConnectivityError() {
        super(301, "Connectivity",
                "A connectivity error occurred while trying to read the device network transport type", null);
    }

    /**
     * Equality is by type alone, so any ConnectivityError matches.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ConnectivityError)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "GarsatiaConnectivityError";
    }

    /**
     * The hash code is fixed to match that type-only equality.
     */
    @Override
    public int hashCode() {
        return 2107814203;
    }
}
