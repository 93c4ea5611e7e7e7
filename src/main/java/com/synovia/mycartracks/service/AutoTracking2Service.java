/*
 * Decides from recent activity-recognition results and location speeds whether the user is in a
 * vehicle. When the latest activity is vehicle or bicycle it requests location updates, and when
 * the user is clearly not in a vehicle it stops the recording track. onCreate loads thresholds and
 * the recording track id from preferences, registers a receiver for two local broadcast actions,
 * connects the Google API client and starts three single-thread schedulers. makeDecision and
 * averageSpeed read the shared bounded histories activityHistory and speedHistory. onDestroy
 * undoes the registrations in reverse: schedulers first, then location, recognition and fence
 * registrations, then the client and the receiver.
 */
package com.synovia.mycartracks.service;

import permissions.PermissionHelper;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;

import androidx.appcompat.app.h0_2;

import apiclient.ApiClient;
import app.tasks.FenceListener;
import app.tracking2.DetectedActivityInfo;
import app.tracking2.FenceResultCallback;
import app.tracking2.GoogleApiConnectedCallback;
import app.tracking2.LocationCheckRunnable;
import app.tracking2.ServiceCallbacks;
import app.callbacks.CallbackRef;
import app.location.LocationUpdatesOp;
import app.location.PendingIntentRemoveOp;
import app.location.RemoveListenerOp;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.parcel.GoogleAccounts;
import playservices.Priorities;
import playservices.RecognitionApis;
import recognition.RecognitionUpdatesApi;
import contextapi.ContextApis;

import checks.ArgumentChecks;

import com.google.android.gms.internal.contextmanager.i_2;
import com.google.android.gms.internal.contextmanager.zzbs;
import com.google.android.gms.internal.contextmanager.zzcc;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationRequest;
import com.synovia.mycartracks.support.ApiKeyExceptionHandler;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.BoundedLinkedList;
import com.synovia.mycartracks.support.UserSessionManager;

import logging.AppLog;
import logging.Logger;

import logformat.LogFormatter;
import database.DatabaseProvider;
import locationapi.LocationUpdatesApi;
import clientbuilder.GoogleApiClientBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@Deprecated
public class AutoTracking2Service extends AbstractAutoTrackingService {

    public static final int DEFAULT_ZERO = 0;

    public PendingIntent activityRecognitionIntent;
    public PendingIntent fenceIntent;


    /**
     * Loaded in onCreate from its preference with a default of 200, and reloaded in
     * onSharedPreferenceChanged when that preference changes.
     */
    public int minRequiredAccuracy;

    /**
     * Holds at most 5 DetectedActivityInfo entries; makeDecision reads its last entry and needs
     * all 5 slots filled before it will consider stopping a track.
     */
    public final BoundedLinkedList activityHistory = new BoundedLinkedList(5);

    /**
     * Read through AppUtils.getMaxWaitingTime in onCreate and refreshed when
     * preference_max_waiting_autotracking_time changes.
     */
    public int maxWaitingTime;

    /**
     * Speed threshold for stopping: makeDecision stops the track only when averageSpeed is below
     * this value.
     */
    public float minMovingSpeed;

    public final h0_2 activityReceiver = new h0_2(this, 1);
    public ApiClient apiClient;

    public final ServiceCallbacks connectionListener = new ServiceCallbacks(this, 0);
    public final GoogleApiConnectedCallback reconnectAction = new GoogleApiConnectedCallback(this, 0);
    public final GoogleApiConnectedCallback secondaryReconnectAction = new GoogleApiConnectedCallback(this, 1);

    public MyTracksProviderUtilsImpl contextHelper;

    public UserSessionManager userSessionManager;

    /**
     * Holds at most 3 Locations; averageSpeed reports 0 until all 3 slots are filled.
     */
    public final BoundedLinkedList speedHistory = new BoundedLinkedList(3);
    public final CallbackRef locationCallback = new CallbackRef(this, 2);
    public Location lastLocation;

