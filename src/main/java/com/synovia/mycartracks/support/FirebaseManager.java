package com.synovia.mycartracks.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.g4_2;

import com.google.android.apps.mytracks.content.Track;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.reflect.TypeToken;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicMarkableReference;

/**
 * Fills delegate and store differently depending on how the instance was built, and each method
 * casts them to the type it needs. As a result, the getInstance singleton holds analytics and
 * remote config, the Context constructor holds a Context, and fetch listeners hold the owning
 * manager and a FetchCallback.
 */
public final class FirebaseManager implements ta.e_2 {
    public static FirebaseManager instance;
    public Object delegate;
    public Object store;

    public FirebaseManager(Context context){
        delegate = context;
        store = o9.a_2.m(context);
    }

    /**
     * Lazily creates one shared instance. If remote config setup throws, the error is only logged.
     * The instance still keeps its analytics, and store stays null if the failure came before it
     * was assigned.
     */
    public static FirebaseManager getInstance(Context context) {
        if (instance == null) {
            FirebaseManager firebaseManager = new FirebaseManager();
            firebaseManager.delegate = FirebaseAnalytics.getInstance(context);
            try {
                ud.b_2 remoteConfig = ((ud.i_2) ec.g_2.c().b(ud.i_2.class)).a();
                firebaseManager.store = remoteConfig;
                t7.a_2 settings = new t7.a_2();
                // The same default interval is used as the fallback minimum fetch interval in
                // onComplete.
                settings.a = vd.h.i;
                t7.a_2 settings2 = new t7.a_2();
                settings2.a = settings.a;
                si.l_2.n(remoteConfig.c, new rd.g_2(2, remoteConfig, settings2));
                ((ud.b_2) firebaseManager.store).c();
            } catch (Exception e) {
                logging.AppLog.logger.error(e, "Unable to initialize Firebase remote config!", new Object[0]);
            }
            // Assigned even after a remote config failure, so later calls return this instance and
            // never retry the setup.
            instance = firebaseManager;
        }

        return instance;
    }

    public void logEvent(String eventName) {
        FirebaseAnalytics analytics = (FirebaseAnalytics) delegate;
        com.google.android.gms.internal.measurement.i1_2 measurementServiceProxy = analytics.a;
        measurementServiceProxy.getClass();
        // Event with no parameters.
        measurementServiceProxy.e(new com.google.android.gms.internal.measurement.k1_2(measurementServiceProxy, null, eventName, null, false, 2));
    }

    /**
     * Every value is sent as a string parameter. A null map throws when its entries are read.
     */
    public void logEventWithParams(String eventName, HashMap<String, String> paramMap) {
        Bundle bundle = new Bundle();
        for (HashMap.Entry<String, String> entry : paramMap.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        FirebaseAnalytics analytics = (FirebaseAnalytics) delegate;
        com.google.android.gms.internal.measurement.i1_2 measurementServiceProxy = analytics.a;
        measurementServiceProxy.getClass();
        measurementServiceProxy.e(new com.google.android.gms.internal.measurement.k1_2(measurementServiceProxy, null, eventName, bundle, false, 2));
    }

    /**
     * Sent as the screen_view event with screen_name and screen_class parameters.
     */
    public void logScreenView(String screenName, String screenClass) {
        HashMap<String, String> params = new HashMap<>();
        params.put("screen_name", screenName);
        params.put("screen_class", screenClass);
        logEventWithParams("screen_view", params);
    }

    /**
     * Uses the analytics instance for the given context, not the singleton. A null or empty id is
     * logged and ignored, so neither analytics nor the crash reporter changes.
     */
    public static void setUserId(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            logging.Logger logger3 = logging.AppLog.logger;
            Object[] args3 = new Object[0];
            logger3.info("User ID is empty, skip processing.", args3);
        } else {
            id = AppUtils.formatUserId(id);
            g4_2 crashReporter = nc.d_2.a().a.g.d;
            String userIdTruncated = sc.d_2.a(1024, id);
            boolean update = false;
            AtomicMarkableReference amr1 = (AtomicMarkableReference) crashReporter.y;
            // The read and the write happen under one lock, so concurrent calls cannot both see
            // the old id. Here update == true means the id is unchanged.
            synchronized (amr1) {
                String previousUserId = (String) ((AtomicMarkableReference) crashReporter.y).getReference();
                if (userIdTruncated == null) {
                    if (previousUserId == null) {
                        update = true;
                    }
                } else if (userIdTruncated.equals(previousUserId)) {
                    update = true;
                }

                if (!update) {
                    ((AtomicMarkableReference) crashReporter.y).set(userIdTruncated, true);
                }
            }
            // only a changed user ID is passed on to the crash reporter
            if (!update) {
                ((rd.n_2) crashReporter.t).f0(new sc.n_2(crashReporter, 0));
            }
            // Analytics always gets the formatted id, both as the user id and as the "user_id"
            // property, even if it is unchanged.
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            com.google.android.gms.internal.measurement.i1_2 measurementServiceProxy = analytics.a;
            measurementServiceProxy.getClass();
            measurementServiceProxy.e(new com.google.android.gms.internal.measurement.m1_2(measurementServiceProxy, id, 0));
            com.google.android.gms.internal.measurement.i1_2 measurementServiceProxy2 = analytics.a;
            measurementServiceProxy2.getClass();
            measurementServiceProxy2.e(new com.google.android.gms.internal.measurement.k1_2(measurementServiceProxy2, null, "user_id", id, false, 0));
        }
    }

