/*
 * Handles broadcasts that start, stop or verify track recording, and resumes a recording after
 * boot or an app update. onReceive reads the recording track id from preferences and dispatches on
 * the action while holding a shared static lock. The start, check and boot paths all go through
 * startRecordingService, which checks permissions, starts the service directly or through an
 * alarm, and re-arms a check alarm five minutes ahead. That alarm targets this same receiver, so
 * each check schedules the next one until a stop cancels it or the stored id becomes -1.
 */
package com.synovia.mycartracks.receiver;

import scheduling.JobInfoCompat;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.service.v2.TrackRecording2Service;
import com.synovia.mycartracks.support.MileageRatePrefs;
import com.synovia.mycartracks.support.PermissionHelper;
import com.synovia.mycartracks.support.AppUtils;

import logging.AppLog;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import tracking.CheckRunningRunnable;

import java.util.Calendar;

import content.PermissionChecker;

/**
 * @deprecated This class is obsolete.
 */
@Deprecated
public class TrackingReceiver extends BroadcastReceiver {

    /**
     * Static monitor that serializes the action dispatch in onReceive across all receiver
     * instances in the process; it is public, so other code can take the same lock.
     */
    public static final Object lock = new Object();

    /**
     * Obtains a pending intent for the running check.
     */
    public static PendingIntent getCheckRunningPendingIntent(Context context) {
        // FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent instead of creating a
        // second one. From API 31 a mutability flag is mandatory, and immutable is chosen here.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 31) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Intent intent = new Intent(context, TrackingReceiver.class);
        intent.setAction("com.synovia.mycartracks.CHECK_IF_RUNNING_TRACKING_BROADCAST");
        // Each call builds the same class, action and request code, so every call yields an equal
        // PendingIntent; that is why the cancel calls in startRecordingService and the stop branch
        // remove the alarm set earlier.
        return PendingIntent.getBroadcast(
                context,
                10005,
                intent,
                flags
        );
    }

