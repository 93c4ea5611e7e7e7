/*
 * Drives BTModuleActivity under Robolectric through the shadow Bluetooth adapter and LE scanner.
 * One test walks the enable, scan, pick, resolve, clear and switch-off path in order, and each
 * step relies on the state the step before it left. Two more tests check how the screen reacts
 * when the Bluetooth permissions are missing or refused. Shared preferences seed the module's
 * state before the activity is built. Scan results are pushed by calling the registered
 * ScanCallback directly with a hand-built advertisement.
 */
package com.synovia.mycartracks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.synovia.mycartracks.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The more-menu's Bluetooth module: switched on, it scans for beacons; the one picked from those
 * seen is kept, its readings show as resolved, a long press clears the data buffer, and the status
 * follows the adapter being switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class BTModuleActivityTest {

    /**
     * Bluetooth address of the simulated tag; it names the remote device in advertisement() and
     * appears twice in the expected selected-device label.
     */
    private static final String TAG = "C8:25:2D:8E:9B:11";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void enablePickABeaconSeeItResolvedClearTheBuffer() throws Exception {
        // The permissions are granted before the activity is built, so switching the module on
        // starts a scan instead of asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A buffer value written before setup is what the read-buffer view must show on opening;
        // commit() writes synchronously, so onCreate already sees it.
        app.getSharedPreferences("com.synovia.mycartracks", 0).edit()
                .putString("preference_bt_module_data_buffer", "T=21.5").commit();
        BTModuleActivity activity = Robolectric.buildActivity(BTModuleActivity.class).setup().get();
        assertEquals(app.getString(R.string.bluetooth_extension_disabled), activity.deviceStatusView.getText().toString());
        assertEquals("T=21.5", activity.readBufferView.getText().toString());

        activity.deviceEnabledSwitch.performClick();
        // Switching on registers the scan callback asynchronously, so the test polls until the
        // shadow scanner holds one and then keeps that callback to push results by hand.
        await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        ScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement());
        assertEquals(1, activity.seenDevices.size());

        activity.chooseDeviceButton.performClick();
        // The chooser lists the devices seen so far; item 0 is the only one, the tag just
        // advertised.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(0);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The label is expected as the address followed by the same address in parentheses.
        assertEquals(TAG + " (" + TAG + ")", activity.selectedDeviceView.getText().toString());

        // A second advertisement, now from the selected device, is what turns the status into a
        // resolved reading; the idle lets its main-thread update run.
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement());
        shadowOf(Looper.getMainLooper()).idle();
        // The resolved_last_update format is filled with an empty argument and trimmed, so only
        // its fixed prefix is compared and the time part is ignored.
        assertTrue(activity.deviceStatusView.getText().toString(),
                activity.deviceStatusView.getText().toString().startsWith(app.getString(R.string.resolved_last_update, "").trim()));

        activity.readBufferView.performLongClick();
        assertEquals("", activity.readBufferView.getText().toString());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Turning the shadow adapter off does not notify the app by itself; the
        // ACTION_STATE_CHANGED broadcast with STATE_OFF is what the screen reacts to.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.bluetooth_disabled), activity.deviceStatusView.getText().toString());
    }

    /** Without the Bluetooth permissions the screen switches the module off and says why. */
    @Test
    public void withoutThePermissionsTheModuleIsSwitchedOff() {
        // The module is stored as enabled but no permission is granted in this test, so opening
        // the screen must reset both the preference and the switch.
        app.getSharedPreferences("com.synovia.mycartracks", 0).edit().putBoolean("preference_bt_module_enabled", true).commit();
        BTModuleActivity activity = Robolectric.buildActivity(BTModuleActivity.class).setup().get();

        assertEquals(app.getString(R.string.bluetooth_permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.preferences.getBoolean("preference_bt_module_enabled", true));
        assertFalse(activity.deviceEnabledSwitch.isChecked());
    }

    /** Permissions refused on switching the module on: the rationale's Settings opens the app's page in the system settings. */
    @Test
    public void theRationalesSettingsButtonOpensTheAppsSettings() {
        BTModuleActivity activity = Robolectric.buildActivity(BTModuleActivity.class).setup().get();
        // No permissions are granted, so the click leads to a permission request that the shadow
        // records; its request code is replayed below.
        activity.deviceEnabledSwitch.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, given three times to refuse every requested
        // permission and bring up the rationale dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1, -1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.deviceEnabledSwitch.isChecked());

        // Drains every intent started so far, so the next one read after the click can only be the
        // settings intent.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    /** A Ruuvi tag's manufacturer data, format 5: 24.3 °C, 53.49 %, 1000.44 hPa. */
    private static ScanResult advertisement() throws Exception {
        byte[] record = {
                2, 0x01, 0x06,
                27, (byte) 0xFF, (byte) 0x99, 0x04, 0x05, 0x12, (byte) 0xFC, 0x53, (byte) 0x94, (byte) 0xC3, 0x7C,
                0x00, 0x04, (byte) 0xFF, (byte) 0xFC, 0x04, 0x0C, (byte) 0xAC, 0x36, 0x42, 0x00, (byte) 0xCD,
                (byte) 0xCB, (byte) 0xB8, 0x33, 0x4C, (byte) 0x88, 0x4F};
        // parseFromBytes is not public API on ScanRecord, so it is called by reflection as a
        // static method with a null receiver.
        ScanRecord scanRecord = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) record);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TAG);
        return new ScanResult(device, scanRecord, -60, 0L);
    }

    /**
     * Polls up to 100 times, running the main looper and sleeping 50 ms each time (about 5 s),
     * then asserts, so a condition that is never met fails instead of hanging.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int wait = 0; wait < 100 && !done.getAsBoolean(); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
