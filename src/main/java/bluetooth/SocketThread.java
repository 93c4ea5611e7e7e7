/*
 * Thread with two jobs chosen by its constructor. The socket constructor sets mode 0 and reads
 * from a Bluetooth socket's input stream. The backup constructor sets mode 1, writes a backup and
 * then dismisses its progress UI. source and sink are untyped so both modes can share them, and
 * run casts them back according to the mode.
 */
package bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import app.backup.BackupManager;
import app.ui2.CallbackHolder;

import com.synovia.mycartracks.R;

import logging.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SocketThread extends Thread {
    public final int mode;
    public final Object source;
    public final Object sink;

    public SocketThread(BluetoothSocket socket) {
        super();
        this.mode = 0;
        InputStream is = null;
        OutputStream os = null;
        try {
            is = socket.getInputStream();
            os = socket.getOutputStream();
        } catch (IOException e) {
            Object[] args = new Object[0];
            AppLog.logger.error(e, "Failed to open socket streams!", args);
        }
        this.source = is;
        this.sink = os;
    }

    public SocketThread(BackupManager backupManager, CallbackHolder callback) {
        super();
        this.mode = 1;
        this.sink = backupManager;
        this.source = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                InputStream is = (InputStream) source;
                if (is == null) break;
                try {
                    while (true) {
                        // The loop polls without sleeping while nothing is available. Once data
                        // arrives, it waits 100 ms and then reads at most 128 bytes into a new
                        // buffer. The loop ends only through an IOException.
                        if (is.available() == 0) continue;
                        byte[] bytes = new byte[128];
                        SystemClock.sleep(100);
                        is.read(bytes, 0, Math.min(bytes.length, is.available()));
                    }
                } catch (IOException e) {
                    Object[] args = new Object[0];
                    AppLog.logger.error(e, "Failed to read from socket!", args);
                }
                break;
            default:
                CallbackHolder holder = (CallbackHolder) source;
                BackupManager mgr = (BackupManager) sink;
                try {
                    mgr.backupDirectory.write();
                    mgr.showMessage(R.string.io_write_finished);
                } catch (IOException e) {
                    Object[] args = new Object[0];
                    AppLog.logger.error(e, "Failed to write backup", args);
                    mgr.showMessage(R.string.io_write_failed);
                } finally {
                    // The progress UI is dismissed whether the write succeeded or failed.
                    BackupManager.dismissProgress(mgr, holder);
                }
                break;
        }
    }
}
