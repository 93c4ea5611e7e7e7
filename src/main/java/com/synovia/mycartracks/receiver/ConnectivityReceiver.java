/*
 * Reacts to connectivity changes by notifying in-app listeners, starting several throttled
 * synchronizations while a network is available, and reporting connects and disconnects as app
 * events. onReceive filters for CONNECTIVITY_ACTION and hands off to handleConnectivityAction.
 * That method posts a ConnectivityEvent and, only when connected, queues a user-details request
 * and runs geofence, track, car and job sync in that order. It then passes the connection state to
 * sendConnectivityAction. The sync steps throttle themselves with last-run times in the shared
 * preferences file, and sendConnectivityAction stores the last reported state there as JSON to
 * suppress repeats.
 */
package com.synovia.mycartracks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;


import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.AppEventWorker;
import com.synovia.mycartracks.worker.UserDetailsWorker;

import com.google.gson.Gson;

import ej.d_2;
import logging.AppLog;

import events.ConnectivityEvent;

import format.LogFormatter;

import app.geofence.GeofenceHelper;

import sync.SyncHelperImpl;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;


import app.sync.SyncManager;

import app.lambdas.StringFormatter;

import androidx.work.OneTimeWorkRequest;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.WorkManager;
import org.greenrobot.eventbus.EventBus;

