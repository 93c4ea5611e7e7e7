package com.synovia.mycartracks.service;

import pub.devrel.easypermissions.EasyPermissions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.tracking2.AccelerationListener;
import app.tracking2.DestroyDoneListener;
import app.tracking2.ServiceTimerTask;
import app.tracking2.SetupDoneListener;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.BoundedLinkedList;
import com.synovia.mycartracks.support.DestroyCompletionCallback;
import com.synovia.mycartracks.support.GeofenceTransitionSetup;
import com.synovia.mycartracks.support.UserSessionManager;

import logging.AppLog;

import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.database.DatabaseProvider;


/**
 * Drives auto tracking from GPS speed. Recording starts once the average speed of recent fixes
 * exceeds minMovingSpeed. It stops once that average stays below it for at least maxWaitingTime.
 */
public class AutoTrackingService extends AbstractAutoTrackingService implements LocationListener {
    public final ServiceTimerTask sensorTimerTask = new ServiceTimerTask(this, 0);

    public final ServiceTimerTask locationTimerTask = new ServiceTimerTask(this, 1);

    public final DestroyDoneListener activityStopListener = new DestroyDoneListener();


    /**
     * Holds at most three accepted fixes. getAverageSpeed reports 0 until all three are present.
     */
    public final BoundedLinkedList recentLocations = new BoundedLinkedList(3);

    public LocationManager locationManager;

    public AccelerationListener sensorListener;

    public UserSessionManager trackRecorder;

    public final Timer sensorTimer = new Timer();

    public final Timer locationTimer = new Timer();

    public int maxWaitingTime;

    public float minMovingSpeed;

    /**
     * -1 means no track is being recorded. Most checks treat any value above 0 as recording.
     */
    public long recordingTrackId = -1;

    public GeofenceTransitionSetup activityRecognizer;

    public final Handler handler = new Handler();

    public Location lastLocation;

    /**
     * Accuracy radius in meters. Fixes with a larger radius are ignored. The default is 200.
     */
    public int minRequiredAccuracy;

    public boolean locationListening = false;


    public final SetupDoneListener setupDoneListener = new SetupDoneListener(this);

    @Override
    public final void handleStartIntent(Intent intent) {
        AppLog.LOGGER.debug("onStartAutoRecording()");
        // Activity recognition is started only when the intent asks for it; absent extra means
        // false.
        final boolean enableActivityRecognition = intent.getBooleanExtra("enable_activity_recognition", false);
        AppLog.LOGGER.debug("enableActivityRecognition: " + enableActivityRecognition);

        if (enableActivityRecognition) {
            this.activityRecognizer.startListening2(this.getApplicationContext(), this.setupDoneListener);
        }
    }

