/*
 * Defines one shared error value for a timed-out binding to the server app, code 107 in the
 * "Initialization" group, which SdkError receives with a null last argument.
 */
package errors;

/**
 * Binding to server app timed out
 */
public final class BindingTimeoutError extends SdkError {
    public static final BindingTimeoutError INSTANCE = new BindingTimeoutError();

    /**
     * Private, so INSTANCE is the only object the shown code creates.
     */
    private BindingTimeoutError() {
        super(107, "Initialization", "Binding to server app timed out", null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BindingTimeoutError)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        // The label is not the class name.
        return "IpcBindingTimeout";
    }

    /**
     * The hash code is constant because all instances are equal.
     */
    @Override
    public int hashCode() {
        return 1091904987;
    }
}
