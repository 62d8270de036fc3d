package codes;

/**
 * A code (QR) that could not be made; wraps the failure.
 */
public final class CodeException extends Exception {
    public CodeException(Throwable cause) {
        super(cause);
    }
}
