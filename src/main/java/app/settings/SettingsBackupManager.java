/*
 * Backs up and restores the app's settings as JSON through PreferencesBackup, using the app's
 * named SharedPreferences file. A restore first stops any running recording or auto-tracking and
 * polls until both are off, then clears the whitelisted keys and loads the JSON. It then restarts
 * tracking if this method stopped it, and reapplies job geofences, job sync and the partial lock.
 * Backups go either to a timestamped file in the track directory or to a stream the caller
 * supplies.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.receiver.AutoTrackingReceiver;
import com.synovia.mycartracks.support.AppUtils;

import ej.AppLog;
import app.notifications.TaggedHolder;
import sync.SyncHelperImpl;
import app.geofence.GeofenceHelper;
import lock.PartialLockConfig;
import compat.FileHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class SettingsBackupManager {

    /**
     * Names take the form settings-yyyy-MM-dd_HH-mm-ss.json; the static block fixes the formatter
     * to UTC so names do not depend on the device time zone.
     */
    public static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("'settings-'yyyy-MM-dd_HH-mm-ss'.json'");

    static {
        fileNameFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public final Context context;
    public final FileHelper storageHelper;
    public final SharedPreferences preferences;

    public SettingsBackupManager(Context context, FileHelper storageHelper, SharedPreferences preferences) {
        this.context = context;
        this.storageHelper = storageHelper;
        this.preferences = preferences;
    }

    /**
     * Returns at once for a null stream. Otherwise it blocks the calling thread, sleeping in
     * one-second steps until tracking stops, so on the main thread it would freeze the UI for that
     * time.
     */
    public void restore(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return;
        }

        boolean idle = true;

        boolean autoTrackingEnabled = AppUtils.isAutoTrackingEnabled(preferences);
        long trackId = preferences.getLong(context.getString(R.string.recording_track_key), -1);
        // Tracking counts as active when auto-tracking is enabled or a track id other than -1 is
        // stored; idle then becomes true, meaning this method stopped tracking and must restart it
        // after the restore.
        if (autoTrackingEnabled || trackId != -1) {
            fireStopRecording();
            idle = true;
        } else {
            idle = false;
        }

        if (idle) {
            // Re-reads both values after each one-second sleep and loops until the receiver has
            // turned auto-tracking off and cleared the track id; an interrupted sleep is ignored.
            do {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {}

                autoTrackingEnabled = AppUtils.isAutoTrackingEnabled(preferences);
                trackId = preferences.getLong(context.getString(R.string.recording_track_key), -1);
                AppLog.logger.log("checking if recording/auto recording is not running...");
                AppLog.logger.log("autoTrackingEnabled: " + autoTrackingEnabled);
                AppLog.logger.log("recordingTrackId: " + trackId);
            } while (autoTrackingEnabled || trackId != -1);
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE).edit();

        // Only the whitelisted keys are removed, because readJsonPreferences never clears the
        // editor; without this, a key absent from the backup would keep its old value.
        for (String key : PreferencesBackup.preferenceKeys) {
            editor.remove(key);
        }
        editor.commit();

        InputStreamReader dataInputStream = new InputStreamReader(inputStream);
        try {
            PreferencesBackup.readJsonPreferences(context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE),dataInputStream,context);
        } finally {
            dataInputStream.close();
        }

        // We have to check if we need to start recording again
        if (idle) {
            fireStartRecording();
        }

        // Job geofences are activated and all jobs synced only when both jobs and jobs auto
        // logging are on, with the last sync time stored as current epoch milliseconds; otherwise
        // every job geofence is deactivated.
        boolean jobsEnabled = AppUtils.isJobsEnabled(preferences);
        boolean jobsAutoLoggingEnabled = AppUtils.isJobsAutoLoggingEnabled(preferences);
        AppLog.logger.log("activateAndSyncJobs()");
        AppLog.logger.log("jobsEnabled: " + jobsEnabled);
        AppLog.logger.log("jobsAutoLoggingEnabled: " + jobsAutoLoggingEnabled);
        GeofenceHelper geofenceHelper = new GeofenceHelper(context);
        if (jobsEnabled && jobsAutoLoggingEnabled) {
            geofenceHelper.activateAllJobs();
            SyncHelperImpl mixedHelper = new SyncHelperImpl(context);
            mixedHelper.syncAllJobs(false);
            AppUtils.setLastJobSyncTime(new Date().getTime(), preferences);
        } else {
            geofenceHelper.deactivateAllJobs();
        }

        // The lock config comes from the shared TaggedHolder instance; applyPartialLock runs only
        // when partial lock is configured and isEnabled returns false.
        boolean isPartialLockEnabled = ((PartialLockConfig) TaggedHolder.getSharedInstance().value).isOnlyPartialLock();
        boolean isPasscodeSet = ((PartialLockConfig) TaggedHolder.getSharedInstance().value).isEnabled();
        if (isPartialLockEnabled) {
            if (!isPasscodeSet) {
                ((PartialLockConfig) TaggedHolder.getSharedInstance().value).applyPartialLock();
            }
        }

        AppUtils.onSettingsRestored(context);
    }

    /**
     * Both broadcasts address AutoTrackingReceiver explicitly and differ only in their action
     * string.
     */
    private void fireStopRecording() {
        AppLog.logger.log("fireStopRecording()");
        Intent stopIntent = new Intent(context, AutoTrackingReceiver.class);
        stopIntent.setAction("com.synovia.mycartracks.STOP_AUTO_TRACKING_BROADCAST");
        context.sendBroadcast(stopIntent);
    }

    private void fireStartRecording() {
        AppLog.logger.log("fireStartRecording()");
        Intent stopIntent = new Intent(context, AutoTrackingReceiver.class);
        stopIntent.setAction("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST");
        context.sendBroadcast(stopIntent);
    }

    public File createBackupFile() {
        try {
            File file = null;

            Date trackDate = new Date();

            File dir = new File(storageHelper.getTrackDirectory());

            AppLog.logger.log("Dir: " + dir.getAbsolutePath());

            // If ensureDirectory reports failure, dir becomes null and new File(null, name)
            // resolves the name against the process working directory instead.
            if (!FileHelper.ensureDirectory(dir)) {
                dir = null;
            }

            String fileName = fileNameFormat.format(trackDate);
            file = new File(dir, fileName);

            AppLog.logger.log("Writing settings to file: " + file.getAbsolutePath());

            // writeJsonPreferences rethrows I/O errors unchecked, so the handler below catches
            // Exception and tests for IOException before deleting the file.
            FileWriter inputStream = new FileWriter(file);
            try {
                PreferencesBackup.writeJsonPreferences(context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE),
                        inputStream,
                        context);
            } catch (Exception e) {
                // A failed write must not leave a partial backup file behind
                if (e instanceof IOException) {
                    file.delete();
                }
                throw e;
            } finally {
                // The nested finally still closes the writer when flush throws.
                try {
                    inputStream.flush();
                } finally {
                    inputStream.close();
                }
            }

            return file;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Writes the JSON backup to the caller's stream and closes that stream when done, so nothing
     * more can be written to it afterwards; I/O errors surface unchecked.
     */
    public void writeBackup(OutputStream stream) {
        try {
            AppLog.logger.log("Writing settings to stream");

            OutputStreamWriter dataOutputStream = new OutputStreamWriter(stream);
            try {
                PreferencesBackup.writeJsonPreferences(context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE),
                        dataOutputStream,
                        context);
            } finally {
                dataOutputStream.flush();
                dataOutputStream.close();
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
