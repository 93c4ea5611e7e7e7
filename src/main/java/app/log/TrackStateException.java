package app.log;

public final class TrackStateException extends IllegalStateException {
    /**
     * Always zero and shared by every instance, whichever constructor is used.
     */
    public static final int
                 code = 0;
 /*
 * @param message the detail message for this exception.
 */
    public
    TrackStateException(String message) {
        super(message);
    }

    /**
     * Keeps th as the cause of this exception.
     */
    public
    TrackStateException(String message, Throwable th) {
        super(message, th);
    }
}
