package scan;

import android.bluetooth.le.BluetoothLeScanner;

import java.util.TimerTask;

import bluetooth.BluetoothManager;

import logging.AppLog;

/**
 * Run every 10 s by BluetoothManager.startLeScan while the LE scan is on: stops the scan and starts
 * it again with the same settings and callback, so the system keeps delivering advertisements of
 * tags seen before. kind is the only mode in use (1).
 */
public final class ScanTask extends TimerTask {
    public final BluetoothManager manager;
    public final int kind;

    public ScanTask(BluetoothManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public final void run() {
        BluetoothLeScanner scanner = manager.leScanner;
        if (scanner == null) {
            return;
        }
        try {
            scanner.stopScan(manager.scanCallback);
            scanner.startScan(null, manager.scanSettings, manager.scanCallback);
        } catch (RuntimeException e) {
            AppLog.logger.error(e, "Unable to restart the LE scan");
        }
    }
}
