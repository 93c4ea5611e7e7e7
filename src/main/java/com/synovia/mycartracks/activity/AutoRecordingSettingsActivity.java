/*
 * Shows the auto-recording settings screen by hosting a preference fragment in the toolbar layout.
 * The fragment inflates the settings into the shared preferences file named
 * "com.synovia.mycartracks", relabels the minimum-speed list for metric or imperial units, and
 * attaches change listeners. On each resume it enables the dependent settings from the current
 * auto-recording action. "move" turns on the speed, waiting-time, accelerometer and
 * activity-recognition settings, while "bluetooth" turns on only the device screen. The activity
 * also registers a PreferenceChangeHandler on the store from PreferenceStore in onCreate and
 * removes it in onDestroy.
 */
package com.synovia.mycartracks.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.compose.foundation.lazy.layout.m1_2;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.lambdas.StringFormatter;
import app.settings.PreferenceChangeHandler;
import app.ui.listeners.AutoRecordingPreferenceListener;

import compat.ApiFeatures;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;

public class AutoRecordingSettingsActivity extends BaseToolbarActivity {

    /**
     * Both are kept as fields so onDestroy can unregister the same listener from the same
     * preferences object that onCreate registered it on.
     */
    public SharedPreferences preferences;
    public PreferenceChangeHandler preferenceChangeListener;

    /**
     * The fragment is a static nested class, as Fragment requires, so the framework can re-create
     * it through its no-argument constructor when the activity is rebuilt.
     */
    public static class AutoRecordingPreferenceFragment extends PreferenceFragmentCompat {
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The file name must be set before inflating, so the preferences created from the XML
            // read and write that named file instead of the default one.
            getPreferenceManager().setSharedPreferencesName("com.synovia.mycartracks");
            setPreferencesFromResource(R.xml.auto_recording_preferences, rootKey);

            SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
            ApiFeatures.getInstance();

            // A missing key counts as metric, since the default is true.
            boolean metricUnits = preferences.getBoolean(getString(R.string.metric_units_key), true);
            ListPreference listPreference = (ListPreference) findPreference("preference_min_moving_autotracking_speed");
            if (listPreference != null) {
                // Only the visible labels change with the unit system. The entry values stay the
                // same array, so a stored choice stays valid when the user switches units.
                listPreference.setEntries(metricUnits ? R.array.min_moving_autotracking_speed_options : R.array.min_moving_autotracking_speed_options_ft);
                listPreference.setEntryValues(R.array.min_moving_autotracking_speed_values);
            }
            Preference autoRecordingActionPreference = (ListPreference) findPreference("preference_auto_recording_action");
            Preference minMovingSpeedPreference = findPreference("preference_min_moving_autotracking_speed");
            Preference maxWaitingTimePreference = findPreference("preference_max_waiting_autotracking_time");
            Preference accelerometerBatterySavePreference = findPreference("preference_accelerometer_battery_save");
            Preference selectedBTDevicesPreference = findPreference("preference_selected_bt_devices_screen");
            Preference activityRecognitionBatterySavePreference = findPreference("preference_activity_recognition_battery_save");

            // Each findPreference result is null when its key is absent from the XML, so the
            // listener is only attached if the action preference exists. The dependent preferences
            // are passed to it as found, nulls included.
            if (autoRecordingActionPreference != null) {
                autoRecordingActionPreference.setOnPreferenceChangeListener(new AutoRecordingPreferenceListener(minMovingSpeedPreference, maxWaitingTimePreference, accelerometerBatterySavePreference, selectedBTDevicesPreference, activityRecognitionBatterySavePreference, 0));
                // The action cannot be changed while a recording is in progress, as judged by
                // AppUtils.isRecording on the same preferences.
                autoRecordingActionPreference.setEnabled(!AppUtils.isRecording(preferences));
            }
            if (activityRecognitionBatterySavePreference != null) {
                activityRecognitionBatterySavePreference.setOnPreferenceChangeListener(new m1_2(11, this, preferences));
            }
        }

        @Override
        public final void onResume() {
            // Dependent states are recomputed on every resume rather than once, so they follow
            // changes made while the screen was in the background.
            super.onResume();

            SharedPreferences preferences = getPreferenceManager().getSharedPreferences();

            // Get the auto recording mode
            String autoRecordingMode = AppUtils.getAutoRecordingAction(preferences);

            // Enable/disable the dependent setting preferences
            boolean autoRecording = ("move".equals(autoRecordingMode));
            Preference minMovingSpeedPreference =
                    findPreference("preference_min_moving_autotracking_speed");
            Preference maxWaitingTimePreference =
                    findPreference("preference_max_waiting_autotracking_time");
            Preference accelerometerBatterySavePreference =
                    findPreference("preference_accelerometer_battery_save");
            Preference selectedBTDevicesPreference =
                    findPreference("preference_selected_bt_devices_screen");
            Preference activityRecognitionBatterySavePreference =
                    findPreference("preference_activity_recognition_battery_save");
            // Unlike onCreatePreferences, these calls have no null checks, so all five keys must
            // exist in the preference XML. Any mode other than "move" disables these settings, a
            // null mode included, because equals is called on the literal.
            minMovingSpeedPreference.setEnabled(autoRecording);
            maxWaitingTimePreference.setEnabled(autoRecording);
            accelerometerBatterySavePreference.setEnabled(autoRecording);
            // The device screen follows a different mode: it is enabled only for "bluetooth", so
            // no single mode enables both groups.
            selectedBTDevicesPreference.setEnabled(
                    "bluetooth".equals(autoRecordingMode));
            activityRecognitionBatterySavePreference.setEnabled(autoRecording);
            // This repeats the unit relabeling from onCreatePreferences, so a unit change made
            // elsewhere shows up when the user returns to this screen.
            boolean metricUnits = preferences.getBoolean(getString(R.string.metric_units_key), true);
            ListPreference listPreference = (ListPreference) findPreference("preference_min_moving_autotracking_speed");
            if (listPreference != null) {
                listPreference.setEntries(metricUnits ? R.array.min_moving_autotracking_speed_options : R.array.min_moving_autotracking_speed_options_ft);
                listPreference.setEntryValues(R.array.min_moving_autotracking_speed_values);
            }

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the inflated layout.
        setTheme(R.style.MainTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_auto_recording_settings);

        setupToolbar(getString(R.string.settings_auto_recording), null);

        // On a re-creation the FragmentManager restores the existing fragment from saved state,
        // and adding another here would stack a duplicate on top of it.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.settings_container, new AutoRecordingPreferenceFragment(), null);
            fragmentTransaction.commit();
        }

        preferences = PreferenceStore.getPreferences(getApplicationContext());

        // The listener is registered here and removed in onDestroy through the same two fields, so
        // the pair must stay in step.
        preferenceChangeListener = PreferenceChangeHandler.create(this, ApiFeatures.getInstance());
        preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public final void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.onDestroy();
    }
}
