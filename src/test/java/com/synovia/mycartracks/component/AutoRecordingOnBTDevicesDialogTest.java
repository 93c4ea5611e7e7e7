/*
 * Checks the Bluetooth device pick that opens from the auto-recording settings page, with the
 * paired devices set on the shadow adapter before the pick is built. openThePick stores the
 * bluetooth recording action so that the pick's preference is enabled, then clicks it and builds
 * the started activity from its intent. The pick shows an AlertDialog, which the tests answer
 * through its list and its positive button.
 */
package com.synovia.mycartracks.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.synovia.mycartracks.activity.AutoRecordingSettingsActivity;
import com.synovia.mycartracks.component.AutoRecordingOnBTDevicesDialog.AutoRecordingOnBTDevicesActivity;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The auto-recording settings' pick of the car's Bluetooth devices: the devices paired with the
 * phone are offered and the checked ones are kept; with none paired, the Bluetooth settings are
 * offered instead.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoRecordingOnBTDevicesDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference file that the settings page and the pick read and write.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.synovia.mycartracks", 0);

    @Test
    public void theCheckedPairedDeviceIsKept() {
        // A LinkedHashSet keeps insertion order, which the test relies on when it expects the car
        // kit at position 0.
        Set<BluetoothDevice> paired = new LinkedHashSet<>();
        paired.add(device("00:11:22:33:44:55", "Car kit"));
        paired.add(device("66:77:88:99:AA:BB", "Headphones"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);

        AutoRecordingOnBTDevicesActivity pick = openThePick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // The list shows one row per paired device, labelled with the device name.
        assertEquals(2, list.getCount());
        assertEquals("Car kit", list.getItemAtPosition(0));
        // Checking the first row and confirming stores only that device's address under
        // preference_selected_bt_devices, and the pick finishes.
        shadowOf(list).performItemClick(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("00:11:22:33:44:55", prefs.getString("preference_selected_bt_devices", null));
        assertTrue(pick.isFinishing());
    }

    @Test
    public void withNoPairedDeviceTheBluetoothSettingsAreOffered() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>());

        AutoRecordingOnBTDevicesActivity pick = openThePick();
        // With no devices paired, the dialog's positive button starts the system Bluetooth
        // settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(pick).getNextStartedActivity().getAction());
        assertTrue(pick.isFinishing());
    }

    /** Auto-recording by Bluetooth enables the pick on the settings page, which opens it. */
    private AutoRecordingOnBTDevicesActivity openThePick() {
        // commit writes before the settings activity is built, so the devices entry is already
        // enabled when the page loads.
        prefs.edit().putString("preference_auto_recording_action", "bluetooth").commit();
        AutoRecordingSettingsActivity settings = Robolectric.buildActivity(AutoRecordingSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first fragment as the preference page, so the cast fails if another fragment
        // comes first.
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        Preference devices = page.findPreference("preference_selected_bt_devices_screen");
        assertTrue(devices.isEnabled());
        devices.performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(AutoRecordingOnBTDevicesActivity.class, next).setup().get();
    }

    private static BluetoothDevice device(String address, String name) {
        // The adapter gives a device for the address, and the shadow sets the name that the dialog
        // shows.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }
}
