/*
 * Reads and writes the app's settings and derives from them what other components need: alarms for
 * work hours and the scheduled sync, broadcasts that start or stop automatic recording,
 * notifications, report pages, and the JSON the server sync sends for cars, tracks and
 * trackpoints. Getters fall back to a default, or to null, when a key is absent. Setters write
 * with commit(), so the value is on disk before they return. Methods given only a Context open the
 * shared file themselves through getPreferences. Toasts requested from background threads are
 * posted to the main looper before they are shown.
 */
package com.synovia.mycartracks.support;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.model.TrackpointSensor;
import com.synovia.mycartracks.model.UserDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import provider.JobState;

/**
 * Static helpers shared by the screens, services, receivers and workers: every preference lives in
 * the one private file "com.synovia.mycartracks" (see PreferenceStore.getPreferences), so each key
 * string here must be the one the settings screens and the other readers use.
 */
public abstract class AppUtils {

    private static final String TAG = "AppUtils";

    /** The shared preferences file of the app (the same file as PreferenceStore.getPreferences). */
    private static final String PREFERENCES_NAME = "com.synovia.mycartracks";

    /** Text of R.string.recording_track_key; used where only the SharedPreferences are passed. */
    private static final String RECORDING_TRACK_KEY = "preference_recording_track_id";
    /** Text of R.string.selected_track_key; used where only the SharedPreferences are passed. */
    private static final String SELECTED_TRACK_KEY = "preference_selected_track_id";

    /** Browsers tried in turn when a page must open outside the app (CallbackDispatcher). */
    public static final String[] browserPackages = {
            "com.android.chrome", "org.mozilla.firefox", "com.opera.browser",
            "com.microsoft.emmx", "com.sec.android.app.sbrowser", "com.android.browser"};

    /**
     * Opened by name in MODE_PRIVATE; within one process Android returns the same
     * SharedPreferences instance for the same name, so these writes are seen by every other reader
     * of the file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------------------------------------
    // Start: required steps (0 = tour, 1 = account step, -1 = done)
    // ---------------------------------------------------------------------------------------------

    /** A fresh install has not seen the tour yet, so the stored default is 0. */
    public static int getRequiredSteps(SharedPreferences preferences) {
        int requiredSteps = preferences.getInt("preference_required_steps", 0);
        Log.d(TAG, "requiredSteps: " + requiredSteps);
        return requiredSteps;
    }

    public static void setRequiredSteps(int requiredSteps, SharedPreferences preferences) {
        Log.d(TAG, "setting requiredSteps: " + requiredSteps);
        // commit() writes synchronously, so the new step is stored before the caller goes on, even
        // if the process ends right afterwards.
        preferences.edit().putInt("preference_required_steps", requiredSteps).commit();
    }

    // ---------------------------------------------------------------------------------------------
    // Account and user
    // ---------------------------------------------------------------------------------------------

    public static String getUserEmail(SharedPreferences preferences) {
        // In account-id mode this key also holds the account id (see setAccountId), so a non-null
        // value does not prove that it is an e-mail.
        return preferences.getString("preference_user_email", null);
    }

    /**
     * A null email removes the key, so getUserEmail then returns null.
     */
    public static void setUserEmail(SharedPreferences preferences, String userEmail) {
        Log.d(TAG, "setting userEmail: " + userEmail);
        preferences.edit().putString("preference_user_email", userEmail).commit();
    }

    /**
     * An account id is stored as the user of the app (the account id takes the place of the
     * email), with a flag telling that it is an account id.
     */
    public static void setAccountId(SharedPreferences preferences, String accountId) {
        Log.d(TAG, "setting accountId: " + accountId);
        // The id and the mode flag go through one editor and one commit, so a reader never sees
        // the id without the flag.
        preferences.edit()
                .putString("preference_user_email", accountId)
                .putBoolean("preference_account_id_mode", true)
                .commit();
    }

    public static boolean isAccountIdMode(SharedPreferences preferences) {
        return preferences.getBoolean("preference_account_id_mode", false);
    }

    public static void saveAccountState(boolean accountIdMode, SharedPreferences preferences) {
        Log.d(TAG, "setting accountIdMode: " + accountIdMode);
        preferences.edit().putBoolean("preference_account_id_mode", accountIdMode).commit();
    }

    public static boolean hasAccountId(SharedPreferences preferences) {
        // Needs both the flag and a non-empty stored value; setUserEmail(null) leaves the flag set
        // but makes this false.
        return isAccountIdMode(preferences) && !TextUtils.isEmpty(getUserEmail(preferences));
    }

    public static String getAccountId(SharedPreferences preferences) {
        // Returns null in e-mail mode even when an e-mail is stored, which lets callers tell the
        // two kinds of user apart.
        return hasAccountId(preferences) ? getUserEmail(preferences) : null;
    }

    public static boolean isAdmin(SharedPreferences preferences) {
        UserDetails userDetails = getUserDetails(preferences);
        return userDetails.isActivePackage() && !userDetails.isAccountIdUser();
    }

    /** The device id the server gave for this device (stored by UserSessionManager); null if none. */
    public static Long getUserDeviceId(SharedPreferences preferences) {
        // contains() is checked first because getLong needs a default value; an absent id then
        // comes back as null instead of being confused with a stored -1.
        if (!preferences.contains("preference_user_device_id")) {
            return null;
        }
        return preferences.getLong("preference_user_device_id", -1L);
    }

    public static String getDeviceCode(SharedPreferences preferences) {
        Long userDeviceId = getUserDeviceId(preferences);
        // For example, a stored id 42 gives "42", and no stored id gives null.
        return userDeviceId == null ? null : String.valueOf(userDeviceId);
    }

    /** The push registration token (stored by UserSessionManager). */
    public static String getUserToken(SharedPreferences preferences) {
        return preferences.getString("preference_gcm_registration_id", null);
    }

