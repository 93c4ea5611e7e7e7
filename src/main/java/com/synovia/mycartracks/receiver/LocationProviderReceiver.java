/*
 * Reacts to location provider changes by posting a LocationServicesEvent on the default EventBus.
 * When a non-passive provider is usable and the last geofence sync is missing or older than 30
 * minutes, it reactivates all geofences. When app events are enabled, it enqueues an
 * AppEventWorker job carrying the GPS state. A JSON record of the last GPS state and its time,
 * kept in preferences, suppresses repeats of the same state within five minutes. Geofence
 * reactivation and the app event are decided independently, so either can run without the other.
 */
package com.synovia.mycartracks.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.LocationManager;
import android.text.TextUtils;

import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.worker.AppEventWorker;

import com.google.gson.Gson;

import ej.b_2;
import ej.d_2;

import events.LocationServicesEvent;

import app.geofence.GeofenceHelper;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;


import androidx.work.OneTimeWorkRequest;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.WorkManager;
import org.greenrobot.eventbus.EventBus;

public class LocationProviderReceiver extends BroadcastReceiver {

    // how often to sync geofenes if location provider changed event fired?
    private static final long GEOFENCE_SYNC_VALIDITY_PERIOD_MS = 1000 * 60 * 30; // 30 minuts

    /**
     * Removes this instance from a context it was registered on dynamically. unregisterReceiver
     * throws IllegalArgumentException when it is not registered there, for example on a second
     * call, and that is caught so repeated calls only log.
     */
    public final void unregister(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            d_2.a.d(e, "Unable to unregister reciever!");
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts without an action are ignored, and any action other than
        // PROVIDERS_CHANGED_ACTION falls through the check below with no effect.
        if (action == null) {
            return;
        }

        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
            b_2 logger = d_2.a;
            logger.a("received PROVIDERS_CHANGED_ACTION!");
            logger.a("handleProvidersChangedAction()");

            SharedPreferences preferences = PreferenceStore.getPreferences(context);
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // With an empty Criteria and enabledOnly true, getBestProvider returns the name of an
            // enabled provider or null. A null or empty name, or the passive provider alone,
            // counts as no usable location source.
            String provider = locationManager.getBestProvider(new Criteria(), true);
            boolean providerEnabled = !(TextUtils.isEmpty(provider) || "passive".equals(provider));
            logger.a("providerEnabled: " + providerEnabled);

            // Posted on every provider change, whatever the state, before any geofence or event
            // handling.
            EventBus.getDefault().post(new LocationServicesEvent());

            if (providerEnabled) {
                logger.a("activateAllGeofences()");

                if (!AppUtils.isGeofencesEnabled(preferences)) {
                    logger.i("Geofences are not enabled. Skip!");
                } else {
                    GeofenceHelper geofenceHelper = new GeofenceHelper(context);

                    long lastGeofenceSyncTime = AppUtils.getLastGeofenceSyncTime(preferences);
                    logger.a("lastGeofenceSyncTime: " + lastGeofenceSyncTime);

                    // A stored time of -1 means geofences were never synced. Example: a sync 20
                    // minutes ago gives 1,200,000 ms, which is not above 1,800,000, so
                    // reactivation is skipped; 31 minutes ago gives 1,860,000 and it runs.
                    if (lastGeofenceSyncTime == -1
                        || System.currentTimeMillis() - lastGeofenceSyncTime > GEOFENCE_SYNC_VALIDITY_PERIOD_MS) {

                        logger.a("make all geofencec active!");

                        boolean jobsEnabled = AppUtils.isJobsEnabled(preferences);
                        boolean jobsActivateOnSync = AppUtils.isJobsAutoLoggingEnabled(preferences);
                        // Job geofences are included only when both the jobs and the jobs
                        // auto-logging preferences are on.
                        geofenceHelper.activateAllGeofences(jobsEnabled && jobsActivateOnSync);

                        // store last geofence sync time
                        long now = new Date().getTime();
                        // Stamping the time after activation makes further provider changes in the
                        // next 30 minutes skip this block.
                        AppUtils.setLastGeofenceSyncTime(now, preferences);
                    }
                }
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

            // Unlike providerEnabled, which accepts any non-passive provider, this checks GPS
            // alone, and it is the value sent with the app event and stored for the repeat check.
            boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (AppUtils.isAppEventsEnabled(preferences)) {
                String ACTION = "com.synovia.mycartracks.LOCATION_SERVICES_EVENT_ACTION";
                String locationServicesEventDataKey = "preference_location_services_event_data";

                LocationServicesEventData locationServicesEventData = null;
                String locationServicesEventDataAsJson = preferences.getString(locationServicesEventDataKey, null);

                logger.a("locationServicesEventDataAsJson: " + locationServicesEventDataAsJson);

                // If the stored JSON is missing or fails to parse, the previous record stays null
                // and the event is handled as a first one.
                if (!TextUtils.isEmpty(locationServicesEventDataAsJson)) {
                    try {
                        locationServicesEventData = (LocationServicesEventData) new Gson().fromJson(locationServicesEventDataAsJson, LocationServicesEventData.class);
                    } catch (Exception e) {
                        d_2.a.d(e, "Failed to parse location services event form preferences!");
                    }
                }

                // opravneny event?
                // 1. ak sa event zopakuje spusta sa viackrat za sebou za kratký čas
                boolean handleLocationServicesEvent = locationServicesEventData == null || locationServicesEventData.isEnabled() != isEnabled
                    || System.currentTimeMillis() - locationServicesEventData.getTime() > (1000 * 60 * 5); // 5 minut

                // Handled when there is no previous record, when the GPS state differs from it, or
                // when the same state was recorded more than 300,000 ms ago. Example: GPS off,
                // then off again two minutes later, is suppressed; off and then on two minutes
                // later is handled.
                if (handleLocationServicesEvent) {
                    // The insertion-ordered map becomes the worker's input Data with the keys
                    // action, locationServicesEnabled and timestamp.
                    LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                    map.put("action", ACTION);
                    map.put("locationServicesEnabled", isEnabled);
                    map.put("timestamp", System.currentTimeMillis());
                    Data eventData = new Data(map);
                    Data.toByteArrayInternalV1(eventData);

                    // Builds a one-time AppEventWorker request whose input is the map above and
                    // whose constraints come from AppEventWorker.createDefaultRequest; WorkManager
                    // runs it once those constraints hold.
                    OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AppEventWorker.class);
                    builder.setInputData(eventData);
                    Constraints constraints = AppEventWorker.createDefaultRequest();
                    builder.setConstraints(constraints);
                    BackoffPolicy backoffPolicy = BackoffPolicy.EXPONENTIAL;
                    TimeUnit timeUnit = TimeUnit.MINUTES;
                    OneTimeWorkRequest workRequest = builder.build();

                    WorkManager.getInstance().enqueue(workRequest);
                } else {
                    logger.i("Same location provider changed event fired multiple times!");
                }

                // store location services event data
                locationServicesEventData = new LocationServicesEventData(isEnabled, System.currentTimeMillis());
                d_2.a.a("locationServicesEventData: " + locationServicesEventData);

                // The record is rewritten even when the event was suppressed, so the five-minute
                // window restarts at each repeat: the same state reported every three minutes is
                // handled only the first time.
                String locationServicesEventDataAsString = new Gson().toJson(locationServicesEventData);
                // commit writes synchronously, so the next broadcast reads this record.
                preferences.edit().putString(locationServicesEventDataKey, locationServicesEventDataAsString).commit();
            } else {
                logger.a("App events are disabled, do nothing!");
            }
        }
    }

    /**
     * Serialized with Gson into preferences: the field names enabled and time become the JSON
     * keys, and time holds System.currentTimeMillis milliseconds.
     */
    public static class LocationServicesEventData {

        private boolean enabled;
        private long time;

        public LocationServicesEventData(boolean enabled, long time) {
            this.enabled = enabled;
            this.time = time;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

}
