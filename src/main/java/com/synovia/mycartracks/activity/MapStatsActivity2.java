/*
 * Shows stats for one track. It copies the selected-track preference into selectedTrackId and asks
 * the shared TrackDataProvider to load that track each time the activity resumes. The provider is
 * started in onStart and stopped in onStop. Preference changes reach applyPreferences through the
 * change listener, so selectedTrackId can change while the activity is paused, but the new id is
 * only loaded at the next onResume.
 */
package com.synovia.mycartracks.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.tracking.TrackDataProvider;

import com.synovia.mycartracks.R;

import logging.AppLog;

/**
 * Everything is read from the "com.synovia.mycartracks" private preferences file. The
 * listener stays registered from onCreate to onDestroy, so changes are also applied while the
 * activity is stopped.
 */
@Deprecated
public class MapStatsActivity2 extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * -1 matches the default applyPreferences uses when no selected track is stored, and it stands
     * only until the first read in onCreate.
     */
    public long selectedTrackId = -1;
    public TrackDataProvider statsController;
    public SharedPreferences preferences;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppLog.logger.log("MyTracksMap.onCreate");
        super.onCreate(savedInstanceState);

        setTitle(R.string.stats);

        setContentView(R.layout.a_map_stats2);

        statsController = TrackDataProvider.getInstance(this);

        // Uses the same app-wide named file as the other screens, so a track selected elsewhere is
        // visible here.
        preferences = getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        if (preferences != null) {
            // A null key makes applyPreferences read every key it handles, so selectedTrackId is
            // filled before the first onResume.
            applyPreferences(preferences, null);
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public final void onDestroy() {
        AppLog.logger.log("MyTracksMap.onDestroy");
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        AppLog.logger.log("MapStatsActivity.onResume()");

        // All keys are read again right before loadTrack, so the provider receives the currently
        // stored selection, or -1 when none is stored.
        applyPreferences(preferences, null);
        statsController.loadTrack(selectedTrackId);

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        AppLog.logger.log("MyTracksMap.onSaveInstanceState");
        // Both flags are always written as false, so a restored instance never finds either of
        // them set.
        outState.putBoolean("haveGoodFix", false);
        outState.putBoolean("keepMyLocationVisible", false);
        super.onSaveInstanceState(outState);
    }
    /**
     * All changes to the preferences are handled in this listener.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        AppLog.logger.log("onSharedPreferenceChanged: " + key);
        // Skipped because applyPreferences treats a null key as "read every key"; only a change
        // with a name is applied.
        if (key == null) return;
        applyPreferences(sharedPreferences, key);
    }

    @Override
    public final void onStart() {
        super.onStart();
        statsController.start();
    }

    @Override
    public final void onStop() {
        super.onStop();
        statsController.stop();
    }

    /**
     * A null key runs all three blocks. Otherwise only the block whose key matches runs. For
     * example, a change to the selected-track key updates selectedTrackId, while a change to any
     * unrelated key matches no block and does nothing.
     */
    public final void applyPreferences(SharedPreferences sharedPrefs, String key) {
        if (key == null || key.equals(getString(R.string.min_required_accuracy_key))) {
            sharedPrefs.getInt(getString(R.string.min_required_accuracy_key), 200);
        }
        if (key == null || key.equals(getString(R.string.recording_track_key))) {
            sharedPrefs.getLong(getString(R.string.recording_track_key), -1L);
        }
        if (key == null || key.equals(getString(R.string.selected_track_key))) {
            selectedTrackId = sharedPrefs.getLong(getString(R.string.selected_track_key), -1L);
        }
    }
}
