package app.net;

/**
 * A reply that could not be used.
 */
public final class HttpException extends Exception {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
