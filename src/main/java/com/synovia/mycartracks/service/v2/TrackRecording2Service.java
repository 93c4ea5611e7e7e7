/*
 * Runs car-trip recording as an Android foreground service: start and stop intents arrive in
 * onStartCommand, a start creates a track row and begins location updates under a wake lock, and a
 * fix passed to insertLocation2 is stored as a trackpoint with optional Bluetooth sensor readings.
 * Shared state centres on recordingTrackId, where -1 means idle, mirrored to preferences by
 * updateRecordingState2, and on tripStatsBuilder, which each track update stamps into track.stats.
 * Stopping finalizes the track, drops it if shorter than the configured minimum, may assign a
 * private or business category by scoring it against earlier tracks, posts a summary notification,
 * hands the track to sync and stops the service. onCreate must run before the other methods, since
 * it builds the provider, preferences and location wrapper that onDestroy later releases.
 */
package com.synovia.mycartracks.service.v2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.speech.tts.TextToSpeech;
import android.util.Pair;

import androidx.core.app.ServiceCompat;

import bluetooth.BluetoothManager;
import bluetooth.SensorKey;
import bluetooth.TagValue;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.google.android.material.datepicker.d_2;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.model.TrackpointSensor;
import com.synovia.mycartracks.receiver.BatteryInfoReceiver;
import com.synovia.mycartracks.receiver.BootReceiver;
import com.synovia.mycartracks.receiver.ConnectivityReceiver;
import com.synovia.mycartracks.receiver.LocationProviderReceiver;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.AutoCategoryResult;
import com.synovia.mycartracks.support.BoundedLinkedList;
import com.synovia.mycartracks.support.CategoryToastTask;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.InternalPreferences;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.MatchScore;
import com.synovia.mycartracks.support.MileageRateUtils;
import com.synovia.mycartracks.support.TrackFingerprint;

import common.LocationManagerWrapper;
import common.ServiceTask;

import androidx.core.content.SharedPreferencesCompat;

import app.tracks.TrackPointIterator;
import provider.TrackpointProviderContract;

import crash.CrashReporter;

import app.ui3.Units;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.tracking2.LocationUpdateListener;

import logging.AppLog;
import logging.Logger;

import driving.MotionSensorListener;
import driving.SampleWindow;
import driving.TimedSample;

import notification.NotificationHelper;

import androidx.core.content.ContextCompat;

import driving.SamplePool;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import app.recording.BluetoothStatusHandler;
import app.recording.RecordingTask;
import app.recording.LocationRegistrar;
import app.recording.TrackRecordingBinder;

import app.tracking3.Backoff;

import app.tracking.PreferenceChangeListener;

import speech.SpeechHelper;
import speech.SpeechInitListener;
import speech.SpeechProgressListener;
import speech.SpeechTask;

import app.sync.SyncManager;
import app.sync.CarTrackSyncTask;



public class TrackRecording2Service extends Service {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Gateway to the track, trackpoint and sensor tables. It is built in onCreate and set to null
     * in onDestroy, so methods that use it may only run between those two callbacks.
     */
    public MyTracksProviderUtilsImpl trackProvider;
    /**
     * Running statistics for the track being recorded. startNewTrack2 replaces it with one
     * constructed from the start time, and onCreate builds a new one when a track is restarted.
     * endCurrentTrack2 and updateRecordingTrack2 stamp stop and total time on its b field before
     * copying b() into track.stats.
     */
    public d_2 tripStatsBuilder;
    public int retryCount;

    /**
     * Lets startForegroundNotification enter the foreground once, although both onCreate and
     * onStartCommand call it on every start.
     */
    public boolean foregroundStarted = false;

    /**
     * Assigned in onCreate from InternalPreferences and watched by preferenceListener. Several
     * methods instead open the 'com.synovia.mycartracks' file through getSharedPreferences, so
     * check which lookup a key goes through before moving a read.
     */
    public SharedPreferences preferences;

    /**
     * Cleared when a recording starts or ends, so a new track does not inherit the previous fix.
     */
    public Location lastLocation;

    /**
     * Id of the track being recorded, or -1 when idle, which is what isRecording tests. Apart from
     * the reset in onCreate, changes go through updateRecordingState2, so the id is also stored
     * under recording_track_key.
     */
    public long recordingTrackId;

    /**
     * The four receivers are registered in onCreate only under one preference combination;
     * receiversRegistered records that outcome for onDestroy.
     */
    public final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    public final LocationProviderReceiver locationProviderReceiver = new LocationProviderReceiver();
    public final BatteryInfoReceiver batteryInfoReceiver = new BatteryInfoReceiver();
    public final BootReceiver bootReceiver = new BootReceiver();
    private boolean receiversRegistered;

    public int pointCount;
    /**
     * Created on the thread running onCreate. Its looper is handed to LocationManagerWrapper, and
     * initTask is posted to it once.
     */
    public Handler handler;
    public ExecutorService executor;
    /**
     * Created on the first startGps2 and reused afterwards. It is acquired in startGps2 and
     * released by stopGps2 and onDestroy when held.
     */
    public WakeLock wakeLock;

    /**
     * Minutes a stopped track may still be resumed by onStartCommand; 0 means never and -1 means
     * always.
     */
    public int autoResumeTimeout;
    /**
     * True after a recording resumes an existing track through startRecording2(false).
     * getLastTrackpoint only queries the database while it is set.
     */
    public boolean resumedTrack;
    public boolean recordingPaused;

    /**
     * Registered in onCreate, invoked there once with a null key, and unregistered in onDestroy.
     */
    public final PreferenceChangeListener preferenceListener = new PreferenceChangeListener(this, 3);
    public LocationManagerWrapper locationManager;
    /**
     * Holds the min-time delay used by the latest registration, not a clock time.
     */
    public long lastRegisterTime;
    public final LocationUpdateListener locationListener =
            new LocationUpdateListener(this, 1);
    /**
     * Source of registration parameters: getDelay becomes the min time and getRetryCount the min
     * distance of each location registration.
     */
    public Backoff locationRequest;
    public TrackRecording2Service serviceContext;
    /**
     * Bundles the context, preferences, NotificationManager and motion listener built in onCreate.
     * onDestroy uses it to unregister the accelerometer and to cancel notification 3001.
     */
    public NotificationHelper notificationHelper;

    /**
     * Posted to handler during onCreate and removed in onDestroy in case it has not run yet.
     */
    public final RecordingTask initTask = new RecordingTask(this, 0);

    /**
     * Runs periodicTask once per status-update period from onCreate; shut down in onDestroy.
     */
    public ScheduledExecutorService scheduler;
    public final RecordingTask periodicTask = new RecordingTask(this, 1);

    /**
     * Stays null unless the Bluetooth module preference is on and, on API 31 and later, all three
     * Bluetooth permissions are granted, so onDestroy checks it before stopping.
     */
    public BluetoothManager bluetoothScanner;
    /**
     * insertLocation2 reads only its last element, cast to TagValue[], as the device readings to
     * attach to a new trackpoint.
     */
    public final BoundedLinkedList sensorDataQueue = new BoundedLinkedList(3);

    public final BluetoothStatusHandler bluetoothCallback = new BluetoothStatusHandler(this, 0);

    /**
     * Returned by onBind; detached and set to null in onDestroy.
     */
    public TrackRecordingBinder binder;

    {
        // Instance initializer, so the binder exists before onCreate runs. attachInterface ties it
        // to the descriptor string, so same-process callers get this binder back from
        // queryLocalInterface. binder.service gives it a reference back to this service.
        binder = new TrackRecordingBinder();
        binder.attachInterface(binder, "com.synovia.mycartracks.service.v2.ITrackRecording2Service");
        binder.service = this;
    }

    /**
     * The action and extra names must match the strings onStartCommand compares. This action
     * starts a new track when none is recording, and the boolean decides whether toasts are shown;
     * it defaults to false when the extra is absent.
     */
    public static Intent createStartIntent(Context context, boolean showNotifications) {
        Intent startIntent = new Intent(context, TrackRecording2Service.class);
        startIntent.setAction("com.synovia.mycartracks.service.START_RECORDING_SERVICE_ACTION");
        startIntent.putExtra("com.synovia.mycartracks.service.SHOW_NOTIFICATIONS_EXTRA", showNotifications);
        return startIntent;
    }

