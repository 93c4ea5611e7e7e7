/*
 * Manages the Bluetooth link to the tag chosen in shared preferences and reports progress to
 * registered BluetoothStatusHandler listeners as integer status codes. start() and stop() both
 * read the device type and pick one of two paths. The socket path runs connect() on a two-thread
 * executor and reads through a SocketThread. The LE path starts a BLE scan with BleScanCallback
 * plus a repeating ScanTask. SOCKET_DEVICE_TYPES is empty, so RUUVI_TAG, the only type
 * getDeviceType returns, always takes the LE path. stop() must see the same stored type as start()
 * to undo the right path.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;

import app.recording.BluetoothStatusHandler;

import com.synovia.mycartracks.support.PreferenceStore;

import logging.AppLog;

import scan.ScanTask;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BluetoothManager {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final DeviceType[] SOCKET_DEVICE_TYPES = new DeviceType[0];
    public static final DeviceType[] LE_DEVICE_TYPES = {DeviceType.RUUVI_TAG};
    public final BleScanCallback scanCallback = new BleScanCallback(BluetoothManager.this);
    /**
     * A report delay of 0 delivers each result to onScanResult on its own instead of in batches.
     */
    public final ScanSettings scanSettings = new ScanSettings.Builder().setReportDelay(0).setScanMode(2).build();
    public final SharedPreferences prefs;
    public final BluetoothAdapter adapter;
    public final HashSet<BluetoothDevice> foundDevices;
    public final ArrayList<BluetoothStatusHandler> listeners;
    public final Thread connectThread;
    public Timer scanTimer;
    public ScanTask scanTask;
    public ExecutorService executor;
    public BluetoothLeScanner leScanner;
    public BluetoothSocket socket;
    /**
     * It is assigned inside connect, which runs on an executor thread, and read later by stop.
     */
    public volatile SocketThread ioThread;
    /**
     * It starts at -1 so the first startLeScan always schedules the timer. For example, at time
     * 50,000 the gap is 50,001 ms, which is above the 10,000 ms threshold.
     */
    public long lastScanStartMillis = -1;

    public BluetoothManager(Context context) {
        super();
        this.foundDevices = new HashSet<>();
        this.listeners = new ArrayList<>();
        this.connectThread = new Thread(() -> connect(BluetoothManager.this));
        // Every manager registers a kind-1 handler for itself before any start, so listeners is
        // never empty.
        BluetoothStatusHandler handler = new BluetoothStatusHandler(this, 1);
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.prefs = PreferenceStore.getPreferences(context);
        this.addListener(handler);
    }

    /**
     * The method is static so the connectThread lambda can pass the manager in. With no saved
     * address it returns without any status update. Otherwise each listener gets 4 first and,
     * through the finally block, 3 at the end, whether the connection worked, failed or threw.
     */
    public static void connect(BluetoothManager m) {
        String address = m.prefs.getString("preference_bt_module_device_address", null);
        if (address == null) {
            AppLog.logger.info("Device is not selected!", new Object[0]);
        } else {
            String message = "address: " + address;
            Object[] args = new Object[0];
            AppLog.logger.debug(message, args);
            Iterator<BluetoothStatusHandler> connecting = m.listeners.iterator();
            while (connecting.hasNext()) {
                connecting.next().updateStatus(4);
            }
            try {
                // getRemoteDevice throws for a malformed address. Nothing here catches that, so it
                // propagates after the finally block sends status 3.
                BluetoothDevice device = m.adapter.getRemoteDevice(address);
                try {
                    try {
                        // The insecure socket is created by reflection. If that throws or yields
                        // null, the secure RFCOMM socket with the same UUID is tried instead.
                        m.socket = ((BluetoothSocket) device.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", new Class[]{UUID.class}).invoke(device, new Object[]{SPP_UUID}));
                    } catch (Exception reflectionError) {
                        Object[] reflectionArgs = new Object[0];
                        AppLog.logger.error(reflectionError, "Could not create Insecure RFComm Connection", reflectionArgs);
                    }
                    if (m.socket == null) {
                        m.socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    }
                } catch (Exception creationError) {
                    Object[] creationArgs = new Object[0];
                    AppLog.logger.error(creationError, "Socket creation failed!", creationArgs);
                }
                try {
                    m.socket.connect();
                    // The returned type is discarded, but an unsupported stored type throws here.
                    // That lands in the catch below, which closes the socket.
                    m.getDeviceType();
                    m.ioThread = new SocketThread(m.socket);
                    // This needs the executor created by start(). The pool has two threads, so the
                    // reader can run beside connectThread.
                    m.executor.submit(m.ioThread);
                } catch (Exception connectError) {
                    Object[] connectArgs = new Object[0];
                    AppLog.logger.error(connectError, "Unable to connect!", connectArgs);
                    try {
                        if (m.socket != null) {
                            m.socket.close();
                        }
                    } catch (IOException io_error) {
                    }
                }
            } finally {
                Iterator<BluetoothStatusHandler> finished = m.listeners.iterator();
                while (finished.hasNext()) {
                    finished.next().updateStatus(3);
                }
            }
        }
    }

    public final void addListener(BluetoothStatusHandler c) {
        this.listeners.add(c);
    }

    public final DeviceType getDeviceType() {
        // An absent key defaults to RUUVI_TAG. Any other stored string throws, and that makes
        // start and stop throw as well.
        String type = prefs.getString("preference_bt_module_device_type", "RUUVI_TAG");
        if (type == null) {
            AppLog.logger.warn("Device type is not selected!", new Object[0]);
            return null;
        } else if (type.equals("RUUVI_TAG")) {
            return DeviceType.RUUVI_TAG;
        } else {
            throw new UnsupportedOperationException();
        }
    }

    public final void start() {
        // A null type matches neither list, so it reaches the UnsupportedOperationException
        // branch.
        DeviceType tp = getDeviceType();
        if (Arrays.asList(SOCKET_DEVICE_TYPES).contains(tp)) {
            this.executor = Executors.newFixedThreadPool(2);
            this.executor.submit(this.connectThread);
        } else if (Arrays.asList(LE_DEVICE_TYPES).contains(tp)) {
            startLeScan();
        } else {
            throw new UnsupportedOperationException();
        }
    }

    public final void startLeScan() {
        this.leScanner = this.adapter.getBluetoothLeScanner();
        BluetoothLeScanner scanner = this.leScanner;
        if (scanner != null) {
            scanner.startScan(null, this.scanSettings, this.scanCallback);
            // The timer is scheduled again only if more than 10 s have passed since it was last
            // scheduled. A restart 3 s later scans again but keeps the existing timer. A restart
            // 12 s later creates a new Timer and ScanTask that fire after 10 s and then every 10
            // s.
            if (System.currentTimeMillis() - this.lastScanStartMillis > 10000) {
                this.scanTimer = new Timer();
                this.scanTask = new ScanTask(this, 1);
                this.scanTimer.schedule(this.scanTask, 10000, 10000);
                this.lastScanStartMillis = System.currentTimeMillis();
            }
        }
    }

    public final void stop() {
        DeviceType type = getDeviceType();
        if (Arrays.asList(SOCKET_DEVICE_TYPES).contains(type)) {
            AppLog.logger.debug("Disconnecting from device...", new Object[0]);
            try {
                if (this.ioThread != null) {
                    try {
                        ((OutputStream) this.ioThread.sink).close();
                    } catch (IOException ignore) {
                    }
                }
                if (this.socket != null) {
                    this.socket.close();
                }
                if (this.executor != null) {
                    this.executor.shutdownNow();
                }
            } catch (IOException io_error) {
                Iterator<BluetoothStatusHandler> failed = this.listeners.iterator();
                while (failed.hasNext()) {
                    failed.next().updateStatus(3);
                }
                return;
            } catch (Throwable error) {
                Iterator<BluetoothStatusHandler> failed = this.listeners.iterator();
                while (failed.hasNext()) {
                    failed.next().updateStatus(3);
                }
                throw error;
            }
            Iterator<BluetoothStatusHandler> disconnected = this.listeners.iterator();
            while (disconnected.hasNext()) {
                disconnected.next().updateStatus(2);
            }
        } else {
            if (Arrays.asList(LE_DEVICE_TYPES).contains(type)) {
                // The LE stop sends no status updates. A stopScan exception is swallowed so the
                // task and the timer are still cancelled.
                if (this.leScanner != null) {
                    try {
                        this.leScanner.stopScan(this.scanCallback);
                    } catch (Exception error) {
                    }
                }
                if (this.scanTask != null) {
                    this.scanTask.cancel();
                }
                if (this.scanTimer != null) {
                    this.scanTimer.cancel();
                }
            } else {
                throw new UnsupportedOperationException();
            }
        }

    }
}
