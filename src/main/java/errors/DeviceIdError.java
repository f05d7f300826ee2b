/*
 * Defines one shared error value for a failure while generating the device ID, code 105 in the
 * "Initialization" group, with a null last argument to SdkError.
 */
package errors;

/**
 * An error occurred while generating the device ID
 */
public final class DeviceIdError extends SdkError {
    /**
     * The only instance, since the constructor is private.
     */
    public static final DeviceIdError INSTANCE = new DeviceIdError();

    private DeviceIdError() {
        super(105, "Initialization", "An error occurred while generating the device ID", null);
    }

    /**
     * Any DeviceIdError is equal to this one, and the hash code below is fixed to agree.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof DeviceIdError)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "GarsatiaDeviceIdError";
    }

    @Override
    public int hashCode() {
        return -1780793823;
    }
}
