package logging;

import timber.log.Timber;

/**
 * One place log entries go to: Timber's DebugTree, planted with AppLog.plant and removed with
 * AppLog.uproot. The level names that the app's callers use call Timber's: debug, log and status
 * are d, info is i, warn and warning are w, error, exception and logException are e.
 */
public class LogTree extends Timber.DebugTree {

    public void debug(String message, Object... args) {
        d(message, args);
    }

    public void debug(Throwable t, String message, Object... args) {
        d(t, message, args);
    }

    public void log(String message, Object... args) {
        d(message, args);
    }

    public void status(String message, Object... args) {
        d(message, args);
    }

    public void info(String message, Object... args) {
        i(message, args);
    }

    public void warn(String message, Object... args) {
        w(message, args);
    }

    public void warn(Throwable t, String message, Object... args) {
        w(t, message, args);
    }

    public void warning(String message, Object... args) {
        w(message, args);
    }

    public void error(String message, Object... args) {
        e(message, args);
    }

    public void error(Throwable t, String message, Object... args) {
        e(t, message, args);
    }

    public void error(Throwable t) {
        e(t);
    }

    public void exception(Throwable t, String message, Object... args) {
        e(t, message, args);
    }

    public void logException(Throwable t, String message, Object... args) {
        e(t, message, args);
    }

    /**
     * The tag is the simple name of the class that called the log: Timber's own would name the
     * class here, or ej.b_2, that handed the entry on.
     */
    @Override
    protected String createStackElementTag(StackTraceElement element) {
        for (StackTraceElement caller : new Throwable().getStackTrace()) {
            String name = caller.getClassName();
            if (!name.startsWith("logging.") && !name.startsWith("timber.") && !name.equals("ej.b_2")) {
                return super.createStackElementTag(caller);
            }
        }
        return super.createStackElementTag(element);
    }
}
