package com.synovia.mycartracks.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;


import com.google.android.gms.internal.contextmanager.q1_2;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jakewharton.processphoenix.PhoenixActivity;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.TrackingChecklistActivity;
import com.synovia.mycartracks.activity.passcode.PasscodeUnlockActivity;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.LogcatBridge;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.UserSessionManager;
import com.synovia.mycartracks.worker.AppSettingsWorker;
import com.synovia.mycartracks.worker.DrivingAssistantWorker;
import com.synovia.mycartracks.worker.JobSyncWorker;
import com.synovia.mycartracks.worker.PlanUpgrade2Worker;
import com.synovia.mycartracks.worker.PlanUpgradeWorker;
import com.synovia.mycartracks.worker.SendFeedbackWorker;




import androidx.core.app.NotificationCompat;

import database.DatabaseProvider;

import enums.IntEnums;

import format.LogFormatter;

import app.geofence.GeofenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


import lock.PartialLockConfig;

import logging.AppLog;
import logging.Logger;

import app.notifications.TaggedHolder;


import app.lambdas.StringFormatter;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;


/**
 * Receives FCM messages and dispatches them by their type code ("tg").
 */
public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onNewToken(String token) {
        Object[] args = new Object[0];
        AppLog.logger.debug("Refreshed token received", args);
        // Each refreshed token is handed to the session manager as the device's new registration
        // id.
        UserSessionManager.getInstance(this.getApplicationContext()).sendRegistrationId(token);
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        StringBuilder idBuilder = new StringBuilder("FCM message id: ");
        Bundle bundle = message.toIntent().getExtras();
        String messageId = bundle.getString("google.message_id");
        // The "google.message_id" key takes precedence, and "message_id" is the fallback. If both
        // are absent, the log shows "null".
        String idText = idBuilder.append(messageId == null ? bundle.getString("message_id") : messageId).toString();
        Logger logger = AppLog.logger;
        StringBuilder notificationLog = LogFormatter.logAndStart(logger,
                LogFormatter.logAndStart(logger,
                LogFormatter.logAndStart(logger, LogFormatter.logAndStart(logger, idText, new Object[0], "FCM message type: ").append(bundle.getString("message_type")).toString(),
                new Object[0], "FCM message data: ").append(message.getData()).toString(), new Object[0],
                "FCM message raw data: ").append(bundle.getByteArray("rawData")).toString(), new Object[0],
                "FCM notification message: ");

        // This logs null when the message had no notification and the bundle did not flag one.
        logger.debug(notificationLog.append(message.getNotification()).toString());

        // Mode 0 is Context.MODE_PRIVATE. The same preference file is read by every case below.
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.synovia.mycartracks", 0);
        Context context = this.getApplicationContext();
        UserSessionManager userSessionManager = new UserSessionManager(context, sharedPreferences);
        Map<String, String> data = message.getData();
        logger.debug("data: " + data);
        // A null or empty data map skips dispatch entirely and ends at the warning after this
        // block.
        if (data != null && data.size() != 0) {
            String typeAsString = data.get("tg");
            if (TextUtils.isEmpty(typeAsString)) {
                logger.warn("Remote message type is empty, skip!");
                return;
            }

            // A non-numeric "tg" makes parseInt throw NumberFormatException, and nothing in this
            // method catches it. An empty or missing "tg" is skipped just above.
            int typeCode = Integer.parseInt(typeAsString);
            int[] types = IntEnums.values(18);
            int type = 0;
            for (int i = 0; i < types.length; i++) {
                if (IntEnums.ordinal(types[i]) == typeCode) {
                    type = types[i];
                    break;
                }
            }

            // Zero means no entry's ordinal matched the code, so unknown codes are logged and
            // dropped here before the switch runs.
            if (type == 0) {
                Object[] args = new Object[0];
                AppLog.logger.error("GCM type not implemented!", args);
                return;
            }

            // The switch branches on the ordinal of the matched entry, which equals typeCode. So
            // case N handles the message whose "tg" is N; for example, "tg" = "14" reaches case
            // 14.
            switch (IntEnums.ordinal(type)) {
                case 0: {
                    String text = data.get("t");
                    String title = data.get("ti");
                    if (TextUtils.isEmpty(text)) {
                        String errorMessage = "Incorrect message format with type: " + q1_2.u(type) + ". Missing params.";
                        Object[] args = new Object[0];
                        AppLog.logger.warn(errorMessage, args);
                        return;
                    }
                    Intent intent = new Intent(context, MainActivity3.class);
                    // 603979776 is 0x24000000, which is FLAG_ACTIVITY_SINGLE_TOP (0x20000000) plus
                    // FLAG_ACTIVITY_CLEAR_TOP (0x04000000). This is the same pair written with
                    // named constants in case 17.
                    intent.setFlags(603979776);
                    // On API 31 (S) and later a mutability flag is required. 167772160 is
                    // 0x0A000000, which is FLAG_UPDATE_CURRENT (0x08000000) plus FLAG_MUTABLE
                    // (0x02000000); older releases get FLAG_UPDATE_CURRENT alone (134217728).
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= 31 ? 167772160 : 134217728);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "3003");
                    notificationBuilder.setCategory("text_alert");
                    notificationBuilder.setColor(context.getResources().getColor(R.color.red3));
                    // 16 and 8 match the values of Notification.FLAG_AUTO_CANCEL and
                    // FLAG_ONLY_ALERT_ONCE.
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setOnlyAlertOnce(true);
                    // 1 matches the value of Notification.VISIBILITY_PUBLIC.
                    notificationBuilder.setVisibility(1);
                    notificationBuilder.setContentTitle(title);
                    notificationBuilder.setContentText(text);
                    notificationBuilder.setSmallIcon(R.drawable.ic_notif_recording_new);
                    notificationBuilder.setContentIntent(pendingIntent);
                    // 1 matches the value of Notification.PRIORITY_HIGH.
                    notificationBuilder.setPriority(1);
                    // A one-element pattern holds only the initial delay, so no vibration segment
                    // follows it.
                    notificationBuilder.setVibrate(new long[]{0L});
                    notificationBuilder.setWhen(0L);
                    NotificationCompat.BigTextStyle notificationBigTextStyle = new NotificationCompat.BigTextStyle();
                    notificationBigTextStyle.bigText(text);
                    notificationBigTextStyle.setBigContentTitle(title);
                    notificationBuilder.setStyle(notificationBigTextStyle);
                    Notification notification = notificationBuilder.build();
                    // 10 is 8 | 2, so this adds FLAG_ONLY_ALERT_ONCE and FLAG_ONGOING_EVENT on top
                    // of whatever build() set.
                    notification.flags |= 10;
                    // "notification" is the value of Context.NOTIFICATION_SERVICE. A null manager
                    // silently skips posting.
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                    if (notificationManager != null) {
                        // The id is fixed, so each new text alert replaces the one already shown
                        // instead of stacking.
                        notificationManager.notify(10001, notification);
                    }
                    break;
                }
                case 1: {
                    String carIdAsString = data.get("ci");
                    if (TextUtils.isEmpty(carIdAsString)) {
                        String errorMessage = "Incorrect message format with type: " + q1_2.u(type) + ". Missing param: ci.";
                        Object[] args = new Object[0];
                        AppLog.logger.warn(errorMessage, args);
                        return;
                    }
                    // A non-numeric "ci" makes parseLong throw; only an empty value is rejected
                    // above.
                    long requestedCarId = Long.parseLong(carIdAsString);
                    String receivedMessage = "received message from GCM, handling carPositionAction with requestedCarId: " + requestedCarId;
                    Object[] args = new Object[0];
                    AppLog.logger.debug(receivedMessage, args);
                    // The preference defaults to true, so position requests are answered unless
                    // the user has turned them off.
                    boolean allowPositionRequest = sharedPreferences.getBoolean("preference_allow_position_request", true);
                    AppLog.logger.debug(LogFormatter.concatBoolean("allowPositionRequest: ", allowPositionRequest));
                    if (!allowPositionRequest) {
                        AppLog.logger.info("Position request is not allowed on this device!");
                        return;
                    }
                    String userEmail = AppUtils.getUserEmail(sharedPreferences);
                    // -1 is the default when no car is selected; a lookup that finds no car is
                    // reported as a deleted car.
                    long selectedCarId = sharedPreferences.getLong("preference_selected_car_id", -1L);
                    Car selectedCar = DatabaseProvider.getInstance(context).getCarById(selectedCarId);
                    AppLog.logger.debug("requestedPositionCarId: " + requestedCarId);
                    if (selectedCar == null) {
                        AppLog.logger.error("Unable to send actual position, car was probbably deleted!");
                        return;
                    }
                    AppLog.logger.debug("selectedCar.getServerId(): " + selectedCar.lastUpdate);
                    // The car's lastUpdate field is used as its server id here, and -1 marks a car
                    // never synchronized with the server.
                    long serverId = selectedCar.lastUpdate;
                    if (serverId == -1L) {
                        AppLog.logger.error("Unable to send actual position, selected car is not synchronized with server!");
                        return;
                    }
                    // A position is sent only for the car currently selected on this device. A
                    // request naming any other server id is ignored.
                    if (serverId != requestedCarId) {
                        AppLog.logger.info("Unable to send actual position, car is not selected!");
                        return;
                    }
                    Long selectedCarServerId = serverId;
                    UserSessionManager manager = new UserSessionManager(context, 1);
                    manager.sendActualPosition(userEmail, selectedCarServerId);
                    return;
                }
                case 2: {
                    String requestedUserEmail = data.get("ue");
                    if (TextUtils.isEmpty(requestedUserEmail)) {
                        String errorMessage = "Incorrect message format with type: " + q1_2.u(type) + ". Missing param: ue.";
                        Object[] args = new Object[0];
                        AppLog.logger.warn(errorMessage, args);
                        return;
                    }
                    String receivedMessage = StringFormatter.concat("received message from GCM, handling userPositionAction with requestedUserEmail: ", requestedUserEmail);
                    Object[] args = new Object[0];
                    AppLog.logger.debug(receivedMessage, args);
                    boolean allowPositionRequest = sharedPreferences.getBoolean("preference_allow_position_request", true);
                    AppLog.logger.debug(LogFormatter.concatBoolean("allowPositionRequest: ", allowPositionRequest));
                    if (!allowPositionRequest) {
                        AppLog.logger.info("Position request is not allowed on this device!");
                        return;
                    }
                    String userEmail = AppUtils.getUserEmail(sharedPreferences);
                    if (TextUtils.isEmpty(userEmail)) {
                        AppLog.logger.info("Unable to send actual position, user is not selected!");
                        return;
                    }
                    // The request must name the account signed in on this device. The comparison
                    // is case-sensitive.
                    if (!requestedUserEmail.equals(userEmail)) {
                        AppLog.logger.info("Unable to send actual position, different user selected on this device!");
                        return;
                    }
                    long selectedCarId = sharedPreferences.getLong("preference_selected_car_id", -1L);
                    Car selectedCar = DatabaseProvider.getInstance(context).getCarById(selectedCarId);
                    // Unlike case 1, the position is still sent when the car is unknown or
                    // unsynchronized; the car id then stays null.
                    Long selectedCarServerId = null;
                    if (selectedCar != null) {
                        long serverId = selectedCar.lastUpdate;
                        if (serverId != -1L) {
                            selectedCarServerId = serverId;
                        } else {
                            AppLog.logger.info("Unable to send selected car, car is not synchronized with server!");
                        }
                    } else {
                        AppLog.logger.info("Unable to send selected car, car was probbably deleted!");
                    }
                    UserSessionManager manager = new UserSessionManager(context, 1);
                    manager.sendActualPosition(userEmail, selectedCarServerId);
                    return;
                }
                case 3: {
                    String geofenceTypeAsString = data.get("gt");
                    String receivedMessage = StringFormatter.concat("GEOFENCE_SYNC, geofenceType: ", geofenceTypeAsString);
                    Object[] args = new Object[0];
                    AppLog.logger.debug(receivedMessage, args);
                    if (TextUtils.isEmpty(geofenceTypeAsString)) {
                        AppLog.logger.warn("Incorrect message format with type: " + q1_2.u(type) + ". Missing param: gt.");
                        return;
                    }
                    // The type name is lower-cased before matching, so "GT" values are
                    // case-insensitive. If nothing matches, geofenceType stays 0 and is passed on
                    // as is.
                    String geofenceTypeName = geofenceTypeAsString.toLowerCase();
                    int[] geofenceTypes = IntEnums.values(4);
                    int geofenceType = 0;
                    for (int i = 0; i < geofenceTypes.length; i++) {
                        if (q1_2.f(geofenceTypes[i]).equals(geofenceTypeName)) {
                            geofenceType = geofenceTypes[i];
                            break;
                        }
                    }
                    AppLog.logger.debug("received message from GCM, handling geofenceSyncAction with geofenceType: "
                            .concat(q1_2.t(geofenceType)));
                    String userEmail = AppUtils.getUserEmail(sharedPreferences);
                    if (TextUtils.isEmpty(userEmail)) {
                        AppLog.logger.warn("Unable to sync geofences, no user email selected!");
                        return;
                    }

                    // Type 3 syncs remote jobs instead of geofences. It is gated by the jobs
                    // setting, not the geofences setting, and returns before the geofence check
                    // below.
                    if (3 == geofenceType) {
                        if (!AppUtils.isJobsEnabled(sharedPreferences)) {
                            AppLog.logger.warn("Jobs are not enabled. Skip!");
                            return;
                        }

                        SharedPreferences jobPreferences = this.getSharedPreferences("com.synovia.mycartracks", 0);
                        this.getContentResolver();
                        AppLog.logger.debug("JobHelper.syncLatestRemoteJobs()");
                        String jobUserEmail = AppUtils.getUserEmail(jobPreferences);
                        LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<>();
                        paramsMap.put("action", "com.synovia.mycartracks.GET_LATEST_REMOTE_JOBS_ACTION");
                        paramsMap.put("userEmail", jobUserEmail);
                        // The sync runs in the background: no in-app message is shown, but a
                        // notification is.
                        paramsMap.put("showMessage", false);
                        paramsMap.put("showNotification", true);
                        paramsMap.put("useJobLogs", true);
                        Data inputData = new Data.Builder().putAll(paramsMap).build();
                        // construct the request
                        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(JobSyncWorker.class);
                        requestBuilder.setInputData(inputData);
                        WorkRequest request = (WorkRequest) requestBuilder.build();
                        // enqueue the request
                        WorkManager.getInstance().enqueue(request);
                        return;
                    }

                    if (!AppUtils.isGeofencesEnabled(sharedPreferences)) {
                        AppLog.logger.warn("Geofences are not enabled. Skip!");
                        return;
                    }

                    context.getSharedPreferences("com.synovia.mycartracks", 0);
                    context.getContentResolver();
                    com.google.android.gms.location.LocationServices.getGeofencingClient(context);
                    GeofenceHelper.syncGeofences(false, userEmail, geofenceType);
                    return;
                }
                case 4: {
                    String requestedUserEmail = data.get("ue");
                    if (TextUtils.isEmpty(requestedUserEmail)) {
                        String errorMessage = "Incorrect message format with type: " + q1_2.u(type) + ". Missing param: ue.";
                        Object[] args = new Object[0];
                        AppLog.logger.warn(errorMessage, args);
                        return;
                    }
                    String receivedMessage = StringFormatter.concat("received message from GCM, handling appSettingsSyncAction with requestedUserEmail: ", requestedUserEmail);
                    Object[] args = new Object[0];
                    AppLog.logger.debug(receivedMessage, args);
                    String userEmail = AppUtils.getUserEmail(sharedPreferences);
                    if (TextUtils.isEmpty(userEmail)) {
                        AppLog.logger.info("Unable to send actual position, user is not selected!");
                        return;
                    }
                    if (!requestedUserEmail.equals(userEmail)) {
                        AppLog.logger.info("Unable to send actual position, different user selected on this device!");
                        return;
                    }
                    // Settings are synced only for the matching account and only when shared
                    // settings are enabled; otherwise the message is dropped with a warning.
                    if (PreferenceStore.isSharedSettingsEnabled(sharedPreferences)) {
                        Data inputData = AppSettingsWorker.createSyncRequest(requestedUserEmail, false);
                        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(AppSettingsWorker.class);
                        requestBuilder.setInputData(inputData);
                        WorkRequest request = (WorkRequest) requestBuilder.build();
                        // enqueue the request
                        WorkManager.getInstance().enqueue(request);
                        return;
                    }

                    AppLog.logger.warn("Shared settings not enabled, skip!");
                    return;
                }
                case 5: {
                    // Only a signed-in account gets the plan-upgrade notification job.
                    String userEmail = AppUtils.getUserEmail(sharedPreferences);
                    if (TextUtils.isEmpty(userEmail)) {
                        Object[] args = new Object[0];
                        AppLog.logger.info("Unable to send actual position, user is not selected!", args);
                        return;
                    }
                    LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<>();
                    paramsMap.put("action", "com.synovia.mycartracks.SHOW_PLAN_UPGRADE_NOTIFICATION_ACTION");
                    paramsMap.put("userEmail", userEmail);
                    Data inputData = new Data.Builder().putAll(paramsMap).build();
                    // construct the request
                    OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(PlanUpgradeWorker.class);
                    requestBuilder.setInputData(inputData);
                    WorkRequest request = (WorkRequest) requestBuilder.build();
                    // enqueue the request
                    WorkManager.getInstance().enqueue(request);
                    return;
                }
                case 6: {
                    String matchTrackData = data.get("tmr");
                    String receivedMessage = StringFormatter.concat("MATCH_TRACK_RESULT, matchTrackData: ", matchTrackData);
                    Object[] args = new Object[0];
                    AppLog.logger.debug(receivedMessage, args);
                    LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<>();
                    paramsMap.put("action", "com.synovia.mycartracks.MATCH_TRACK_RESULT_ACTION");
                    // The value may be null when "tmr" is absent; it is forwarded without any
                    // check here.
                    paramsMap.put("data", matchTrackData);
                    Data inputData = new Data(paramsMap);
                    Data.toByteArrayInternalV1(inputData);
                    // construct the request
                    OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(DrivingAssistantWorker.class);
                    requestBuilder.setInputData(inputData);
                    WorkRequest request = (WorkRequest) requestBuilder.build();
                    // enqueue the request
                    WorkManager.getInstance().enqueue(request);
                    return;
                }
                case 7: {
                    Object[] args = new Object[0];
                    AppLog.logger.debug("remoteLogsOnAction()", args);
                    UserSessionManager remoteLogsManager = new UserSessionManager(context, 3);
                    // When remote logging is already active nothing changes, and the break falls
                    // through to the return after the switch.
                    if (!remoteLogsManager.isRemoteLoggingActive()) {
                        PreferenceStore.setRemoteLogsEnabled(true, sharedPreferences);
                        // The start time recorded here is what case 8 later resets to -1.
                        PreferenceStore.setRemoteLogsStartTime(System.currentTimeMillis(), sharedPreferences);
                        remoteLogsManager.initRemoteLogging();
                        RemoteLogsJobService.scheduleRemoteLogsJob(context);
                        return;
                    }
                    break;
                }
                case 8: {
                    Object[] args = new Object[0];
                    Logger remoteLogsLogger = AppLog.logger;
                    remoteLogsLogger.debug("remoteLogsOffAction()", args);
                    SharedPreferences preferences = PreferenceStore.getPreferences(context);
                    remoteLogsLogger.debug("stopHyperLogAndTimber()");
                    remoteLogsLogger.debug("stopHyperLog()");
                    remoteLogsLogger.debug("stopTimber()");

                    // A failure to remove the log tree is caught, so the preferences below are
                    // still reset and the job is still stopped.
                    try {
                        AppLog.uproot(LogcatBridge.getInstance());
                    } catch (Exception e) {
                        AppLog.logger.warn("Unable to uproot Timber tree...", new Object[0]);
                    }

                    boolean remoteLogsEnabled = preferences.getBoolean("preference_remote_logs_enabled", false);
                    String remoteLogsMessage = LogFormatter.concatBoolean("remoteLogsEnabled: ", remoteLogsEnabled);
                    AppLog.logger.debug(remoteLogsMessage, new Object[0]);
                    long remoteLogsStartTime = PreferenceStore.getRemoteLogsStartTime(preferences);
                    // -1 is the "not started" start time. Both values are cleared only when either
                    // one differs from its off state.
                    if (remoteLogsEnabled || remoteLogsStartTime != -1L) {
                        PreferenceStore.setRemoteLogsEnabled(false, preferences);
                        PreferenceStore.setRemoteLogsStartTime(-1L, preferences);
                    }

                    // The job is stopped even when no remote-logging state was stored.
                    RemoteLogsJobService.stopRemoteLogsJob(context);
                    return;
                }
                case 9: {
                    String contactEmail = data.get("ce");
                    if (TextUtils.isEmpty(contactEmail)) {
                        Object[] args = new Object[0];
                        AppLog.logger.warn("Contact email is empty.", args);
                        // An empty contact email is passed on as null, not as an empty string.
                        contactEmail = null;
                    }

                    String carIdAsString = data.get("ci");
                    // A missing or empty "ci" gives a null car id, but a non-numeric one makes
                    // parseLong throw.
                    Long carId = !TextUtils.isEmpty(carIdAsString) ? Long.valueOf(Long.parseLong(carIdAsString)) : null;
                    Object[] args = new Object[0];
                    AppLog.logger.debug("feedbackDetailsSendAction()", args);
                    String userEmail = AppUtils.getUserEmail(sharedPreferences);
                    if (TextUtils.isEmpty(userEmail)) {
                        AppLog.logger.info("Unable to send feedback details, user is not selected!");
                        return;
                    }
                    Data inputData = SendFeedbackWorker.createFeedbackRequest(userEmail, contactEmail, null, null, null, carId, null);
                    OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(SendFeedbackWorker.class);
                    requestBuilder.setInputData(inputData);
                    WorkRequest request = (WorkRequest) requestBuilder.build();
                    // enqueue the request
                    WorkManager.getInstance().enqueue(request);
                    return;
                }
                case 10:
                    // Cases 10, 11, 12 and 15 carry no parameters and delegate directly to the
                    // session manager.
                    userSessionManager.syncVehicles2();
                    return;
                case 11:
                    userSessionManager.startAutoTracking();
                    return;
                case 12:
                    userSessionManager.stopAutoTracking();
                    return;
                case 13: {
                    Context sessionContext = userSessionManager.context;
                    boolean passwordLocked = ((PartialLockConfig) TaggedHolder.getSharedInstance().value).isEnabled();
                    boolean onlyPartialLock = ((PartialLockConfig) TaggedHolder.getSharedInstance().value).isOnlyPartialLock();
                    String passwordLockedMessage = LogFormatter.concatBoolean("passwordLocked: ", passwordLocked);
                    Object[] args = new Object[0];
                    Logger lockLogger = AppLog.logger;
                    lockLogger.debug(LogFormatter.logAndConcat(lockLogger, passwordLockedMessage, args, "onlyPartialLock: ", onlyPartialLock));
                    Intent startIntent;
                    // Only a full password lock routes through the passcode screen. With no lock
                    // or only a partial lock, the main activity opens directly with recording
                    // enabled.
                    if (passwordLocked && !onlyPartialLock) {
                        startIntent = new Intent(sessionContext, PasscodeUnlockActivity.class);
                        startIntent.putExtra("enableRecording", true);
                        // 67108864 is FLAG_ACTIVITY_CLEAR_TOP and 268435456 is
                        // FLAG_ACTIVITY_NEW_TASK.
                        startIntent.setFlags(67108864);
                        startIntent.addFlags(268435456);
                    } else {
                        startIntent = new Intent(sessionContext, MainActivity3.class);
                        startIntent.putExtra("enableRecording", true);
                        startIntent.setFlags(67108864);
                        startIntent.setFlags(268435456);
                        // 8388608 is 0x00800000, FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS.
                        startIntent.setFlags(8388608);
                    }

                    // Restart the app process through ProcessPhoenix with the chosen start intent.
                    Intent[] restartIntents = new Intent[]{startIntent};
                    // 268468224 is 0x10008000, which is FLAG_ACTIVITY_NEW_TASK plus
                    // FLAG_ACTIVITY_CLEAR_TASK. The restarted activity therefore begins a fresh
                    // task.
                    restartIntents[0].addFlags(268468224);
                    Intent phoenixIntent = new Intent(sessionContext, PhoenixActivity.class);
                    // An activity started from a non-activity context needs
                    // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                    phoenixIntent.addFlags(268435456);
                    List<Intent> restartIntentList = Arrays.asList(restartIntents);
                    // ProcessPhoenix reads these two extras. It starts the listed intents and then
                    // kills the process whose pid is given, so the pid must be taken in this
                    // process before startActivity.
                    phoenixIntent.putParcelableArrayListExtra("phoenix_restart_intents", new ArrayList<>(restartIntentList));
                    phoenixIntent.putExtra("phoenix_main_process_pid", android.os.Process.myPid());
                    sessionContext.startActivity(phoenixIntent);
                    return;
                }
                case 14: {
                    String carIdAsString = data.get("ci");
                    String receivedMessage = StringFormatter.concat("carIdAsString: ", carIdAsString);
                    Object[] args = new Object[0];
                    AppLog.logger.debug(receivedMessage, args);
                    if (TextUtils.isEmpty(carIdAsString)) {
                        AppLog.logger.warn("Incorrect message format with type: " + q1_2.u(type) + ". Missing param: ci.");
                        return;
                    }
                    long serverId = Long.parseLong(carIdAsString);
                    // The incoming id is the server id. It is mapped to the local car, and the
                    // local id is stored as the selection.
                    Car car = DatabaseProvider.getInstance(userSessionManager.context).getCarByServerId(serverId);
                    if (car != null) {
                        AppUtils.setSelectedCarId(car.id, userSessionManager.preferences);
                        AppLog.logger.debug("Selected car successfully changed...");
                        return;
                    }
                    AppLog.logger.error(StringFormatter.concatLong("Unable to find car with serverId: ", serverId));
                    return;
                }
                case 15:
                    userSessionManager.syncTracks2();
                    return;
                case 16: {
                    String from = bundle.getString("from");
                    // Only topic messages are handled here; anything else breaks to the return
                    // after the switch.
                    if (from != null && from.startsWith("/topics/")) {
                        // 8 is the length of "/topics/", so "/topics/free_users" yields
                        // "free_users".
                        String topic = from.substring(8);
                        String receivedMessage = StringFormatter.concat("Message received from topic: ", topic);
                        Object[] args = new Object[0];
                        AppLog.logger.debug(receivedMessage, args);
                        // Messages from any other topic are logged and then ignored.
                        if (topic.equals("free_users")) {
                            String title = data.get("ti");
                            String text = data.get("t");
                            LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<>();
                            paramsMap.put("action", "com.synovia.mycartracks.SHOW_PLAN_UPGRADE_NOTIFICATION_ACTION");
                            paramsMap.put("title", title);
                            paramsMap.put("text", text);
                            Data inputData = new Data(paramsMap);
                            Data.toByteArrayInternalV1(inputData);
                            OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(PlanUpgrade2Worker.class);
                            requestBuilder.setInputData(inputData);
                            WorkRequest request = (WorkRequest) requestBuilder.build();
                            WorkManager.getInstance().enqueue(request);
                            return;
                        }
                    }
                    break;
                }
                case 17: {
                    // App-state issues notifications (OPEN / RESOLVED).
                    String issueCode = data.get("ic");
                    String issueEvent = data.get("ie");

                    // Events are compared case-insensitively. Anything that is neither OPEN nor
                    // RESOLVED, including null, is logged and then shown with the OPEN title and
                    // texts.
                    boolean isOpen = "OPEN".equalsIgnoreCase(issueEvent);
                    boolean isResolved = "RESOLVED".equalsIgnoreCase(issueEvent);
                    if (!isOpen && !isResolved) {
                        AppLog.logger.warn("Unknown app-state issue event: %s", issueEvent);
                    }

                    String title;
                    String text;
                    if (isResolved) {
                        title = context.getString(R.string.app_state_issue_resolved_title);
                        // Codes are compared case-insensitively. A null or unknown code falls back
                        // to the generic text instead of failing.
                        if ("TRACKING_CHECKLIST_NON_EMPTY".equalsIgnoreCase(issueCode)) {
                            text = context.getString(R.string.app_state_issue_tracking_checklist_resolved);
                        } else if ("AUTO_TRACKING_DISABLED".equalsIgnoreCase(issueCode)) {
                            text = context.getString(R.string.app_state_issue_auto_tracking_disabled_resolved);
                        } else if ("TRACKING_SILENT_FAILURE_SUSPECTED".equalsIgnoreCase(issueCode)) {
                            text = context.getString(R.string.app_state_issue_tracking_silent_failure_resolved);
                        } else if ("ZERO_DISTANCE_ANOMALY".equalsIgnoreCase(issueCode)) {
                            text = context.getString(R.string.app_state_issue_zero_distance_anomaly_resolved);
                        } else if ("ACCURACY_SIGNAL_INVALID".equalsIgnoreCase(issueCode)) {
                            text = context.getString(R.string.app_state_issue_accuracy_signal_invalid_resolved);
                        } else {
                            AppLog.logger.warn("Unknown app-state issue code (RESOLVED): %s", issueCode);
                            text = context.getString(R.string.app_state_issue_generic_resolved);
                        }
                    } else {
                        title = context.getString(R.string.app_state_issue_open_title);
                        if ("TRACKING_CHECKLIST_NON_EMPTY".equalsIgnoreCase(issueCode)) {
                            text = context.getString(R.string.app_state_issue_tracking_checklist_open);
                        } else if ("AUTO_TRACKING_DISABLED".equalsIgnoreCase(issueCode)) {
                            text = context.getString(R.string.app_state_issue_auto_tracking_disabled_open);
                        } else if ("TRACKING_SILENT_FAILURE_SUSPECTED".equalsIgnoreCase(issueCode)) {
                            text = context.getString(R.string.app_state_issue_tracking_silent_failure_open);
                        } else if ("ZERO_DISTANCE_ANOMALY".equalsIgnoreCase(issueCode)) {
                            text = context.getString(R.string.app_state_issue_zero_distance_anomaly_open);
                        } else if ("ACCURACY_SIGNAL_INVALID".equalsIgnoreCase(issueCode)) {
                            text = context.getString(R.string.app_state_issue_accuracy_signal_invalid_open);
                        } else {
                            AppLog.logger.warn("Unknown app-state issue code (OPEN): %s", issueCode);
                            text = context.getString(R.string.app_state_issue_generic_open);
                        }
                    }

                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm == null) {
                        AppLog.logger.warn("Unable to show app state issue notification, manager is null.", new Object[0]);
                        return;
                    }

                    // Open the app.
                    NotificationCompat.Builder builder;
                    {
                        Intent openAppIntent = new Intent(context, MainActivity3.class);
                        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The extra carries the same id the notification is posted with below.
                        openAppIntent.putExtra("notificationId", 300);

                        int mutable = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                        // Request code 0 with MainActivity3 also matches the text-alert intent
                        // from case 0. Extras do not count when PendingIntents are matched, so
                        // both share one PendingIntent, and FLAG_UPDATE_CURRENT applies the extras
                        // of whichever was built last.
                        PendingIntent openAppPendingIntent = PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | mutable);

                        builder = new NotificationCompat.Builder(context, "3003");
                        builder.setCategory("app_state_issue");
                        builder.setColor(context.getResources().getColor(R.color.red3));
                        builder.setAutoCancel(true);
                        builder.setOnlyAlertOnce(true);
                        builder.setVisibility(1);
                        builder.setContentTitle(title);
                        builder.setContentText(text);
                        builder.setSmallIcon(R.drawable.ic_notif_recording_new);
                        builder.setContentIntent(openAppPendingIntent);
                        builder.setPriority(1);
                        builder.setVibrate(new long[]{0L});
                        builder.setWhen(0L);
                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.bigText(text);
                        style.setBigContentTitle(title);
                        builder.setStyle(style);
                    }

                    // Add a direct action: open Tracking Checklist (only for OPEN).
                    if (isOpen) {
                        Intent checklistIntent = new Intent(context, TrackingChecklistActivity.class);
                        checklistIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        checklistIntent.putExtra("notificationId", 300);

                        int mutable = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                        // Request code 101 keeps this PendingIntent separate from the open-app one
                        // built with request code 0.
                        PendingIntent checklistPendingIntent = PendingIntent.getActivity(context, 101, checklistIntent, PendingIntent.FLAG_UPDATE_CURRENT | mutable);

                        String actionTitle = context.getString(R.string.app_state_issue_action_open_checklist);
                        NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_settings_white_24dp, actionTitle, checklistPendingIntent);
                        builder.addAction(action);
                    }

                    Notification notif = builder.build();
                    // Only FLAG_ONLY_ALERT_ONCE is added here. Unlike the text alert, this
                    // notification is not marked ongoing.
                    notif.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

                    // Id 300 is shared by every issue code and event, so a RESOLVED notice
                    // replaces the OPEN one, and a new issue replaces the previous one.
                    nm.notify(300, notif);
                    return;
                }
                default: {
                    String errorMessage = "GCM type: " + q1_2.u(type) + " not implemented!";
                    Object[] args = new Object[0];
                    AppLog.logger.warn(errorMessage, args);
                    return;
                }
            }
            // Reached only by the cases that break: the text alert, remote logging that is already
            // active, and topic messages not handled in case 16.
            return;
        }

        // Reached when the data map is null or empty. Notification-only messages end here without
        // being dispatched.
        logger.warn("Skip processing, data is empty!");
    }
}
