package logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * One place log entries go to. A tree is planted with AppLog.plant and removed with AppLog.uproot;
 * AppLog.logger hands every entry to all planted trees. Priorities are android.util.Log's:
 * 3 = debug, 4 = info, 5 = warn, 6 = error.
 */
public abstract class LogTree {

    public void debug(String message, Object... args) {
        prepareLog(3, null, message, args);
    }

    public void debug(Throwable t, String message, Object... args) {
        prepareLog(3, t, message, args);
    }

    public void info(String message, Object... args) {
        prepareLog(4, null, message, args);
    }

    public void warn(String message, Object... args) {
        prepareLog(5, null, message, args);
    }

    public void warn(Throwable t, String message, Object... args) {
        prepareLog(5, t, message, args);
    }

    public void error(String message, Object... args) {
        prepareLog(6, null, message, args);
    }

    public void error(Throwable t, String message, Object... args) {
        prepareLog(6, t, message, args);
    }

    public void error(Throwable t) {
        prepareLog(6, t, null);
    }

    /**
     * Args are put into the message with String.format only when there are any, so a message
     * holding a bare '%' logs as it is. A throwable's stack trace goes after the message.
     */
    protected void prepareLog(int priority, Throwable t, String message, Object... args) {
        if (message != null && message.length() == 0) {
            message = null;
        }
        if (message == null) {
            if (t == null) {
                return;
            }
            message = getStackTraceString(t);
        } else {
            if (args != null && args.length > 0) {
                message = String.format(Locale.US, message, args);
            }
            if (t != null) {
                message = message + "\n" + getStackTraceString(t);
            }
        }
        log(priority, getTag(), message, t);
    }

    /**
     * The simple name of the class that called the logger, found on the current stack past the
     * logging classes themselves; anonymous class suffixes ($1) are dropped.
     */
    protected String getTag() {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            String className = element.getClassName();
            if (className.startsWith("logging.")) {
                continue;
            }
            String tag = className.substring(className.lastIndexOf('.') + 1);
            int innerIndex = tag.indexOf('$');
            if (innerIndex > 0) {
                tag = tag.substring(0, innerIndex);
            }
            return tag;
        }
        return null;
    }

    private static String getStackTraceString(Throwable t) {
        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    protected abstract void log(int priority, String tag, String message, Throwable t);
}
