/*
 * Starts and stops a car recording when its trigger changes, for whichever auto-tracking service
 * registered the receiver. Kind 2 keeps only broadcasts for Bluetooth devices in the saved
 * selection. A connect cancels any pending delayed stop and starts recording if none runs, and a
 * disconnect during a recording schedules a stop task. Any other kind treats the service as the
 * charger one and follows the plug state. The receiver and the service share the service's
 * currentTask and recordingTrackId.
 */
package androidx.appcompat.app;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BatteryManager;

import app.tracking2.TrackingAsyncTask;

import com.synovia.mycartracks.service.BluetoothAutoTrackingService;
import com.synovia.mycartracks.service.ChargerAutoTrackingService;

import logging.AppLog;

/**
 * The receivers the auto-tracking services register for themselves. The service must match the
 * kind: 2 BluetoothAutoTrackingService (ACL connect / disconnect of the car's Bluetooth devices),
 * 3 ChargerAutoTrackingService (battery changes: charger plugged / unplugged).
 */
public final class ServiceBroadcastReceiver extends BroadcastReceiver {
    /**
     * Cast to the service type that kind names, so a mismatched pair throws ClassCastException on
     * the first broadcast.
     */
    public final Object service;
    public final int kind;

    public ServiceBroadcastReceiver(Object service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (this.kind) {
            case 2: {
                BluetoothAutoTrackingService btService = (BluetoothAutoTrackingService) this.service;
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                // Only the devices chosen for auto-recording (comma separated addresses) count.
                String selectedDevices = btService.preferences.getString("preference_selected_bt_devices", null);
                String address = device.getAddress();
                // A missing preference or address counts as not selected, so the broadcast is
                // ignored.
                if (selectedDevices == null || address == null || !selectedDevices.contains(address)) {
                    AppLog.logger.debug("Bluetooth device not selected for auto recording: " + address);
                    return;
                }
                if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    // A pending delayed stop is dropped when the device comes back.
                    TrackingAsyncTask pending = btService.currentTask;
                    if (pending != null && pending.getStatus() != AsyncTask.Status.FINISHED) {
                        pending.cancel(true);
                    }
                    // Cleared even when the task had already finished, so the next disconnect
                    // always builds a fresh task.
                    btService.currentTask = null;
                    // A recordingTrackId of zero or less means nothing is recording, which
                    // prevents a second start when the device reconnects mid-recording.
                    if (btService.recordingTrackId <= 0) {
                        btService.startAutoTracking(true);
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    // The recording stops after the delay of the stop task (type 0), unless the
                    // device connects again before.
                    if (btService.recordingTrackId > 0) {
                        // A new task each time, because an AsyncTask instance can execute only
                        // once; the stored reference lets a reconnect cancel it.
                        btService.currentTask = new TrackingAsyncTask(btService, 0);
                        btService.currentTask.execute(new Object[0]);
                    }
                }
                return;
            }
            default: {
                ChargerAutoTrackingService chargerService = (ChargerAutoTrackingService) this.service;
                if (!Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    return;
                }
                // EXTRA_PLUGGED is 0 on battery and a non-zero power source otherwise; a missing
                // extra defaults to 0, so it counts as unplugged.
                boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
                // Battery broadcasts repeat on every level change, so the recordingTrackId checks
                // keep repeats from starting or stopping twice.
                if (plugged && chargerService.recordingTrackId <= 0) {
                    chargerService.startAutoTracking(true);
                } else if (!plugged && chargerService.recordingTrackId > 0) {
                    chargerService.stopAutoTracking();
                }
                return;
            }
        }
    }
}
