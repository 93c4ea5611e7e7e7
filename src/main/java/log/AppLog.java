package log;

/**
 * The app's log (logging.AppLog) under the name that this package's callers use.
 */
public final class AppLog extends logging.AppLog {
    private AppLog() {
    }
}