    /**
     * Bridges the gap between the previous track and a new one. It runs only when track recording
     * and background location are both enabled. It looks up the last location of the last track,
     * first in preferences and then in the provider. If that location lies within 3000 m of
     * currentLocation, a copy is inserted as a point of track. Returns the inserted location, or
     * null when nothing was inserted, including when the copy fails isValidLocation.
     */
    public final Location calculateMissingMileage(Track track, Location currentLocation) {
        AppLog.logger.log("XXX calculateMissingMileage(), track: " + track + ", location: " + currentLocation);
        long lastTrackId = AppUtils.getLastTrackId(this.preferences);
        boolean isBackgroundLocationEnabled = AppUtils.isBackgroundLocationEnabled(this.preferences);
        boolean isTrackRecordingEnabled = AppUtils.isTrackRecordingEnabled(this.preferences);
        PreferenceStore.isPowerSavingApproved(this.preferences);
        AppUtils.isEmptyTrackRecordingEnabled(this.preferences);
        Location lastLocation = null;

        if (isTrackRecordingEnabled && isBackgroundLocationEnabled) {
            Location lastTrackLastLocation = AppUtils.getLastTrackLastLocation(lastTrackId, this.preferences);
            if (lastTrackLastLocation == null) {
                // Fallback when preferences hold no stored location for that track id; the result
                // may still be null, which skips the whole insertion.
                lastTrackLastLocation = this.trackProvider.getLastTrackpoint(lastTrackId);
            }
            if (lastTrackLastLocation != null) {
                AppLog.logger.log("lastTrackLastLocation: " + lastTrackLastLocation.getLatitude() + ", " + lastTrackLastLocation.getLongitude());
                float distanceTo = lastTrackLastLocation.distanceTo(currentLocation);

                // Only nearby ends are bridged: a previous end 2,500 m away is inserted, while one
                // 3,500 m away is skipped and logged.
                if (distanceTo < 3000.0F) {
                    Location newLocation = AppUtils.copyLocation(lastTrackLastLocation);
                    AppLog.logger.log("newLocation: " + newLocation.getLatitude() + ", " + newLocation.getLongitude());
                    // Stamped one second before the current fix so it sorts ahead of it; a fix at
                    // 50,000 ms gives the copy 49,000 ms. Speed 0 marks it as stationary.
                    newLocation.setTime(currentLocation.getTime() - 1000L);
                    newLocation.setSpeed(0.0F);
                    if (AppUtils.isValidLocation(newLocation)) {
                        AppLog.logger.warn("Insert last track last location first!");
                        // A null last point skips insertLocation2's equal-time check for this
                        // copy.
                        insertLocation2(track, newLocation, (Location) null);
                        lastLocation = newLocation;
                    }
                } else {
                    AppLog.logger.warn("Skip calculate missing mileage, distance to last location is: " + distanceTo);
                }
            }
        }

        return lastLocation;
    }