    public void setUserProperty(String name, String value) {
        FirebaseAnalytics analytics = (FirebaseAnalytics) delegate;
        com.google.android.gms.internal.measurement.i1_2 measurementServiceProxy = analytics.a;
        measurementServiceProxy.getClass();
        measurementServiceProxy.e(new com.google.android.gms.internal.measurement.k1_2(measurementServiceProxy, null, name, value, false, 0));
    }

    public void repairTrack2(long trackId) {
        Object[] args = new Object[0];
        logging.AppLog.logger.debug("repairTrack(), trackId: " + trackId, args);
        new RepairTrackTask(this, 0, trackId).execute(new Void[0]);
    }

    /**
     * Needs delegate to be the JSON converter and store to be SharedPreferences. Afterwards the
     * stored queue is an empty list.
     */
    public void removeAllGeofences2() {
        logging.Logger logger;
        List<String> queue;
        Object[] args = new Object[0];
        logger = logging.AppLog.logger;
        logger.debug("removeAllGeofences()", args);

        queue = loadGeofenceQueue();

        String strQueueSize = "queue.size() 0: "+queue.size();
        logger.debug(strQueueSize);
        for (String id : queue) {
            // no work is done per queued geofence
        }
        queue.clear();

        String json = ((de.n_2) delegate).f(queue);
        SharedPreferences sharedPreferences = ((SharedPreferences) store);
        sharedPreferences.edit().putString("auto_tracking2_geofence_queue", json).apply();

        strQueueSize = "queue.size() 1: "+queue.size();
        logger.debug(strQueueSize, new Object[0]);
    }

    /**
     * If store is null, the error is logged and the listener is never called. 600 is passed where
     * onComplete passes the stored minimum_fetch_interval_in_seconds.
     */
    public void fetchRemoteConfig(final FetchCallback listener) {
        if (store == null) {
            logging.AppLog.logger.info("Unable to fetch remote config, firebase not initialized!", new Object[0]);
        } else {
            ud.b_2 remoteConfig = (ud.b_2) store;
            long timeout = 600L;
            ta.t_2 task = remoteConfig.g.a(timeout);
            ta.t_2 continuedTask = task.k(mc.i_2.INSTANCE, new t1.d_2(13));
            // a separate instance holding this manager and the callback receives the result
            FirebaseManager completeListener = new FirebaseManager();
            completeListener.store = this;
            completeListener.delegate = listener;
            continuedTask.b(completeListener);
        }
    }

    /**
     * A missing key reads as "[]" and an unparsable null result becomes an empty list, so the
     * result is never null.
     */
    public List<String> loadGeofenceQueue() {
        String json = ((SharedPreferences) store).getString("auto_tracking2_geofence_queue", "[]");
        de.n_2 gson = (de.n_2) delegate;
        Type type = new AutoTracking2GeofenceQueue$1().getType();
        gson.getClass();
        TypeToken<?> typeToken = TypeToken.get(type);
        List<String> geofenceList = (List<String>) (json == null ? null : gson.b(new StringReader(json), typeToken));
        if (geofenceList == null) {
            geofenceList = new ArrayList<>();
        }
        return geofenceList;
    }

    public ArrayList<String> getQueuedGeofences() {
        List<String> queue = loadGeofenceQueue();
        String logMessage = "Returning " + queue.size() + " geofences from the queue.";
        Object[] args = new Object[0];
        logging.Logger logger = logging.AppLog.logger;
        logger.debug(logMessage, args);
        for (String geofenceId : queue) {
            Object[] args2 = {geofenceId};
            logger.debug("Geofence ID: %s", args2);
        }
        // Returned as a new list, so callers can modify it freely.
        return new ArrayList<>(queue);
    }

    /**
     * Runs on the listener instance built in fetchRemoteConfig, where store is the owning manager.
     * After a success, a follow-up fetch uses the stored interval, with vd.h.i as the default. The
     * callback always gets the outcome.
     */
    @Override
    public void onComplete(ta.k_2 task) {
        if (task.j()) {
            Object[] args = new Object[0];
            logging.AppLog.logger.debug("Remote config fetch Succeeded", args);
            ud.b_2 remoteConfig = (ud.b_2) ((FirebaseManager) store).store;
            vd.h configCacheClient = remoteConfig.g;
            ta.t_2 fetchTask = configCacheClient.a(configCacheClient.g.a.getLong("minimum_fetch_interval_in_seconds", vd.h.i));
            fetchTask.k(mc.i_2.INSTANCE, new t1.d_2(14)).k(remoteConfig.c, new ud.a_2(remoteConfig));
        } else {
            Object[] args = new Object[0];
            logging.AppLog.logger.debug("Remote config fetch Failed", args);
        }
        ((FetchCallback) delegate).onResult(task.j());
    }

    /**
     * Holds a track and its callback in delegate and store.
     */
    public FirebaseManager(Track track, TrackCallback callback) {
        this.delegate = track;
        this.store = callback;
    }

    /**
     * Leaves both fields null, to be set by the caller for its role.
     */
    public FirebaseManager() {}
}
