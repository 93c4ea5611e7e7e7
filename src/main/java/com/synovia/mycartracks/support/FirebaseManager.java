/*
 * Wraps Firebase Analytics and Remote Config, plus a geofence queue stored as JSON in
 * SharedPreferences. The two untyped fields hold different objects depending on how an instance is
 * built. getInstance puts analytics in delegate and remote config in store. The Context
 * constructor puts the context and a database provider there. fetchRemoteConfig builds a listener
 * instance that holds the callback and the owning manager. Each method casts the fields to the
 * types it needs, so calling it on an instance built another way throws ClassCastException.
 */
package com.synovia.mycartracks.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;


import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import logging.AppLog;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.database.DatabaseProvider;
import crash.CrashReporter;

public final class FirebaseManager implements OnCompleteListener<Void> {
    public static FirebaseManager instance;
    public Object delegate;
    public Object store;

    public FirebaseManager(Context context){
        delegate = context;
        store = DatabaseProvider.getProviderUtils(context);
    }

    /**
     * Once an instance exists it is returned as is, so the context matters only on the first call.
     */
    public static FirebaseManager getInstance(Context context) {
        if (instance == null) {
            FirebaseManager firebaseManager = new FirebaseManager();
            firebaseManager.delegate = FirebaseAnalytics.getInstance(context);
            try {
                FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                firebaseManager.store = remoteConfig;
                FirebaseRemoteConfigSettings.Builder settings = new FirebaseRemoteConfigSettings.Builder();
                settings.setMinimumFetchIntervalInSeconds(ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS);
                // The settings are applied asynchronously and activate() runs at once without
                // waiting for them.
                remoteConfig.setConfigSettingsAsync(settings.build());
                ((FirebaseRemoteConfig) firebaseManager.store).activate();
            } catch (Exception e) {
                AppLog.logger.error(e, "Unable to initialize Firebase remote config!");
            }
            // Stored even after a caught setup failure, so later calls never retry the remote
            // config setup.
            instance = firebaseManager;
        }

        return instance;
    }

    public void logEvent(String eventName) {
        FirebaseAnalytics analytics = (FirebaseAnalytics) delegate;
        analytics.logEvent(eventName, null);
    }