    /**
     * Starts the given service intent only if every preference-dependent permission and the base
     * permissions are granted; otherwise it logs and shows a toast. Separately, when isStart is
     * true and the base permissions are held, it replaces any pending check-running alarm with one
     * five minutes ahead, even if the start itself was refused for a preference permission.
     */
    public static void startRecordingService(
            Context context,
            SharedPreferences preferences,
            Intent intent,
            boolean isStart
    ) {
        // A null array means no extra permissions are required, so the loop is skipped and only
        // the base check below decides.
        String[] permissions = PermissionHelper.getRequiredPermissions(preferences);

        boolean canStartService = true;

        // Make sure we have the permissions needed
        if (permissions != null) {
            for (String p : permissions) {
                // The scan stops at the first permission that is not granted.
                if (PermissionChecker.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    canStartService = false;
                    break;
                }
            }
        }

        if (canStartService && !PermissionHelper.hasBasePermissions(context)) {
            canStartService = false;
        }

        if (canStartService) {
            // Start recording service directly while the app is visible (or before Android 12),
            // otherwise schedule the start through an alarm.
            ActivityManager.RunningAppProcessInfo myProcessInfo = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills in the importance; lower values are more important, so <=
            // IMPORTANCE_VISIBLE counts both foreground and visible processes.
            ActivityManager.getMyMemoryState(myProcessInfo);
            boolean isInForeground = (myProcessInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);

            // From Android 12 a background app is restricted from starting foreground services, so
            // the start is handed to an exact, idle-allowed alarm firing 1500 ms later with a
            // service PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !isInForeground) {
                PendingIntent pendingIntent = JobInfoCompat.getServicePendingIntent(context, intent);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Without an AlarmManager nothing is started and nothing is logged on this path.
                if (alarmManager != null) {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + 1500L,
                        pendingIntent
                    );
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PermissionChecker.startForegroundService(context, intent);
                } else {
                    // Before Android O a plain startService is enough.
                    context.startService(intent);
                }
            }
        } else {
            AppLog.logger.info("Unable to start foreground service. Required permissions not granted!");
            AppUtils.showToast(
                    context,
                    context.getString(R.string.unable_to_start_recording_permission_problem)
            );
        }

        if (isStart && PermissionHelper.hasBasePermissions(context)) {
            // Schedule a check whether the recording is really running.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent checkRunningPendingIntent = getCheckRunningPendingIntent(context);
            alarmManager.cancel(checkRunningPendingIntent); // cancel any previously started
            // Example: at 10:00:00 the alarm is set for 10:05:00, because 60 * 5 = 300 seconds are
            // added.
            Calendar wakeUpCalendar = Calendar.getInstance();
            wakeUpCalendar.setTimeInMillis(System.currentTimeMillis());
            wakeUpCalendar.add(Calendar.SECOND, 60 * 5); // in 5 minutes
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    wakeUpCalendar.getTimeInMillis(),
                    checkRunningPendingIntent
            );
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppLog.logger.debug("TrackingReceiver.onReceive: " + intent.getAction());

        String action = intent.getAction();
        // A null action returns before preferences or the provider are touched.
        if (action == null) {
            AppLog.logger.info("Unable to proceed, empty action!");
            return;
        }

        SharedPreferences preferences = MileageRatePrefs.getPreferences(context);
        // Built for every non-null action but used only by the check branch.
        MyTracksProviderUtilsImpl myTracksProviderUtils = new MyTracksProviderUtilsImpl(context.getContentResolver(), 22);

        // Obtain if we should show or not notifications. Default value is false
        boolean showNotification = intent.getBooleanExtra(
                "com.synovia.mycartracks.SHOW_NOTIFICATIONS_EXTRA", false
        );
        AppLog.logger.debug("showNotification: " + showNotification);

        // -1 means no recording. START skips only when the id is > 0, while STOP, CHECK and boot
        // skip only on exactly -1, so an id of 0 lets both kinds of path through.
        long recordingTrackId = preferences.getLong(
                context.getString(R.string.recording_track_key),
                -1L
        );

        // Early returns inside this block release the lock as they leave.
        synchronized (lock) {
            if (action.equals("com.synovia.mycartracks.START_TRACKING_BROADCAST")) {
                AppLog.logger.debug("received START_TRACKING_BROADCAST!");

                // Check whether the recording is already ongoing.
                if (recordingTrackId > 0) {
                    AppLog.logger.info("Already recording, skip!");
                    return;
                }

                // Runs the permission-gated start and arms the first five-minute check.
                Intent startServiceIntent = TrackRecording2Service.createStartIntent(context, showNotification);
                startRecordingService(context, preferences, startServiceIntent, true);

            } else if (action.equals("com.synovia.mycartracks.STOP_TRACKING_BROADCAST")) {
                AppLog.logger.debug("received STOP_TRACKING_BROADCAST");

                if (recordingTrackId == -1) {
                    AppLog.logger.info("Recording already stopped, skip!");
                    return;
                }

                // Cancel the checking for whether the recording is running since we stop and
                // don't care anymore about it.
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent checkRunningPendingIntent = getCheckRunningPendingIntent(context);
                if (alarmManager != null) {
                    alarmManager.cancel(checkRunningPendingIntent); // cancel any previously started
                }
                // The stop intent always carries notifications off.
                Intent trackRecordingServiceIntent = new Intent(context, TrackRecording2Service.class)
                        .setAction("com.synovia.mycartracks.service.STOP_RECORDING_SERVICE_ACTION")
                        .putExtra("com.synovia.mycartracks.service.SHOW_NOTIFICATIONS_EXTRA", false);

                // The stop is delivered without the permission checks, and no new running check is
                // scheduled.
                context.startService(trackRecordingServiceIntent);

            } else if (action.equals("com.synovia.mycartracks.CHECK_IF_RUNNING_TRACKING_BROADCAST")) {
                AppLog.logger.debug("received CHECK_IF_RUNNING_TRACKING_BROADCAST");

                if (recordingTrackId == -1) {
                    AppLog.logger.info("Recording already stopped, skip check!");
                    return;
                }

                // Re-sends a start intent with notifications off; passing isStart true re-arms the
                // next check, which keeps the periodic loop going.
                Intent checkTrackRecordingServiceIntent = TrackRecording2Service.createStartIntent(context, false);
                startRecordingService(context, preferences, checkTrackRecordingServiceIntent, true);

                // Run the check in the background
                PendingResult pendingResult = goAsync();
                Thread thread = new Thread(new CheckRunningRunnable(
                        context, preferences, myTracksProviderUtils, pendingResult, 1));
                thread.start();
            }
            else if (
                    action.equals(Intent.ACTION_BOOT_COMPLETED)
                            || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)
            ) {
                // Only a track that was recording before the boot or update is resumed.
                if (recordingTrackId == -1) {
                    AppLog.logger.info("Recording already stopped, skip start!");
                    return;
                }

                Intent startIntent = new Intent(
                        context, TrackRecording2Service.class
                );
                // The resume and boot extras mark this start as a continuation rather than a new
                // track.
                startIntent
                        .setAction("com.synovia.mycartracks.service.START_RECORDING_SERVICE_ACTION")
                        .putExtra(
                                "com.synovia.mycartracks.service.RESUME_TRACK_EXTRA",
                                true
                        )
                        .putExtra(
                                "com.synovia.mycartracks.service.BOOT_COMPLETED_EXTRA",
                                true
                        );

                startRecordingService(context, preferences, startIntent, true);
            }
            else {
                AppLog.logger.info("Unsupported action!");
            }
        } // synchronized
    }
}