/**
 * Receive {@link ConnectivityManager#CONNECTIVITY_ACTION}
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /*+++++++++++++++++++++++++++++++++++++
     *                API                 *
     +++++++++++++++++++++++++++++++++++++*/

    public final void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, intentFilter);
    }

    public final void unregister(Context context) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is logged and swallowed so unregister may be called more than once.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            d_2.a.d(e, "Unable to unregister reciever!");
        }
    }

    /*+++++++++++++++++++++++++++++++++++++
     *                Internal            *
     +++++++++++++++++++++++++++++++++++++*/

    final void handleConnectivityAction(Context context) {
        d_2.a.a("handleConnectivityAction()");

        // get connectivity manager and check for connectivity
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected and no active network counts as
        // disconnected, so syncs may start before the link is fully up.
        boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        d_2.a.a(LogFormatter.format("connected: ", connected));

        final SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", 0);

        /*
         * Notify listeners about the connectivity change
         */
        EventBus.getDefault().post(new ConnectivityEvent());

        // The connectivity event above is posted in both states; everything inside this block runs
        // only with a network.
        if (connected) {

            /*
             * Synchronize
             */
            SharedPreferences preferences = context.getSharedPreferences("com.synovia.mycartracks", 0);
            context.getSharedPreferences("com.synovia.mycartracks", 0);
            int syncId = UserDetailsWorker.DEFAULT_VALUE;

            /*
             * Request user details.
             */
            LinkedHashMap map = new LinkedHashMap<>();
            map.put("action", "com.synovia.mycartracks.REQUEST_USER_DETAILS_ACTION");
            // The user-details request has no constraints, and its input holds only the action
            // key.
            Data data = new Data.Builder().putAll(map).build();
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UserDetailsWorker.class);
            builder.setInputData(data);
            OneTimeWorkRequest request = builder.build();
            // Only the user-details work is queued; the sync helpers below are called directly
            // from this broadcast callback.
            WorkManager.getInstance().enqueue(request);

            /*
             * Synchronize and activate geofences, send not sent alerts.
             */
            syncGeofences(context, preferences);

            /*
             * Start a synchronization of tracks.
             */
            syncTracks(context, preferences);

            /*
             * Start data synchronization for vehicles.
             */
            syncServerCars(context, preferences);

            /*
             * Start data synchronization for jobs.
             */
            syncServerJobs(context, preferences);

        }

        /*
         * Possibly send connectivity event.
         */
        if (AppUtils.isAppEventsEnabled(prefs)) {
            // Runs for both connected and disconnected states; suppressing repeats is left to
            // sendConnectivityAction.
            sendConnectivityAction(context, connected, prefs);
        } else {
            d_2.a.a("App events are disabled, do nothing!");
        }
    }

    /*+++++++++++++++++++++++++++++++++++++
     *             Superclass             *
     +++++++++++++++++++++++++++++++++++++*/

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action, and a null one, is ignored, so handleConnectivityAction runs only for
        // CONNECTIVITY_ACTION.
        if (action == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            return;
        }

        d_2.a.a("received CONNECTIVITY_ACTION!");
        handleConnectivityAction(context);
    }

    /*+++++++++++++++++++++++++++++++++++++
     *            Inner classes           *
     +++++++++++++++++++++++++++++++++++++*/

    public static class ConnectivityEventData {

        /**
         * Gson uses these field names as the JSON keys of the stored record. If they are renamed,
         * older records load as false and 0, and a time of 0 always fails the five-minute check.
         */
        private boolean connected;
        private long time;

        public ConnectivityEventData(boolean connected, long time) {
            this.connected = connected;
            this.time = time;
        }

        /**
         * A static reader equivalent to isConnected, used by the repeat check.
         */
        public static boolean wasConnected(ConnectivityEventData data) {
            return data.connected;
        }

        public long getTime() {
            return time;
        }

        public boolean isConnected() {
            return connected;
        }

        public void setConnected(boolean connected) {
            this.connected = connected;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    /*+++++++++++++++++++++++++++++++++++++
     *             Private stuff          *
     +++++++++++++++++++++++++++++++++++++*/

    private void sendConnectivityAction(Context context, final boolean connected, SharedPreferences prefs) {
        // read last stored connectivity event
        String connectivityEventDataAsJson = prefs.getString("preference_location_services_event_data", null);
        d_2.a.a(StringFormatter.formatString("connectivityEventDataAsJson: ", connectivityEventDataAsJson));

        ConnectivityEventData connectivityEventData = null;
        // An absent or empty stored string leaves the record null, and a parse failure is logged
        // and treated the same way, so the event gets sent.
        if (!TextUtils.isEmpty(connectivityEventDataAsJson)) {
            try {
                connectivityEventData = (ConnectivityEventData) new Gson().fromJson(connectivityEventDataAsJson, ConnectivityEventData.class);
            } catch (Exception e) {
                d_2.a.d(e, "Failed to parse connectivity event form preferences!");
            }
        }

        // check last stored connectivity event.
        if (connectivityEventData != null
                && ConnectivityEventData.wasConnected(connectivityEventData) == connected
                && System.currentTimeMillis() - connectivityEventData.getTime() <= 5 * 60 * 1000) {
            // this is the same event within 5 minutes
            d_2.a.i("Same conectivity event fired multiple times!");

        } else {
            // An event is sent when there is no stored record, when the state differs, or when the
            // stored time is more than 300,000 ms old. Example: a stored connected record at
            // 1,000,000 with a connected broadcast at 1,200,000 is skipped, while a disconnected
            // broadcast at that moment is sent.
            d_2.a.a("Sending connectivity action!");

            final Boolean connectedValue = connected;
            LinkedHashMap map = new LinkedHashMap<>();
            map.put("action", "com.synovia.mycartracks.CONNECTIVITY_EVENT_ACTION");
            map.put("connected", connectedValue);
            map.put("timestamp", System.currentTimeMillis());
            Data data = new Data(map);
            Data.toByteArrayInternalV1(data);
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AppEventWorker.class);
            builder.setInputData(data);
            Constraints constraints = AppEventWorker.createDefaultRequest();
            builder.setConstraints(constraints);
            BackoffPolicy backoffPolicy = BackoffPolicy.EXPONENTIAL;
            TimeUnit unit = TimeUnit.MINUTES;
            OneTimeWorkRequest request = builder.build();
            WorkManager.getInstance().enqueue(request);
        }

        // store connectivity event.
        final long time = System.currentTimeMillis();
        // The record is rewritten even when sending was skipped, so the five minutes count from
        // the last broadcast, not the last send. Identical states at 0, 4 and 8 minutes send only
        // the first, because each check sees a gap of 4 minutes.
        connectivityEventData = new ConnectivityEventData(connected, time);
        d_2.a.a("connectivityEventData: " + connectivityEventData);
        connectivityEventDataAsJson = new Gson().toJson(connectivityEventData);

        // commit writes synchronously, so a broadcast that follows immediately reads this record.
        prefs.edit().putString("preference_location_services_event_data", connectivityEventDataAsJson).commit();
    }

    private void syncServerJobs(Context context, SharedPreferences prefs) {
        d_2.a.a("syncJobs()");

        // Job sync needs the jobs preference; the auto-logging preference only adds the
        // activateAllJobs step below.
        boolean jobEnabled = AppUtils.isJobsEnabled(prefs);
        if (!jobEnabled) {
            d_2.a.i("Jobs are not enabled. Skip!");

        } else {

            SyncHelperImpl mixedHelper = new SyncHelperImpl(context);

            final long lastJobSyncTime = prefs.getLong("preference_last_job_sync_time", -1L);
            // logs the formatted value, then logs it again through the returned builder
            AppLog.logger.debug(LogFormatter.logAndStartBuilder(AppLog.logger, StringFormatter.format("lastJobSyncTime: ", lastJobSyncTime),
                    new Object[0], "lastJobSyncTime: ").append(lastJobSyncTime).toString());

            // 30 minutes is 1,800,000 ms, and -1 means never synced. Example: a sync 20 minutes
            // ago is skipped, while one 31 minutes ago lets this run.
            if (lastJobSyncTime == -1 || System.currentTimeMillis() - lastJobSyncTime > 1000 * 60 * 30) {
                d_2.a.a("syncing jobs!");

                if (AppUtils.isJobsAutoLoggingEnabled(prefs)) {
                    GeofenceHelper geofenceHelper = new GeofenceHelper(context);
                    geofenceHelper.activateAllJobs();
                }

                // The new time is stored after syncAllJobs returns, so an exception from it leaves
                // the old time and the next connectivity change tries again.
                mixedHelper.syncAllJobs(false);

                // prepare for next sync
                AppUtils.setLastJobSyncTime(new Date().getTime(), prefs);

            }
        }
    }

    private void syncServerCars(Context context, SharedPreferences prefs) {
        d_2.a.a("syncVehicles()");

        // The schedule preference defaults to true, so online sync stays on unless it is turned
        // off.
        boolean scheduleEnabled = prefs.getBoolean("preference_schedule", true);
        if (!scheduleEnabled) {
            d_2.a.i("Online synchronization is not enabled. Skip!");
        } else {
            final long lastCarSyncTime = prefs.getLong("preference_last_car_sync_time", -1L);
            // logs the formatted value, then logs it again through the returned builder
            AppLog.logger.debug(LogFormatter.logAndStartBuilder(AppLog.logger, StringFormatter.format("lastCarSyncTime: ", lastCarSyncTime),
                    new Object[0], "lastCarSyncTime: ").append(lastCarSyncTime).toString());

            // Unlike tracks, jobs and geofences, there is no age check here. Cars are synced only
            // while no time is stored, and the time written below makes later connectivity changes
            // skip this step.
            if (lastCarSyncTime == -1) {
                d_2.a.a("synchronize cars!");
                SyncManager.getInstance(context).syncServerCars(false);

                // prepare for next sync
                AppUtils.setLastCarSyncTime(new Date().getTime(), prefs);

            }
        }
    }

    private void syncTracks(Context context, SharedPreferences prefs) {
        d_2.a.a("syncTracks()");

        // The same schedule preference as car sync, also defaulting to true.
        boolean scheduleEnabled = prefs.getBoolean("preference_schedule", true);
        if (!scheduleEnabled) {
            d_2.a.i("Online synchronization is not enabled. Skip!");
        } else {
            final long lastTrackSyncTime = prefs.getLong("preference_last_track_sync_time", -1L);
            // logs the formatted value, then logs it again through the returned builder
            AppLog.logger.debug(LogFormatter.logAndStartBuilder(AppLog.logger, StringFormatter.format("lastTrackSyncTime: ", lastTrackSyncTime),
                    new Object[0], "lastTrackSyncTime: ").append(lastTrackSyncTime).toString());

            // This uses the same 30-minute rule as jobs, but this method only reads
            // preference_last_track_sync_time and never writes it.
            if (lastTrackSyncTime == -1 || System.currentTimeMillis() - lastTrackSyncTime > 1000 * 60 * 30) {
                d_2.a.a("synchronize tracks!");

                SyncManager.getInstance(context).syncAllTracks(false);
            }
        }
    }

    private void syncGeofences(Context context, SharedPreferences prefs) {
        d_2.a.a("syncAndActivateGeofences()");

        // Everything below, including the alert timer, is skipped when geofences are disabled.
        boolean geofenceEnabled = AppUtils.isGeofencesEnabled(prefs);
        if (!geofenceEnabled) {
            d_2.a.i("Geofences are not enabled. Skip!");

        } else {
            GeofenceHelper geofenceHelper = new GeofenceHelper(context);
            // The user's email from preferences is passed as the sync id to
            // GeofenceHelper.syncGeofences.
            String syncId = AppUtils.getUserEmail(prefs);

            final long lastGeofenceSyncTime = AppUtils.getLastGeofenceSyncTime(prefs);
            d_2.a.a(StringFormatter.format("lastGeofenceSyncTime: ", lastGeofenceSyncTime));

            // This uses the same 30-minute window as job sync. Geofences are activated before they
            // are synced, and the time is stored after both calls.
            if (lastGeofenceSyncTime == -1 || System.currentTimeMillis() - lastGeofenceSyncTime > 1000 * 60 * 30) {
                d_2.a.a("make all geofences active and sync!");

                geofenceHelper.activateAllGeofences(false);

                int syncGeofencesFlags = 4;
                GeofenceHelper.syncGeofences(false, syncId, syncGeofencesFlags);

                // prepare for next sync
                AppUtils.setLastGeofenceSyncTime(System.currentTimeMillis(), prefs);
            }

            // sync waiting alerts
            final long notSentAlertsMinSyncTime = prefs.getLong("preference_not_sent_alerts_min_sync_time", -1L);

            // logs the formatted value, then logs it again through the returned builder
            AppLog.logger.debug(LogFormatter.logAndStartBuilder(AppLog.logger, StringFormatter.format("notSentAlertsMinSyncTime: ", notSentAlertsMinSyncTime),
                    new Object[0], "notSentAlertsMinSyncTime: ").append(notSentAlertsMinSyncTime).toString());

            // Alerts use a separate, shorter window of 60,000 ms, checked whether or not the
            // geofence sync above ran. Example: an alert time stored 30 seconds ago is skipped
            // even if geofences were just synced.
            if (notSentAlertsMinSyncTime == -1 || System.currentTimeMillis() - notSentAlertsMinSyncTime > 60 * 1000) {
                d_2.a.a("send all not synced alerts!");

                // prepare for next sync
                final long time = System.currentTimeMillis();
                d_2.a.a(StringFormatter.format("setting notSentAlertsMinSyncTime: ", time));

                // The new time and its key are handed to LogFormatter.putLong, while the geofence
                // and job times go through AppUtils setters.
                LogFormatter.putLong(prefs, "preference_not_sent_alerts_min_sync_time", time);
            }
        }
    }
}
