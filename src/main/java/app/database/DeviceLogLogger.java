package app.database;

import android.util.Log;

import devicelogs.DeviceLogs;

/**
 * The device log's logger: each call writes its message to logcat at its level. LogcatBridge
 * hands it every line of the app's log, and the device-log table's own errors come here too, so
 * it must not write back into the app's log. While remote logging is set up, each line is also
 * stored in the device log (DeviceLogs.record keeps only the levels it is set to).
 */
public final class DeviceLogLogger {
    private DeviceLogLogger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
        DeviceLogs.record(Log.DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
        DeviceLogs.record(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
        DeviceLogs.record(Log.WARN, tag, withStackTrace(message, throwable));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
        DeviceLogs.record(Log.ERROR, tag, withStackTrace(message, throwable));
    }

    /**
     * A line at the default (debug) level; a throwable is written with it when given.
     */
    public static void log(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
        DeviceLogs.record(Log.DEBUG, tag, withStackTrace(message, throwable));
    }

    private static String withStackTrace(String message, Throwable throwable) {
        return throwable != null ? message + "\n" + Log.getStackTraceString(throwable) : message;
    }
}
