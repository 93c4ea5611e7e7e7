/*
 * Turns Bluetooth module status codes into names and logs them; for handler kind 1 it also records
 * the latest status and the time it was seen in the shared preferences of the BluetoothManager
 * passed in as object. The caller chooses the behavior once, through kind, at construction.
 * updateStatus then switches on it, and kind 0 or any value other than 1 makes the call do
 * nothing.
 */
package app.recording;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import bluetooth.BluetoothManager;
import bluetooth.InitRunnable;
import bluetooth.TagValue;

import logging.AppLog;

public final class BluetoothStatusHandler {

    /**
     * Cast to BluetoothManager only when kind is 1, and inside the try block, so an object of
     * another type ends in the logged exception rather than escaping the method.
     */
    public final Object object;
    /**
     * Selects the branch in updateStatus: 1 records the status, while 0 and every other value
     * ignore it.
     */
    public final int kind;

    public BluetoothStatusHandler(Object object, int kind) {
        this.kind = kind;
        this.object = object;
    }

    private void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {
    }

    private void onStateChanged(int i) {
    }

    private void onProfileChanged(int i) {
    }

    // Logs the module status and stores it with a timestamp in the preferences.
    public final void updateStatus(int status) {
        switch (kind) {
            case 0:
            default:
                break;
            case 1:
                String str;
                // Codes 1 to 5 map to CONNECTED, DISCONNECTED, FAILED, CONNECTING and RESOLVED;
                // any other code is logged as the text null, so status 7 logs "status: null".
                if (status != 1) {
                    if (status != 2) {
                        if (status != 3) {
                            if (status != 4) {
                                if(status != 5) {
                                    str = "null";
                                } else {
                                    str = "RESOLVED";
                                }
                            } else {
                                str = "CONNECTING";
                            }
                        } else {
                            str = "FAILED";
                        }
                    } else {
                        str = "DISCONNECTED";
                    }
                } else {
                    str = "CONNECTED";
                }
                String msg = "status: " + str;
                AppLog.logger.info(msg);

                // Everything below runs inside one try, so a failure while posting, casting or
                // writing is logged at debug level and the method returns without rethrowing.
                try {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    // Posts an InitRunnable built with 0 onto the main thread's looper before the
                    // preferences are written; it runs later on that thread, not inside this call.
                    mainHandler.post(new InitRunnable(0));
                    SharedPreferences prefs = ((BluetoothManager) object).prefs;
                    // With no preferences on the manager, the status is only logged and posted,
                    // not stored.
                    if (prefs != null) {
                        SharedPreferences.Editor preference_editor = prefs.edit();
                        String mbStatusStr;
                        // The same code-to-name mapping repeats here, but a code outside 1 to 5
                        // reaches the throw below, which the catch logs, so such a status is never
                        // stored.
                        if (status != 1) {
                            if (status != 2) {
                                if (status != 3) {
                                    if (status != 4) {
                                        if (status != 5) {
                                            throw null;
                                        }
                                        mbStatusStr = "RESOLVED";
                                    } else {
                                        mbStatusStr = "CONNECTING";
                                    }
                                } else {
                                    mbStatusStr = "FAILED";
                                }
                            } else {
                                mbStatusStr = "DISCONNECTED";
                            }
                        } else {
                            mbStatusStr = "CONNECTED";
                        }
                        preference_editor.putString("preference_bt_module_status", mbStatusStr);
                        // The timestamp is wall-clock milliseconds, taken at write time rather
                        // than when the status arrived.
                        preference_editor.putLong("preference_bt_module_status_timestamp", System.currentTimeMillis());
                        // commit writes synchronously on the calling thread, so both keys are
                        // saved together before the method returns.
                        preference_editor.commit();
                    }
                    return;
                } catch (Exception e) {
                    AppLog.logger.debug(e, "Unexpected exception!");
                    return;
                }
        }
    }

    private void onDeviceConnected(BluetoothDevice bluetoothDevice) {
    }

    private void onDevicesChanged(TagValue[] tagValues) {
    }

    private void onRemoteDevicesChanged(TagValue[] tagValues) {
    }
}
