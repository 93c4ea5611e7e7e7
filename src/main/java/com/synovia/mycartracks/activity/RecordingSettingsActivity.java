/*
 * Recording settings screen. onCreate places RecordingPreferencesFragment in settings_container on
 * first creation only, and registers a PreferenceChangeHandler on the app's preference store until
 * onDestroy. onResume reads the metric-units preference and relabels three list preferences held
 * by that fragment. Their value arrays stay fixed, while the shown option labels switch between
 * the metric and feet arrays. On devices without text-to-speech, the fragment locks the
 * announcement frequency choice.
 */
package com.synovia.mycartracks.activity;

import app.lambdas.StringFormatter;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.v_2;

import app.settings.PreferenceChangeHandler;

import com.google.android.apps.mytracks.IntegerListPreference;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.PreferenceStore;

import compat.ApiFeatures;

public class RecordingSettingsActivity extends BaseToolbarActivity {

    public SharedPreferences preferences;
    public PreferenceChangeHandler prefsListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.MainTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_recording_settings);

        setupToolbar(null, null);

        setTitle(R.string.settings_recording);

        // A null savedInstanceState means first creation; after recreation the restored fragment
        // is reused instead of adding another one.
        if (null == savedInstanceState) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            androidx.fragment.app.a_2 fragmentTransaction = StringFormatter.newTransaction(fragmentManager, fragmentManager);
            fragmentTransaction.f(R.id.settings_container, new RecordingPreferencesFragment(), null);
            fragmentTransaction.h(false);
        }

        preferences = PreferenceStore.getPreferences(getApplicationContext());

        // Kept in a field so onDestroy unregisters the same instance that was registered here.
        prefsListener = PreferenceChangeHandler.create(this, ApiFeatures.getInstance());
        preferences.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    public final void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Defaults to metric when the key has never been set.
        boolean metricUnits
                = preferences.getBoolean(getString(R.string.metric_units_key), true);

        // The cast assumes the container holds this fragment type, which onCreate arranges.
        final RecordingPreferencesFragment preferencesFragment =
                (RecordingPreferencesFragment) getSupportFragmentManager().findFragmentById(R.id.settings_container);

        // Each of the three lists is looked up by key through that fragment. A null result is
        // skipped below, leaving that list unchanged.
        ListPreference recordingDistanceListPreference =
                (ListPreference) preferencesFragment
                        .A(preferencesFragment.getString(R.string.min_recording_distance_key));
        ListPreference minRequiredAccuracyListPreference =
                (ListPreference) preferencesFragment
                        .A(preferencesFragment.getString(R.string.min_required_accuracy_key));
        ListPreference minAcceptedTrackDistanceListPreference =
                (ListPreference) preferencesFragment
                        .A("preference_min_accepted_track_distance");

        // Set proper units for recording distance:
        if (recordingDistanceListPreference != null) {
            // Only the labels depend on units; the value array stays the same. A stored selection
            // therefore stays valid when units change: a user switching from metric to feet sees
            // the same choice with a feet label.
            recordingDistanceListPreference.setEntryValues(R.array.min_recording_distance_values);
            recordingDistanceListPreference.setEntries(
                    metricUnits ? R.array.min_recording_distance_options
                            : R.array.min_recording_distance_options_ft);
        }

        if (minRequiredAccuracyListPreference != null) {
            minRequiredAccuracyListPreference.setEntryValues(R.array.min_required_accuracy_values);
            minRequiredAccuracyListPreference.setEntries(
                    metricUnits ? R.array.min_required_accuracy_options
                            : R.array.min_required_accuracy_options_ft);
        }

        if (minAcceptedTrackDistanceListPreference != null) {
            minAcceptedTrackDistanceListPreference.setEntryValues(R.array.min_accepted_track_distance_values);
            minAcceptedTrackDistanceListPreference.setEntries(
                    metricUnits ? R.array.min_accepted_track_distance_options
                            : R.array.min_accepted_track_distance_options_ft);
        }

    }

    /**
     * onResume casts the fragment found in settings_container to this type, so that container must
     * hold this class.
     */
    public static class RecordingPreferencesFragment extends v_2 {

        @Override
        public final void B(String rootKey) {

            // Parse preferences
            t.d(
                    "com.synovia.mycartracks");
            t.c = null;
            D(R.xml.recording_preferences, rootKey);

            t.b();

            // Without text-to-speech the announcement choice is locked: disabled, its value set to
            // -1 and its summary replaced with a not-available message.
            if (!ApiFeatures.getInstance().hasTextToSpeech()) {
                IntegerListPreference announcementFrequencePreferences = (IntegerListPreference) A(getString(R.string.announcement_frequency_key));
                if (announcementFrequencePreferences != null) {
                    announcementFrequencePreferences.setEnabled(false);
                    announcementFrequencePreferences.setValue("-1");
                    announcementFrequencePreferences.setSummary(R.string.settings_not_available_summary);
                }
            }

        }
    }
}
