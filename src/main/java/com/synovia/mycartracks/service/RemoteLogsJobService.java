/*
 * Schedules, runs and cancels a one-off job, id 3001, that uploads pending device logs in batches.
 * onStartJob first checks the remote logging session. When that is inactive, it detaches the
 * logcat bridge, stops remote logging and cancels the job. Otherwise it logs counts from the
 * DeviceLogs database, builds request headers from stored user data, and submits up to ten
 * DeviceLogBatchTask uploads. These share counters and a RemoteLogsCallback that holds the job
 * parameters. When nothing is pending at the first check, or DeviceLogs is not initialized or has
 * no URL, the job schedules itself again.
 */
package com.synovia.mycartracks.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.callbacks.DeviceLogBatchTask;

import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.LogcatBridge;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.UserSessionManager;

import logging.Logger;
import logging.AppLog;

import app.tracking2.RemoteLogsCallback;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.database.TrackDatabaseHelper;
import devicelogs.DeviceLogs;

import format.LogFormatter;

/**
 * Job service that uploads the stored device logs to the remote server.
 */
public class RemoteLogsJobService extends JobService {

    /**
     * Both fields are set in onCreate, which runs before onStartJob reads them.
     */
    public Context context;
    public SharedPreferences preferences;

    public static void scheduleRemoteLogsJob(Context context) {
        Object[] args = new Object[0];
        AppLog.logger.debug("scheduleRemoteLogsJob(), periodic: false", args);

        ComponentName serviceComponent = new ComponentName(context, RemoteLogsJobService.class);
        // JobScheduler replaces a pending job with the same id, so repeated scheduling keeps a
        // single job. stopRemoteLogsJob cancels by this same id.
        JobInfo.Builder builder = new JobInfo.Builder(3001, serviceComponent);

        // 30000 ms, so a run starts no sooner than 30 seconds after scheduling.
        builder.setMinimumLatency(30000); // wait at least
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setRequiresBatteryNotLow(true);
        }