    /** SHA-256 of the user id, as lower-case hex. */
    public static String getUserHash(String userId) {
        if (userId == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(userId.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the 32 digest bytes as an unsigned number, and %064x
            // pads it to 64 hex digits, so a hash that starts with zero bytes keeps its full
            // length.
            return String.format("%064x", new BigInteger(1, hash));
        } catch (Exception e) {
            Log.e(TAG, "Unable to hash user id", e);
            // Any exception is logged and gives null, so callers must expect a null hash even when
            // the id is not null.
            return null;
        }
    }

    public static UserDetails getUserDetails(SharedPreferences preferences) {
        return new UserDetails(preferences.getString("preference_user_details", null));
    }

    public static void saveUserDetails(UserDetails userDetails, SharedPreferences preferences) {
        // Stored as the JSON from toJson, which is the text getUserDetails passes back to the
        // UserDetails constructor.
        preferences.edit().putString("preference_user_details", userDetails.toJson()).commit();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** Emails typed as a list separated by commas, semicolons or spaces, lower-cased. */
    public static String[] splitEmails(String text) {
        if (text == null) {
            return new String[0];
        }
        List<String> emails = new ArrayList<>();
        for (String part : text.split("[,;\\s]+")) {
            if (!part.trim().isEmpty()) {
                emails.add(part.trim().toLowerCase(Locale.ROOT));
            }
        }
        return emails.toArray(new String[0]);
    }

    public static String joinEmails(String[] emails) {
        // Joins with commas and no spaces, the form stored in Car.licensePlate; splitEmails reads
        // it back.
        return emails == null ? null : TextUtils.join(",", emails);
    }

    public static String join(String[] values) {
        return values == null ? null : TextUtils.join(",", values);
    }

    // ---------------------------------------------------------------------------------------------
    // Selected car, category and track
    // ---------------------------------------------------------------------------------------------

    /** -1 means no car is selected; the same key is read directly by several services. */
    public static long getSelectedCarId(SharedPreferences preferences) {
        return preferences.getLong("preference_selected_car_id", -1L);
    }

    public static long getSelectedVehicleId(SharedPreferences preferences) {
        return getSelectedCarId(preferences);
    }

    public static void setSelectedCarId(long carId, SharedPreferences preferences) {
        Log.d(TAG, "setting selectedCarId: " + carId);
        preferences.edit().putLong("preference_selected_car_id", carId).commit();
    }

    /** Sharing keys are the car id as text; anything else gives -1. */
    public static long parseCarId(String carKey) {
        try {
            return Long.parseLong(carKey);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /** Track category of new recordings: 0 is business, 1 is personal. */
    public static int getSelectedCategoryId(SharedPreferences preferences) {
        // The default is 1, so new recordings are personal until a category has been chosen.
        return preferences.getInt("preference_selected_category_id", 1);
    }

    public static int getSelectedCategory(SharedPreferences preferences) {
        return getSelectedCategoryId(preferences);
    }

    public static void setSelectedCategoryId(int categoryId, SharedPreferences preferences) {
        Log.d(TAG, "setting selectedCategoryId: " + categoryId);
        preferences.edit().putInt("preference_selected_category_id", categoryId).commit();
    }

    public static void setSelectedTrackId(long trackId, SharedPreferences preferences) {
        Log.d(TAG, "setting selectedTrackId: " + trackId);
        preferences.edit().putLong(SELECTED_TRACK_KEY, trackId).commit();
    }

    /** Id of the track being recorded, -1 when none. */
    public static long getActiveTrackId(SharedPreferences preferences) {
        return preferences.getLong(RECORDING_TRACK_KEY, -1L);
    }

    public static boolean isRecording(SharedPreferences preferences) {
        // Any stored id other than -1, including 0, counts as recording.
        return getActiveTrackId(preferences) != -1L;
    }

    // ---------------------------------------------------------------------------------------------
    // Recording mode and automatic recording
    // ---------------------------------------------------------------------------------------------

    /** One of "move", "bluetooth", "charger", "manual" (auto_recording_action_values). */
    public static String getAutoRecordingAction(SharedPreferences preferences) {
        // Falls back to "move" when no mode has been chosen yet.
        return preferences.getString("preference_auto_recording_action", "move");
    }

    public static String getAutoTrackingMode(SharedPreferences preferences) {
        return getAutoRecordingAction(preferences);
    }

    public static void saveAutoRecordingMode(SharedPreferences preferences, String mode) {
        Log.d(TAG, "setting autoRecordingAction: " + mode);
        preferences.edit().putString("preference_auto_recording_action", mode).commit();
    }

    /**
     * The old "manual" recording state is repaired by switching automatic recording off and the
     * mode to "manual".
     */
    public static void repairManualRecording(boolean manual, SharedPreferences preferences) {
        if (manual) {
            // The mode and the switch change in one commit, so readers never see "manual" while
            // automatic recording is still on.
            preferences.edit()
                    .putString("preference_auto_recording_action", "manual")
                    .putBoolean("preference_auto_tracking_enabled", false)
                    .commit();
        }
    }

    public static boolean isAutoTrackingEnabled(SharedPreferences preferences) {
        return preferences.getBoolean("preference_auto_tracking_enabled", false);
    }

    public static void setAutoTrackingEnabled(boolean enabled, SharedPreferences preferences) {
        Log.d(TAG, "setting autoTrackingEnabled: " + enabled);
        preferences.edit().putBoolean("preference_auto_tracking_enabled", enabled).commit();
    }

    /**
     * Stored as text in minutes; returned in milliseconds, as the callers compare it with the time between fixes
     * (5 minutes = 300000 ms by default).
     */
    public static int getMaxWaitingTime(SharedPreferences preferences) {
        // For example, a stored "15" gives 15 × 60000 = 900000 ms, and text that is not a whole
        // number falls back to 5 minutes, 300000 ms.
        return parseInt(preferences.getString("preference_max_waiting_autotracking_time", "5"), 5) * 60000;
    }

    /**
     * Stored by a list preference (min_moving_autotracking_speed_values) as text in km/h; returned in m/s, as the
     * callers compare it with Location.getSpeed().
     */
    public static float getMinMovingSpeed(SharedPreferences preferences) {
        try {
            // For example, "18" km/h divided by 3.6 gives 5.0 m/s; unparsable text gives the 10
            // km/h default, about 2.78 m/s.
            return Float.parseFloat(preferences.getString("preference_min_moving_autotracking_speed", "10")) / 3.6F;
        } catch (NumberFormatException e) {
            return 10.0F / 3.6F;
        }
    }

    public static boolean isAccelerometerBatterySave(SharedPreferences preferences) {
        return preferences.getBoolean("preference_accelerometer_battery_save", false);
    }

    /** Also tells the "move" mode to run AutoTracking2Service ("move2") instead of AutoTrackingService. */
    public static boolean isActivityRecognitionBatterySave(SharedPreferences preferences) {
        return preferences.getBoolean("preference_activity_recognition_battery_save", false);
    }

    public static boolean isActivityRecognitionEnabled(SharedPreferences preferences) {
        return isActivityRecognitionBatterySave(preferences);
    }

    /** Devices chosen on the Bluetooth devices screen, or null. */
    public static String getBluetoothDevices(SharedPreferences preferences) {
        return preferences.getString("preference_selected_bt_devices", null);
    }

    public static boolean isKeepScreenOn(SharedPreferences preferences) {
        return preferences.getBoolean("keep_screen_on", false);
    }

    public static boolean isBackgroundLocationEnabled(SharedPreferences preferences) {
        return preferences.getBoolean("preference_background_location_approval", false);
    }

    public static boolean isTrackRecordingEnabled(SharedPreferences preferences) {
        return preferences.getBoolean("preference_calculate_missing_mileage", false);
    }

    public static boolean isEmptyTrackRecordingEnabled(SharedPreferences preferences) {
        // True only when a track id other than -1 is stored under the last-empty-track key; no
        // separate on/off value is read.
        return preferences.getLong("preference_last_empty_track_id", -1L) != -1L;
    }

    public static boolean isStatusUpdatesDisabled(SharedPreferences preferences) {
        // The logic is inverted: updates count as disabled unless position requests are allowed,
        // and that setting is false by default.
        return !preferences.getBoolean("preference_allow_position_request", false);
    }

    /** Seconds between two status updates of a recording. */
    public static int getStatusUpdatePeriod(SharedPreferences preferences) {
        return preferences.getInt("preference_status_update_period", 60);
    }

    public static boolean isCarOdometerEnabled(SharedPreferences preferences) {
        return preferences.getBoolean("preference_calculate_missing_mileage", false);
    }

    public static void setCarOdometer(long carId, long odometer, SharedPreferences preferences) {
        // One key per car, with the car id appended; car 12 writes "preference_car_odometer_12".
        preferences.edit().putLong("preference_car_odometer_" + carId, odometer).commit();
    }

    public static boolean isDeviceStill(SharedPreferences preferences) {
        // These counters are written outside this class; any count above 0 means still, or in a
        // vehicle for isInVehicleMode.
        return preferences.getInt("preference_harvest_still_counter", 0) > 0;
    }

    public static boolean isInVehicleMode(SharedPreferences preferences) {
        return preferences.getInt("preference_harvest_in_vehicle_counter", 0) > 0;
    }

    /** Name of the Bluetooth device that starts recording, or the app name when none is chosen. */
    public static String getAutoTrackedCarName(Context context, SharedPreferences preferences) {
        String deviceName = preferences.getString("preference_bt_module_device_name", null);
        // An empty stored name is treated the same as no name.
        return TextUtils.isEmpty(deviceName) ? context.getString(R.string.app_name) : deviceName;
    }

    // ---------------------------------------------------------------------------------------------
    // Last track and last location of the recording service
    // ---------------------------------------------------------------------------------------------

    public static long getLastTrackId(SharedPreferences preferences) {
        return preferences.getLong("preference_last_track_id", -1L);
    }

    /** The point is stored as "trackId;latitude;longitude;time". */
    public static void storeLastTrackpoint(long trackId, Location location, SharedPreferences preferences) {
        // The track id and the point are written in one commit, so a reader never pairs a point
        // with a different track.
        preferences.edit()
                .putLong("preference_last_track_id", trackId)
                .putString("preference_last_track_last_location",
                        trackId + ";" + location.getLatitude() + ";" + location.getLongitude() + ";" + location.getTime())
                .commit();
    }

    public static Location getLastTrackLastLocation(long trackId, SharedPreferences preferences) {
        String stored = preferences.getString("preference_last_track_last_location", null);
        if (stored == null) {
            return null;
        }
        String[] parts = stored.split(";");
        // Returns null when the stored point belongs to another track or does not have four parts.
        // For example, "7;48.1;17.1;1000" read for track 7 gives a fix at 48.1, 17.1 with time
        // 1000, and read for track 8 gives null.
        if (parts.length != 4 || Long.parseLong(parts[0]) != trackId) {
            return null;
        }
        // The provider is set to GPS whatever it was originally; only latitude, longitude and time
        // are restored, so speed, accuracy and altitude stay unset.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(parts[1]));
        location.setLongitude(Double.parseDouble(parts[2]));
        location.setTime(Long.parseLong(parts[3]));
        return location;
    }

    public static Location copyLocation(Location location) {
        // Uses the copy constructor, so later changes to the returned fix leave the caller's
        // object untouched.
        return new Location(location);
    }

    public static boolean isValidLocation(Location location) {
        // Latitude must be within ±90 and longitude within ±180; exactly 0,0, the value of a
        // Location whose coordinates were never set, is rejected.
        return location != null
                && Math.abs(location.getLatitude()) <= 90.0 && Math.abs(location.getLongitude()) <= 180.0
                && !(location.getLatitude() == 0.0 && location.getLongitude() == 0.0);
    }

    public static long getLastLocationTime(SharedPreferences preferences) {
        return preferences.getLong("preference_last_location_time", -1L);
    }

    /** The last location stored by UserSessionManager as JSON; null when none or older than 10 minutes. */
    public static Location readLocation(long lastLocationTime, SharedPreferences preferences) {
        String json = preferences.getString("preference_last_location", null);
        // Age is judged from the lastLocationTime argument, not from the JSON: time T passes only
        // when T ≥ now − 600000 ms, and the -1 default of getLastLocationTime always fails.
        if (json == null || lastLocationTime < System.currentTimeMillis() - 600000L) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // The provider defaults to GPS and the fix takes lastLocationTime as its time; a
            // missing latitude or longitude throws JSONException, which the catch below turns into
            // null.
            Location location = new Location(object.optString("provider", LocationManager.GPS_PROVIDER));
            location.setLatitude(object.getDouble("latitude"));
            location.setLongitude(object.getDouble("longitude"));
            location.setTime(lastLocationTime);
            return location;
        } catch (Exception e) {
            Log.w(TAG, "Unable to read last location", e);
            return null;
        }
    }

    /** Distance in metres on the WGS84 ellipsoid. */
    public static double distanceBetween(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        float[] results = new float[1];
        // Location.distanceBetween writes the distance into results[0]; a one-element array is
        // enough because the bearings are not wanted.
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
        return results[0];
    }

    /** 1 for the same place, falling linearly to 0 at 3000 m. */
    public static double distanceScore(double distance) {
        // For example, 0 m gives 1.0, 1500 m gives 0.5, and 3000 m or more gives 0.
        return Math.max(0.0, 1.0 - distance / 3000.0);
    }

    /**
     * What the auto-category compares of a track: its first and last point, total distance and
     * start time. Null when the track has no points or no start time; log tells why.
     */
    public static TrackFingerprint createFingerprint(Track track,
                                                     app.mycartracks.provider.MyTracksProviderUtilsImpl providerUtils,
                                                     boolean log) {
        if (track == null) {
            return null;
        }
        // Makes two provider queries per call, one for each end of the track.
        Trackpoint first = providerUtils.getFirstTrackpoint(track.id);
        Trackpoint last = providerUtils.getLastTrackpoint(track.id);
        TripStatistics stats = track.stats;
        // A startTime of 0 or less counts as no start time, just like missing points or missing
        // statistics.
        if (first == null || last == null || stats == null || stats.startTime <= 0L) {
            if (log) {
                Log.d(TAG, "No fingerprint for track " + track.id + ": first " + first + ", last " + last);
            }
            return null;
        }
        return new TrackFingerprint(first, last, stats.totalDistance, stats.startTime);
    }

    public static String getAddress(Context context, Location location) {
        try {
            // Geocoder.getFromLocation is a blocking lookup, and only the single best match is
            // requested.
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            List<String> lines = new ArrayList<>();
            // getMaxAddressLineIndex is inclusive, hence the <=; it returns -1 for an address with
            // no lines, which gives an empty string.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.add(address.getAddressLine(i));
            }
            return TextUtils.join(", ", lines);
        } catch (Exception e) {
            Log.w(TAG, "Unable to get address", e);
            return null;
        }
    }

    public static String createUuid(String text) {
        // A name-based (type 3) UUID, so the same text always gives the same UUID; a null text
        // throws.
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Jobs, geofences, app events
    // ---------------------------------------------------------------------------------------------

    public static boolean isJobsEnabled(SharedPreferences preferences) {
        return preferences.getBoolean("preference_jobs_enabled", false);
    }

    public static boolean isJobsAutoLoggingEnabled(SharedPreferences preferences) {
        return preferences.getBoolean("preference_jobs_auto_logging", false);
    }

    public static boolean isJobsGeofencesEnabled(SharedPreferences preferences) {
        // Job geofences need both jobs and job auto logging to be switched on.
        return isJobsEnabled(preferences) && isJobsAutoLoggingEnabled(preferences);
    }

    public static boolean isGeofencesEnabled(SharedPreferences preferences) {
        return preferences.getBoolean("preference_geofences_enabled", false);
    }

    public static boolean isAppEventsEnabled(SharedPreferences preferences) {
        // Unlike the other switches in this section, this one defaults to true.
        return preferences.getBoolean("preference_app_event_enabled", true);
    }

    /** Events are paused while nothing is recorded and only alerts during recordings are wanted. */
    public static boolean isEventTrackingPaused(SharedPreferences preferences) {
        return preferences.getBoolean("preference_sends_alert_only_when_recording", false) && !isRecording(preferences);
    }

    public static boolean getBooleanProperty(SharedPreferences preferences) {
        return getUserDetails(preferences).isActivePackage();
    }

    public static boolean getRemoteProperty(SharedPreferences preferences) {
        // Reads the same key as isStatusUpdatesDisabled, but without the inversion.
        return preferences.getBoolean("preference_allow_position_request", false);
    }

    public static boolean isOnlineAllowed(SharedPreferences preferences) {
        // Depends only on a stored user value, which may be an account id as well as an e-mail.
        return !TextUtils.isEmpty(getUserEmail(preferences));
    }

    public static boolean isSyncEnabled(SharedPreferences preferences) {
        return !TextUtils.isEmpty(getUserEmail(preferences));
    }

    public static boolean isOnlineSyncEnabled(SharedPreferences preferences) {
        return isSyncEnabled(preferences);
    }

    public static Long getAlertLastRemovedTime(SharedPreferences preferences) {
        return getOptionalLong(preferences, "preference_alert_last_removed_time");
    }

    public static Long getRewriteLastRemovedTime(SharedPreferences preferences) {
        return getOptionalLong(preferences, "preference_rewrite_last_removed_time");
    }

    public static Long getJobLastRemovedTime(SharedPreferences preferences) {
        return getOptionalLong(preferences, "preference_job_last_removed_time");
    }

    private static Long getOptionalLong(SharedPreferences preferences, String key) {
        // An absent key gives null rather than -1, so "never removed" stays distinct from a stored
        // -1.
        return preferences.contains(key) ? preferences.getLong(key, -1L) : null;
    }

    // ---------------------------------------------------------------------------------------------
    // Sync times
    // ---------------------------------------------------------------------------------------------

    public static void setLastCarSyncTime(long time, SharedPreferences preferences) {
        // Each setter in this section commits at once and stores exactly the time it is given.
        preferences.edit().putLong("preference_last_car_sync_time", time).commit();
    }

    public static void setLastJobSyncTime(long time, SharedPreferences preferences) {
        preferences.edit().putLong("preference_last_job_sync_time", time).commit();
    }

    public static long getLastGeofenceSyncTime(SharedPreferences preferences) {
        // -1 means no geofence sync has been recorded yet.
        return preferences.getLong("preference_last_geofence_sync_time", -1L);
    }

    public static void setLastGeofenceSyncTime(long time, SharedPreferences preferences) {
        preferences.edit().putLong("preference_last_geofence_sync_time", time).commit();
    }

    public static void setLastAccountSyncTime(long time, SharedPreferences preferences) {
        preferences.edit().putLong("preference_last_account_sync_time", time).commit();
    }

    public static void setLastJobsActivation(long time, SharedPreferences preferences) {
        preferences.edit().putLong("preference_last_jobs_activation", time).commit();
    }

    public static void setShowRateDialogCount(int count, SharedPreferences preferences) {
        preferences.edit().putInt("preference_show_rate_dialog_count", count).commit();
    }

    public static void markUpdateDialogShown(SharedPreferences preferences) {
        // Stores the current time rather than a flag, so callers can tell how long ago the dialog
        // was shown.
        preferences.edit().putLong("preference_update_dialog_shown_time", System.currentTimeMillis()).commit();
    }

    public static void setChecklistConfirmed(SharedPreferences preferences) {
        preferences.edit().putBoolean("preference_checklist_confirmed", true).commit();
    }

    public static void setDeleteTrackEnabled(boolean enabled, SharedPreferences preferences) {
        preferences.edit().putBoolean("preference_delete_track_after_success", enabled).commit();
    }

    public static void setScheduleRetryCount(int count, SharedPreferences preferences) {
        preferences.edit().putInt("preference_schedule_in_time_and_day_max_retry_actual_count", count).commit();
    }

    /** Days picked for the scheduled sync, as "1,0,1,..." from Monday to Sunday. */
    public static String getScheduleDays(SharedPreferences preferences) {
        // The default selects all seven days, joined with ';' as splitValues expects.
        return preferences.getString("preference_schedule_in_day", "true;true;true;true;true;true;true");
    }

    /** The days picker (DialogActionListener) stores its Monday-first choices joined with ';'. */
    public static String[] splitValues(String text) {
        // For example, "true;false;true" gives three entries, null gives an empty array, and ""
        // gives one empty entry.
        return text == null ? new String[0] : text.split(";");
    }

    public static long getScheduleInTime(SharedPreferences preferences) {
        // -1 means no time has been picked, and updateScheduleInTimeAndDay then cancels the alarm.
        return preferences.getLong("preference_schedule_in_time", -1L);
    }

    public static HashMap<String, String> parseQuery(String query) {
        HashMap<String, String> values = new HashMap<>();
        if (query == null) {
            return values;
        }
        // For example, "a=1&b=x%20y&flag" gives a→"1", b→"x y", flag→"". A pair that starts with
        // '=' fails index > 0 and is stored whole as a key with an empty value. A later duplicate
        // key overwrites an earlier one.
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                values.put(Uri.decode(pair.substring(0, index)), Uri.decode(pair.substring(index + 1)));
            } else if (!pair.isEmpty()) {
                values.put(Uri.decode(pair), "");
            }
        }
        return values;
    }

    /**
     * A null text also gives the default, because Integer.parseInt(null) throws
     * NumberFormatException.
     */
    private static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Messages (level 1 = error, shown long; 2 = info/success)
    // ---------------------------------------------------------------------------------------------

    public static void showMessage(Context context, String message) {
        showMessage(2, context, message);
    }

    /** Workers and background tasks call it too (sync, backup, share location): the toast goes to the main thread. */
    public static void showMessage(int level, Context context, String message) {
        // Level 1 gives a long toast; any other level gives a short one.
        Runnable toast = () -> Toast.makeText(context, message, level == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        // The looper is compared so that a caller already on the main thread sees the toast at
        // once, instead of after the work already queued there.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            toast.run();
        } else {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(toast);
        }
    }

    public static void showMessage(int resId, Context context) {
        // Goes through level 2, so it is shown as a short toast.
        showMessage(context, context.getString(resId));
    }

    public static void showToast(Context context, String message) {
        showMessage(context, message);
    }

    public static void showToast(int resId, Context context) {
        showMessage(resId, context);
    }

    public static void showNotification(int level, Context context, String message) {
        showMessage(level, context, message);
    }

    public static void showErrorMessage(int resId, Context context) {
        // Level 1, so the message stays on screen longer than info messages.
        showMessage(1, context, context.getString(resId));
    }

    public static void showErrorMessage(Context context, String message) {
        showMessage(1, context, message);
    }

    public static void showToast(int duration, Context context, String message) {
        // Unlike showMessage, this runs on the calling thread with no posting, so it must be
        // called from a thread that has a Looper; duration is a Toast length constant.
        Toast.makeText(context, message, duration).show();
    }

    // ---------------------------------------------------------------------------------------------
    // Formatting
    // ---------------------------------------------------------------------------------------------

    public static String formatDate(long time, Context context) {
        return DateFormat.getDateFormat(context).format(new Date(time));
    }

    public static String formatDateTime(long time, Context context) {
        Date date = new Date(time);
        // Date and time follow the device's format settings and are joined by a single space.
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    /** Seconds as "H:MM:SS". */
    public static String formatDuration(Long seconds) {
        if (seconds == null) {
            return "-";
        }
        long value = seconds;
        // For example, 3725 s gives "1:02:05"; hours do not wrap at a day, so 90000 s gives
        // "25:00:00".
        return String.format(Locale.US, "%d:%02d:%02d", value / 3600, (value % 3600) / 60, value % 60);
    }

    /** Seconds as "H:MM", the form parseTimeSpent reads back. */
    public static String formatTimeSpent(long seconds) {
        // Leftover seconds are dropped, so 3725 gives "1:02".
        return String.format(Locale.US, "%d:%02d", seconds / 3600, (seconds % 3600) / 60);
    }

    /** "H:MM" (or a plain number of minutes) to seconds. */
    public static long parseTimeSpent(String text) {
        String value = text.trim();
        int index = value.indexOf(':');
        if (index < 0) {
            // For example, "90" gives 5400 s, and so does "1:30"; an unparsable part counts as 0,
            // so "x:15" gives 900.
            return parseInt(value, 0) * 60L;
        }
        return parseInt(value.substring(0, index).trim(), 0) * 3600L + parseInt(value.substring(index + 1).trim(), 0) * 60L;
    }

    /** Bytes in megabytes, e.g. "1536.0 MB". */
    public static String formatFreeSize(Long bytes) {
        // DecimalFormat uses the default locale, so the separator may be a comma; a null value
        // throws when it is unboxed.
        return new DecimalFormat("0.0").format(bytes / (1024.0 * 1024.0)) + " MB";
    }

    public static String formatValue(long value) {
        return String.valueOf(value);
    }

    public static Date endOfDay(Date date) {
        // Uses the default time zone; the result is the last millisecond of that local day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    public static Date getDayStart(Date date) {
        // Returns local midnight at the start of the same day; together with endOfDay it bounds
        // one whole day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static String getLocalizedString(Locale locale, int resId, Context context) {
        // The configuration is copied, so the context's own locale stays as it is; the string is
        // read from a separate context built for the given locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getString(resId);
    }

    /** Both texts are kept, local first, when the server and this device changed the same text. */
    public static String mergeTexts(Context context, String localText, String serverText) {
        // For example, local "A" with server "B" gives "A\n---\nB"; an equal or empty server text
        // keeps the local one; an empty local text returns the server text, even when that is
        // null.
        if (TextUtils.isEmpty(localText)) {
            return serverText;
        }
        if (TextUtils.isEmpty(serverText) || localText.equals(serverText)) {
            return localText;
        }
        return localText + "\n---\n" + serverText;
    }

    // ---------------------------------------------------------------------------------------------
    // Jobs display
    // ---------------------------------------------------------------------------------------------

    public static int getStateColor(JobState jobState, Context context) {
        if (jobState == null) {
            return context.getColor(android.R.color.darker_gray);
        }
        // Each listed JobState has its own colour, and any other state is shown in orange.
        switch (jobState) {
            case IN_PROGRESS:
                return context.getColor(android.R.color.holo_blue_dark);
            case NOT_ACCEPTED:
                return context.getColor(android.R.color.holo_red_dark);
            case DONE:
                return context.getColor(android.R.color.holo_green_dark);
            case RESOLVED:
                return context.getColor(android.R.color.darker_gray);
            default:
                return context.getColor(android.R.color.holo_orange_dark);
        }
    }

    /** Label "in_progress" becomes "In progress". */
    public static String getStateLabel(Context context, String label) {
        if (TextUtils.isEmpty(label)) {
            return "";
        }
        String text = label.replace('_', ' ');
        // Only the first character is upper-cased, using the device locale, and the rest keeps its
        // case, so "NOT_ACCEPTED" becomes "NOT ACCEPTED".
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    // ---------------------------------------------------------------------------------------------
    // Views
    // ---------------------------------------------------------------------------------------------

    public static int dpToPx(int dp, Context context) {
        // For example, 8 dp at density 2.0 gives 16 px, rounded to the nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static void setText(TextView view, String text) {
        // A null view is ignored; the same holds for the other text and colour setters below.
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setTextResource(TextView view, int resId) {
        if (view != null) {
            view.setText(resId);
        }
    }

    public static void setTextColor(TextView view, int color) {
        if (view != null) {
            view.setTextColor(color);
        }
    }

    public static void setBackgroundColor(int color, View view) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void setToolbarColor(Toolbar toolbar, int color) {
        // Unlike the setters above, a null toolbar is not checked for and throws.
        toolbar.setBackgroundColor(color);
    }

    public static void tintToolbar(Toolbar toolbar, int color) {
        toolbar.setBackgroundColor(color);
        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            // The overflow icon is tinted opaque white with SRC_ATOP, so its shape stays and only
            // its colour changes.
            overflowIcon.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // System state
    // ---------------------------------------------------------------------------------------------

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS off.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as offline.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** True when any of the named services of this app is running. */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String[] serviceClassNames) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            for (String name : serviceClassNames) {
                // Names must be fully qualified class names, because they are compared with
                // ComponentName.getClassName().
                if (name.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // Work hours (alarms to WorkHoursReceiver, which hands them to WorkHoursWorker)
    // ---------------------------------------------------------------------------------------------

    public static WorkHours getWorkHours(int day, SharedPreferences preferences) {
        WorkHours workHours = new WorkHours();
        workHours.day = day;
        // Per-day keys end with the Calendar day number, 1 for Sunday to 7 for Saturday; a day
        // with no stored values is enabled and uses the TimeConstants defaults.
        workHours.enabled = preferences.getBoolean("preference_work_hours_day_enabled_" + day, true);
        workHours.startTime = preferences.getLong("preference_work_hours_start_time_" + day, app.util.TimeConstants.morningMillis);
        workHours.endTime = preferences.getLong("preference_work_hours_end_time_" + day, app.util.TimeConstants.afternoonMillis);
        return workHours;
    }

    public static PendingIntent getStartWorkHoursPendingIntent(int day, Context context) {
        // Start alarms use the day (1–7) as request code and stop alarms use 10 + day (11–17), so
        // the fourteen PendingIntents stay distinct and none replaces another.
        return getWorkHoursPendingIntent(context, "com.synovia.mycartracks.START_WORK_HOURS_BROADCAST", day);
    }

    public static PendingIntent getStopWorkHoursPendingIntent(int day, Context context) {
        return getWorkHoursPendingIntent(context, "com.synovia.mycartracks.STOP_WORK_HOURS_BROADCAST", 10 + day);
    }

    private static PendingIntent getWorkHoursPendingIntent(Context context, String action, int requestCode) {
        Intent intent = new Intent(action);
        // The explicit component means only WorkHoursReceiver receives this broadcast.
        intent.setComponent(new ComponentName(context, "com.synovia.mycartracks.receiver.WorkHoursReceiver"));
        // With FLAG_UPDATE_CURRENT an equal intent and code return the same PendingIntent, so
        // scheduling again replaces the alarm and cancel() finds it.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Sets the alarm at the time of day of time (only hour and minute count) on the given day of
     * the week; a time already passed goes to the next week when nextIfPassed is set.
     */
    public static void scheduleWorkHoursAlarm(Context context, long time, int day, PendingIntent pendingIntent, boolean nextIfPassed) {
        Calendar timeOfDay = Calendar.getInstance();
        // Only the hour and minute of time are used, so any stored epoch value works as a time of
        // day.
        timeOfDay.setTimeInMillis(time);
        Calendar calendar = Calendar.getInstance();
        // Setting DAY_OF_WEEK moves within the current week, which can land on a date earlier than
        // today.
        calendar.set(Calendar.DAY_OF_WEEK, day);
        calendar.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // For example, on a Wednesday a request for Monday 08:00 falls earlier in the week and is
        // moved 7 days ahead, while Friday 08:00 stays in this week.
        if (nextIfPassed && calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        }
        Log.d(TAG, "work hours alarm for day " + day + " at " + calendar.getTime());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set() fires once and is not exact; the next week's alarm comes only from another call of
        // this method.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /** Sets (or, when work hours are off, cancels) the start and stop alarms of every day. */
    public static void initWorkHours(Context context) {
        SharedPreferences preferences = getPreferences(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        boolean workHoursEnabled = preferences.getBoolean("preference_work_hours_enabled", false);
        // Calendar.SUNDAY to Calendar.SATURDAY are 1 to 7, the same numbers the per-day keys and
        // request codes use.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            WorkHours workHours = getWorkHours(day, preferences);
            PendingIntent start = getStartWorkHoursPendingIntent(day, context);
            PendingIntent stop = getStopWorkHoursPendingIntent(day, context);
            // cancel() matches equal PendingIntents, so alarms set by an earlier run are removed
            // when the global switch or the day is off.
            if (workHoursEnabled && workHours.enabled) {
                scheduleWorkHoursAlarm(context, workHours.startTime, day, start, true);
                scheduleWorkHoursAlarm(context, workHours.endTime, day, stop, true);
            } else {
                alarmManager.cancel(start);
                alarmManager.cancel(stop);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Scheduled sync (alarm to SyncInTimeReceiver)
    // ---------------------------------------------------------------------------------------------

    public static void updateScheduleInTimeAndDay(Context context) {
        SharedPreferences preferences = getPreferences(context);
        Intent intent = new Intent("com.synovia.mycartracks.START_SYNC_ALL_TRACKS_BROADCAST");
        intent.setComponent(new ComponentName(context, "com.synovia.mycartracks.receiver.SyncInTimeReceiver"));
        // The fixed request code 3001 with FLAG_UPDATE_CURRENT lets each call replace or cancel
        // the single sync alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3001, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long time = getScheduleInTime(preferences);
        // If the schedule is off or no time has been picked, the alarm is cancelled and nothing is
        // scheduled.
        if (!preferences.getBoolean("preference_schedule_in_time_and_day", false) || time == -1L) {
            alarmManager.cancel(pendingIntent);
            return;
        }
        Calendar timeOfDay = Calendar.getInstance();
        timeOfDay.setTimeInMillis(time);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time that has already passed today starts tomorrow; 07:30 asked for at 09:00 first
        // fires at 07:30 the next day, and then once every INTERVAL_DAY.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    // ---------------------------------------------------------------------------------------------
    // Tracking state refresh (broadcasts to AutoTrackingReceiver)
    // ---------------------------------------------------------------------------------------------

    /** Restarts or stops automatic recording to match the stored settings. */
    public static void refreshTracking(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // For example, enabled with mode "bluetooth" sends START, while enabled with "manual", or
        // disabled, sends STOP.
        String action = isAutoTrackingEnabled(preferences) && !"manual".equals(getAutoRecordingAction(preferences))
                ? "com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST"
                : "com.synovia.mycartracks.STOP_AUTO_TRACKING_BROADCAST";
        Intent intent = new Intent(action);
        // The explicit component means only AutoTrackingReceiver receives the broadcast.
        intent.setComponent(new ComponentName(context, "com.synovia.mycartracks.receiver.AutoTrackingReceiver"));
        context.sendBroadcast(intent);
    }

    public static void checkTrackingIssues(Context context, SharedPreferences preferences) {
        // Runs only while automatic recording is on, and refreshTracking then sends START unless
        // the mode is "manual".
        if (isAutoTrackingEnabled(preferences)) {
            refreshTracking(context);
        }
    }

    public static void onSettingsRestored(Context context) {
        // Alarms and the recording state are derived from preferences, so all three are rebuilt
        // from the restored values.
        initWorkHours(context);
        updateScheduleInTimeAndDay(context);
        refreshTracking(context);
    }

    /** Values of older versions: "manual" was once stored as automatic recording switched off. */
    public static void migratePreferences(SharedPreferences preferences) {
        // Only a stored switch set to off, with no mode key, is migrated; once the mode key exists
        // the condition can no longer match, so repeated calls change nothing.
        if (!preferences.contains("preference_auto_recording_action") && preferences.contains("preference_auto_tracking_enabled")
                && !isAutoTrackingEnabled(preferences)) {
            repairManualRecording(true, preferences);
        }
    }

    public static void refresh(SharedPreferences preferences) {
        // An active recording is left alone; only when idle is the switch turned off for the
        // "manual" mode.
        if (!isRecording(preferences) && "manual".equals(getAutoRecordingAction(preferences)) && isAutoTrackingEnabled(preferences)) {
            setAutoTrackingEnabled(false, preferences);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Mileage reports (web pages in WebViewActivity)
    // ---------------------------------------------------------------------------------------------

    private static void openReportPage(Context context, SharedPreferences preferences, String page, int titleRes) {
        // The user value and the push token are URL-encoded, and lang is the device's ISO language
        // code.
        String url = "https://www.reports.example/" + page + "?ue=" + Uri.encode(getUserEmail(preferences))
                + "&uid=" + Uri.encode(getUserToken(preferences)) + "&lang=" + Locale.getDefault().getLanguage();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.synovia.mycartracks.activity.WebViewActivity"));
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", context.getString(titleRes));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void downloadReport(Context context, SharedPreferences preferences, Object trackDao) {
        // The three report methods differ only in the page path they open.
        openReportPage(context, preferences, "mileageReport", R.string.reports);
    }

    public static void manageReports(Context context, SharedPreferences preferences, Object trackDao) {
        openReportPage(context, preferences, "mileageReports", R.string.reports);
    }

    public static void showReportSettings(Context context, SharedPreferences preferences, Object trackDao) {
        openReportPage(context, preferences, "mileageReportSetting", R.string.reports);
    }

    // ---------------------------------------------------------------------------------------------
    // Notifications (channels made in MainApplication: "1003" general, "2003" important, "3003" alert)
    // ---------------------------------------------------------------------------------------------

    private static PendingIntent getMainPendingIntent(Context context, int requestCode, String action, long trackId) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.synovia.mycartracks.activity.MainActivity3"));
        // CLEAR_TOP brings an existing MainActivity3 in the task to the front instead of stacking
        // a new copy on top of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (action != null) {
            intent.setAction(action);
        }
        // With -1 the trackId extra is left out, so the activity can tell "no track" apart from a
        // real id.
        if (trackId != -1L) {
            intent.putExtra("trackId", trackId);
        }
        // With FLAG_UPDATE_CURRENT, reusing a request code replaces the action and extras of the
        // earlier PendingIntent; different codes keep the notifications apart.
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static Notification createRecordingNotification(Context context) {
        // Ongoing, so the user cannot swipe it away; request code 0 with no action and no track
        // opens the main screen.
        return new NotificationCompat.Builder(context, "1003")
                .setSmallIcon(R.drawable.ic_notif_recording_new)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.status_now_recording))
                .setContentIntent(getMainPendingIntent(context, 0, null, -1L))
                .setOngoing(true)
                .build();
    }

    public static Notification createReviewNotification(Context context, String title, String text, String actionText,
                                                        int requestCode, String action, long trackId) {
        PendingIntent pendingIntent = getMainPendingIntent(context, requestCode, action, trackId);
        // One PendingIntent serves both a tap on the body and the action button, and auto-cancel
        // removes the notification on tap.
        return new NotificationCompat.Builder(context, "2003")
                .setSmallIcon(R.drawable.ic_notif_recording_new)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .addAction(0, actionText, pendingIntent)
                .setAutoCancel(true)
                .build();
    }

    // ---------------------------------------------------------------------------------------------
    // Server sync payloads ("c", "t" and "tp" of ServerSync.requestSync; the keys are the ones
    // ServerSync reads back from the server's "sc" and "st" replies)
    // ---------------------------------------------------------------------------------------------

    /**
     * The default vehicle of a fresh database (id 9999): default name and description, a random
     * opaque colour, enabled, not synced, no server id, owner and device filter empty.
     */
    public static Car getDefaultCar(Context context) {
        Random random = new Random();
        Car car = new Car();
        car.id = 9999L;
        car.brand = context.getString(R.string.default_car_name);
        car.model = context.getString(R.string.default_car_description);
        // An empty share list gives an empty "stc" array in buildCarJson, because splitEmails
        // returns no entries for it.
        car.licensePlate = "";
        car.year = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
        car.sync = 0;
        car.lastUpdate = -1L;
        car.color = "";
        car.state = 1;
        car.fuelConsumption = 0.0;
        car.note = "";
        return car;
    }

    /**
     * The car as the server stores it: "sci" its server id (left out while it has none), "nc"
     * name, "dc" description, "cc" colour, "osc" odometer start, "dfc" device filter and "stc" the
     * e-mails it is shared to. The owner ("oec") is set by the server.
     */
    public static JSONObject buildCarJson(long serverId, Car car) throws JSONException {
        JSONObject carJson = new JSONObject();
        // -1 means the car has no server id yet, so "sci" is left out.
        if (serverId != -1L) {
            carJson.put("sci", serverId);
        }
        carJson.put("nc", car.brand);
        // "nc" is put even when brand is null, and Android's JSONObject.put with null removes the
        // key; model and note are checked first instead.
        if (car.model != null) {
            carJson.put("dc", car.model);
        }
        carJson.put("cc", car.year);
        carJson.put("osc", car.fuelConsumption);
        if (car.note != null) {
            carJson.put("dfc", car.note);
        }
        JSONArray shareTo = new JSONArray();
        // The shared e-mails are re-split from the comma-joined text, so they go out trimmed,
        // lower-cased and with no empty entries.
        for (String email : splitEmails(car.licensePlate)) {
            shareTo.put(email);
        }
        carJson.put("stc", shareTo);
        return carJson;
    }

    /**
     * The track with its statistics: "sti" its server id (left out while it has none), "sci" the
     * server id of its car, name, description, category, addresses, times, distance, speeds,
     * elevation and grade. Ranges that saw no value are left out.
     */
    public static JSONObject buildTrackJson(long serverId, long carServerId, Track track) throws JSONException {
        JSONObject trackJson = new JSONObject();
        if (serverId != -1L) {
            trackJson.put("sti", serverId);
        }
        // The car's server id is sent as given, even when it is -1.
        trackJson.put("sci", carServerId);
        trackJson.put("na", track.name);
        if (track.description != null) {
            trackJson.put("de", track.description);
        }
        trackJson.put("ca", track.trackCategory);
        if (track.addressFrom != null) {
            trackJson.put("aft", track.addressFrom);
        }
        if (track.addressTo != null) {
            trackJson.put("att", track.addressTo);
        }
        TripStatistics stats = track.stats;
        if (stats != null) {
            trackJson.put("st", stats.startTime);
            trackJson.put("et", stats.stopTime);
            trackJson.put("td", stats.totalDistance);
            trackJson.put("tt", stats.totalTime);
            trackJson.put("mt", stats.movingTime);
            trackJson.put("ms", stats.maxSpeed);
            trackJson.put("as", stats.getAverageSpeed());
            trackJson.put("ams", stats.getAverageMovingSpeed());
            // min <= max is the test for a range that received values; a single value gives min ==
            // max and is still sent.
            if (stats.elevationExtremities.min <= stats.elevationExtremities.max) {
                trackJson.put("mie", stats.elevationExtremities.min);
                trackJson.put("mae", stats.elevationExtremities.max);
            }
            trackJson.put("eg", stats.totalElevationGain);
            if (stats.gradeExtremities.min <= stats.gradeExtremities.max) {
                trackJson.put("mig", stats.gradeExtremities.min);
                trackJson.put("mag", stats.gradeExtremities.max);
            }
        }
        return trackJson;
    }

    /**
     * Points of one track: "sti" the track's server id (left out while it has none) and "tpt" the
     * points, each with time, longitude, latitude, speed, accuracy, altitude, bearing when known
     * and "ts" its sensor values ("k" key and the one value set: "vs", "vd", "vdt", "vi" or "vb").
     */
    public static JSONObject buildTrackpointsJson(long trackServerId, List<Trackpoint> trackpoints,
                                                  List<TrackpointSensor> trackpointSensors) throws JSONException {
        // Sensors are grouped by trackpoint id first, so each point finds its values with one map
        // lookup instead of scanning the whole list.
        Map<Long, List<TrackpointSensor>> sensorsByTrackpoint = new HashMap<>();
        if (trackpointSensors != null) {
            for (TrackpointSensor sensor : trackpointSensors) {
                List<TrackpointSensor> sensors = sensorsByTrackpoint.get(sensor.trackpointId);
                if (sensors == null) {
                    sensors = new ArrayList<>();
                    sensorsByTrackpoint.put(sensor.trackpointId, sensors);
                }
                sensors.add(sensor);
            }
        }
        JSONArray points = new JSONArray();
        for (Trackpoint trackpoint : trackpoints) {
            JSONObject point = new JSONObject();
            point.put("t", trackpoint.getTime());
            point.put("lo", trackpoint.getLongitude());
            point.put("la", trackpoint.getLatitude());
            point.put("s", (double) trackpoint.getSpeed());
            point.put("ac", (double) trackpoint.getAccuracy());
            point.put("a", trackpoint.getAltitude());
            if (trackpoint.hasBearing()) {
                point.put("b", (double) trackpoint.getBearing());
            }
            List<TrackpointSensor> sensors = sensorsByTrackpoint.get(trackpoint.id);
            if (sensors != null) {
                JSONArray sensorArray = new JSONArray();
                for (TrackpointSensor sensor : sensors) {
                    JSONObject sensorJson = new JSONObject();
                    sensorJson.put("k", sensor.key);
                    // -1 marks an unset value, and only the first set value in the order string,
                    // double, date, integer, boolean is sent; a sensor with none set goes out with
                    // "k" only.
                    if (sensor.valueString != null) {
                        sensorJson.put("vs", sensor.valueString);
                    } else if (sensor.valueDouble != -1) {
                        sensorJson.put("vd", sensor.valueDouble);
                    } else if (sensor.valueDate != -1L) {
                        sensorJson.put("vdt", sensor.valueDate);
                    } else if (sensor.valueInteger != -1) {
                        sensorJson.put("vi", sensor.valueInteger);
                    } else if (sensor.valueBoolean != -1) {
                        sensorJson.put("vb", sensor.valueBoolean);
                    }
                    sensorArray.put(sensorJson);
                }
                point.put("ts", sensorArray);
            }
            points.put(point);
        }
        JSONObject trackpointsJson = new JSONObject();
        // Left out while the track has no server id yet.
        if (trackServerId != -1L) {
            trackpointsJson.put("sti", trackServerId);
        }
        trackpointsJson.put("tpt", points);
        return trackpointsJson;
    }

    /** Trackpoints are sent to the server in parts of at most 500. */
    public static List<List<Trackpoint>> splitTrackpoints(List<Trackpoint> trackpoints) {
        List<List<Trackpoint>> parts = new ArrayList<>();
        if (trackpoints == null) {
            return parts;
        }
        // For example, 1234 points give parts of 500, 500 and 234, and an empty list gives no
        // parts; each part is a copy, so later changes to the input do not reach it.
        for (int i = 0; i < trackpoints.size(); i += 500) {
            parts.add(new ArrayList<>(trackpoints.subList(i, Math.min(i + 500, trackpoints.size()))));
        }
        return parts;
    }

    /** saveAutoRecordingMode on the app's preferences, under the name that the recording-mode result uses. */
    public static void setAutoRecordingType(Context context, String mode) {
        saveAutoRecordingMode(PreferenceStore.getPreferences(context), mode);
    }
}
