package app.json;

/**
 * A JSON text or value that is not what the reader expects; unchecked.
 */
public final class JsonException extends RuntimeException {
    public JsonException(String message) {
        super(message);
    }

    public JsonException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