        // Schedule job
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Without a scheduler service, nothing is scheduled and no error is raised.
        if (jobScheduler != null) {
            jobScheduler.schedule(builder.build());
        }
    }

    public static void stopRemoteLogsJob(Context context) {
        AppLog.logger.debug("stopRemoteLogsJob()");

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.cancel(3001);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        AppLog.logger.debug("onCreate()");

        JobScheduler jobScheduler = (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        context = getApplicationContext();
        preferences = PreferenceStore.getPreferences(context);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        AppLog.logger.debug("onDestroy()");
    }

    @Override
    public final boolean onStartJob(JobParameters parameters) {
        AppLog.logger.debug("onStartJob(), params: " + parameters);

        UserSessionManager sessionManager = new UserSessionManager(context, 3);
        if (!sessionManager.isRemoteLoggingActive()) {
            AppLog.logger.debug("Remote logs not enabled, skip processing...");
            AppLog.logger.debug("stopHyperLogAndTimber()");
            AppLog.logger.debug("stopHyperLog()");
            AppLog.logger.debug("stopTimber()");
            try {
                // A failure to detach is logged and ignored, so remote logging is still stopped
                // and the job cancelled.
                AppLog.uproot(LogcatBridge.getInstance());
            } catch (Exception e) {
                AppLog.logger.info("Unable to uproot Timber tree...");
            }

            sessionManager.stopRemoteLogging();
            stopRemoteLogsJob(context);

            jobFinished(parameters, false);
            return false;
        }

        Logger logger = AppLog.logger;

        // counts are read straight from the device log database
        StringBuilder countMessage = new StringBuilder("HyperLog.getDeviceLogsCount(): ");
        // Each count returns 0 when DeviceLogs is not initialized. Otherwise it opens the log
        // database and reads from its owner as an SQLiteDatabase.
        boolean initialized = DeviceLogs.isInitialized();
        long deviceLogsCount = 0L;
        long initialDeviceLogsCount;
        if (!initialized) {
            initialDeviceLogsCount = 0L;
        } else {
            TrackDatabaseHelper logDatabase = DeviceLogs.store.source;
            logDatabase.openDatabase();
            initialDeviceLogsCount = DeviceLogs.getDeviceLogsCount((SQLiteDatabase) logDatabase.owner);
        }
        StringBuilder batchCountMessage = LogFormatter.logAndStartBuilder(logger,
                countMessage.append(initialDeviceLogsCount).toString(), new Object[0], "HyperLog.getDeviceLogBatchCount(): ");

        int deviceLogBatchCount;
        if (!DeviceLogs.isInitialized()) {
            deviceLogBatchCount = 0;
        } else {
            TrackDatabaseHelper logDatabase = DeviceLogs.store.source;
            logDatabase.openDatabase();
            deviceLogBatchCount = DeviceLogs.getDeviceLogBatchCount((SQLiteDatabase) logDatabase.owner);
        }
        logger.debug(LogFormatter.logAndStartBuilder(logger, batchCountMessage.append(deviceLogBatchCount).toString(),
                new Object[0], "HyperLog.hasPendingDeviceLogs(): ").append(DeviceLogs.hasPendingDeviceLogs()).toString());

        // This flag alone chooses between uploading and rescheduling. The counts around it are
        // only logged.
        boolean deviceLogsAvailable = DeviceLogs.hasPendingDeviceLogs();
        if (DeviceLogs.isInitialized()) {
            TrackDatabaseHelper logDatabase = DeviceLogs.store.source;
            logDatabase.openDatabase();
            deviceLogsCount = DeviceLogs.getDeviceLogsCount((SQLiteDatabase) logDatabase.owner);
        }
        logger.debug(LogFormatter.logAndStartBuilder(logger, LogFormatter.formatBoolean(" deviceLogsAvailable: ", deviceLogsAvailable),
                new Object[0], " deviceLogsCount: ").append(deviceLogsCount).toString());

        if (deviceLogsAvailable) {

            // The headers carry uid, huid, device-uuid and app-version, plus token when one is
            // stored. An empty email sets the map to null, and the batch tasks still receive it.
            HashMap<String, String> headerParams = new HashMap<>();
            String userEmail = AppUtils.getUserEmail(preferences);
            if (TextUtils.isEmpty(userEmail)) {
                logger.info("User email empty, skip processing.");
                headerParams = null;
            } else {
                headerParams.put("uid", userEmail);
                headerParams.put("huid", AppUtils.getUserHash(userEmail));
                String token = PreferenceStore.getPreferences(context).getString("preference_gcm_registration_id", null);
                if (!TextUtils.isEmpty(token)) {
                    headerParams.put("token", token);
                }
                headerParams.put("device-uuid", Settings.Secure.getString(
                        getContentResolver(), Settings.Secure.ANDROID_ID));
                headerParams.put("app-version", "2.8.3.4 - 9343370");
            }

            // The callback gets this service and the parameters, so it can report the job's
            // outcome later.
            RemoteLogsCallback remoteLogsCallback = new RemoteLogsCallback(this, parameters);

            if (!DeviceLogs.isInitialized()) {
                logger.debug("HLCallback.onError(): HyperLog not initialized");
                // The job is scheduled again and finished at once.
                scheduleRemoteLogsJob(context);
                jobFinished(parameters, false);
                return true;
            }

            if (TextUtils.isEmpty(DeviceLogs.url)) {
                DeviceLogs.logError("HyperLog", "API endpoint URL is missing. Set URL using HyperLog.setURL method", null);
                logger.debug("HLCallback.onError(): URL not set");
                scheduleRemoteLogsJob(context);
                jobFinished(parameters, false);
                return true;
            }

            if (!DeviceLogs.hasPendingDeviceLogs()) {
                DeviceLogs.log("HyperLog", "No logs to upload");
                // No logs are pending any more, so success is reported directly without submitting
                // tasks.
                remoteLogsCallback.handleSuccess();
                return true;
            }

            int batchCount;
            if (!DeviceLogs.isInitialized()) {
                batchCount = 0;
            } else {
                TrackDatabaseHelper logDatabase = DeviceLogs.store.source;
                logDatabase.openDatabase();
                batchCount = DeviceLogs.getDeviceLogBatchCount((SQLiteDatabase) logDatabase.owner);
            }

            // upload at most 10 batches in parallel
            int batchesToSend = Math.min(10, batchCount);
            // Shared by every batch task so completion and failure can be tracked across them.
            // Batch numbers run from 1 to batchesToSend.
            AtomicInteger sentBatches = new AtomicInteger(0);
            AtomicBoolean errorOccurred = new AtomicBoolean(false);
            // Example: 25 stored batches submit 10 tasks numbered 1 to 10, while 3 batches submit
            // 3. With 0 batches, nothing is submitted.
            for (int batch = 1; batch <= batchesToSend; batch++) {
                DeviceLogs.executor.submit(new DeviceLogBatchTask(batch, sentBatches, batchesToSend, remoteLogsCallback,
                        errorOccurred, headerParams));
            }
        } else {
            scheduleRemoteLogsJob(context);
            return false;
        }

        // Returning true keeps the job open while the executor uploads.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to retry a job it stops.
        return false;
    }
}
