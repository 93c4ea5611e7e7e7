/*
 * Keeps an auto-tracking session tied to Bluetooth activity. On creation it resumes a recording
 * whose id is stored in preferences, registers one receiver for device ACL connect and disconnect
 * broadcasts and one for adapter state changes, and subscribes to the default EventBus. Any
 * BluetoothEvent posted on the bus cancels a running tracking task and stops auto tracking.
 * onDestroy undoes the receivers and the bus subscription before the parent cleans up, and
 * preference changes keep recordingTrackId in step with the stored value.
 */
package com.synovia.mycartracks.service;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.appcompat.app.ServiceBroadcastReceiver;

import events.BluetoothEvent;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.receiver.BluetoothStateChangedReceiver;

import logging.AppLog;

import app.tracking2.TrackingAsyncTask;

import org.greenrobot.eventbus.ThreadMode;

/**
 * This service listens for bluetooth ACL connections and bluetooth adapter state changes
 * while auto tracking.
 */
public class BluetoothAutoTrackingService extends AbstractAutoTrackingService {
    public ServiceBroadcastReceiver aclReceiver;

    /**
     * The state receiver is built here because the field is final, so it already exists when
     * onCreate registers it.
     */
    public BluetoothAutoTrackingService() {
        super();
        this.stateChangedReceiver = new BluetoothStateChangedReceiver();
    }

    public final BluetoothStateChangedReceiver stateChangedReceiver;

    /**
     * -1 means nothing is being recorded; only ids above zero count as an active recording.
     */
    public long recordingTrackId = -1;

    public TrackingAsyncTask currentTask;

    @Override
    public final void handleStartIntent(Intent intent) {
        // TODO Should we start a track based on a broadcast event?
	}

    /**
     * Ids of 0 or -1 skip the stop, so a stop intent with no recording does nothing.
     */
    @Override
    public final void handleStopIntent(Intent intent) {
        // Stop tracking if a track is being recorded
        if (this.recordingTrackId > 0) {
            this.stopAutoTracking();
        }
    }

    /**
     * Runs on the main thread, and only after onCreate has registered this service with EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings({"unused", "deprecation"})
    public void handleBluetoothEvent(BluetoothEvent event) {

        if (event == null) {
            AppLog.LOGGER.debug("Bluetooth event is empty.");
            return;
        }

        // Only a RUNNING task is cancelled, with interruption; a pending or finished task stays
        // referenced.
        if (currentTask != null && currentTask.getStatus() == AsyncTask.Status.RUNNING) {
            // cancel the task if there's one running
            currentTask.cancel(true);
            currentTask = null;
        }

        // Every non-null event stops tracking, whatever it contains and whether or not a track is
        // recorded.
        stopAutoTracking();
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        this.recordingTrackId = this.preferences.getLong(
                this.getString(R.string.recording_track_key),
                -1);
        AppLog.LOGGER.debug("recordingTrackId: " + this.recordingTrackId);

        if (this.recordingTrackId > 0) {
            this.startAutoTracking(false);
        }

        this.aclReceiver = new ServiceBroadcastReceiver(this, 2);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        this.registerReceiver(this.aclReceiver, filter);

        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.registerReceiver(this.stateChangedReceiver, stateFilter);
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDestroy() {
        this.unregisterReceiver(this.aclReceiver);
        // The adapter state receiver's unregister is guarded because Android throws
        // IllegalArgumentException for a receiver that isn't registered.
        if (this.stateChangedReceiver != null) {
            try {
                this.unregisterReceiver(this.stateChangedReceiver);
            } catch (IllegalArgumentException e) {
                AppLog.LOGGER.error(e, "Unable to unregister reciever!");
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // let parent class process changes first
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // If the track recording key changed
        if (key != null && key.equals(this.getString(R.string.recording_track_key))) {
            // A removed key reads back as -1, which marks the service as not recording.
            this.recordingTrackId = sharedPreferences.getLong(
                    this.getString(R.string.recording_track_key), -1);
            AppLog.LOGGER.debug("recordingTrackId: " + this.recordingTrackId);
        }
    }
}
