/*
 * Hosts the auto-recording and recording settings screen. onCreate installs
 * RecordingSettingsFragment into the settings container on first creation. It also registers a
 * PreferenceChangeHandler on the app's shared preferences, and onDestroy unregisters it. The
 * nested fragment inflates the preference XML against the "com.synovia.mycartracks" preferences
 * file and relabels the distance, accuracy and speed lists for metric or feet units. It disables
 * the announcement frequency when text-to-speech is absent and attaches change listeners to the
 * auto-recording action and activity-recognition items. onResume recomputes which auto-recording
 * options are enabled from the stored action, so returning to the screen reflects changes made
 * elsewhere.
 */
package com.synovia.mycartracks.activity;

import app.lambdas.StringFormatter;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.compose.foundation.lazy.layout.m1_2;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.settings.PreferenceChangeHandler;
import app.ui.listeners.AutoRecordingPreferenceListener;
import compat.ApiFeatures;

import com.google.android.apps.mytracks.IntegerListPreference;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;

public class RecordingSettingsActivity2 extends BaseToolbarActivity {
    /**
     * Kept on the activity so onDestroy can unregister the same listener instance that onCreate
     * registered; both fields must be set before onDestroy runs.
     */
    public SharedPreferences preferences;
    public PreferenceChangeHandler preferenceChangeListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.MainTheme);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a_recording_settings2);
        this.setupToolbar(this.getString(R.string.auto_recording_and_recording), null);
        // Only on first creation; after a configuration change the fragment manager restores the
        // previously added fragment, and replacing it again would discard its restored state.
        if (savedInstanceState == null) {
            FragmentManager mgr = this.getSupportFragmentManager();
            FragmentTransaction ft = mgr.beginTransaction();
            ft.replace(R.id.settings_container, new RecordingSettingsActivity2.RecordingSettingsFragment(), null);
            ft.commit();
        }

        // The listener is registered on every onCreate, including recreations, and each
        // registration is paired with the unregister in onDestroy.
        this.preferences = PreferenceStore.getPreferences(this.getApplicationContext());
        ApiFeatures apiFeatures = ApiFeatures.getInstance();
        this.preferenceChangeListener = PreferenceChangeHandler.create(this, apiFeatures);
        this.preferences.registerOnSharedPreferenceChangeListener(this.preferenceChangeListener);
    }

    @Override
    public final void onDestroy() {
        this.preferences.unregisterOnSharedPreferenceChangeListener(this.preferenceChangeListener);
        super.onDestroy();
    }

    /**
     * Static nested so the framework can re-create the fragment on its own without needing an
     * outer activity instance.
     */
    static public class RecordingSettingsFragment extends PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String key) {
            String packageName = "com.synovia.mycartracks";
            // Must come before setPreferencesFromResource so the inflated items read and persist
            // their values in this named file rather than the default preferences.
            getPreferenceManager().setSharedPreferencesName(packageName);
            this.setPreferencesFromResource(R.xml.recording_preferences2, key);
            SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
            ApiFeatures apiFeatures = ApiFeatures.getInstance();
            // Metric is assumed when the units key has never been written, because the default
            // passed is true.
            this.setUnitEntries(prefs.getBoolean(this.getString(R.string.metric_units_key), true));
            // Without text-to-speech the announcement item is greyed out, its value is forced to
            // "-1" and its summary says the setting is not available.
            if (!apiFeatures.hasTextToSpeech()) {
                IntegerListPreference announcementFrequency =
                        (IntegerListPreference) this.findPreference(this.getString(R.string.announcement_frequency_key));
                if (announcementFrequency != null) {
                    announcementFrequency.setEnabled(false);
                    announcementFrequency.setValue("-1");
                    announcementFrequency.setSummary(R.string.settings_not_available_summary);
                }
            }

            // The dependent items are handed to AutoRecordingPreferenceListener so it can act on
            // them when the action changes; any of them is null if absent from the XML and is
            // passed as found.
            Preference autoRecordingOnOff = (ListPreference) this.findPreference("preference_auto_recording_action");
            Preference minimumSpeedPref = this.findPreference("preference_min_moving_autotracking_speed");
            Preference maxWaitingTime = this.findPreference("preference_max_waiting_autotracking_time");
            Preference accelerometerSaveMode = this.findPreference("preference_accelerometer_battery_save");
            Preference btDevicesSelection = this.findPreference("preference_selected_bt_devices_screen");
            Preference activityRecognitionSaveMode = this.findPreference("preference_activity_recognition_battery_save");
            if (autoRecordingOnOff != null) {
                autoRecordingOnOff.setOnPreferenceChangeListener(new AutoRecordingPreferenceListener(
                    minimumSpeedPref,
                    maxWaitingTime,
                    accelerometerSaveMode,
                    btDevicesSelection,
                    activityRecognitionSaveMode,
                    1));
                // Changing the action is blocked while AppUtils.isRecording reports an active
                // recording.
                autoRecordingOnOff.setEnabled(!AppUtils.isRecording(prefs));
            }

            if (activityRecognitionSaveMode != null) {
                // The listener is built from this fragment and its preferences so it can act on
                // both when the activity-recognition item changes.
                activityRecognitionSaveMode.setOnPreferenceChangeListener(new m1_2(16, this, prefs));
            }

        }

        /**
         * Swaps only the display labels between the metric and feet arrays, while each list keeps
         * the same entry-values array, so a saved selection stays valid after a units change; each
         * list is skipped when it is not found.
         */
        public final void setUnitEntries(boolean metric) {
            ListPreference minRecordingDistance = (ListPreference) this.findPreference(this.getString(R.string.min_recording_distance_key));
            ListPreference minRequiredAccuracy = (ListPreference) this.findPreference(this.getString(R.string.min_required_accuracy_key));
            ListPreference minAcceptedTrackDistance = (ListPreference) this.findPreference("preference_min_accepted_track_distance");
            ListPreference minMovingAutoTrackSpeed = (ListPreference) this.findPreference("preference_min_moving_autotracking_speed");
            if (minRecordingDistance != null) {
                minRecordingDistance.setEntryValues(R.array.min_recording_distance_values);
                minRecordingDistance.setEntries(metric ? R.array.min_recording_distance_options : R.array.min_recording_distance_options_ft);
            }

            if (minRequiredAccuracy != null) {
                minRequiredAccuracy.setEntryValues(R.array.min_required_accuracy_values);
                minRequiredAccuracy.setEntries(metric ? R.array.min_required_accuracy_options : R.array.min_required_accuracy_options_ft);
            }

            if (minAcceptedTrackDistance != null) {
                minAcceptedTrackDistance.setEntryValues(R.array.min_accepted_track_distance_values);
                minAcceptedTrackDistance.setEntries(metric ? R.array.min_accepted_track_distance_options : R.array.min_accepted_track_distance_options_ft);
            }

            if (minMovingAutoTrackSpeed != null) {
                minMovingAutoTrackSpeed.setEntries(metric ? R.array.min_moving_autotracking_speed_options : R.array.min_moving_autotracking_speed_options_ft);
                minMovingAutoTrackSpeed.setEntryValues(R.array.min_moving_autotracking_speed_values);
            }

        }

        @Override
        public void onResume() {
            super.onResume();
            SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
            // Enablement follows the stored action: "move" enables the speed, waiting time,
            // accelerometer and activity-recognition items; "bluetooth" enables only device
            // selection; any other value disables all five.
            String recordingMode = AppUtils.getAutoRecordingAction(sharedPreferences);
            boolean isMoveMode = "move".equals(recordingMode);
            Preference minMoveSpeed = this.findPreference("preference_min_moving_autotracking_speed");
            Preference maxWaitingTime = this.findPreference("preference_max_waiting_autotracking_time");
            Preference accelerometerBatterySave = this.findPreference("preference_accelerometer_battery_save");
            Preference btDevicesSelection = this.findPreference("preference_selected_bt_devices_screen");
            Preference activityRecognition = this.findPreference("preference_activity_recognition_battery_save");
            Preference autoRecordingOnOff = this.findPreference("preference_auto_recording_action");
            if (minMoveSpeed != null) {
                minMoveSpeed.setEnabled(isMoveMode);
            }

            if (maxWaitingTime != null) {
                maxWaitingTime.setEnabled(isMoveMode);
            }

            if (accelerometerBatterySave != null) {
                accelerometerBatterySave.setEnabled(isMoveMode);
            }

            if (btDevicesSelection != null) {
                btDevicesSelection.setEnabled("bluetooth".equals(recordingMode));
            }

            if (activityRecognition != null) {
                activityRecognition.setEnabled(isMoveMode);
            }

            if (autoRecordingOnOff != null) {
                // Checked again on resume because a recording may have started or stopped while
                // the screen was hidden.
                autoRecordingOnOff.setEnabled(!AppUtils.isRecording(sharedPreferences));
            }

            // Reapplied on every resume because the metric setting may have changed on another
            // screen; onCreatePreferences applies it only once.
            this.setUnitEntries(sharedPreferences.getBoolean(this.getString(R.string.metric_units_key), true));
        }
    }
}