    public final LocationCheckRunnable decisionTask = new LocationCheckRunnable(this, 0);
    public ScheduledExecutorService decisionExecutor;

    /**
     * Set true only once a location registration has been submitted; set false when the client is
     * not connected or when removeActivityUpdates runs.
     */
    public boolean isLocationRequested = false;

    public final LocationCheckRunnable pollTask = new LocationCheckRunnable(this, 1);
    public final LocationCheckRunnable fenceTask = new LocationCheckRunnable(this, 2);
    public ScheduledExecutorService pollExecutor;
    public ScheduledExecutorService fenceExecutor;
    /**
     * Track id mirrored from the recording_track_key preference; -1 means no track is being
     * recorded, and a positive id means recording is active.
     */
    public long recordingTrackId = -1L;

    public AutoTracking2Service() {
        new LocationCheckRunnable(this, 3);
    }


    /**
     * Does nothing; tracking resumes from onCreate when a recording track id is already stored.
     */
    @Override
    public final void handleStartIntent(Intent intent) {

    }

    @Override
    public final void handleStopIntent(Intent intent) {
        // Stops only while a track is recorded, so a stop intent with no active track leaves state
        // untouched.
        if (recordingTrackId > 0L) {
            stopAutoTracking();
        }
    }

    /**
     * Replaces apiClient with a freshly built client that reports connection results to the given
     * callbacks and connection failures to connectionListener, then starts connecting without
     * waiting for the result.
     */
    public final void connectGoogleApi(ServiceCallbacks connectionCallbacks) {
        Thread currentThread = Thread.currentThread();

        Thread.UncaughtExceptionHandler exceptionHandler = currentThread.getUncaughtExceptionHandler();
        // The instanceof check wraps the thread's existing handler only once, so repeated
        // reconnects do not stack ApiKeyExceptionHandler wrappers.
        if (!(exceptionHandler instanceof ApiKeyExceptionHandler)) {
            currentThread.setUncaughtExceptionHandler(new ApiKeyExceptionHandler(exceptionHandler));
        }

        GoogleApiClientBuilder builder = new GoogleApiClientBuilder(getApplicationContext());
        ArgumentChecks.checkNotNull(connectionCallbacks,
                "Listener must not be null");
        builder.connectionCallbacks.add(connectionCallbacks);
        ArgumentChecks.checkNotNull(connectionListener,
                "Listener must not be null");
        builder.failedListeners.add(connectionListener);
        builder.addApi(GoogleAccounts.api);
        builder.addApi(ContextApis.api);
        builder.addApi(RecognitionApis.api);
        // The old client is disconnected before it is replaced, so at most one client from this
        // service stays connected; disconnect errors are ignored.
        if (apiClient != null) {
            try {
                apiClient.disconnect();
            } catch (Exception e) {
            }
        }
        apiClient = builder.build();
        // Connect failures thrown here are swallowed; the connection outcome arrives through the
        // registered callbacks instead.
        try {
            apiClient.connect();
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Returns the mean of the stored speeds only when the history is full, dividing by the fixed
     * maximum size; for example, speeds 10, 12 and 14 give 36 / 3 = 12, and two stored locations
     * give 0.
     */
    public final float averageSpeed() {
        BoundedLinkedList list = speedHistory;
        int maxSize = list.maxSize;
        if(list.size() < maxSize) {
            return 0.0F;
        }

        float sum = 0.0F;
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Location location = (Location)iterator.next();
            sum += location.getSpeed();
        }
        return sum / maxSize;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        contextHelper = DatabaseProvider.getProviderUtils(getApplicationContext());
        // A stored positive id means a track was being recorded before the service was created, so
        // tracking is resumed below.
        recordingTrackId = preferences.getLong(getString(com.synovia.mycartracks.R.string.recording_track_key), -1L);
        String text = "recordingTrackId: " + recordingTrackId;
        Object[] objects = new Object[0];
        AppLog.logger.debug(text, objects);
        maxWaitingTime = AppUtils.getMaxWaitingTime(preferences);
        minMovingSpeed = AppUtils.getMinMovingSpeed(preferences);
        AppLog.logger.debug(LogFormatter.logThenBuild(AppLog.logger, "maxWaitingTime: " + maxWaitingTime, new Object[0], "minMovingSpeed: ").append(minMovingSpeed).toString());
        // 200 is used when the accuracy preference has never been set.
        minRequiredAccuracy = preferences.getInt(getString(com.synovia.mycartracks.R.string.min_required_accuracy_key), 200);
        AppLog.logger.debug("minRequiredAccuracy: " + minRequiredAccuracy);
        if (recordingTrackId > 0L) {
            startAutoTracking(false);
        }

        userSessionManager = new UserSessionManager(getApplicationContext(), 1);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.synovia.mycartracks.ACTIVITY_FENCE_LOCAL_BROADCAST");
        filter.addAction("com.synovia.mycartracks.ACTIVITY_RECOGNITION_LOCAL_BROADCAST");
        // The receiver is registered before the client connects and before the schedulers start,
        // so broadcasts for either action are caught from the start.
        registerReceiver(activityReceiver, filter);
        connectGoogleApi(connectionListener);
        // Each periodic task gets its own single-thread executor so a slow run of one task does
        // not delay the others. The decision task runs every 10 s, the fence task every 5 s and
        // the poll task every 60 s, each first running after one full period.
        decisionExecutor = Executors.newSingleThreadScheduledExecutor();
        decisionExecutor.scheduleAtFixedRate(decisionTask, 10L, 10L, TimeUnit.SECONDS);
        fenceExecutor = Executors.newSingleThreadScheduledExecutor();
        fenceExecutor.scheduleAtFixedRate(fenceTask, 5L, 5L, TimeUnit.SECONDS);
        pollExecutor = Executors.newSingleThreadScheduledExecutor();
        pollExecutor.scheduleAtFixedRate(pollTask, 60L, 60L, TimeUnit.SECONDS);
    }

    @Override
    public final void onDestroy() {
        Object[] objects = new Object[0];
        AppLog.logger.debug("stopService()", objects);
        // Schedulers are shut down first so that no new periodic run starts while the client
        // registrations below are being removed.
        if (decisionExecutor != null) {
            decisionExecutor.shutdown();
        }


        if (fenceExecutor != null) {
            fenceExecutor.shutdown();
        }
        if (pollExecutor != null) {
            pollExecutor.shutdown();
        }
        // Removal requests are sent only over a connected client; otherwise this block is skipped
        // and only the receiver is unregistered.
        if (apiClient != null && apiClient.isConnected()) {
            removeActivityUpdates();
            RecognitionUpdatesApi activityRecognitionApi = RecognitionApis.updatesApi;
            ApiClient googleApiClient = apiClient;
            PendingIntent transitionPendingIntent = activityRecognitionIntent;
            // If no recognition PendingIntent was cached, one is rebuilt for the same recognition
            // broadcast action the receiver listens for, and it is cached for later use.
            if (transitionPendingIntent == null) {
                Intent intent = new Intent("com.synovia.mycartracks.ACTIVITY_RECOGNITION_LOCAL_BROADCAST");
                transitionPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 33554432);
                activityRecognitionIntent = transitionPendingIntent;
            }

            activityRecognitionApi.getClass();
            // Removes the activity recognition updates tied to that PendingIntent.
            googleApiClient.execute(new PendingIntentRemoveOp(googleApiClient, transitionPendingIntent, 1));
            ApiClient googleApiClient2 = apiClient;
            String IN_VEHICLE_FENCE_KEY = "com.synovia.mycartracks.IN_VEHICLE_FENCE_KEY";
            ArrayList fenceEntries = new ArrayList();
            ArgumentChecks.checkNotEmpty(IN_VEHICLE_FENCE_KEY);
            // Builds a single removal entry for the fence stored under IN_VEHICLE_FENCE_KEY;
            // checkNotEmpty rejects an empty key before the entry is built.
            zzcc removeFenceEntry = new zzcc(5, null, null, IN_VEHICLE_FENCE_KEY);
            fenceEntries.add(removeFenceEntry);

            zzbs fenceUpdate = new zzbs(fenceEntries);
            i_2 updateFenceRequest = new i_2(googleApiClient2, fenceUpdate);
            // The fence removal is only enqueued, and its outcome goes to FenceResultCallback; the
            // client is disconnected right after, without waiting for that result.
            googleApiClient2.enqueue(updateFenceRequest).setResultCallback(new FenceResultCallback(1));
            try {
                apiClient.disconnect();
            } catch (Exception e) {
            }

        }

        // Runs whether or not the client was connected, matching the unconditional registration in
        // onCreate.
        unregisterReceiver(activityReceiver);
        super.onDestroy();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // Each key is tested independently and a null key matches none of them, so only the
        // setting that changed is reloaded.
        if (key != null && key.equals(getString(com.synovia.mycartracks.R.string.recording_track_key))) {
            recordingTrackId = sharedPreferences.getLong(getString(com.synovia.mycartracks.R.string.recording_track_key), -1L);
            String text = "recordingTrackId: " + recordingTrackId;
            Object[] objects = new Object[0];
            AppLog.logger.debug(text, objects);
        }

        if (key != null && key.equals("preference_max_waiting_autotracking_time")) {
            maxWaitingTime = AppUtils.getMaxWaitingTime(sharedPreferences);
            String text = "maxWaitingTime: " + maxWaitingTime;
            Object[] objects = new Object[0];
            AppLog.logger.debug(text, objects);
        }

        if (key != null && key.equals("preference_min_moving_autotracking_speed")) {
            minMovingSpeed = AppUtils.getMinMovingSpeed(sharedPreferences);
            String text = "minMovingSpeed: " + minMovingSpeed;
            Object[] objects = new Object[0];
            AppLog.logger.debug(text, objects);
        }

        // Only switching battery save off stops this service and starts AutoTrackingService
        // instead; switching it on triggers nothing here.
        if (key != null && key.equals("preference_activity_recognition_battery_save") && !AppUtils.isActivityRecognitionBatterySave(sharedPreferences)) {
            Intent stopServiceIntent = new Intent(this, AutoTracking2Service.class);
            stopService(stopServiceIntent);
            Intent startServiceIntent = new Intent(this, AutoTrackingService.class);
            startService(startServiceIntent);
        }

        if (key != null && key.equals(getString(com.synovia.mycartracks.R.string.min_required_accuracy_key))) {
            minRequiredAccuracy = sharedPreferences.getInt(getString(com.synovia.mycartracks.R.string.min_required_accuracy_key), 200);
            String text = "minRequiredAccuracy: " + minRequiredAccuracy;
            Object[] objects = new Object[0];
            AppLog.logger.debug(text, objects);
        }
    }