    @Override
    public final void handleStopIntent(Intent intent) {
        AppLog.LOGGER.debug("onStopAutoRecording()");
        // Stop tracking if a track is being recorded
        if (this.recordingTrackId > 0) {
            this.stopAutoTracking();
        }

        final boolean enableActivityRecogntion = intent.getBooleanExtra("enable_activity_recognition", false);
        AppLog.LOGGER.debug("enableActivityRecogntion: " + enableActivityRecogntion);
        if (enableActivityRecogntion) {
            // Wait for the activity recognition to be stopped before we return from this.
            // This needs to be synchronous operation so that AutoTracking
            // service can then safely finish.
            Context context = this.getApplicationContext();
            AppLog.LOGGER.debug("stopListening() - synchronous");
            // One count, released by the destroy callback. The wait is capped at 15 seconds so a
            // callback that never arrives cannot block the stop for good.
            CountDownLatch latch = new CountDownLatch(1);
            this.activityRecognizer.destroyMovementObservers2(context, new DestroyCompletionCallback(latch, 1));
            try {
                if (!latch.await(15, TimeUnit.SECONDS)) {
                    AppLog.LOGGER.warn("stopListening() timed out waiting for destroy to finish!");
                    // On timeout the stop returns with the recognizer possibly still shutting
                    // down.
                    return;
                }
            } catch (InterruptedException e) {
                AppLog.LOGGER.error(e, "Interrupted while waiting for destroy to finish.");
                // Restore the interrupt flag so code further up the stack can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final void stopAutoTracking() {
        super.stopAutoTracking();
        // With activity-recognition battery saving on, the recognizer is set up again after a
        // recording ends. No completion listener is passed.
        if (AppUtils.isActivityRecognitionBatterySave(preferences)) {
            this.activityRecognizer.setupGeofence2(this.getApplicationContext(), null);
        }

    }

    /**
     * Calculate the average speed over the past couple of location info we've been tracking
     *
     * @return the average speed
     */
    public final float getAverageSpeed() {
        float avgSpeed = 0;
        int maxMarks = this.recentLocations.maxSize;

        // Too few samples means no average yet. Callers get 0, which cannot pass the "greater than
        // minMovingSpeed" start check.
        if (this.recentLocations.size() < maxMarks) {
            return 0;
        }

        for (Object l : this.recentLocations) {
            avgSpeed += ((Location) l).getSpeed();
        }
        // Divides by the buffer capacity, not by the number of items summed. For example, speeds
        // 2, 4 and 6 m/s give (2 + 4 + 6) / 3 = 4 m/s.
        avgSpeed /= maxMarks;
        return avgSpeed;
    }

    /**
     * Register to listen to location updates from the GPS.
     */
    public final void registerLocationListener() {
        // Make sure we have a location manager
        if (null == this.locationManager) {
            AppLog.LOGGER.info("AutoTrackingService: Do not have any location manager.");
            return;
        }
        // We don't have permissions to register for location updates, bail.
        if (!EasyPermissions.hasPermissions(this.getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION")) {
            AppLog.LOGGER.warn("Permission ACCESS_FINE_LOCATION not enabled.");
            return;
        }

        AppLog.LOGGER.debug("Preparing to register location listener w/ AutoTrackingService...");
        try {
            // 0 ms and 0 m let the GPS provider deliver as often as it can while idle.
            int minTime = 0;
            float minDistance = 0;
            // if recording, listen more often
            if (this.recordingTrackId != -1) {
                // Once a track id is set, updates are limited to one per second (1000 ms).
                minTime = 1000;
            }
            // Uses only the GPS provider. Callbacks arrive on the looper of the thread calling
            // this method.
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
            // Set only after registration succeeded. A failed request leaves it unchanged.
            this.locationListening = true;
            AppLog.LOGGER.debug("XXXXXXXXXXXXXXXXXX location manager registerd ");
        } catch (RuntimeException e) {
            AppLog.LOGGER.error(e, "Could not register location listener: " + e.getMessage());
        }
    }

    /**
     * Register to listen to accelerometer data from the sensors.
     */
    public final void registerSensorListener() {
        // A new listener is built on every call. hasLastSample records whether registration went
        // through.
        this.sensorListener = new AccelerationListener(
                this, this.getApplicationContext());
        SensorManager sensorManager = this.sensorListener.sensorManager;
        if (null == sensorManager) {
            AppLog.LOGGER.info("AutoTrackingService: No sensor manager.");
            this.sensorListener.hasLastSample = false;
            return;
        }

        AppLog.LOGGER.debug("Preparing to register sensor listener w/ AutoTrackingService...");
        try {
            @SuppressWarnings("deprecation")
            int sensorType = Sensor.TYPE_ACCELEROMETER;
            Sensor sensor = sensorManager.getDefaultSensor(sensorType);
            @SuppressWarnings("deprecation")
            int sensorMode = SensorManager.SENSOR_DELAY_NORMAL;
            sensorManager.registerListener(this.sensorListener, sensor, sensorMode);
            this.sensorListener.hasLastSample = true;
        } catch (Exception e) {
            AppLog.LOGGER.error(e, "Could not register sensor listener: " + e.getMessage());
            this.sensorListener.hasLastSample = false;
        }
    }

    /**
     * Unregister the location listener, as it was already registered. This
     * won't do anything if there wasn't a location listener already
     * registered.
     */
    public final void unregisterLocationListener() {
        // Make sure we have a location manager
        if (null == this.locationManager) {
            AppLog.LOGGER.info("AutoTrackingService: Do not have any location manager.");
            return;
        }
        try {
            this.locationManager.removeUpdates(this);
        } catch (Exception ignore) {
            AppLog.LOGGER.warn("AutoTrackingService: Problem with unregistering location listener.");
        }
        // Cleared even if removeUpdates threw, so the flag reflects intent rather than the
        // platform's state.
        this.locationListening = false;
        AppLog.LOGGER.debug("Location listener now unregistered w/ AutoTrackingService.");
        AppLog.LOGGER.debug("XXXXXXXXXXXXXXXXXX location manager unregistered ");
    }

    /**
     * Unregister the sensor listener, as it was already registered. This won't
     * do anything if there wasn't a sensor listener already registered.
     */
    public final void unregisterSensorListener() {
        if (null != this.sensorListener) {
            SensorManager sensorManager = this.sensorListener.sensorManager;
            // sensor manager may be missing
            if (null == sensorManager) {
                AppLog.LOGGER.info("AutoTrackingService: Do not have any sensor manager.");
                this.sensorListener.hasLastSample = false;
                return;
            }
            try {
                sensorManager.unregisterListener(
                        this.sensorListener);
            } catch (Exception e) {
                AppLog.LOGGER.error(e, "Unable to unregister sensor listener: " + e.getMessage());
            }
            // Cleared whether or not unregistering threw.
            this.sensorListener.hasLastSample = false;
            AppLog.LOGGER.debug("Sensor listener now unregistered w/ AutoTrackingService.");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onCreate()
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        AppLog.LOGGER.debug("onCreate()");
        this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        this.trackRecorder = new UserSessionManager(this.getApplicationContext(), 1);
        // Called here to create the shared database instance before any fix is saved.
        DatabaseProvider.getInstance(getApplicationContext());

        // Set up persistent state
        this.recordingTrackId = this.preferences.getLong(
                this.getString(R.string.recording_track_key),
                -1);


        // max waiting time
        this.maxWaitingTime = AppUtils.getMaxWaitingTime(preferences);
        AppLog.LOGGER.debug("maxWaitingTime: " + this.maxWaitingTime);

        // minimal moving speed
        this.minMovingSpeed = AppUtils.getMinMovingSpeed(this.preferences);
        AppLog.LOGGER.debug("minMovingSpeed: " + this.minMovingSpeed);

        //min required accuracy for location update
        this.minRequiredAccuracy = this.preferences.getInt(
                this.getString(R.string.min_required_accuracy_key),
                200);
        AppLog.LOGGER.debug("minRequiredAccuracy: " + this.minRequiredAccuracy);

        AppLog.LOGGER.debug("recordingTrackId: " + this.recordingTrackId);


        // recordingTrackId is read before the location listener is registered, so a resumed
        // recording gets the one-second update interval.
        if (this.recordingTrackId > 0) {
            // start autotracking properly -> if recording, we might not be actually tracking already
            this.startAutoTracking(true);
        }

        // We need to register the location listener
        this.registerLocationListener();
        // We /may need/ to register the sensor listener
        if (AppUtils.isAccelerometerBatterySave(this.preferences)) {
            // Accelerometer sampling is used only while its battery-save preference is on.
            this.registerSensorListener();
        }

        // Register timer, each 30 secs starting immediately
        this.sensorTimer.schedule(this.sensorTimerTask, 0, 30 * 1000);

        // Register timer, each 60 secs starting after the first minute
        this.locationTimer.schedule(this.locationTimerTask, 1 * 60 * 1000, 1 * 60 * 1000);

        Context context = getApplicationContext();
        GeofenceTransitionSetup recognizer = new GeofenceTransitionSetup();
        // onCreate runs on the main thread, so this is the main looper. The recognizer posts its
        // work through it.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new NullPointerException("looper == null");
        }
        recognizer.scheduler = new Handler(looper);
        recognizer.provider = DatabaseProvider.getProviderUtils(context);
        // Mode 0 is Context.MODE_PRIVATE.
        recognizer.sharedPrefs = context.getSharedPreferences("com.synovia.mycartracks", 0);
        // Assigned last. handleStartIntent, handleStopIntent and the preference handler all
        // dereference it, so it must be set before any of them runs.
        activityRecognizer = recognizer;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public final void onDestroy() {
        AppLog.LOGGER.debug("onDestroy()");

        // Unregister the location listener!
        this.unregisterLocationListener();

        // Unregister the hardware sensors, if they were registered
        this.unregisterSensorListener();

        // A cancelled Timer cannot be rescheduled, so this service instance can never start its
        // timers again.
        this.sensorTimer.cancel();
        this.sensorTimer.purge();
        this.locationTimer.cancel();
        this.locationTimer.purge();

        // Nullify
        this.locationManager = null;

        // Let the parent class handle its own cleaning up
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.location.LocationListener#onLocationChanged(android.location.Location)
     */
    @Override
    public final void onLocationChanged(Location location) {
        AppLog.LOGGER.debug("AutoTrackingService.onLocationChanged");
        AppLog.LOGGER.debug("location: " + location.getLatitude() + "/" + location.getLongitude());
        // A reading equal to the limit is kept. With the default of 200, a 250 m fix is dropped
        // without touching the buffer or lastLocation.
        if (location.getAccuracy() > this.minRequiredAccuracy) {
            AppLog.LOGGER.debug("Not using. Bad accuracy.");
            return;
        }
        // update data only if it has good accuracy
        location.setTime(System.currentTimeMillis());
        // The fix time was just replaced with the device clock. The waiting-time check below
        // therefore measures arrival time, not GPS time.
        this.recentLocations.add(location);
        // If we're recording a track
        if (this.recordingTrackId > 0) {
            AppLog.LOGGER.debug("recording track: " + this.recordingTrackId);

            float calcSpeed;

            // The first accepted fix after creation has no predecessor, so no stop decision is
            // made on it.
            if (this.lastLocation != null) {
                calcSpeed = this.getAverageSpeed();

                if (calcSpeed < this.minMovingSpeed) {
                    AppLog.LOGGER.debug("location.getSpeed(): "
                            + location.getSpeed());

                    // stop tracking only after waiting longer than the max waiting time
                    if ((location.getTime() - lastLocation.getTime()) < this.maxWaitingTime) {
                        // Held back while slow. This skips updating lastLocation, so the gap keeps
                        // growing from the last fix that was not held back. For example, with
                        // maxWaitingTime = 300000 ms, recording stops on the first slow fix
                        // arriving five minutes or more after that point.
                        return;
                    }
                    // Falls through afterwards, so this fix still becomes lastLocation and is
                    // saved.
                    this.stopAutoTracking();
                }
            }

        } else {
            AppLog.LOGGER.debug("not recording track");
            AppLog.LOGGER.debug("location.getSpeed(): "
                    + location.getSpeed());
            float avgSpeed = this.getAverageSpeed();
            AppLog.LOGGER.debug("locationAvgSpeed: " + avgSpeed);

            // start tracking if we're over the minimum moving speed
            if (avgSpeed > this.minMovingSpeed) {
                this.startAutoTracking(true);
            }
        }


        // update last location for speeds calculations
        this.lastLocation = location;

        // Every accepted fix is saved except those held back while waiting to stop.
        this.trackRecorder.saveLastLocation(location);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
     */
    @Override
    public final void onProviderDisabled(String provider) {
        // TODO Should we notify auto tracker that we're disabled?
    }

    /*
     * (non-Javadoc)
     *
     * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
     */
    @Override
    public final void onProviderEnabled(String provider) {
        // TODO Should we notify auto tracker that we're enabled?
    }

    /*
     * (non-Javadoc)
     *
     * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        // TODO Should we notify auto tracker that provider status changed?
        // if we're out of service for too long, should we disable auto tracker?
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences,
     * java.lang.String)
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // let parent class process changes first
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // If the track recording key changed
        if (key != null && key.equals(this.getString(R.string.recording_track_key))) {
            // The GPS update interval chosen at registration is not changed here. It changes only
            // when the location listener is registered again.
            this.recordingTrackId = sharedPreferences.getLong(
                    this.getString(R.string.recording_track_key), -1);
            AppLog.LOGGER.debug("recordingTrackId: " + this.recordingTrackId);
        }
        // If the max autotracking time changed
        if (key != null
                && key.equals("preference_max_waiting_autotracking_time")) {
            this.maxWaitingTime = AppUtils.getMaxWaitingTime(sharedPreferences);
        }
        // If the minimal moving speed changed
        if (key != null
                && key.equals("preference_min_moving_autotracking_speed")) {
            this.minMovingSpeed = AppUtils.getMinMovingSpeed(sharedPreferences);
        }
        // If we should be using the accelerometer to save battery
        if (key != null
                && key.equals("preference_accelerometer_battery_save")) {
            // If we should use the battery save support
            if (AppUtils.isAccelerometerBatterySave(sharedPreferences)) {
                // Register our listeners
                this.registerSensorListener();
            } else {
                // Unregister the hardware sensors
                this.unregisterSensorListener();
            }
        }

        if (key != null
                && key.equals("preference_activity_recognition_battery_save")) {
            // If we should use the battery save support
            if (AppUtils.isActivityRecognitionBatterySave(sharedPreferences)) {
                this.activityRecognizer.startListening2(this.getApplicationContext(), this.setupDoneListener);
            } else {
                Context context = this.getApplicationContext();
                AppLog.LOGGER.debug("stopListening()");
                // Unlike handleStopIntent, this does not wait for the recognizer to finish
                // shutting down.
                this.activityRecognizer.destroyMovementObservers2(context, new DestroyCompletionCallback(this.activityStopListener, 0));
            }
        }
        if (key != null && key.equals(this.getString(R.string.min_required_accuracy_key))) {
            // Same default of 200 m as in onCreate.
            this.minRequiredAccuracy = sharedPreferences.getInt(this.getString(R.string.min_required_accuracy_key),
                    200);
            AppLog.LOGGER.debug("minRequiredAccuracy: " + this.minRequiredAccuracy);
        }
    }


}
