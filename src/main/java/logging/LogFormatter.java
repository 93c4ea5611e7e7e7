package logging;

import android.content.SharedPreferences;

/**
 * Small helpers shared by many callers: log-message building (each logAnd... logs its message
 * at debug level first, then starts the next one), preference writes and a few others. The other
 * names that callers use for them delegate to them; the LogFormatter classes of other packages
 * extend this one.
 */
public class LogFormatter {

    protected LogFormatter() {
    }

    /**
     * "label: " + value, e.g. concat("connected: ", true) gives "connected: true".
     */
    public static String concat(String label, Object value) {
        return label + value;
    }

    public static StringBuilder concat(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static String appendAll(StringBuilder builder, Object a, Object b) {
        return builder.append(a).append(b).toString();
    }

    /**
     * Logs message with args, then returns a builder that starts with label.
     */
    public static StringBuilder logAndStartBuilder(LogTree logger, String message, Object[] args, String label) {
        logger.debug(message, args);
        return new StringBuilder(label);
    }

    public static StringBuilder logAndStartBuilder(ej.b_2 logger, String message, Object[] args, String label) {
        logger.a(message, args);
        return new StringBuilder(label);
    }

    /**
     * Logs message with args, then returns label + value.
     */
    public static String logAndConcat(LogTree logger, String message, Object[] args, String label, Object value) {
        logger.debug(message, args);
        return label + value;
    }

    public static String logAndConcat(ej.b_2 logger, String message, Object[] args, String label, Object value) {
        logger.a(message, args);
        return label + value;
    }

    public static StringBuilder logAndStart(LogTree logger, String message, Object[] args, String label) {
        return logAndStartBuilder(logger, message, args, label);
    }

    public static StringBuilder logAndStart(ej.b_2 logger, String message, Object[] args, String label) {
        return logAndStartBuilder(logger, message, args, label);
    }

    public static StringBuilder logAndBuild(LogTree logger, String message, Object[] args, String label) {
        return logAndStartBuilder(logger, message, args, label);
    }

    public static StringBuilder logAndCreateBuilder(ej.b_2 logger, String message, Object[] args, String label) {
        return logAndStartBuilder(logger, message, args, label);
    }

    public static StringBuilder format(LogTree logger, String message, Object[] args, String label) {
        return logAndStartBuilder(logger, message, args, label);
    }

    public static String logAndJoin(LogTree logger, String message, Object[] args, String label, Object value) {
        return logAndConcat(logger, message, args, label, value);
    }

    public static String format(String label, Object value) {
        return concat(label, value);
    }

    public static String join(String label, Object value) {
        return concat(label, value);
    }

    public static String formatBoolean(String label, Object value) {
        return concat(label, value);
    }

    public static String concatBoolean(String label, Object value) {
        return concat(label, value);
    }

    public static String concatFlag(String label, Object value) {
        return concat(label, value);
    }

    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void putLong(SharedPreferences preferences, String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * The name of a ServerSync syncType: 1 = sync cars, 2 = sync server tracks, 3 = upload car
     * and track data.
     */
    public static String syncTypeName(int syncType) {
        switch (syncType) {
            case 1:
                return "SYNC_CARS";
            case 2:
                return "SYNC_SERVER_TRACKS";
            case 3:
                return "UPLOAD_CAR_AND_TRACK_DATA";
            default:
                return "null";
        }
    }

    /**
     * The exception for options that the caller can not take: null options give a
     * NullPointerException, options of another type a ClassCastException.
     */
    public static RuntimeException toException(Object options) {
        if (options == null) {
            return new NullPointerException();
        }
        return new ClassCastException();
    }
}
