/*
 * Defines one shared error value for a failed Room database update, code 106 in the
 * "Initialization" group, with a null last argument to SdkError.
 */
package errors;

/**
 * An error occurred while updating the Room database
 */
public final class RoomDbError extends SdkError {
    /**
     * Single reusable instance; the private constructor is called only here.
     */
    public static final RoomDbError INSTANCE = new RoomDbError();

    private RoomDbError() {
        super(106, "Initialization", "An error occurred while updating the Room database", null);
    }

    /**
     * Any RoomDbError is equal to this one.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RoomDbError)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "GarsatiaRoomDbError";
    }

    /**
     * The hash code is constant to stay consistent with that type-only equality.
     */
    @Override
    public int hashCode() {
        return 43709689;
    }
}