    /**
     * Finishes the recording in several steps. It clears the recording id and stamps final
     * statistics on the track. It stores the last trackpoint of the last track and deletes the
     * track if its distance is under the configured minimum. It then renames the track and stops
     * location updates and the service through stopGps2(true). When no track is recording it only
     * logs, so a second call changes nothing.
     */
    public final void endCurrentTrack2() {
        AppLog.logger.log("XXX endCurrentTrack()");
        if (!this.isRecording()) {
            AppLog.logger.log("Ignore endCurrentTrack. Not recording.");
        } else {
            // Captured before updateRecordingState2 resets the field to -1.
            long trackId = this.recordingTrackId;
            // Reset first, so isRecording turns false and the stored id is cleared even if later
            // steps throw; stopRecording catches such exceptions and carries on.
            this.updateRecordingState2(-1L);
            boolean isFirstRecording = false;

            Track track = this.trackProvider.getTrackById(trackId);
            if (track != null) {
                AppLog.logger.debug("1 track.getStatistics().getTotalTime(): " + track.stats.totalTime);
                TripStatistics statistics = (TripStatistics) this.tripStatsBuilder.b;
                // The stop time is the moment of ending, not the time of the last fix. For a start
                // at 1,000,000 ms ended at 1,600,000 ms, totalTime becomes 600,000 ms.
                statistics.stopTime = System.currentTimeMillis();
                statistics.totalTime = statistics.stopTime - statistics.startTime;
                track.stats = this.tripStatsBuilder.b();
                this.trackProvider.updateTrack(track);

                // The last trackpoint is saved under the last-track id, the same id and
                // preferences that calculateMissingMileage queries first for the next track.
                if (AppUtils.isTrackRecordingEnabled(this.preferences)) {
                    long lastTrackId = AppUtils.getLastTrackId(this.preferences);
                    Trackpoint lastTrackpoint = this.trackProvider.getLastTrackpoint(lastTrackId);
                    if (lastTrackpoint != null) {
                        AppUtils.storeLastTrackpoint(lastTrackId, lastTrackpoint, this.preferences);
                    }
                }

                AppUtils.isEmptyTrackRecordingEnabled(this.preferences);
                AppLog.logger.log("endCurrentTrack(), emptyTrackRecordingEnabled: false");
                AppLog.logger.log("XXX checkMinAcceptedDistance(), track: " + track);
                int minAccepted = InternalPreferences.getMinAcceptedTrackDistance(this.preferences);
                // totalDistance is compared with the stored minimum. A track below it is deleted,
                // and a toast tells the user which threshold applied.
                if (track.stats.totalDistance < minAccepted) {
                    this.trackProvider.deleteTrack(track.id);
                    SharedPreferences prefs = getSharedPreferences("com.synovia.mycartracks", 0);
                    // The metric_units_key preference, metric by default, selects which labels
                    // array is shown.
                    boolean metric = prefs.getBoolean(getString(R.string.metric_units_key), true);
                    String[] values = getResources().getStringArray(R.array.min_accepted_track_distance_values);
                    String[] entries = getResources().getStringArray(
                            metric ? R.array.min_accepted_track_distance_options : R.array.min_accepted_track_distance_options_ft);
                    int selectedIndex = 0;

                    // values and entries are parallel arrays: the index of the value equal to the
                    // minimum picks the label. When no value matches, index 0 is used. entries
                    // must be at least as long as values, or entries[selectedIndex] throws.
                    for (int i = 0; i < values.length; ++i) {
                        if (values[i].equals(String.valueOf(minAccepted))) {
                            selectedIndex = i;
                            break;
                        }
                    }

                    AppLog.logger.log("selectedIndex: " + selectedIndex);
                    String selectecValue = entries[selectedIndex];
                    // Drops a trailing parenthesised note, so a label '1 km (default)' becomes '1
                    // km'.
                    if (selectecValue.contains(" (")) {
                        selectecValue = selectecValue.substring(0, selectecValue.indexOf(" ("));
                    }

                    AppLog.logger.log("selecteValue: " + selectecValue);
                    AppUtils.showToast(this,
                            getString(R.string.track_not_accepted, track.name, selectecValue));
                }

                long trackStartTime = track.stats.startTime;
                SharedPreferences preferences = getSharedPreferences("com.synovia.mycartracks", 0);
                String trackName;
                // With the timestamp preference on, which is the default, the name is the start
                // time as yyyy-MM-dd HH:mm in the device's time zone. Otherwise the new_track
                // format string is filled with the track id.
                if (preferences.getBoolean(getString(R.string.timestamp_track_name_key), true)) {
                    trackName = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(trackStartTime));
                } else {
                    trackName = String.format(getString(R.string.new_track), trackId);
                }

                // The track is written again only when the name changes.
                if (trackName != null && !trackName.equals(track.name)) {
                    track.name = trackName;
                    this.trackProvider.updateTrack(track);
                }

                // Counts as the first recording only if the track is still stored after the
                // minimum-distance check and is the single track stored.
                if (this.trackProvider.getTrackById(trackId) != null) {
                    if (this.trackProvider.getTrackCount() == 1L) {
                        isFirstRecording = true;
                    }
                }
            }

            AppLog.logger.log("XXX endRecording(), trackId: " + trackId);
            this.lastLocation = null;
            // stopGps2(true) unregisters locations, releases the wake lock and stops the
            // foreground service.
            this.stopGps2(true);
            if (isFirstRecording) {
                FirebaseManager.getInstance(this).logEvent("first_track_recorded");
            }

            Logger logger = AppLog.logger;
            StringBuilder sb = new StringBuilder();
            sb.append("2 track.getStatistics().getTotalTime(): ");
            // Logs null instead of failing when the track was not found.
            Long size = null;
            if (track != null) {
                size = track.stats.totalTime;
            }
            logger.log(sb.append(size).toString());
        }
    }

    /**
     * Returns the stored trackpoint of trackId with the highest _id whose latitude column passes
     * the <= 90000000 filter. Returns null when resumedTrack is false or trackId is negative, such
     * as -1 while idle.
     */
    public final Trackpoint getLastTrackpoint(long trackId) {
        Trackpoint lastTrackpoint = null;
        if (this.resumedTrack && trackId >= 0L) {
            lastTrackpoint = this.trackProvider.findTrackpoint(
                    "_id=(select max(_id) from trackpoints WHERE trackid=? AND latitude<=90000000)",
                    new String[]{Long.toString(trackId)});
        }
        return lastTrackpoint;
    }

    /**
     * Stores one fix of track. It inserts the row through the content resolver, takes the new id
     * from the last segment of the returned URI, passes the fix to tripStatsBuilder.a and rewrites
     * the track. It then attaches the latest Bluetooth readings when that module is enabled. Null
     * locations are dropped, and so are fixes whose time equals lastValidTrackPoint's, for example
     * both at 10,000 ms.
     */
    public final void insertLocation2(Track track, Location location, Location lastValidTrackPoint) {
        AppLog.logger.log("XXX insertLocation(), track: " + track + ", location: " + location + ", lastValidTrackPoint: " + lastValidTrackPoint);
        if (location == null) {
            AppLog.logger.warn("Ignore insertLocation. loation is null.");
        } else if (lastValidTrackPoint != null && lastValidTrackPoint.getTime() == location.getTime()) {
            AppLog.logger.warn("Ignore insertLocation. location time same as last valid track point time.");
        } else {
            long trackPointId;
            try {
                // Only SQLiteException is caught around the insert. It returns before the sensor
                // step because no trackpoint id exists; other runtime exceptions reach the caller.
                trackPointId = Long.parseLong(((ContentResolver) this.trackProvider.contentResolver)
                        .insert(TrackpointProviderContract.CONTENT_URI, MyTracksProviderUtilsImpl.locationToContentValues(location, track.id))
                        .getLastPathSegment());
                this.tripStatsBuilder.a(location, this.pointCount);
                // Invalid fixes are still stored and move startId and stopId, but they do not
                // raise numberOfPoints.
                this.updateRecordingTrack2(track, trackPointId, AppUtils.isValidLocation(location));
            } catch (SQLiteException sqlException) {
                AppLog.logger.error(sqlException, "SQLiteException");
                return;
            }

            // Sensor failures are logged and reported; the trackpoint already inserted stays in
            // place.
            try {
                if (PreferenceStore.isBluetoothModuleEnabled(this.preferences)) {
                    // insert the sensor values
                    TagValue[] deviceData = (TagValue[]) this.sensorDataQueue.getLast();
                    this.insertTrackpointSensors(deviceData, trackPointId);
                }
            } catch (Exception e) {
                try {
                    AppLog.logger.logException(e, "Unable to insert trackpoint sensor!");
                    CrashReporter.getInstance().recordException(e);
                } catch (SQLiteException sqlException) {
                    AppLog.logger.error(sqlException, "SQLiteException");
                }
            }

        }
    }

    /**
     * Writes one TrackpointSensor row per reading in deviceData for the trackpoint with
     * trackpointId. Everything is skipped when the trackpoint can't be found or deviceData is
     * null. A single reading is skipped when its key name is already stored for that trackpoint.
     */
    public final void insertTrackpointSensors(TagValue[] deviceData, long trackpointId) {
        AppLog.logger.log("deviceData: " + deviceData);
        AppLog.logger.log("trackpointId: " + trackpointId);
        AppLog.logger.log("myTracksProviderUtils: " + this.trackProvider);
        Trackpoint trackpoint = this.trackProvider.findTrackpoint("_id=?", new String[]{Long.toString(trackpointId)});
        AppLog.logger.log("trackpoint: " + trackpoint);
        if (trackpoint == null) {
            AppLog.logger.warn("No valid trackpoint, skip!");
        } else if (deviceData == null) {
            AppLog.logger.warn("No valid device data, skip!");
        } else {
            // Existing rows are loaded once before the loop, so two readings with the same key in
            // one deviceData array are both inserted; the duplicate check covers only rows stored
            // earlier.
            List<TrackpointSensor> sensors = this.trackProvider.getTrackpointSensorsByIds(Arrays.asList(new Long[]{trackpoint.id}));
            AppLog.logger.log("sensors: " + sensors);

            for (TagValue dd : deviceData) {
                int key = dd.type;
                Class valueClass = dd.valueClass;
                Object value = dd.value;
                AppLog.logger.debug("data resolved: " + SensorKey.nameOf(key) + " value: " + value);
                boolean alreadyContains = false;
                if (sensors != null) {
                    AppLog.logger.log("sensors.size(): " + sensors.size());

                    for (TrackpointSensor existingSensor : sensors) {
                        AppLog.logger.debug("dd.getKey(): " + SensorKey.nameOf(key));
                        AppLog.logger.log("s.getKey(): " + existingSensor.key);
                        if (existingSensor.key.equals(SensorKey.nameOf(key))) {
                            AppLog.logger.warn("Trackpoint already contains data with key: " + SensorKey.nameOf(key) + ". Skip!");
                            alreadyContains = true;
                            break;
                        }
                    }

                    AppLog.logger.log("alreadyContains: " + alreadyContains);
                }

                if (!alreadyContains) {
                    // Each row fills one typed column from the value's class and leaves the others
                    // at null or -1. An Integer 42 gives valueInteger 42, valueDouble -1.0,
                    // valueDate -1, valueBoolean -1 and valueString null. A Boolean is stored as 1
                    // or 0, a Long goes into valueDate, and any other class leaves every column at
                    // its default.
                    TrackpointSensor trackpointSensor = new TrackpointSensor();
                    trackpointSensor.trackpointId = trackpoint.id;
                    trackpointSensor.key = SensorKey.nameOf(key);
                    String valueString = null;
                    Double valueDouble = -1.0D;
                    Long valueDate = -1L;
                    Integer valueInteger = -1;
                    Integer valueBoolean = -1;
                    if (valueClass.equals(String.class)) {
                        valueString = (String) value;
                    } else if (valueClass.equals(Double.class)) {
                        valueDouble = (Double) value;
                    } else if (valueClass.equals(Long.class)) {
                        valueDate = (Long) value;
                    } else if (valueClass.equals(Integer.class)) {
                        valueInteger = (Integer) value;
                    } else if (valueClass.equals(Boolean.class)) {
                        valueBoolean = (Boolean) value ? 1 : 0;
                    }

                    trackpointSensor.valueString = valueString;
                    trackpointSensor.valueDouble = valueDouble;
                    trackpointSensor.valueDate = valueDate;
                    trackpointSensor.valueInteger = valueInteger;
                    trackpointSensor.valueBoolean = valueBoolean;
                    this.trackProvider.insertTrackpointSensor(trackpointSensor);
                    AppLog.logger.log("trackpointSensor: " + trackpointSensor);
                }
            }

        }
    }

    public final boolean isRecording() {
        // -1 is the idle marker set by onCreate and by updateRecordingState2(-1).
        return this.recordingTrackId != -1L;
    }

    /**
     * Posts a LocationRegistrar to the wrapper's handler, so registration runs on that looper,
     * with the backoff delay as min time and its retry count as min distance. Only exceptions
     * raised while reading the values or posting are caught here; anything thrown inside the
     * posted task happens later on that looper. While locationManager is null, before onCreate or
     * after onDestroy, it only logs.
     */
    public final void registerLocationListener2() {
        AppLog.logger.log("XXX registerLocationListener()");
        if (this.locationManager == null) {
            AppLog.logger.error("locationManager is null.");
        } else {
            try {
                long newMinTime = this.locationRequest.getDelay();
                LocationManagerWrapper manager = this.locationManager;
                float minDistance = this.locationRequest.getRetryCount();
                ((Handler) manager.handler).post(new LocationRegistrar(manager, newMinTime, minDistance, this.locationListener));
                this.lastRegisterTime = newMinTime;
            } catch (RuntimeException e) {
                AppLog.logger.logException(e, "Could not register location listener.");
            }
        }
    }

    /**
     * Registers the location listener again while recording (every minute, see RecordingTask), so
     * the provider keeps delivering fixes; a new registration of the same listener replaces the
     * old one.
     */
    public final void keepLocationProviderAlive() {
        AppLog.logger.debug("XXX keepLocationProviderAlive()");
        this.registerLocationListener2();
    }

    /**
     * Enters the foreground with notification id 100, typed as a location service on API 29 and
     * later. Both onCreate and onStartCommand call it first, because Android requires a service
     * started with startForegroundService to call startForeground promptly. Any exception is
     * logged and reported, and the service is stopped.
     */
    public final void startForegroundNotification() {
        try {
            if (!this.foregroundStarted) {
                Notification notification = AppUtils.createRecordingNotification(this.getApplicationContext());
                if (Build.VERSION.SDK_INT >= 29) {
                    ServiceCompat.startForeground(this, 100, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                } else {
                    this.startForeground(100, notification);
                }
                foregroundStarted = true;
            }
        } catch (Exception e) {
            AppLog.logger.logException(e, "Exception when starting recording service");
            CrashReporter.getInstance().recordException(e);
            this.stopSelf();
        }
    }

    /**
     * Acquires the wake lock, creating it with tag 'TrackRecording2Service' if none exists, then
     * registers for locations. A missing power manager or a failed acquire is only logged, and
     * location registration goes ahead either way.
     */
    public final void startGps2() {
        AppLog.logger.log("XXX startGps()");
        WakeLock wakeLock = this.wakeLock;

        try {
            PowerManager pm = (PowerManager) this.getSystemService("power");
            if (pm == null) {
                AppLog.logger.error("Power manager not found!");
            } else {
                if (wakeLock == null) {
                    wakeLock = pm.newWakeLock(1, "TrackRecording2Service");
                    if (wakeLock == null) {
                        AppLog.logger.error("Could not create wake lock (null).");
                    }
                }

                // Wake locks count acquisitions by default, so acquiring only when not held keeps
                // a single release in stopGps2 or onDestroy sufficient.
                if (wakeLock != null && !wakeLock.isHeld()) {
                    wakeLock.acquire();
                    if (!wakeLock.isHeld()) {
                        AppLog.logger.error("Could not acquire wake lock.");
                    }
                }
            }
        } catch (RuntimeException e) {
            AppLog.logger.logException(e, "Caught unexpected exception: " + e.getMessage());
        }

        // A newly created lock is stored even when acquiring it failed, so the next call reuses
        // it.
        this.wakeLock = wakeLock;
        this.registerLocationListener2();
    }

    /**
     * Creates and starts a new track and returns its id, or -1 when a recording is already
     * running. The row is inserted first to obtain the id from the URI; name, category and car are
     * filled in afterwards by updateTrack.
     */
    public final long startNewTrack2() {
        long newRecordingTrackId = -1L;
        AppLog.logger.log("XXX startNewTrack()");
        if (this.isRecording()) {
            AppLog.logger.log("Ignore startNewTrack. Already recording.");
        } else {
            Track track = new Track();
            long currentTimeMillis = System.currentTimeMillis();
            track.stats.startTime = currentTimeMillis;
            Uri insertUri = this.trackProvider.insertTrack(track);
            newRecordingTrackId = Long.parseLong(insertUri.getLastPathSegment());
            // Constructed with the same start time as the row, so later stop and total times are
            // measured from it.
            this.tripStatsBuilder = new d_2(currentTimeMillis);
            track.stats = this.tripStatsBuilder.b();
            this.updateRecordingState2(newRecordingTrackId);
            SharedPreferences.Editor editor = getSharedPreferences("com.synovia.mycartracks", 0).edit();
            // Resets the auto-resume counter that onStartCommand checks against 10, so each new
            // track gets fresh resume attempts.
            editor.putInt(getString(R.string.auto_resume_track_current_retry_key), 0);
            SharedPreferencesCompat.EditorCompat.getInstance();
            editor.apply();

            track.id = newRecordingTrackId;
            AppUtils.isEmptyTrackRecordingEnabled(this.preferences);
            String trackName;
            SharedPreferences prefs = getSharedPreferences("com.synovia.mycartracks", 0);
            if (prefs.getBoolean(getString(R.string.timestamp_track_name_key), true)) {
                trackName = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(currentTimeMillis));
            } else {
                trackName = String.format(getString(R.string.new_track), newRecordingTrackId);
            }

            track.name = trackName;
            // Category and car come from the internal preferences; the car id is -1 when none is
            // selected. stopRecording compares the category's set timestamp with the start time to
            // detect a manual change.
            SharedPreferences internalPreferences = InternalPreferences.getPreferences(this.getApplicationContext());
            track.trackCategory = AppUtils.getSelectedCategoryId(internalPreferences);
            track.carId = internalPreferences.getLong("preference_selected_car_id", -1L);
            this.trackProvider.updateTrack(track);

            // true marks a fresh track, so resumedTrack becomes false.
            this.startRecording2(true);
        }

        return newRecordingTrackId;
    }

    /**
     * Resets per-recording state and starts GPS. trackStarted is true for a new track and false
     * when onCreate restarts an existing one, which sets resumedTrack.
     */
    public final void startRecording2(boolean trackStarted) {
        AppLog.logger.log("XXX startRecording(), trackStarted: " + trackStarted);
        this.lastLocation = null;
        this.recordingPaused = false;
        this.resumedTrack = !trackStarted;
        this.startGps2();
    }

    /**
     * Unregisters locations and releases the wake lock if it is held. With stopSelf true it also
     * removes the notification and asks the system to stop the service; with false both stay up.
     */
    public final void stopGps2(boolean stopSelf) {
        AppLog.logger.log("XXX stopGps(), stop: " + stopSelf);

        this.unregisterLocationListener2();
        WakeLock currentLock = this.wakeLock;
        if (currentLock != null && currentLock.isHeld()) {
            currentLock.release();
        }

        if (stopSelf) {
            this.stopForeground(true);
            this.stopSelf();
        }

    }

    /**
     * Ends the recording and post-processes the saved track: optional auto-category, a finish
     * summary notification and sync. It ends with stopForeground(true) and stopSelf whether or not
     * the track is found, for instance after endCurrentTrack2 deleted it for being too short.
     */
    public final void stopRecording(boolean showNotifications) {
        // Read before endCurrentTrack2 resets the field to -1.
        long recordingTrackId = this.recordingTrackId;

        // Failures while ending are logged, so the category, notification, sync and stop steps
        // below still run.
        try {
            this.endCurrentTrack2();
        } catch (Exception e) {
            AppLog.logger.logException(e, "Unable to stop recording.");
        }

        // A separate provider instance reads the track back with the values endCurrentTrack2
        // wrote.
        MyTracksProviderUtilsImpl providerUtils = new MyTracksProviderUtilsImpl(this.getContentResolver(), 22);
        Track track = providerUtils.getTrackById(recordingTrackId);
        if (track != null) {
            AppLog.logger.log("track.getName(): " + track.name);
            if (showNotifications) {
                AppUtils.showToast(this,
                        this.getString(R.string.track_saved_as, track.name));
            }

            // Skip overwriting user selection when manual choice was made after recording start.
            if (InternalPreferences.isAutoCategoryEnabled(this.preferences)) {
                long categorySetTimestamp = this.preferences.getLong("preference_selected_category_id_set_timestamp", -1L);
                AppLog.logger.log("selectedCategoryIdSetTimestamp: " + categorySetTimestamp);
                long trackStartTime = track.stats != null ? track.stats.startTime : -1L;
                // A manual choice counts only when both timestamps are positive and the choice is
                // later. For example, a category set at 1,000,500 ms for a track started at
                // 1,000,000 ms keeps the user's category.
                boolean manualSelectionAfterStart = categorySetTimestamp > 0 && trackStartTime > 0 && categorySetTimestamp > trackStartTime;
                if (manualSelectionAfterStart) {
                    AppLog.logger.log("Auto-category skipped (manual category set after track start). categorySetTimestamp=%s trackStartTime=%s",
                            categorySetTimestamp, trackStartTime);
                } else {
                MyTracksProviderUtilsImpl provider = this.trackProvider;
                AutoCategoryResult autoCategory;
                // Labelled block: each exit assigns autoCategory and breaks out, so the code after
                // it sees exactly one result. An empty result means no suggestion.
                evaluation:
                {
                    if (provider == null) {
                        autoCategory = AutoCategoryResult.empty();
                        break evaluation;
                    }
                    AppLog.logger.log("AutoCategoryManager.evaluate start: trackId=%d", track.id);
                    // Fingerprint of the finished track, built with the flag true, whereas
                    // reference tracks use false; a null fingerprint ends evaluation.
                    TrackFingerprint fingerprint = AppUtils.createFingerprint(track, provider, true);
                    if (fingerprint == null) {
                        AppLog.logger.log("AutoCategoryManager: NT fingerprint invalid, skip auto-category.");
                        autoCategory = AutoCategoryResult.empty();
                        break evaluation;
                    }
                    double distance = fingerprint.distance;
                    int startMinute = fingerprint.startMinute;
                    // The logged weights match those used in finalScore below and sum to 1.0.
                    AppLog.logger.log("AutoCategoryManager weights: start=%.2f end=%.2f dir=%.2f time=%.2f dist=%.2f",
                            0.35, 0.35, 0.15, 0.1, 0.05);
                    long carId = track.carId;
                    long trackId = track.id;
                    // Reference candidates are tracks in category 1 or 0 that are enabled, not
                    // deleted and have a total distance of at least 10.0. They are limited to the
                    // same car when a car is set, exclude this track, and are capped at the newest
                    // 300 by start time. A failed query is treated as no references.
                    StringBuilder selection = new StringBuilder("trackCategory IN (?, ?) AND enabled = 1 AND deleted = 0 AND totaldistance >= ?");
                    List<String> selectionArgs = new ArrayList<>();
                    selectionArgs.add(String.valueOf(1));
                    selectionArgs.add(String.valueOf(0));
                    selectionArgs.add(String.valueOf(10.0));
                    if (carId > 0L) {
                        selection.append(" AND carId = ?");
                        selectionArgs.add(String.valueOf(carId));
                    }
                    if (trackId > 0L) {
                        selection.append(" AND _id != ?");
                        selectionArgs.add(String.valueOf(trackId));
                    }
                    List<Track> referenceTracks;
                    try {
                        referenceTracks = provider.queryTracks(selection.toString(), selectionArgs.toArray(new String[0]),
                                "starttime DESC LIMIT 300");
                    } catch (Exception e) {
                        AppLog.logger.logException(e, "AutoCategoryManager reference track query failed");
                        referenceTracks = Collections.emptyList();
                    }
                    if (referenceTracks.isEmpty()) {
                        AppLog.logger.log("AutoCategoryManager: no reference tracks.");
                        autoCategory = AutoCategoryResult.empty();
                        break evaluation;
                    }
                    AppLog.logger.log("AutoCategoryManager: reference tracks loaded=%d", referenceTracks.size());

                    // Best and second best matches per category, each holding the track and its score.
                    Pair secondPrivate = null;
                    Pair secondBusiness = null;
                    Pair bestPrivate = null;
                    Pair bestBusiness = null;
                    // Each reference must pass four filters before it is scored. Start times must
                    // be within 90 minutes on a 24-hour circle, and both tracks must fall in the
                    // same weekday group. Distances must be within 30% of the larger one, and
                    // start points no more than 3000 m apart.
                    for (Track referenceTrack : referenceTracks) {
                        TrackFingerprint referenceFingerprint = AppUtils.createFingerprint(referenceTrack, provider, false);
                        if (referenceFingerprint == null) {
                            continue;
                        }
                        double referenceDistance = referenceFingerprint.distance;
                        int minuteDifference = startMinute - referenceFingerprint.startMinute;
                        int absDifference = Math.abs(minuteDifference);
                        // The minute difference wraps around midnight: starts at minute 1430 and
                        // minute 20 differ by 1410, and min(1410, 1440 - 1410) gives 30, so the
                        // pair is kept.
                        if (Math.min(absDifference, 1440 - absDifference) > 90) {
                            continue;
                        }
                        int dayOfWeek = fingerprint.dayOfWeek;
                        // Day values 5 and 6 form one group and all others the other; the track
                        // and the reference must fall in the same group.
                        boolean weekend = dayOfWeek == 5 || dayOfWeek == 6;
                        int referenceDayOfWeek = referenceFingerprint.dayOfWeek;
                        boolean referenceWeekend = referenceDayOfWeek == 5 || referenceDayOfWeek == 6;
                        if (weekend != referenceWeekend) {
                            continue;
                        }
                        double maxDistance = Math.max(distance, referenceDistance);
                        // Relative gap to the larger distance. For example, 8 and 10 give 0.2 and
                        // pass, while 6 and 10 give 0.4 and are skipped; two zero distances count
                        // as no gap.
                        double distanceDifference = maxDistance == 0.0 ? 0.0 : Math.abs(distance - referenceDistance) / maxDistance;
                        if (!(distanceDifference > 0.3)
                                && AppUtils.distanceBetween(fingerprint.startLatitude, fingerprint.startLongitude,
                                referenceFingerprint.startLatitude, referenceFingerprint.startLongitude) <= 3000.0) {
                            double startScore = AppUtils.distanceScore(AppUtils.distanceBetween(fingerprint.startLatitude,
                                    fingerprint.startLongitude, referenceFingerprint.startLatitude, referenceFingerprint.startLongitude));
                            double endScore = AppUtils.distanceScore(AppUtils.distanceBetween(fingerprint.endLatitude,
                                    fingerprint.endLongitude, referenceFingerprint.endLatitude, referenceFingerprint.endLongitude));
                            double directionScore = 0.0;
                            if (fingerprint.direction != -1.0 && referenceFingerprint.direction != -1.0) {
                                // The heading difference is folded into 0 to 180: 350 and 10 give
                                // 340, folded to 20, which scores 0.7. A direction of -1 on either
                                // side leaves the score at 0.
                                double angle = Math.abs(fingerprint.direction - referenceFingerprint.direction) % 360.0;
                                if (angle > 180.0) {
                                    angle = 360.0 - angle;
                                }
                                directionScore = angle <= 15.0 ? 1.0 : angle <= 30.0 ? 0.7 : angle <= 60.0 ? 0.3 : 0.0;
                            }
                            // Uses the same wrapped minutes as the filter, so 30 scores 1.0, 45
                            // scores 0.6 and 75 scores 0.3.
                            double minutes = Math.min(absDifference, 1440 - absDifference);
                            double timeScore;
                            if (minutes <= 30.0) {
                                timeScore = 1.0;
                            } else if (minutes <= 60.0) {
                                timeScore = 0.6;
                            } else if (minutes <= 90.0) {
                                timeScore = 0.3;
                            } else {
                                timeScore = 0.0;
                            }
                            double minDistance = Math.min(distance, referenceDistance);
                            // Smaller over larger distance: 8 and 10 give 0.8, which scores 0.6.
                            // Two zero distances give a ratio of 0 and a score of 0.
                            double distanceRatio = maxDistance == 0.0 ? 0.0 : minDistance / maxDistance;
                            double distanceScore;
                            if (distanceRatio >= 0.85) {
                                distanceScore = 1.0;
                            } else if (distanceRatio >= 0.7) {
                                distanceScore = 0.6;
                            } else if (distanceRatio >= 0.5) {
                                distanceScore = 0.3;
                            } else {
                                distanceScore = 0.0;
                            }
                            // Example: start 1.0, end 1.0, direction 0.7, time 1.0 and distance
                            // 0.6 give 0.35 + 0.35 + 0.105 + 0.1 + 0.03 = 0.935.
                            double finalScore = startScore * 0.35 + endScore * 0.35 + directionScore * 0.15
                                    + timeScore * 0.1 + distanceScore * 0.05;
                            MatchScore score = new MatchScore(startScore, endScore, directionScore, timeScore, distanceScore, finalScore);
                            AppLog.logger.log("AutoCategoryManager score: rtId=%d cat=%d start=%.2f end=%.2f dir=%.2f time=%.2f dist=%.2f final=%.2f",
                                    referenceTrack.id, referenceTrack.trackCategory, startScore, endScore, directionScore,
                                    timeScore, distanceScore, finalScore);
                            // Keeps the best match and the runner-up per category, where 1 is
                            // private and 0 is business. A score above the best demotes the old
                            // best to runner-up. A score equal to or below the best replaces the
                            // runner-up only when it beats it.
                            int category = referenceTrack.trackCategory;
                            if (category == 1) {
                                if (bestPrivate != null && !(finalScore > ((MatchScore) bestPrivate.second).finalScore)) {
                                    if (secondPrivate == null || finalScore > ((MatchScore) secondPrivate.second).finalScore) {
                                        secondPrivate = new Pair(referenceTrack, score);
                                    }
                                } else {
                                    secondPrivate = bestPrivate;
                                    bestPrivate = new Pair(referenceTrack, score);
                                }
                            } else if (category == 0) {
                                if (bestBusiness != null && !(finalScore > ((MatchScore) bestBusiness.second).finalScore)) {
                                    if (secondBusiness == null || finalScore > ((MatchScore) secondBusiness.second).finalScore) {
                                        secondBusiness = new Pair(referenceTrack, score);
                                    }
                                } else {
                                    secondBusiness = bestBusiness;
                                    bestBusiness = new Pair(referenceTrack, score);
                                }
                            }
                        }
                    }
                    // Only scored references reach this point, so two empty bests mean every
                    // reference was filtered out.
                    if (bestPrivate == null && bestBusiness == null) {
                        AppLog.logger.log("AutoCategoryManager: no candidates after filters.");
                        autoCategory = AutoCategoryResult.empty();
                        break evaluation;
                    }
                    AppLog.logger.log("AutoCategoryManager bestPrivate=%s bestPrivateScore=%.2f secondPrivate=%s bestBusiness=%s bestBusinessScore=%.2f secondBusiness=%s",
                            bestPrivate == null ? "none" : String.valueOf(((Track) bestPrivate.first).id),
                            bestPrivate == null ? 0.0 : ((MatchScore) bestPrivate.second).finalScore,
                            secondPrivate == null ? "none" : String.valueOf(((Track) secondPrivate.first).id),
                            bestBusiness == null ? "none" : String.valueOf(((Track) bestBusiness.first).id),
                            bestBusiness == null ? 0.0 : ((MatchScore) bestBusiness.second).finalScore,
                            secondBusiness != null ? String.valueOf(((Track) secondBusiness.first).id) : "none");
                    // A category with no candidate scores 0.0 here.
                    double privateScore = bestPrivate == null ? 0.0 : ((MatchScore) bestPrivate.second).finalScore;
                    double businessScore = bestBusiness == null ? 0.0 : ((MatchScore) bestBusiness.second).finalScore;
                    // Private wins at 0.75 or more, at least 0.1 ahead of the second private
                    // match, and with a start score of at least 0.7. For example, best 0.90 and
                    // second 0.78 pass, while best 0.80 and second 0.75 do not.
                    if (privateScore >= 0.75
                            && (secondPrivate == null || privateScore - ((MatchScore) secondPrivate.second).finalScore >= 0.1)) {
                        MatchScore score = (MatchScore) bestPrivate.second;
                        Track matchedTrack = (Track) bestPrivate.first;
                        if (score.startScore >= 0.7) {
                            AppLog.logger.log("AutoCategoryManager: suggest PRIVATE confidence=%.2f matchedTrack=%d",
                                    privateScore, matchedTrack.id);
                            autoCategory = new AutoCategoryResult(matchedTrack.trackCategory, score.finalScore, matchedTrack.id);
                            break evaluation;
                        }
                    }
                    // Business needs a higher bar of 0.85, and applies only when private is below
                    // 0.75, with the same 0.1 margin and start-score rule.
                    if (privateScore < 0.75 && businessScore >= 0.85
                            && (secondBusiness == null || businessScore - ((MatchScore) secondBusiness.second).finalScore >= 0.1)) {
                        MatchScore score = (MatchScore) bestBusiness.second;
                        Track matchedTrack = (Track) bestBusiness.first;
                        if (score.startScore >= 0.7) {
                            AppLog.logger.log("AutoCategoryManager: suggest BUSINESS confidence=%.2f matchedTrack=%d",
                                    businessScore, matchedTrack.id);
                            autoCategory = new AutoCategoryResult(matchedTrack.trackCategory, score.finalScore, matchedTrack.id);
                            break evaluation;
                        }
                    }
                    // Reached when both categories are strong or when either fails its margin or
                    // start rule. A result with a null category keeps the track's category and
                    // records only a score and the matched track. For example, private 0.80 with a
                    // close runner-up and business 0.70 ends in 'no decision' with the private
                    // match's score.
                    if (privateScore >= 0.75 && businessScore >= 0.85) {
                        AppLog.logger.log("AutoCategoryManager: conflict - both private and business strong.");
                        if (bestPrivate == null) {
                            autoCategory = AutoCategoryResult.empty();
                        } else {
                            autoCategory = new AutoCategoryResult(null, ((MatchScore) bestPrivate.second).finalScore,
                                    ((Track) bestPrivate.first).id);
                        }
                    } else {
                        AppLog.logger.log("AutoCategoryManager: no decision.");
                        Pair best = bestPrivate != null ? bestPrivate : bestBusiness;
                        if (best == null) {
                            autoCategory = AutoCategoryResult.empty();
                        } else {
                            autoCategory = new AutoCategoryResult(null, ((MatchScore) best.second).finalScore,
                                    ((Track) best.first).id);
                        }
                    }
                }
                // The log labels count, value and timestamp as suggested category id, confidence
                // and matched track id.
                Integer suggestedCategory = autoCategory.count;
                AppLog.logger.log("AutoCategoryManager result: suggestedCategoryId=%s confidence=%.2f matchedTrackId=%s",
                        suggestedCategory, autoCategory.value, autoCategory.timestamp);
                // Posted to the main looper so the toast task runs on the UI thread. Category 1
                // shows the personal label and any other value the business label.
                if (suggestedCategory != null) {
                    final String toastText;
                    if (suggestedCategory == 1) {
                        toastText = getString(R.string.trackdetails_category_personal);
                    } else {
                        toastText = getString(R.string.trackdetails_category_business);
                    }
                    final AutoCategoryResult resultCopy = autoCategory;
                    new Handler(Looper.getMainLooper()).post(new CategoryToastTask(this, toastText, resultCopy, 3));
                }
                // Only a changed category is written back; the toast above shows even when the
                // category already matched.
                if (suggestedCategory != null && track.trackCategory != suggestedCategory) {
                    track.trackCategory = suggestedCategory;
                    this.trackProvider.updateTrack(track);
                }
                }
            }

            if (track.stats != null) {
                // The finish summary needs both the manual-category-review switch and the summary
                // preference, which defaults to on.
                boolean notifications = PreferenceStore.isManualCategoryReviewEnabled(this.preferences);
                boolean reviewNotifications = this.preferences.getBoolean("preference_track_finish_summary_notification_enabled", true);
                AppLog.logger.log("trackFinishSummaryNotificationEnabled: " + reviewNotifications);
                if (notifications && reviewNotifications) {
                    boolean metricUnits = getSharedPreferences("com.synovia.mycartracks", 0).getBoolean(getString(R.string.metric_units_key), true);
                    String distanceText = Units.formatDistance(this, track.stats.totalDistance, metricUnits);
                    String durationText = Units.formatDuration(Math.max(0L, track.stats.totalTime));
                    String categoryText;
                    if (track.trackCategory == 1) {
                        categoryText = getString(R.string.trackdetails_category_personal);
                    } else if (track.trackCategory == 0) {
                        categoryText = getString(R.string.trackdetails_category_business);
                    } else {
                        categoryText = getString(R.string.unknown);
                    }

                    String mileageReclaimText = null;
                    // Mileage reclaim is shown only for business tracks (category 0) with a
                    // positive start time, a positive distance and a valid rate state.
                    // getDistanceExcludingTrack for this start time and track is passed along too.
                    // A null, missing or non-positive amount leaves the text out.
                    if (MileageRateUtils.isRateStateValid(this.preferences)
                            && track.stats != null
                            && track.trackCategory == 0
                            && track.stats.startTime > 0
                            && !(track.stats.totalDistance <= 0.0)) {
                        Pair recipe = MileageRateUtils.loadRateDetails(this.preferences);
                        if (recipe != null) {
                            boolean metric = this.preferences.getBoolean(getString(R.string.metric_units_key), true);
                            Pair reclaim = MileageRateUtils.reimbursementForDistance(track.stats.startTime, track.stats.totalDistance,
                                    this.trackProvider.getDistanceExcludingTrack(track.stats.startTime, track.id), metric, recipe);
                            if (reclaim != null && reclaim.first != null && !(((Double) reclaim.first) <= 0.0)) {
                                String unit = reclaim.second != null ? (String) reclaim.second : "";
                                // Formatted with two decimals in the default locale; 12.5 with an
                                // empty unit becomes '12.50' once trim drops the trailing space.
                                mileageReclaimText = String.format(Locale.getDefault(), "%.2f %s", reclaim.first, unit).trim();
                            }
                        }
                    }

                    String notificationText;
                    if (mileageReclaimText != null) {
                        notificationText = getString(R.string.track_finish_review_notification_message_with_saved, distanceText, durationText, categoryText, mileageReclaimText);
                    } else {
                        notificationText = getString(R.string.track_finish_review_notification_message, distanceText, durationText, categoryText);
                    }

                    NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
                    if (notificationManager == null) {
                        AppLog.logger.warn("Unable to show track finish review notification, notification manager is null.");
                    } else {
                        long trackId = track.id;
                        // Tracks without a positive id use the current time instead, so a
                        // notification id can still be derived.
                        if (trackId <= 0L) {
                            trackId = System.currentTimeMillis();
                        }
                        // Masking keeps the low 28 bits, at most 268,435,455, so ids fall between
                        // 100,000,000 and 368,435,455. That avoids int overflow and stays clear of
                        // the foreground id 100 and of 3001; track 42 gives 100,000,042. Track ids
                        // 268,435,456 apart share a notification id.
                        int notifyId = 100000000 + (int) (trackId & 268435455L);
                        Context appContext = getApplicationContext();
                        Notification notification = AppUtils.createReviewNotification(
                                appContext,
                                appContext.getString(R.string.track_finish_review_notification_title),
                                notificationText,
                                appContext.getString(R.string.track_finish_review_notification_action),
                                notifyId,
                                "mct_review_tracks",
                                track.id);
                        notificationManager.notify(notifyId, notification);
                    }
                }
            }

            // With sync enabled the track goes to syncTrack; otherwise a CarTrackSyncTask still
            // runs on SyncManager's executor.
            if (AppUtils.isSyncEnabled(this.preferences)) {
                AppLog.logger.log("currentTrackId: " + recordingTrackId);
                SyncManager.getInstance(getApplicationContext())
                        .syncTrack(recordingTrackId, showNotifications, true);
            } else {
                SyncManager syncManager = SyncManager.getInstance(getApplicationContext());
                SyncManager.executor.execute(new CarTrackSyncTask(syncManager, recordingTrackId, 0));
            }
        }
        // Reached whether or not the track was found.
        this.stopForeground(true);
        this.stopSelf();
    }

    /**
     * Posts removeUpdates to the wrapper's handler instead of calling it directly. A Handler runs
     * posts in order, so a registration posted earlier to the same handler runs before this
     * removal.
     */
    public final void unregisterLocationListener2() {
        AppLog.logger.log("XXX unregisterLocationListener()");
        if (this.locationManager == null) {
            AppLog.logger.error("locationManager is null.");
        } else if (this.locationListener == null) {
            AppLog.logger.error("locationListener is null.");
        } else {
            LocationManagerWrapper lm = this.locationManager;
            LocationUpdateListener listener = this.locationListener;
            ((Handler) lm.handler).post(() -> lm.removeUpdates(listener));
        }

    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returns null once onDestroy has cleared the binder.
        return this.binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.startForegroundNotification();
        this.serviceContext = this;
        this.executor = Executors.newSingleThreadExecutor();
        ContentResolver contentResolver = this.getContentResolver();
        this.trackProvider = new MyTracksProviderUtilsImpl(contentResolver, 22);
        this.handler = new Handler();
        Looper looper = handler.getLooper();
        this.locationManager = new LocationManagerWrapper(this, looper);
        this.preferences = InternalPreferences.getPreferences(this.getApplicationContext());
        PreferenceChangeListener listener = this.preferenceListener;
        this.preferences.registerOnSharedPreferenceChangeListener(listener);
        // -1 is set before the listener runs with a null key; the restart lookup below uses
        // whatever recordingTrackId holds afterwards.
        this.recordingTrackId = -1L;
        listener.onSharedPreferenceChanged(this.preferences, (String) null);
        Context context = this.serviceContext;
        SharedPreferences powerSaverPreferences = this.preferences;
        NotificationHelper helper = new NotificationHelper();
        MyTracksProviderUtilsImpl speechEndCallback = new MyTracksProviderUtilsImpl(helper, 12);
        helper.owner = context;
        helper.handle = powerSaverPreferences;
        helper.extra = (NotificationManager) context.getSystemService("notification");
        this.notificationHelper = helper;
        context.getPackageName();
        // The speech helper is a process-wide static instance created once, with a 4000 ms
        // timeout, the default locale, pitch 1.0 and rate 1.0. Later service instances reuse it.
        if (SpeechHelper.instance == null) {
            SpeechHelper speechHelper = new SpeechHelper();
            speechHelper.messages = new ArrayList<>();
            speechHelper.callbacks = new HashMap<>();
            Locale locale = Locale.getDefault();
            speechHelper.timeoutMillis = 4000L;
            SpeechInitListener initListener = new SpeechInitListener();
            SpeechProgressListener progressListener = new SpeechProgressListener(speechHelper);
            speechHelper.speechTask = new SpeechTask(speechHelper);
            speechHelper.setContext(context);
            if (speechHelper.textToSpeech == null) {
                speechHelper.textToSpeech = new TextToSpeech(context, initListener);
                speechHelper.textToSpeech.setOnUtteranceProgressListener(progressListener);
                speechHelper.textToSpeech.setLanguage(locale);
                speechHelper.textToSpeech.setPitch(1.0F);
                speechHelper.textToSpeech.setSpeechRate(1.0F);
            }
            SpeechHelper.instance = speechHelper;
        }
        if (SpeechHelper.instance == null) {
            throw new IllegalStateException("Speech recognition has not been initialized! call init method first!");
        }

        SensorManager sensorManager = (SensorManager) context.getSystemService("sensor");
        MotionSensorListener motionListener = new MotionSensorListener(speechEndCallback);
        helper.holder = motionListener;
        // The accelerometer is registered only when the listener has none yet and the device
        // provides a default sensor of that type. onDestroy unregisters it only when the field is
        // set.
        if (motionListener.accelerometer == null) {
            Sensor defaultSensor = sensorManager.getDefaultSensor(1);
            motionListener.accelerometer = defaultSensor;
            if (defaultSensor != null) {
                motionListener.sensorManager = sensorManager;
                sensorManager.registerListener(motionListener, defaultSensor, 0);
            }
        }
        this.handler.post(initTask);
        // The period in seconds serves as both initial delay and interval, so 60 first runs after
        // 60 s and then every 60 s. scheduleAtFixedRate rejects a period of zero or less.
        int periodSeconds = AppUtils.getStatusUpdatePeriod(this.preferences);
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.scheduler.scheduleAtFixedRate(periodicTask, (long) periodSeconds, (long) periodSeconds, TimeUnit.SECONDS);
        Track currentRecordingTrack = this.trackProvider.getTrackById(this.recordingTrackId);
        // A track still found for recordingTrackId is restarted: every stored point is passed to a
        // fresh tripStatsBuilder, and recording resumes with resumedTrack set.
        if (currentRecordingTrack != null) {
            AppLog.logger.log("XXX restartTrack(), track: " + currentRecordingTrack);
            AppLog.logger.log("Restarting track: " + currentRecordingTrack.id);
            long startTime = currentRecordingTrack.stats.startTime;
            this.tripStatsBuilder = new d_2(startTime);
            TrackPointIterator locationIterator = null;

            try {
                locationIterator = new TrackPointIterator(this.trackProvider, -1L, currentRecordingTrack.id);
                while (locationIterator.hasNext()) {
                    Location location = (Location) locationIterator.next();
                    this.tripStatsBuilder.a(location, this.pointCount);
                }
            } catch (RuntimeException e) {
                AppLog.logger.logException(e, "RuntimeException");
            } finally {
                // The cursor is closed even when iteration fails; a failure leaves the builder
                // with only the points read so far.
                if (locationIterator != null) {
                    locationIterator.closeCursor();
                }
            }

            this.startRecording2(false);
        } else if (this.isRecording()) {
            AppLog.logger.warn("track is null, but recordingTrackId not -1L. " + this.recordingTrackId);
            // Clears a stale id whose track no longer exists, also in the stored preferences.
            this.updateRecordingState2(-1L);
        }

        boolean disableStatusUpdates = AppUtils.isStatusUpdatesDisabled(this.preferences);
        boolean enableBackgroundLocation = AppUtils.isBackgroundLocationEnabled(this.preferences);
        // Receivers are registered only under this exact preference combination. onDestroy()
        // uses the recorded outcome to decide whether to unregister them.
        if (!enableBackgroundLocation && disableStatusUpdates) {
            receiversRegistered = true;
            connectivityReceiver.register(this);
            LocationProviderReceiver locationProviderReceiver = this.locationProviderReceiver;
            // Registered directly with a provider-change filter, while the other three receivers
            // register themselves.
            this.registerReceiver(locationProviderReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
            batteryInfoReceiver.register(this);
            bootReceiver.register(this);
        }

        if (PreferenceStore.isBluetoothModuleEnabled(this.preferences)) {
            // On API 31 and later all three Bluetooth permissions are needed. If any is missing,
            // onCreate returns here and bluetoothScanner stays null; this is the last step of
            // onCreate, so nothing else is skipped.
            if (Build.VERSION.SDK_INT >= 31) {
                String required = "android.permission.BLUETOOTH_SCAN";
                String required2 = "android.permission.BLUETOOTH_CONNECT";
                String required3 = "android.permission.BLUETOOTH_ADVERTISE";

                boolean canStartBluetooth = ContextCompat.checkSelfPermission(this, required) == PackageManager.PERMISSION_GRANTED;
                if (canStartBluetooth) {
                    canStartBluetooth = ContextCompat.checkSelfPermission(this, required2) == PackageManager.PERMISSION_GRANTED;
                }
                if (canStartBluetooth) {
                    canStartBluetooth = ContextCompat.checkSelfPermission(this, required3) == PackageManager.PERMISSION_GRANTED;
                }
                if (!canStartBluetooth)
                    return;
            }

            bluetoothScanner = new BluetoothManager(this.serviceContext);
            bluetoothScanner.addListener(this.bluetoothCallback);
            bluetoothScanner.start();
        }

    }

    @Override
    public final void onDestroy() {
        // scheduler.shutdown lets a running periodic task finish but starts no new runs. The
        // initTask removal only affects a post that has not run yet.
        AppLog.logger.log("XXX onDestroy()");
        handler.removeCallbacks(initTask);
        this.unregisterLocationListener2();
        this.preferences.unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
        scheduler.shutdown();
        // Nulled after unregisterLocationListener2 has posted its removal, and that posted lambda
        // keeps its own reference to the wrapper.
        this.locationManager = null;
        this.trackProvider = null;
        TrackRecordingBinder binder = this.binder;
        AppLog.logger.log("XXX ServiceBinder.detachFromService()");
        // Detaching clears the service reference and the local interface, then calls binderDied on
        // any stored death recipient.
        binder.service = null;
        binder.attachInterface(null, null);
        IBinder.DeathRecipient deathRecipient = binder.deathRecipient;
        if (deathRecipient != null) {
            deathRecipient.binderDied();
        }
        this.binder = null;
        boolean disableStatusUpdates = AppUtils.isStatusUpdatesDisabled(this.preferences);
        boolean disableBackground = AppUtils.isBackgroundLocationEnabled(this.preferences);

        // Unregisters only what onCreate registered. bootReceiver is removed with
        // unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
        // registered, hence the catch.
        if (receiversRegistered) {
            if (this.batteryInfoReceiver != null) {
                batteryInfoReceiver.unregister(this);
            }

            if (this.connectivityReceiver != null) {
                connectivityReceiver.unregister(this);
            }

            if (this.locationProviderReceiver != null) {
                locationProviderReceiver.unregister(this);
            }

            if (this.bootReceiver != null) {
                try {
                    unregisterReceiver(bootReceiver);
                } catch (IllegalArgumentException e) {
                    AppLog.logger.logException(e, "Unable to unregister receiver!");
                }
            }
        }

        // Also released here in case a recording was still running without a stopGps2 call.
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        this.executor.shutdown();

        NotificationHelper helper = this.notificationHelper;
        if (SpeechHelper.instance == null) {
            throw new IllegalStateException("Speech recognition has not been initialized! call init method first!");
        }
        MotionSensorListener sensor = (MotionSensorListener) helper.holder;
        if (sensor.accelerometer != null) {
            // Return all queued samples to the pool and reset the queue.
            SampleWindow queue = sensor.window;
            TimedSample removed;
            // Each node is unlinked from the head and pushed onto the pool's top, so the pool
            // holds them in reverse order; the tail and counts are reset once the list is empty.
            while ((removed = (TimedSample) queue.head) != null) {
                queue.head = removed.next;
                SamplePool pool = (SamplePool) queue.pool;
                removed.next = (TimedSample) pool.top;
                pool.top = removed;
            }
            queue.tail = null;
            queue.count = 0;
            queue.positiveCount = 0;
            sensor.sensorManager.unregisterListener(sensor, sensor.accelerometer);
            sensor.sensorManager = null;
            sensor.accelerometer = null;
        }

        ((NotificationManager) helper.extra).cancel(3001);
        BluetoothManager scan = this.bluetoothScanner;
        if (scan != null) {
            scan.stop();
        }

        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        this.startForegroundNotification();
        if (intent != null && intent.getAction() != null) {
            AppLog.logger.log("XXX handleStartCommand(), intent.getAction(): " + intent.getAction());
            boolean showNotifications = intent.getBooleanExtra("com.synovia.mycartracks.service.SHOW_NOTIFICATIONS_EXTRA", false);
            // Resume checks run first. Any failure stops recording and returns, while success
            // falls through to the action handling.
            if (intent.getBooleanExtra("com.synovia.mycartracks.service.RESUME_TRACK_EXTRA", false)) {
                AppLog.logger.log("XXX shouldResumeTrack()");
                Track currentTrack = this.trackProvider.getTrackById(this.recordingTrackId);
                if (currentTrack == null) {
                    AppLog.logger.log("Not resuming. Track is null.");
                    AppLog.logger.info("Stop resume track.");
                    this.stopRecording(showNotifications);
                    return START_STICKY;
                }

                SharedPreferences prefs = getSharedPreferences("com.synovia.mycartracks", 0);
                int retryCount = prefs.getInt(getString(R.string.auto_resume_track_current_retry_key), 0);
                // The counter is checked before it is raised: a stored 9 passes and becomes 10,
                // and the next resume attempt stops. startNewTrack2 resets it to 0.
                if (retryCount >= 10) {
                    AppLog.logger.log("Not resuming. Exceeded maximum retry attempts.");
                    AppLog.logger.info("Stop resume track.");
                    this.stopRecording(showNotifications);
                    return START_STICKY;
                }
                // Raised before the timeout checks, so attempts that later fail on the timeout
                // still count.
                SharedPreferences.Editor editor = getSharedPreferences("com.synovia.mycartracks", 0).edit();
                editor.putInt(getString(R.string.auto_resume_track_current_retry_key), retryCount + 1);
                SharedPreferencesCompat.EditorCompat.getInstance();
                editor.apply();

                if (this.autoResumeTimeout == 0) {
                    AppLog.logger.log("Not resuming. Auto-resume track timeout set to never.");
                    AppLog.logger.info("Stop resume track.");
                    this.stopRecording(showNotifications);
                    return START_STICKY;
                }

                if (this.autoResumeTimeout == -1) {
                    AppLog.logger.log("Resuming. Auto-resume track timeout set to always.");
                } else if (currentTrack.stats == null) {
                    AppLog.logger.log("Not resuming. No trip statistics.");
                    AppLog.logger.info("Stop resume track.");
                    this.stopRecording(showNotifications);
                    return START_STICKY;
                } else {
                    long stopTime = currentTrack.stats.stopTime;
                    if (stopTime <= 0L) {
                        AppLog.logger.info("Stop resume track.");
                        this.stopRecording(showNotifications);
                        return START_STICKY;
                    }

                    // The timeout is in minutes: 30 gives 1,800,000 ms, so a track stopped 20
                    // minutes ago resumes and one stopped 40 minutes ago does not. A stop time of
                    // zero or less stops recording instead.
                    long timeoutMillis = (long) this.autoResumeTimeout * 60L * 1000L;
                    long sinceStop = System.currentTimeMillis() - stopTime;
                    boolean withinTimeout = sinceStop <= timeoutMillis;
                    if (!withinTimeout) {
                        AppLog.logger.info("Stop resume track.");
                        this.stopRecording(showNotifications);
                        return START_STICKY;
                    }
                }
            }

            if (intent.getAction().equals("com.synovia.mycartracks.service.START_RECORDING_SERVICE_ACTION")) {
                AppLog.logger.log("Received start recording intent.");
                // A start while already recording does nothing here and shows no toast.
                if (!this.isRecording()) {
                    try {
                        this.startNewTrack2();
                    } catch (Exception e) {
                        AppLog.logger.logException(e, "Unable to start recording.");
                    }

                    if (showNotifications) {
                        AppUtils.showToast(this,
                                this.getString(R.string.status_now_recording));
                    }
                }
            } else if (intent.getAction().equals("com.synovia.mycartracks.service.STOP_RECORDING_SERVICE_ACTION")) {
                AppLog.logger.log("Received stop recording intent.");
                // Returns early, so the boot check and the background task below are skipped after
                // a stop.
                this.stopRecording(showNotifications);
                return START_STICKY;
            }

            boolean disableStatusUpdates = AppUtils.isStatusUpdatesDisabled(this.preferences);
            // The boot flag is acted on only when status updates are disabled and the extra is
            // present and true.
            if (disableStatusUpdates) {
                if (intent.hasExtra("com.synovia.mycartracks.service.BOOT_COMPLETED_EXTRA")) {
                    boolean hasBootExtra = intent.getBooleanExtra("com.synovia.mycartracks.service.BOOT_COMPLETED_EXTRA", false);
                    if (hasBootExtra) {
                        BootReceiver.enqueueBootEvent();
                    }
                }
            }

            (new Thread(new ServiceTask(this, 19))).start();
        }

        return START_STICKY;
    }

    /**
     * Sets the recording id and stores it under recording_track_key with apply, which writes in
     * the background; -1 marks idle.
     */
    public final void updateRecordingState2(long trackId) {
        AppLog.logger.log("XXX updateRecordingState(), trackId: " + trackId);
        this.recordingTrackId = trackId;
        SharedPreferences.Editor editor = getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE).edit();
        editor.putLong(getString(R.string.recording_track_key), this.recordingTrackId);
        SharedPreferencesCompat.EditorCompat.getInstance();
        editor.apply();
    }

    /**
     * Advances the track's point range and statistics after an insert, then writes the track.
     * startId is set once, from the first non-negative trackPointId, while stopId follows each
     * one: inserts 57 then 58 leave startId 57 and stopId 58. A negative id leaves both unchanged.
     */
    public final void updateRecordingTrack2(Track track, long trackPointId, boolean increaseNumberOfPoints) {
        AppLog.logger.log("XXX updateRecordingTrack(), track: " + track + ", lastTrackPointId: " + trackPointId + ", increaseNumberOfPoints: " + increaseNumberOfPoints);
        if (trackPointId >= 0L) {
            if (track.startId < 0L) {
                track.startId = trackPointId;
            }

            track.stopId = trackPointId;
        }

        if (increaseNumberOfPoints) {
            ++track.numberOfPoints;
        }

        // Stop and total time are refreshed on every point, so an interrupted recording keeps the
        // duration up to its last stored fix.
        TripStatistics tripStatistics = (TripStatistics) this.tripStatsBuilder.b;
        tripStatistics.stopTime = System.currentTimeMillis();
        tripStatistics.totalTime = tripStatistics.stopTime - tripStatistics.startTime;
        track.stats = this.tripStatsBuilder.b();
        this.trackProvider.updateTrack(track);
    }

    /**
     * State of the location handler (app.tasks2.TaskRunnable kind 15): whether the first fix of this
     * recording was stored, and whether the car stands still (speed below 0.224 m/s), so that only the
     * first fix of a stop and the first of the next move are stored.
     */
    public boolean firstLocationRecorded;
    public boolean idle;

    /** insertLocation2 under the name that the location handler calls. */
    public final void insertLocation(Track track, Location location, Location lastValidTrackPoint) {
        insertLocation2(track, location, lastValidTrackPoint);
    }
}
