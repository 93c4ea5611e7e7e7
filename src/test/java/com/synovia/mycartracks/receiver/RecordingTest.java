package com.synovia.mycartracks.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.callbacks.MainFragment;
import app.database.DatabaseProvider;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.service.AutoTrackingService;
import com.synovia.mycartracks.service.BluetoothAutoTrackingService;
import com.synovia.mycartracks.service.ChargerAutoTrackingService;
import com.synovia.mycartracks.service.RecordingAccessIntentService;
import com.synovia.mycartracks.service.v2.TrackRecording2Service;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import start.StartHost;

/**
 * Track recording from the home screen's recording control, the auto-recording triggers and the
 * automation intents: AutoTrackingReceiver starts the recording service of the chosen mode, and
 * TrackRecording2Service stores the track with its points and statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StartHost.createProviders(context);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        prefs.edit().putInt("preference_required_steps", -1).commit();
    }

    @Test
    public void theHomeButtonRecordsATrackWithItsPointsAndStopsIt() {
        grantLocation();
        prefs.edit().putString("preference_auto_recording_action", "manual").commit();
        MainFragment home = home();

        home.manualRecordingFab.performClick();
        ServiceController<TrackRecording2Service> recording = startService(TrackRecording2Service.class);
        TrackRecording2Service service = recording.get();
        long trackId = prefs.getLong(context.getString(R.string.recording_track_key), -1);
        assertTrue(trackId > 0);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        for (int i = 0; i < 5; i++) {
            drive(48.0 + i * 0.001, 17.0);
        }

        home.manualRecordingFab.performClick();
        idle();
        recording.withIntent(shadowOf(context).getNextStartedService()).startCommand(0, 2);
        idle();
        assertEquals(-1L, prefs.getLong(context.getString(R.string.recording_track_key), 0));
        assertTrue(shadowOf(service).isStoppedBySelf());
        Track track = DatabaseProvider.getProviderUtils(context).getTrackById(trackId);
        assertTrue(track.numberOfPoints >= 5);
        assertEquals(444.8, track.stats.totalDistance, 1.0);
        assertTrue(track.stats.stopTime > track.stats.startTime);
    }

    @Test
    public void withoutTheLocationPermissionNothingRecordsAndTheUserIsTold() {
        prefs.edit().putString("preference_auto_recording_action", "manual").commit();

        home().manualRecordingFab.performClick();
        idle();
        assertNull(shadowOf(context).getNextStartedService());
        assertEquals(context.getString(R.string.unable_to_start_recording_permission_problem), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChargerModeRecordsWhileThePowerIsConnected() {
        grantLocation();
        prefs.edit().putString("preference_auto_recording_action", "charger").commit();

        home().recordingSwitch.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ServiceController<ChargerAutoTrackingService> charger = startService(ChargerAutoTrackingService.class);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        idle();
        startService(TrackRecording2Service.class);
        assertTrue(prefs.getLong(context.getString(R.string.recording_track_key), -1) > 0);
        assertTrue(charger.get().recordingTrackId > 0);

        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        idle();
        Intent stop = shadowOf(context).getNextStartedService();
        assertEquals(TrackRecording2Service.class.getName(), stop.getComponent().getClassName());
        assertEquals("com.synovia.mycartracks.service.STOP_RECORDING_SERVICE_ACTION", stop.getAction());
    }

    @Test
    public void theBluetoothModeRecordsWhenTheChosenCarDeviceConnects() {
        grantLocation();
        prefs.edit().putString("preference_auto_recording_action", "bluetooth")
                .putString("preference_selected_bt_devices", "00:11:22:33:AA:BB").commit();
        home().recordingSwitch.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        startService(BluetoothAutoTrackingService.class);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:CC:DD")));
        idle();
        assertNull(shadowOf(context).getNextStartedService());

        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:AA:BB")));
        startService(TrackRecording2Service.class);
        assertTrue(prefs.getLong(context.getString(R.string.recording_track_key), -1) > 0);
    }

    @Test
    public void aRecordingGoesOnAfterTheDeviceRestarts() {
        grantLocation();
        prefs.edit().putString("preference_auto_recording_action", "manual").commit();
        home().manualRecordingFab.performClick();
        ServiceController<TrackRecording2Service> before = startService(TrackRecording2Service.class);
        long trackId = prefs.getLong(context.getString(R.string.recording_track_key), -1);
        drive(48.0, 17.0);
        before.destroy();

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TrackRecording2Service after = startService(TrackRecording2Service.class).get();
        assertEquals(trackId, after.recordingTrackId);
        drive(48.001, 17.0);
        Track track = DatabaseProvider.getProviderUtils(context).getTrackById(trackId);
        assertEquals(111.2, track.stats.totalDistance, 1.0);
    }

    @Test
    public void automationAppsStartAndStopTheRecordingMode() {
        grantLocation();
        context.sendBroadcast(new Intent("com.synovia.mycartracks.action.START_RECORDING").setPackage(context.getPackageName()));
        Intent start = startService(AutoTrackingService.class).getIntent();
        assertEquals("com.synovia.mycartracks.service.START_RECORDING_SERVICE_ACTION", start.getAction());
        assertTrue(prefs.getBoolean("preference_auto_tracking_enabled", false));

        context.sendBroadcast(new Intent("com.synovia.mycartracks.action.STOP_RECORDING").setPackage(context.getPackageName()));
        idle();
        Intent stop = shadowOf(context).getNextStartedService();
        assertEquals(AutoTrackingService.class.getName(), stop.getComponent().getClassName());
        assertEquals("com.synovia.mycartracks.service.STOP_RECORDING_SERVICE_ACTION", stop.getAction());
        assertFalse(prefs.getBoolean("preference_auto_tracking_enabled", true));
    }

    @Test
    public void theRecordingAccessServiceStartsAndStopsTheRecordingMode() {
        grantLocation();
        Robolectric.buildIntentService(RecordingAccessIntentService.class, new Intent()).create().handleIntent();
        idle();
        assertNull(shadowOf(context).getNextStartedService());

        Robolectric.buildIntentService(RecordingAccessIntentService.class,
                new Intent("com.synovia.mycartracks.START_RECORDING_ACTION")).create().handleIntent();
        Intent start = startService(AutoTrackingService.class).getIntent();
        assertEquals("com.synovia.mycartracks.service.START_RECORDING_SERVICE_ACTION", start.getAction());
        assertTrue(prefs.getBoolean("preference_first_auto_tracking_track", false));

        Robolectric.buildIntentService(RecordingAccessIntentService.class,
                new Intent("com.synovia.mycartracks.STOP_RECORDING_ACTION")).create().handleIntent();
        idle();
        Intent stop = shadowOf(context).getNextStartedService();
        assertEquals(AutoTrackingService.class.getName(), stop.getComponent().getClassName());
        assertEquals("com.synovia.mycartracks.service.STOP_RECORDING_SERVICE_ACTION", stop.getAction());
    }

    private MainFragment home() {
        MainActivity3 activity = Robolectric.buildActivity(MainActivity3.class).setup().get();
        idle();
        return (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
    }

    private <T extends android.app.Service> ServiceController<T> startService(Class<T> type) {
        idle();
        Intent intent = shadowOf(context).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        idle();
        return controller;
    }

    private void grantLocation() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
    }

    /** A GPS fix ten seconds after the last one, as the location manager delivers it. */
    private void drive(double latitude, double longitude) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setSpeed(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
