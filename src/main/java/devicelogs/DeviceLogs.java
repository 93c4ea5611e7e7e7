package devicelogs;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import app.adapter.TaggedAdapter;
import app.database.TaskState;
import app.database.TrackDatabaseHelper;

/**
 * The app's device log: while remote logging is on (UserSessionManager.initRemoteLogging), every
 * line handed to app.database.DeviceLogLogger at or above {@link #logLevel} is stored as one row
 * of the device_logs table of the device-log database (TrackDatabaseHelper mode 0);
 * RemoteLogsJobService uploads the rows in batches to {@link #url} and deletes the sent ones.
 * The static fields are the shared state initRemoteLogging sets up under {@link #lock}; one
 * instance ({@link #store}) is the list over the table of {@link #source}.
 */
public final class DeviceLogs {
    /** Rows per uploaded batch. */
    public static final int BATCH_SIZE = 5000;

    public static final Object lock = new Object();
    public static int logLevel = Log.WARN;
    public static String url;
    public static Context context;
    public static LogFormat format;
    public static DeviceLogs store;
    public static ExecutorService executor;

    /** The device-log database whose device_logs table this list reads and writes. */
    public TrackDatabaseHelper source;

    public static boolean isInitialized() {
        return context != null && store != null && format != null;
    }

    /** Rows in the device_logs table of the open database. */
    public static long getDeviceLogsCount(SQLiteDatabase database) {
        return DatabaseUtils.queryNumEntries(database, "device_logs");
    }

    /** Batches of {@link #BATCH_SIZE} rows needed to send the whole table. */
    public static int getDeviceLogBatchCount(SQLiteDatabase database) {
        long count = getDeviceLogsCount(database);
        return (int) ((count + BATCH_SIZE - 1) / BATCH_SIZE);
    }

    public static boolean hasPendingDeviceLogs() {
        if (!isInitialized()) {
            return false;
        }
        return getDeviceLogsCount(store.database()) > 0;
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
        record(Log.DEBUG, tag, message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
        record(Log.ERROR, tag, throwable != null ? message + "\n" + Log.getStackTraceString(throwable) : message);
    }

    /**
     * Stores one formatted line on the executor when logging is set up and the level is at least
     * {@link #logLevel}.
     */
    public static void record(int level, String tag, String message) {
        if (!isInitialized() || level < logLevel) {
            return;
        }
        ExecutorService runner = executor;
        if (runner == null || runner.isShutdown()) {
            return;
        }
        final String line = format.format(level, tag, message);
        final DeviceLogs list = store;
        runner.submit(new Runnable() {
            @Override
            public void run() {
                list.addDeviceLog(line);
            }
        });
    }

    public SQLiteDatabase database() {
        source.openDatabase();
        return (SQLiteDatabase) source.owner;
    }

    /** The device_logs table's own access: TaggedAdapter's device-log kind (11) on {@link #source}. */
    public TaggedAdapter table() {
        TaggedAdapter table = new TaggedAdapter(11, false);
        table.target = source;
        return table;
    }

    public void addDeviceLog(String line) {
        table().addDeviceLog(line);
    }

    /** The oldest {@link #BATCH_SIZE} rows, each as {_id, line}. */
    public List<Object[]> getOldestDeviceLogs() {
        List<Object[]> logs = new ArrayList<>();
        Cursor cursor = database().query("device_logs", new String[]{"_id", "device_log"}, null, null, null, null,
                "_id", String.valueOf(BATCH_SIZE));
        try {
            while (cursor.moveToNext()) {
                logs.add(new Object[]{cursor.getLong(0), cursor.getString(1)});
            }
        } finally {
            cursor.close();
        }
        return logs;
    }

    /** Deletes the rows of the given {_id, line} entries (TaggedAdapter takes each id as a TaskState's status). */
    public void deleteDeviceLogs(List<Object[]> logs) {
        ArrayList<TaskState> ids = new ArrayList<>();
        for (Object[] log : logs) {
            TaskState id = new TaskState();
            id.setStatus(((Long) log[0]).intValue());
            ids.add(id);
        }
        table().deleteDeviceLogs(ids);
    }

    /** Removes the lines older than one week. */
    public void deleteOldDeviceLogs() {
        table().deleteOldDeviceLogs();
    }

    /** How a device log line is written; stored as JSON in the device-log preferences. */
    public static final class LogFormat {
        /** The device's ANDROID_ID. */
        public String s;

        static String formatTime(Date date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
        }

        public String format(int level, String tag, String message) {
            String levelName;
            switch (level) {
                case Log.VERBOSE: levelName = "VERBOSE"; break;
                case Log.DEBUG: levelName = "DEBUG"; break;
                case Log.INFO: levelName = "INFO"; break;
                case Log.WARN: levelName = "WARN"; break;
                case Log.ERROR: levelName = "ERROR"; break;
                default: levelName = "ASSERT"; break;
            }
            return formatTime(new Date()) + " | Android " + Build.VERSION.RELEASE + " | " + s + " | ["
                    + levelName + "/" + tag + "]: " + message;
        }
    }
}
