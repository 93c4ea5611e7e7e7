package formatting;

/**
 * The shared helpers (logging.LogFormatter) under the name that this package's callers use.
 */
public final class LogFormatter extends logging.LogFormatter {
    private LogFormatter() {
    }
}