    /**
     * Registers locationCallback for location updates when the client is connected and fine
     * location permission is granted. Without permission it returns early and leaves
     * isLocationRequested as it was.
     */
    public final void requestLocationUpdates() {
        LocationRequest locationRequest = new LocationRequest();

        locationRequest.i0(1000L);
        locationRequest.u = (0L);
        locationRequest.y = (0.0F);
        // Priority 100 passes through Priorities.checkPriority before it is stored on the request.
        Priorities.checkPriority(100);
        locationRequest.s = (100);

        if (apiClient != null && apiClient.isConnected()) {
            if (!PermissionHelper.hasPermission(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION")) {
                Object[] objects = new Object[0];
                AppLog.logger.warn("Permission ACCESS_FINE_LOCATION not enabled.", objects);
                return;
            }
            LocationUpdatesApi activityRecognitionApi = GoogleAccounts.updatesApi;
            ApiClient googleApiClient = apiClient;
            activityRecognitionApi.getClass();
            // Looper.myLooper returns null on a thread without a Looper, and checkNotNull then
            // throws, so this must run on a thread that has one.
            Looper looper = Looper.myLooper();
            ArgumentChecks.checkNotNull(looper, "invalid null looper");
            String listenerKey = CallbackRef.class.getSimpleName();

            ArgumentChecks.checkNotNull(locationCallback,
                    "Listener must not be null");
            FenceListener locationListenerKey = new FenceListener(looper, locationCallback, listenerKey);

            LocationUpdatesOp locationRegistration = new LocationUpdatesOp(googleApiClient, locationListenerKey, locationRequest);
            // The registration result is delivered to connectionListener.
            googleApiClient.execute(locationRegistration).setResultCallback(connectionListener);
            isLocationRequested = true;
        } else {
            Object[] objects = new Object[0];
            AppLog.logger.error("Google API client is not connected!", objects);
            isLocationRequested = false;
        }

    }

    /**
     * Removes the locationCallback location listener; apiClient must already be set, and onDestroy
     * calls it only over a connected client. The flag is cleared at once, without waiting for the
     * removal result.
     */
    public final void removeActivityUpdates() {
        LocationUpdatesApi activityRecognitionApi = GoogleAccounts.updatesApi;
        ApiClient googleApiClient = apiClient;
        activityRecognitionApi.getClass();
        RemoveListenerOp locationDestroy = new RemoveListenerOp(googleApiClient, locationCallback);
        googleApiClient.execute(locationDestroy);
        isLocationRequested = false;
    }

    /**
     * Makes one of three decisions from the activity history. A vehicle or bicycle result requests
     * location updates. A full history of one non-vehicle activity with high confidence and low
     * speed stops the track. Anything else is logged as UNKNOWN.
     */
    public static void makeDecision(AutoTracking2Service service) {
        Object[] objects;
        Logger logger;
        objects = new Object[0];
        AppLog.logger.debug("makeDecission()", objects);
        BoundedLinkedList historyList = service.activityHistory;
        DetectedActivityInfo lastActivity = (DetectedActivityInfo) historyList.getLast();
        logger = AppLog.logger;
        logger.debug("last: " + lastActivity);
        int lastActivityType = lastActivity.activityType;
        // Any positive confidence on the latest vehicle or bicycle result is enough to request
        // updates; the rest of the history is not consulted.
        if(lastActivityType == DetectedActivity.IN_VEHICLE || lastActivityType == DetectedActivity.ON_BICYCLE) {
            if (lastActivity.confidence > 0) {
                logger.debug("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
                logger.debug("XXXXX Decision - IN_VEHICLE XXXXX");
                logger.debug("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");

                ApiClient googleApiClient = service.apiClient;
                // When the client is gone, a reconnect is started with reconnectAction and the
                // method returns without logging the history.
                if (googleApiClient != null && googleApiClient.isConnected()) {
                    service.requestLocationUpdates();
                } else {
                    logger.debug("Google API disconnected, try reconnect!");
                    service.connectGoogleApi(service.reconnectAction);
                    return;
                }

                Iterator iterator = historyList.iterator();
                if (iterator != null) {
                    Object[] objects1 = new Object[0];
                    logger.debug("****** Activity Confidences ******", objects1);
                    while (iterator.hasNext()) {
                        DetectedActivityInfo activityHistory = (DetectedActivityInfo) iterator.next();
                        Object[] objects2 = new Object[0];
                        logger.debug(" - " + activityHistory, objects2);
                    }

                    Object[] objects3 = new Object[0];
                    logger.debug("**********************************", objects3);
                }
                return;
            }
        }

        // The stop rule needs a full history; with fewer than 5 entries the decision is UNKNOWN.
        int historyCount = historyList.maxSize;
        if (historyList.size() >= historyCount) {

            boolean inVehicle = false;
            int firstActivityType = -1;
            boolean isSameActivitiesInHistory = true;
            float totalConfidence = 0.0F;

            Iterator iterator = historyList.iterator();
            while (iterator.hasNext()) {
                DetectedActivityInfo activityInfo = (DetectedActivityInfo) iterator.next();
                int confidence = activityInfo.confidence;
                int type = activityInfo.activityType;
                totalConfidence += confidence;
                // The first entry sets the reference type, and any later entry of a different type
                // marks the history as mixed.
                if (firstActivityType == -1) {
                    firstActivityType = type;
                } else {
                    if (firstActivityType != type) {
                        isSameActivitiesInHistory = false;
                    }
                }

                if (type == DetectedActivity.IN_VEHICLE || type == DetectedActivity.ON_BICYCLE) {
                    inVehicle = true;
                }
            }
            // The total confidence is divided by the fixed maximum size. For example, confidences
            // 80, 90, 70, 85 and 95 give 420 / 5 = 84, which passes the 75 threshold.
            float avgConfidence = totalConfidence / historyCount;
            // A uniform, confident STILL or TILTING history is treated as UNKNOWN, so the track is
            // not stopped on that basis even at low speed.
            if (isSameActivitiesInHistory && inVehicle == false
                    && (firstActivityType == DetectedActivity.STILL || firstActivityType == DetectedActivity.TILTING)
                    && avgConfidence > 75.0F) {
                Object[] objects1 = new Object[0];
                AppLog.logger.debug("Force definitely not in vehicle to false, user is still/tilting.", objects1);
                objects = new Object[0];
                AppLog.logger.debug("XXXXX Decision - UNKNOWN XXXXX", objects);
            } else {
                // averageSpeed is 0 while speedHistory holds fewer than 3 locations. A positive
                // minMovingSpeed then counts as low speed; for example, five ON_FOOT entries
                // averaging 84 would stop the track.
                float averageSpeed = service.averageSpeed();
                String text = "definitelly not in vehicle conditions, inVehicle: " + inVehicle + " sameActivities: " + isSameActivitiesInHistory + " avgConfidence: " + avgConfidence + " locationAvgSpeed: " + averageSpeed;
                Object[] objects2 = new Object[0];
                AppLog.logger.debug(text, objects2);

                // A whole history of one non-vehicle activity with high confidence and a low
                // average speed means the user is definitely not in a vehicle
                if (inVehicle == false
                        && isSameActivitiesInHistory
                        && avgConfidence > 75.0F
                        && averageSpeed < service.minMovingSpeed) {
                    logger.debug("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
                    logger.debug("XXXXX Decision - DEFINITELY_NOT_IN_VEHICLE XXXXX");
                    logger.debug("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
                    // The stop is skipped when no track id is stored.
                    if (service.recordingTrackId != -1L) {
                        logger.debug("Stoping track, definitely not in vehicle.");
                        service.stopAutoTracking();
                    }

                } else {
                    objects = new Object[0];
                    logger = AppLog.logger;
                    logger.debug("XXXXX Decision - UNKNOWN XXXXX", objects);
                }

            }


        } else {
            objects = new Object[0];
            logger = AppLog.logger;
            logger.debug("XXXXX Decision - UNKNOWN XXXXX", objects);
        }


        // Every non-vehicle path ends by logging the stored activity history.
        Iterator iterator = historyList.iterator();
        if (iterator != null) {
            Object[] objects1 = new Object[0];
            logger.debug("****** Activity Confidences ******", objects1);
            while (iterator.hasNext()) {
                DetectedActivityInfo activityHistory = (DetectedActivityInfo) iterator.next();
                Object[] objects2 = new Object[0];
                logger.debug(" - " + activityHistory, objects2);
            }

            Object[] objects3 = new Object[0];
            logger.debug("**********************************", objects3);
        }

    }

    /**
     * Maps activity type codes 0 to 8 to their names; code 6 and any code outside 0 to 8 give
     * UNIDENTIFIABLE_ACTIVITY.
     */
    public static String activityName(AutoTracking2Service service, int type) {
        switch (type) {
            case 0:
                return "IN_VEHICLE";
            case 1:
                return "ON_BICYCLE";
            case 2:
                return "ON_FOOT";
            case 3:
                return "STILL";
            case 4:
                return "UNKNOWN";
            case 5:
                return "TILTING";
            case 6:
            default:
                return "UNIDENTIFIABLE_ACTIVITY";
            case 7:
                return "WALKING";
            case 8:
                return "RUNNING";
        }
    }

}
