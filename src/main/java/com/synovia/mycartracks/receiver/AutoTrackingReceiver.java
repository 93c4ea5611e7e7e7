/*
 * Starts, stops and watches over the auto-tracking and track-recording services. onReceive
 * resolves the recording mode and the activity-recognition flag from intent extras, falling back
 * to stored preferences. It then branches on the action: explicit start and stop, boot or package
 * replacement, and two periodic check actions. Every service start or stop goes through
 * startForegroundService2, which checks permissions and picks a launch route for the process state
 * and API level. It can also arm a 60-second exact alarm that sends a check action back here.
 * Paths that do not return early end by running an ActivityRecognitionTask under goAsync.
 */
package com.synovia.mycartracks.receiver;

import app.lambdas.StringFormatter;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import background.ActivityRecognitionTask;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.service.AutoTrackingService;
import com.synovia.mycartracks.service.BluetoothAutoTrackingService;
import com.synovia.mycartracks.service.ChargerAutoTrackingService;
import com.synovia.mycartracks.service.v2.TrackRecording2Service;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PermissionHelper;
import com.synovia.mycartracks.worker.TrackingChecklistIssueNotificationWorker;


import database.DatabaseProvider;

import logging.AppLog;

import java.util.Calendar;

import androidx.core.content.ContextCompat;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import text.LogFormatter;

public class AutoTrackingReceiver extends BroadcastReceiver {