    /**
     * Copies each entry into the Bundle as a string parameter; a null map throws
     * NullPointerException.
     */
    public void logEventWithParams(String eventName, HashMap<String, String> paramMap) {
        Bundle bundle = new Bundle();
        for (HashMap.Entry<String, String> entry : paramMap.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        FirebaseAnalytics analytics = (FirebaseAnalytics) delegate;
        analytics.logEvent(eventName, bundle);
    }

    public void logScreenView(String screenName, String screenClass) {
        HashMap<String, String> params = new HashMap<>();
        params.put("screen_name", screenName);
        params.put("screen_class", screenClass);
        logEventWithParams("screen_view", params);
    }

    public static void setUserId(Context context, String id) {
        // TextUtils.isEmpty also treats null as empty, so a null id is only warned about.
        if (TextUtils.isEmpty(id)) {
            AppLog.logger.warn("User ID is empty, skip processing.");
        } else {
            // The AppUtils.getUserHash value replaces the raw id for the crash reporter, the
            // analytics user id and the user_id property.
            id = AppUtils.getUserHash(id);
            // The crash reporter keeps the id, cut to 1024 characters.
            CrashReporter.getInstance().setUserId(id);
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            analytics.setUserId(id);
            analytics.setUserProperty("user_id", id);
        }
    }

    public void setUserProperty(String name, String value) {
        FirebaseAnalytics analytics = (FirebaseAnalytics) delegate;
        analytics.setUserProperty(name, value);
    }

    public void repairTrack2(long trackId) {
        AppLog.logger.debug("repairTrack(), trackId: " + trackId);
        // Task type 0 shows a toast using this instance's delegate as the Context, so this must be
        // called on an instance whose delegate is a Context.
        new RepairTrackTask(this, 0, trackId).execute(new Void[0]);
    }

    /**
     * Needs delegate to be a Gson and store to be the SharedPreferences; apply() writes the
     * emptied queue asynchronously.
     */
    public void removeAllGeofences2() {
        List<String> queue;
        AppLog.logger.debug("removeAllGeofences()");

        queue = loadGeofenceQueue();

        String strQueueSize = "queue.size() 0: "+queue.size();
        AppLog.logger.debug(strQueueSize);
        for (String id : queue) {
            // no work is done per queued geofence
        }
        // Clearing before serialising makes the saved JSON an empty list, so the second size log
        // always shows 0.
        queue.clear();

        String json = ((Gson) delegate).toJson(queue);
        SharedPreferences sharedPreferences = ((SharedPreferences) store);
        sharedPreferences.edit().putString("auto_tracking2_geofence_queue", json).apply();

        strQueueSize = "queue.size() 1: "+queue.size();
        AppLog.logger.debug(strQueueSize);
    }

    public void fetchRemoteConfig(final FetchCallback listener) {
        // When remote config setup failed and left store null, only a warning is logged and the
        // callback is never called.
        if (store == null) {
            AppLog.logger.warn("Unable to fetch remote config, firebase not initialized!");
        } else {
            FirebaseRemoteConfig remoteConfig = (FirebaseRemoteConfig) store;
            long timeout = 600L;
            // The argument is the minimum fetch interval in seconds: values fetched less than 600
            // seconds ago are served from local storage instead of the server.
            Task<Void> continuedTask = remoteConfig.fetch(timeout);
            // a separate instance holding this manager and the callback receives the result
            FirebaseManager completeListener = new FirebaseManager();
            completeListener.store = this;
            completeListener.delegate = listener;
            continuedTask.addOnCompleteListener(completeListener);
        }
    }

    public List<String> loadGeofenceQueue() {
        // Defaults to "[]" when nothing is stored. Example: a stored ["a","b"] yields a
        // two-element list.
        String json = ((SharedPreferences) store).getString("auto_tracking2_geofence_queue", "[]");
        Gson gson = (Gson) delegate;
        Type type = new AutoTracking2GeofenceQueue$1().getType();
        gson.getClass();
        TypeToken<?> typeToken = TypeToken.get(type);
        List<String> geofenceList = (List<String>) (json == null ? null : gson.fromJson(new StringReader(json), typeToken));
        // A stored JSON null parses to null and becomes an empty list, so callers never get null.
        if (geofenceList == null) {
            geofenceList = new ArrayList<>();
        }
        return geofenceList;
    }

    public ArrayList<String> getQueuedGeofences() {
        List<String> queue = loadGeofenceQueue();
        String logMessage = "Returning " + queue.size() + " geofences from the queue.";
        AppLog.logger.debug(logMessage);
        for (String geofenceId : queue) {
            AppLog.logger.debug("Geofence ID: " + geofenceId);
        }
        // Changes the caller makes to the returned list are not saved to preferences.
        return new ArrayList<>(queue);
    }

    /**
     * Runs on the listener instance built in fetchRemoteConfig, where store is the owning manager.
     * After a success, a follow-up fetch uses the stored interval, with ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS as the default. The
     * callback always gets the outcome.
     */
    @Override
    public void onComplete(Task<Void> task) {
        // The callback gets this fetch's outcome only; it runs before the follow-up
        // fetchAndActivate finishes and does not reflect that call's result.
        if (task.isSuccessful()) {
            AppLog.logger.debug("Remote config fetch Succeeded");
            FirebaseRemoteConfig remoteConfig = (FirebaseRemoteConfig) ((FirebaseManager) store).store;
            // fetch() uses the stored minimum fetch interval, then the fetched values are
            // activated.
            remoteConfig.fetchAndActivate();
        } else {
            AppLog.logger.debug("Remote config fetch Failed");
        }
        ((FetchCallback) delegate).onResult(task.isSuccessful());
    }

    /**
     * Leaves both fields null; getInstance and fetchRemoteConfig fill them in after construction.
     */
    public FirebaseManager() {}
}
