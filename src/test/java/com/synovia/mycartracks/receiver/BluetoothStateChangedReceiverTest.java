/*
 * Runs the Bluetooth auto-recording flow end to end under Robolectric. The test stores the car's
 * address as the chosen device, grants the permissions computed from those preferences, and
 * creates BluetoothAutoTrackingService. It then broadcasts an ACL connection for that device, and
 * later the adapter switching off. After each broadcast it idles the main looper and pops the next
 * started-service intent, expecting TrackRecording2Service with the start action and then with the
 * stop action. The stop check works only because the start intent has already been taken off the
 * queue.
 */
package com.synovia.mycartracks.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.synovia.mycartracks.service.BluetoothAutoTrackingService;
import com.synovia.mycartracks.support.PermissionHelper;
import com.synovia.mycartracks.service.v2.TrackRecording2Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import provider.MyTracksProvider;

/**
 * Bluetooth auto-recording: the car's device connecting starts a recording, and the adapter being
 * switched off (BluetoothStateChangedReceiver, registered by the service) stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothStateChangedReceiverTest {

    private static final String CAR = "00:11:22:33:44:55";

    @Test
    public void theCarsDeviceStartsARecordingAndTheAdapterOffStopsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the track content provider under its authority so that content resolver calls
        // made while recording reach it.
        Robolectric.setupContentProvider(MyTracksProvider.class, MyTracksProvider.AUTHORITY);
        SharedPreferences prefs = app.getSharedPreferences("com.synovia.mycartracks", 0);
        prefs.edit().putString("preference_selected_bt_devices", CAR).commit();
        // The required permissions are derived from the preferences, so they are granted only
        // after the selected device is stored.
        shadowOf(app).grantPermissions(PermissionHelper.getRequiredPermissions(prefs));
        // Lets any exact alarm the service schedules be accepted by the shadow alarm manager.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The service is only created, not started with a command; the test relies on that
        // creation alone to register the Bluetooth receivers.
        Robolectric.buildService(BluetoothAutoTrackingService.class).create();
        // The same address as the stored selection, so the connect event matches the chosen
        // device.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CAR);

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes the intent from the shadow's queue, so the next call
        // further down sees only the stop intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TrackRecording2Service.class.getName(), start.getComponent().getClassName());
        assertEquals("com.synovia.mycartracks.service.START_RECORDING_SERVICE_ACTION", start.getAction());

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(TrackRecording2Service.class.getName(), stop.getComponent().getClassName());
        assertEquals("com.synovia.mycartracks.service.STOP_RECORDING_SERVICE_ACTION", stop.getAction());
    }
}