    /**
     * The same request code and action give a matching PendingIntent, which is how the alarm set
     * in startForegroundService2 is later found and cancelled. 10005 pairs with the tracking check
     * and 10003 with the auto-tracking check. FLAG_UPDATE_CURRENT refreshes a matching intent, and
     * FLAG_IMMUTABLE is added from Android 12, where every PendingIntent must state its
     * mutability.
     */
    public static PendingIntent createBroadcastPendingIntent(int requestCode, Context context,
                                                             String action) {
        Intent intent = new Intent(context, AutoTrackingReceiver.class);
        intent.setAction(action);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppLog.logger.debug("AutoTrackingReceiver.onReceive: " + intent.getAction());
        String action = intent.getAction();
        // A missing action returns before goAsync, so no background task is started.
        if (action == null) {
            AppLog.logger.info("Unable to proceed, empty action!");
            return;
        }

        // All four extras are optional: a missing string reads as null and a missing boolean as
        // false.
        String forceAutoRecordingAction = intent.getStringExtra(
                "force_auto_recording_action");
        String forceEnableActivityRecognition = intent.getStringExtra(
                "force_enable_activity_recognition");
        boolean disableATPreferenceChange = intent.getBooleanExtra(
                "disable_at_preference_change", false);
        boolean showNotification = intent.getBooleanExtra(
                "show_notification", false);
        AppLog.logger.debug(LogFormatter.logAndJoin(AppLog.logger,
                LogFormatter.logAndJoin(AppLog.logger,
                        LogFormatter.logAndJoin(AppLog.logger,
                                StringFormatter.join("forceEnableActivityRecognition: ", forceEnableActivityRecognition),
                                new Object[0], "disableATPreferenceChange: ", disableATPreferenceChange),
                        new Object[0], "showNotification: ", showNotification),
                new Object[0], "forceAutoRecordingAction: ", forceAutoRecordingAction));

        MyTracksProviderUtilsImpl myTracksProviderUtils = DatabaseProvider.getProviderUtils(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "com.synovia.mycartracks", Context.MODE_PRIVATE);

        // A non-empty forced value from the intent wins over the stored setting, while null and an
        // empty string both fall back. AutoTracking2Receiver forces "move" here.
        String autoRecordingAction;
        if (!TextUtils.isEmpty(forceAutoRecordingAction)) {
            autoRecordingAction = forceAutoRecordingAction;
        } else {
            autoRecordingAction = AppUtils.getAutoRecordingAction(sharedPreferences);
        }
        AppLog.logger.debug(StringFormatter.join("autoRecordingAction: ", autoRecordingAction));

        boolean enableActivityRecognition;
        if (!TextUtils.isEmpty(forceEnableActivityRecognition)) {
            // parseBoolean gives true only for "true" in any letter case. "false" or any other
            // non-empty text turns activity recognition off.
            enableActivityRecognition = Boolean.parseBoolean(forceEnableActivityRecognition);
        } else {
            enableActivityRecognition = AppUtils.isActivityRecognitionEnabled(sharedPreferences);
        }
        AppLog.logger.debug(LogFormatter.join("enableActivityRecognition: ", enableActivityRecognition));

        // -1 means no track is being recorded. The boot branch resumes a track only for ids above
        // 0.
        long recordingTrackId = sharedPreferences.getLong(context.getString(R.string.recording_track_key), -1);
        AppLog.logger.debug(StringFormatter.join("recordingTrackId: ", recordingTrackId));
        boolean autoTrackingEnabled = AppUtils.isAutoTrackingEnabled(sharedPreferences);
        AppLog.logger.debug(LogFormatter.join("autoTrackingEnabled: ", autoTrackingEnabled));

        boolean manualAutoRecording = false;
        Class<?> autoRecordingServiceClass;
        // manual uses TrackRecording2Service directly and leaves the class null. Any value other
        // than the four named ones falls back to AutoTrackingService, the same as move.
        if ("manual".equals(autoRecordingAction)) {
            autoRecordingServiceClass = null;
            manualAutoRecording = true;
        } else if ("move".equals(autoRecordingAction)) {
            autoRecordingServiceClass = AutoTrackingService.class;
        } else if ("charger".equals(autoRecordingAction)) {
            autoRecordingServiceClass = com.synovia.mycartracks.service.ChargerAutoTrackingService.class;
        } else if ("bluetooth".equals(autoRecordingAction)) {
            autoRecordingServiceClass = BluetoothAutoTrackingService.class;
        } else {
            autoRecordingServiceClass = com.synovia.mycartracks.service.AutoTrackingService.class;
        }
        AppLog.logger.debug(LogFormatter.join("manualAutoRecording: ", manualAutoRecording));
        AppLog.logger.debug("autoRecordingServiceClass: " + autoRecordingServiceClass);
        Intent startRecordingIntent;
        if ("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST".equals(action)) {
            AppLog.logger.debug("received START_AUTO_TRACKING_BROADCAST!");
            if (manualAutoRecording) {
                // disable_at_preference_change lets a sender start or stop the services without
                // touching the stored auto-tracking flag.
                if (!disableATPreferenceChange) {
                    AppUtils.setAutoTrackingEnabled(true, sharedPreferences);
                }
                // Manual mode starts recording at once and always arms the 10005 tracking check.
                startForegroundService2(context, sharedPreferences,
                        TrackRecording2Service.createStartIntent(context, showNotification),
                        true,
                        "com.synovia.mycartracks.CHECK_IF_RUNNING_TRACKING_BROADCAST",
                        10005);
            } else {
                if (!disableATPreferenceChange) {
                    AppUtils.setAutoTrackingEnabled(true, sharedPreferences);
                }
                startRecordingIntent = new Intent(context, autoRecordingServiceClass);
                startRecordingIntent.setAction("com.synovia.mycartracks.service.START_RECORDING_SERVICE_ACTION");
                // Only AutoTrackingService gets the activity-recognition extra; the charger and
                // bluetooth services receive the bare start action.
                if (autoRecordingServiceClass == com.synovia.mycartracks.service.AutoTrackingService.class) {
                    startRecordingIntent.putExtra(
                            "enable_activity_recognition",
                            enableActivityRecognition);
                }
                // The 10003 check alarm is armed only when activity recognition is off. For
                // example, a forced "false" from AutoTracking2Receiver makes reschedule true.
                startForegroundService2(context, sharedPreferences, startRecordingIntent,
                        !enableActivityRecognition,
                        "com.synovia.mycartracks.CHECK_IF_RUNNING_AUTO_TRACKING_BROADCAST",
                        10003);
                // After starting, both a periodic checklist check and an immediate one are queued.
                TrackingChecklistIssueNotificationWorker.schedulePeriodicCheck(context, sharedPreferences);
                TrackingChecklistIssueNotificationWorker.enqueueOneTimeCheck(context, sharedPreferences);

            }
        } else if ("com.synovia.mycartracks.STOP_AUTO_TRACKING_BROADCAST".equals(action)) {
            AppLog.logger.debug("received STOP_AUTO_TRACKING_BROADCAST");
            if (manualAutoRecording) {
                if (!disableATPreferenceChange) {
                    AppUtils.setAutoTrackingEnabled(false, sharedPreferences);
                }
                Intent intentService = new Intent(context, TrackRecording2Service.class);
                intentService.setAction("com.synovia.mycartracks.service.STOP_RECORDING_SERVICE_ACTION");
                intentService.putExtra("com.synovia.mycartracks.service.SHOW_NOTIFICATIONS_EXTRA", showNotification);
                // Stops pass reschedule false with a null request code. startForegroundService2
                // skips the runtime-permission test for the stop action, but it still needs
                // exact-alarm permission.
                startForegroundService2(context, sharedPreferences, intentService, false, null, null);

                // Cancelling with the same request code and action as the start path removes the
                // pending tracking check, so it does not start the service again.
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    alarmManager.cancel(
                            createBroadcastPendingIntent(
                                    10005,
                                    context,
                                    "com.synovia.mycartracks.CHECK_IF_RUNNING_TRACKING_BROADCAST"));
                }
            } else {
                if (!disableATPreferenceChange) {
                    AppUtils.setAutoTrackingEnabled(false, sharedPreferences);
                }
                Intent stopRecordingIntent = new Intent(context, autoRecordingServiceClass);
                stopRecordingIntent.setAction("com.synovia.mycartracks.service.STOP_RECORDING_SERVICE_ACTION");
                if (autoRecordingServiceClass == com.synovia.mycartracks.service.AutoTrackingService.class) {
                    stopRecordingIntent.putExtra(
                            "enable_activity_recognition",
                            enableActivityRecognition);
                }
                startForegroundService2(context, sharedPreferences, stopRecordingIntent, false, null, null);

                // The alarm is cancelled only when activity recognition is off, mirroring the
                // start path, which armed it only in that case.
                if (!enableActivityRecognition) {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        alarmManager.cancel(
                                createBroadcastPendingIntent(
                                        10003,
                                        context,
                                        "com.synovia.mycartracks.CHECK_IF_RUNNING_AUTO_TRACKING_BROADCAST"));
                    }
                }

                // On stop only the periodic checklist check is scheduled again; no one-time check
                // is queued.
                TrackingChecklistIssueNotificationWorker.schedulePeriodicCheck(context, sharedPreferences);
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            AppLog.logger.debug("received ON_BOOT_AUTO_TRACKING_BROADCAST | PACKAGE_REPLACED_AUTO_TRACKING_BROADCAST");
            // Always check if there were something related to track recording first.
            if (recordingTrackId > 0) {
                // A stored recording id above 0 resumes that track in TrackRecording2Service.
                // BOOT_COMPLETED_EXTRA is set here for a package replacement as well.
                startForegroundService2(context, sharedPreferences,
                        new Intent(context, TrackRecording2Service.class)
                                .setAction("com.synovia.mycartracks.service.START_RECORDING_SERVICE_ACTION")
                                .putExtra("com.synovia.mycartracks.service.RESUME_TRACK_EXTRA", true)
                                .putExtra("com.synovia.mycartracks.service.BOOT_COMPLETED_EXTRA", true),
                        true,
                        "com.synovia.mycartracks.CHECK_IF_RUNNING_TRACKING_BROADCAST",
                        10005);
            }

            // Auto tracking restarts only if the stored flag is on and the mode is not manual. The
            // boot extra is added only for a real boot.
            if (autoTrackingEnabled && !manualAutoRecording) {
                if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                    startRecordingIntent = new Intent(context, autoRecordingServiceClass);
                    startRecordingIntent.setAction("com.synovia.mycartracks.service.START_RECORDING_SERVICE_ACTION");
                    startRecordingIntent.putExtra("com.synovia.mycartracks.service.BOOT_COMPLETED_EXTRA", true);
                } else {
                    startRecordingIntent = new Intent(context, autoRecordingServiceClass);
                    startRecordingIntent.setAction("com.synovia.mycartracks.service.START_RECORDING_SERVICE_ACTION");
                }
                if (autoRecordingServiceClass == com.synovia.mycartracks.service.AutoTrackingService.class) {
                    startRecordingIntent.putExtra(
                            "enable_activity_recognition",
                            enableActivityRecognition);
                }
                startForegroundService2(context, sharedPreferences, startRecordingIntent,
                        !enableActivityRecognition,
                        "com.synovia.mycartracks.CHECK_IF_RUNNING_AUTO_TRACKING_BROADCAST",
                        10003);
                TrackingChecklistIssueNotificationWorker.schedulePeriodicCheck(context, sharedPreferences);
                TrackingChecklistIssueNotificationWorker.enqueueOneTimeCheck(context, sharedPreferences);
            }
        } else if ("com.synovia.mycartracks.CHECK_IF_RUNNING_TRACKING_BROADCAST".equals(action)) {
            AppLog.logger.debug("received CHECK_IF_RUNNING_TRACKING_BROADCAST");
            // This check rearms itself each time it runs, so while auto tracking stays enabled it
            // sends a start intent to TrackRecording2Service about every 60 seconds. Once auto
            // tracking is disabled, the return here skips goAsync and the chain ends.
            if (!autoTrackingEnabled) {
                AppLog.logger.info("Auto tracking not enabled, skip!");
                return;
            }
            startForegroundService2(context, sharedPreferences,
                    TrackRecording2Service.createStartIntent(context, false),
                    true,
                    "com.synovia.mycartracks.CHECK_IF_RUNNING_TRACKING_BROADCAST",
                    10005);
        } else if ("com.synovia.mycartracks.CHECK_IF_RUNNING_AUTO_TRACKING_BROADCAST".equals(action)) {
            AppLog.logger.debug("received CHECK_IF_RUNNING_AUTO_TRACKING_BROADCAST");
            // The auto-tracking check stops in manual mode or when auto tracking is off, and both
            // returns skip the background task at the end.
            if (manualAutoRecording) {
                AppLog.logger.info("Manual auto recording mode, skip!");
                return;
            }
            if (!autoTrackingEnabled) {
                AppLog.logger.info("Auto tracking not enabled, skip!");
                return;
            }
            // This start carries no activity-recognition extra and always rearms the 10003 check.
            startRecordingIntent = new Intent(context, autoRecordingServiceClass);
            startRecordingIntent.setAction("com.synovia.mycartracks.service.START_RECORDING_SERVICE_ACTION");
            startForegroundService2(context, sharedPreferences,
                    startRecordingIntent,
                    true,
                    "com.synovia.mycartracks.CHECK_IF_RUNNING_AUTO_TRACKING_BROADCAST",
                    10003);
        }

        // Every path that does not return reaches this point, including actions no branch matches.
        // goAsync keeps the broadcast open, and its pending result goes with the task to a new
        // thread.
        PendingResult pendingResult = this.goAsync();
        Thread taskThread = new Thread(
                new ActivityRecognitionTask(
                        context, sharedPreferences, myTracksProviderUtils, pendingResult, 0));

        taskThread.start();
    }

    /**
     * Sends serviceIntent by whatever route the process state allows and, when reschedule is set,
     * arms a check alarm. rescheduleRequestCode must be non-null whenever reschedule is true,
     * because it is unboxed below.
     */
    public static void startForegroundService2(
            Context context,
            SharedPreferences sharedPreferences,
            Intent serviceIntent,
            boolean reschedule,
            String rescheduleAction,
            Integer rescheduleRequestCode) {
        String message = "startForegroundService(), intent: " + serviceIntent;
        AppLog.logger.debug(LogFormatter.logAndJoin(AppLog.logger,
                LogFormatter.logAndJoin(AppLog.logger, message, new Object[0], "reschedule: ", reschedule),
                new Object[0], "rescheduleAction: ", rescheduleAction));
        AppLog.logger.debug("rescheduleRequestCode: " + rescheduleRequestCode);
        try {
            // A null permission array counts as all granted. Any single missing permission blocks
            // the start; a stop is delivered whatever is missing.
            String[] permissions = PermissionHelper.getRequiredPermissions(sharedPreferences);
            boolean granted = true;
            if (permissions != null && !"com.synovia.mycartracks.service.STOP_RECORDING_SERVICE_ACTION".equals(serviceIntent.getAction())) {
                for (String permission: permissions) {
                    if (ContextCompat.checkSelfPermission(
                            context,
                            permission) != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            // The exact-alarm check gates every route, even a stop and the direct start. When it
            // or a runtime permission fails, the user sees a message and the intent is not sent.
            if (granted && PermissionHelper.canScheduleExactAlarms(context)) {
                ActivityManager.RunningAppProcessInfo appProcessInfo =
                        new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(appProcessInfo);
                // Importance values grow as the process matters less, so anything above
                // IMPORTANCE_VISIBLE counts as background.
                boolean inBackground = appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;

                if (inBackground && Build.VERSION.SDK_INT >= 31) {
                    // From the background, start the service through an exact alarm shortly afterwards.
                    PendingIntent pendingIntent =
                            PendingIntent.getForegroundService(
                                    context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        alarmManager.setExactAndAllowWhileIdle(
                                AlarmManager.RTC_WAKEUP,
                                System.currentTimeMillis() + 1500 /* delay */,
                                pendingIntent);
                    }
                } else if (Build.VERSION.SDK_INT >= 26) {
                    // From the foreground, or from the background before Android 12, the service
                    // is started directly. startService covers versions before 8.0, which have no
                    // startForegroundService.
                    ContextCompat.startForegroundService(context, serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            } else {
                AppUtils.showMessage(
                        context,
                        context.getString(R.string.unable_to_start_recording_permission_problem));
                AppLog.logger.info("Unable to start foreground service. Required permissions not granted!");
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so the reschedule step below still runs.
            String exceptionMessage = "Unable to start foreground service. Unexpected exception: "
                    + e.getMessage();
            AppLog.logger.error(e, exceptionMessage);
        }

        // The check alarm is rearmed after every attempt, whether the start succeeded or not, as
        // long as exact alarms are allowed.
        if (reschedule && PermissionHelper.canScheduleExactAlarms(context)) {
            int requestCode = rescheduleRequestCode;
            AppLog.logger.debug("setCheckIfRunningSchedule()");
            PendingIntent pendingIntent = createBroadcastPendingIntent(requestCode, context, rescheduleAction);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // Clearing the old alarm first leaves one pending check per request code and
                // action. The new alarm fires 60 seconds later: a call at time t sends the check
                // action at t + 60000 ms, even while the device is idle.
                alarmManager.cancel(pendingIntent);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.SECOND, 60);
                alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }
    }
}
