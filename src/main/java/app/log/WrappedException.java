package app.log;

/**
 * Unchecked wrapper that keeps th as the cause so its stack trace is preserved.
 */
public
final class WrappedException extends RuntimeException {
 /*
 * @param message the detail message for this exception.
 */
    public
    WrappedException(String message, Throwable th) {
        super(message, th);
    }
}
