package errors;

/**
 * Base of the SDK's errors: a numeric code, its group (type), a message and an optional cause.
 */
public abstract class SdkError extends Exception {
    public final int code;
    public final String type;

    protected SdkError(int code, String type, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.type = type;
    }
}
