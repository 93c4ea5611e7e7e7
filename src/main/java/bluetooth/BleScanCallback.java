/*
 * Handles each BLE scan result for a BluetoothManager. It records the device in the manager's
 * foundDevices set and tries to turn the advertisement bytes into a TagReading. A reading comes
 * either from a URL frame whose URL starts with one of two fixed prefixes, or from a manufacturer
 * frame with id 1177. When a reading exists, it is split into three TagValue entries and passed to
 * the manager's listeners. A listener may record the device and, if the device address matches the
 * one saved in preferences, queue the values and receive status 5.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import app.recording.BluetoothStatusHandler;

import beacon.Frame;
import beacon.FrameParser;
import beacon.ManufacturerFrame;
import beacon.UrlFrame;

import com.synovia.mycartracks.activity.BTModuleActivity;
import com.synovia.mycartracks.service.v2.TrackRecording2Service;

import logging.AppLog;
import logging.Logger;

import sensor.TagReading;

import java.net.URL;

public final class BleScanCallback extends ScanCallback {
    public final BluetoothManager scanner;

    public BleScanCallback(BluetoothManager scanner) {
        super();
        this.scanner = scanner;
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        BluetoothDevice device = result.getDevice();
        // The raw record bytes are kept whole because the manufacturer branch decodes from these
        // same bytes rather than from the frame itself.
        byte[] data = result.getScanRecord().getBytes();
        int signalStrength = result.getRssi();
        String message = "foundDevice(), device: " + device;
        Object[] objArr = new Object[0];
        AppLog.logger.debug(message, objArr);
        Logger logger = AppLog.logger;
        logger.log("found: " + device.getAddress());
        logger.log("rssi: " + signalStrength);
        this.scanner.foundDevices.add(device);
        TagReading sensorData = null;
        try {
            // Every frame is checked, and a later matching frame replaces an earlier reading, so
            // the last match wins. Any exception during parsing or decoding ends the loop and is
            // only logged. The reading set before the exception is kept.
            for (Frame element : FrameParser.INSTANCE.parse(data)) {
                if (element instanceof UrlFrame) {
                    URL url = ((UrlFrame) element).url;
                    if (url.toString().startsWith("https://ruu.vi/#") || url.toString().startsWith("https://r/")) {
                        sensorData = TagReading.decode(signalStrength, device.getAddress(), url.toString(), null);
                    }
                } else if (element instanceof ManufacturerFrame) {
                    if (((ManufacturerFrame) element).manufacturerId == 1177) {
                        sensorData = TagReading.decode(signalStrength, device.getAddress(), null, data);
                    }
                }
            }
        } catch (Exception unused) {
            Log.e("e", "Parsing ble data failed");
        }
        if (sensorData != null) {
            String str = "Ruuvi Tag resolved: " + sensorData;
            Object[] args = new Object[0];
            AppLog.logger.debug(str, args);
            // Type codes 1, 2 and 3 tag temperature, humidity and pressure, and each entry is
            // stored with its runtime class.
            TagValue[] sensorValues = {new TagValue(1, sensorData.temperature.getClass(), sensorData.temperature), new TagValue(2, sensorData.humidity.getClass(), sensorData.humidity), new TagValue(3, sensorData.pressure.getClass(), sensorData.pressure)};
            for (BluetoothStatusHandler listener : this.scanner.listeners) {
                Object name;
                // Kinds 0 and 1 skip this step; for any other kind the object must be a
                // BTModuleActivity or the cast throws.
                switch (listener.kind) {
                    case 0:
                    case 1:
                        break;
                    default:
                        BTModuleActivity activity = (BTModuleActivity) listener.object;
                        int i = BTModuleActivity.DEFAULT_CODE;
                        String message2 = "foundDevice(), device: " + device;
                        Object[] args2 = new Object[0];
                        AppLog.logger.debug(message2, args2);
                        Logger logger2 = AppLog.logger;
                        logger2.log("found: " + device.getAddress());
                        activity.seenDevices.add(device);
                        break;
                }
                // The saved address is read again for each listener. A missing preference gives
                // null, which never equals the device address, so nothing is queued and no status
                // 5 is sent.
                name = this.scanner.prefs.getString("preference_bt_module_device_address", null);
                if (device.getAddress().equals(name)) {
                    // Only kind 0, whose object must be a TrackRecording2Service, queues the
                    // values.
                    switch (listener.kind) {
                        case 0:
                            TrackRecording2Service activity2 = (TrackRecording2Service) listener.object;
                            activity2.sensorDataQueue.add(sensorValues);
                            break;
                        default:
                            break;
                    }
                    // Each listener whose saved address matches gets status 5, whatever its kind,
                    // after any queuing.
                    listener.updateStatus(5);
                }
            }
        }
    }
}
