package com.synovia.mycartracks.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.appcompat.app.ServiceBroadcastReceiver;

import com.synovia.mycartracks.R;

import logging.AppLog;

/**
 * This auto tracking service listens to battery change broadcasts.
 */
public class ChargerAutoTrackingService extends AbstractAutoTrackingService {

    public ServiceBroadcastReceiver batteryReceiver;

    public long recordingTrackId = -1;

    @Override
    public final void handleStartIntent(Intent intent) {
	}

    @Override
    public final void handleStopIntent(Intent intent) {
        // Stop tracking if a track is being recorded
        if (this.recordingTrackId > 0) {
            this.stopAutoTracking();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // If the preferences are somehow not set, we can't deal with this so exit
        SharedPreferences sharedPreferences = preferences;
        // Without preferences the recording state cannot be read, so service creation fails here.
        if (null == sharedPreferences) {
            AppLog.LOGGER.debug("Unable to start activity, shared preferences is null!");
            // Unable to access shared preferences, we can't continue
            throw new UnsupportedOperationException("Unable to get access preferences!");
        }
        this.recordingTrackId = sharedPreferences.getLong(this.getString(R.string.recording_track_key), -1);
        AppLog.LOGGER.debug("recordingTrackId: " + this.recordingTrackId);

        // Resumes a recording whose track id survived in preferences.
        if (this.recordingTrackId > 0) {
            this.startAutoTracking(false);
        }
        // Start listening to battery changes
        this.batteryReceiver = new ServiceBroadcastReceiver(this, 3);
        // ACTION_BATTERY_CHANGED is sticky and must be registered in code. The receiver gets the
        // current battery state as soon as it is registered.
        IntentFilter filter =
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        this.registerReceiver(this.batteryReceiver, filter);
    }

    @Override
    public final void onDestroy() {
        AppLog.LOGGER.debug("onDestroy()");
        this.unregisterReceiver(this.batteryReceiver);
        super.onDestroy();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // let parent class process changes first
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // If the track recording key changed
        if (key != null && key.equals(this.getString(R.string.recording_track_key))) {
            this.recordingTrackId = sharedPreferences.getLong(
                    this.getString(R.string.recording_track_key), -1);
            AppLog.LOGGER.debug("recordingTrackId: " + this.recordingTrackId);
        }
    }
}
