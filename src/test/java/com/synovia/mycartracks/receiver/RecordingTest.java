/*
 * Drives whole recording scenarios through screens, services and broadcasts under Robolectric. The
 * startService helper pops the next queued started-service intent, checks its class and runs it
 * through a ServiceController; this stands in for the system actually starting the service. The
 * drive helpers move the shadow clock and feed GPS fixes to the location manager. The send helper
 * delivers activity-recognition results to the app's update intent and mirrors, in the recognized
 * list, the queue of the last three it expects the receiver to keep. Every controller that is
 * built is kept in started, so the @After method can shut down each recording service's scheduler.
 */
package com.synovia.mycartracks.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.callbacks.HudStatsFragment;
import app.callbacks.MainFragment;
import app.database.DatabaseProvider;
import app.tracking.DatabaseTable;
import app.tracking.TrackDataProvider;
import app.tracklist.TracksPageTest;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.component.CustomRecordingSwitch;
import com.synovia.mycartracks.service.AutoTrackingService;
import com.synovia.mycartracks.service.BluetoothAutoTrackingService;
import com.synovia.mycartracks.service.ChargerAutoTrackingService;
import com.synovia.mycartracks.service.RecordingAccessIntentService;
import com.synovia.mycartracks.service.v2.TrackRecording2Service;
import com.synovia.mycartracks.support.ActivityRecord;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.GeofenceTransitionSetup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import provider.TrackpointProviderContract;
import start.StartHost;

/**
 * Track recording from the home screen's recording control, the auto-recording triggers and the
 * automation intents: AutoTrackingReceiver starts the recording service of the chosen mode, and
 * TrackRecording2Service stores the track with its points and statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * Shared test context; started-service intents and granted permissions are read from and set
     * on its shadow.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    /**
     * Expected activity types of the receiver's stored queue, oldest first, trimmed to the last
     * three by send().
     */
    private final List<Integer> recognized = new ArrayList<>();
    /**
     * Every controller built by startService, so stopPeriodicTasks can reach each recording
     * service.
     */
    private final List<ServiceController<?>> started = new ArrayList<>();

    /**
     * A recording service's periodic task (every minute, from onCreate) would go on in later tests and hand
     * their WorkManager a sync of this test's recording track.
     */
    @After
    public void stopPeriodicTasks() {
        for (ServiceController<?> controller : started) {
            if (controller.get() instanceof TrackRecording2Service service) {
                // shutdownNow cancels the pending periodic run instead of waiting for it.
                service.scheduler.shutdownNow();
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // The providers are created before any screen or service in a test queries them.
        StartHost.createProviders(context);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        prefs.edit().putInt("preference_required_steps", -1).commit();
    }

    @Test
    public void theHomeButtonRecordsATrackWithItsPointsAndStopsIt() {
        grantLocation();
        // In manual mode the home screen's button starts a recording directly, with no trigger in
        // between.
        prefs.edit().putString("preference_auto_recording_action", "manual").commit();
        MainFragment home = home();

        // The click only queues the start intent on the shadow; startService then runs that intent
        // through a controller.
        home.manualRecordingFab.performClick();
        ServiceController<TrackRecording2Service> recording = startService(TrackRecording2Service.class);
        TrackRecording2Service service = recording.get();
        // The recording-track preference holds the new track's id while recording, and -1 once it
        // stops.
        long trackId = prefs.getLong(context.getString(R.string.recording_track_key), -1);
        assertTrue(trackId > 0);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Five fixes 0.001° of latitude apart, 10 s apart. Each step is about 111.2 m, so the four
        // steps make about 444.8 m, which the distance assertion checks to within 1 m.
        for (int i = 0; i < 5; i++) {
            drive(48.0 + i * 0.001, 17.0);
        }

        // The second click queues the stop intent, which is handed to the same controller as start
        // id 2 so the running service handles it.
        home.manualRecordingFab.performClick();
        idle();
        recording.withIntent(shadowOf(context).getNextStartedService()).startCommand(0, 2);
        idle();
        // The default of 0 makes the test tell an id reset to -1 apart from a key that was
        // removed.
        assertEquals(-1L, prefs.getLong(context.getString(R.string.recording_track_key), 0));
        assertTrue(shadowOf(service).isStoppedBySelf());
        Track track = DatabaseProvider.getProviderUtils(context).getTrackById(trackId);
        // The track must hold at least the five fixes sent.
        assertTrue(track.numberOfPoints >= 5);
        assertEquals(444.8, track.stats.totalDistance, 1.0);
        assertTrue(track.stats.stopTime > track.stats.startTime);
    }

    @Test
    public void theCurrentDriveShowsTheRecordingTrackAsItGoesOn() throws Exception {
        // Two fixes one step apart give 111.19 m; four fixes give three steps, about 333.57 m,
        // which the prefix 333.5 matches.
        startManualDrive();
        drive(48.0, 17.0);
        drive(48.001, 17.0);
        // As the tracks page's row of the recording track opens it.
        AppUtils.setSelectedTrackId(prefs.getLong(context.getString(R.string.recording_track_key), -1), prefs);
        ActivityController<StatsActivity3> screen = Robolectric.buildActivity(StatsActivity3.class, new Intent(context, StatsActivity3.class)).setup();
        try {
            // shown() polls, because the figures reach the screen later from the
            // TrackDataProvider's thread.
            shown(screen.get(), "|Total distance 111.19 m|");
            drive(48.002, 17.0);
            drive(48.003, 17.0);
            shown(screen.get(), "|Total distance 333.5");
        } finally {
            // Tearing the screen down in finally stops it from watching the database even when an
            // assertion fails.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void theCurrentDriveWithoutAFixShowsTheGpsWarning() {
        // No fix is sent here, so the stats screen's map panel should show the wait-for-signal
        // message.
        startManualDrive();
        AppUtils.setSelectedTrackId(prefs.getLong(context.getString(R.string.recording_track_key), -1), prefs);
        ActivityController<StatsActivity3> screen = Robolectric.buildActivity(StatsActivity3.class, new Intent(context, StatsActivity3.class)).setup();
        try {
            idle();
            View panel = screen.get().findViewById(R.id.f_stats_map_message);
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertEquals(context.getString(R.string.gps_wait_for_signal),
                    ((TextView) panel.findViewById(R.id.li_message_panel_text)).getText().toString());
        } finally {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void theHubKnowsARecordingThatBeganWhileItRan() throws Exception {
        // The hub runs its work on its own thread, so each test starts it and stops it in finally.
        TrackDataProvider hub = new TrackDataProvider(context);
        hub.start();
        try {
            // Track 7 is loaded before the recording preference names it, so the hub learns of the
            // recording only through the later preference change.
            hub.loadTrack(7);
            prefs.edit().putLong(context.getString(R.string.recording_track_key), 7).commit();
            // A listener of the settings comes after, as the home's recording card registers when it hears of the recording.
            hub.registerListener(new HudStatsFragment(), EnumSet.of(DatabaseTable.PREFERENCE));
            CountDownLatch done = new CountDownLatch(1);
            // The latch waits up to 5 s for a task handed to execute to run, before isRecording is
            // read.
            hub.execute(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertTrue(hub.isRecording());
        } finally {
            hub.stop();
        }
    }

    /** A screen of the drive's figures watches both point tables; once the hub stops, the trackpoints are watched no more. */
    @Test
    public void theHubStopsWatchingTheTrackpointsWhenItStops() throws Exception {
        TrackDataProvider hub = new TrackDataProvider(context);
        hub.start();
        hub.registerListener(new HudStatsFragment(), EnumSet.of(DatabaseTable.SAMPLED_IN_TRACK_POINTS_TABLE, DatabaseTable.SAMPLED_OUT_TRACK_POINTS_TABLE));
        CountDownLatch done = new CountDownLatch(1);
        hub.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The two point tables are registered, but exactly one observer is expected on the
        // trackpoint URI.
        assertEquals(1, shadowOf(context.getContentResolver()).getContentObservers(TrackpointProviderContract.CONTENT_URI).size());
        // The hub's thread is captured before stop, so the test can join it and check the
        // observers only after it has ended.
        Thread worker = hub.thread;
        hub.stop();
        // Waits up to 5 s for the hub's thread to end.
        worker.join(5000);
        assertTrue(shadowOf(context.getContentResolver()).getContentObservers(TrackpointProviderContract.CONTENT_URI).isEmpty());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void duringADriveFromTheHomeScreenTheHudCoversTheScreenWithItsFiguresAndThePanelShowsTheSpeed() throws Exception {
        startManualDrive();
        for (int i = 0; i < 4; i++) {
            // Four fixes at 20 m/s give three steps, about 333.57 m, matching the distance text
            // below.
            drive(48.0 + i * 0.001, 17.0, 20);
        }
        StatsActivity3 screen = Robolectric.buildActivity(StatsActivity3.class,
                new Intent(context, StatsActivity3.class).putExtra("hudVisible", true)).setup().get();
        View hud = screen.getSupportFragmentManager().findFragmentById(R.id.a_stats_layout_parent).getView();
        TextView distance = hud.findViewById(R.id.hud_stats_distance);
        // Polls for up to 30 idles, because the HUD is filled in from the hub's thread.
        for (int i = 0; i < 30 && !distance.isShown(); i++) {
            idle();
        }
        assertTrue(distance.isShown());
        assertEquals("Total distance 333.57 m", distance.getText().toString());
        // Equal heights mean the HUD covers the whole content area.
        assertEquals(screen.findViewById(android.R.id.content).getHeight(), hud.getHeight());
        // The HUD's ticker counts the drive's time up each second.
        String time = ((TextView) hud.findViewById(R.id.hud_stats_total_time)).getText().toString();
        // Both the real clock and the looper's clock move on by at least a second, so the ticker's
        // next tick runs whichever clock it reads.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(time, ((TextView) hud.findViewById(R.id.hud_stats_total_time)).getText().toString());

        // Back hides the HUD. The fix sent next at 20 m/s is 20 × 3.6 = 72 km/h, the speed the
        // panel must show.
        screen.onBackPressed();
        drive(48.004, 17.0, 20);
        View panel = screen.findViewById(R.id.stats_current_speed);
        assertTrue(panel.getGlobalVisibleRect(new Rect()));
        // The HUD's frame, painted in the surface colour once it has gone, covers nothing.
        assertEquals(0, screen.findViewById(R.id.a_stats_layout_parent).getHeight());
        assertEquals("Speed 72 km/h", ((TextView) panel).getText().toString());
    }

    /** A drive started with the home screen's manual button, under a new TrackDataProvider (one serves the process; an earlier test's would read that test's database). */
    private void startManualDrive() {
        // Clearing the shared instance makes the next screen create a hub that reads this test's
        // database.
        TrackDataProvider.instance = null;
        grantLocation();
        prefs.edit().putString("preference_auto_recording_action", "manual").commit();
        home().manualRecordingFab.performClick();
        startService(TrackRecording2Service.class);
    }

    /** Waits for the screen to show text (the drive's track reaches it from the TrackDataProvider's thread). */
    private static void shown(StatsActivity3 screen, String text) {
        String texts = TracksPageTest.texts(screen.getWindow().getDecorView());
        for (int i = 0; i < 30 && !texts.contains(text); i++) {
            idle();
            texts = TracksPageTest.texts(screen.getWindow().getDecorView());
        }
        // The collected texts are the failure message, so a failing run shows what was on screen.
        assertTrue(texts, texts.contains(text));
    }

    @Test
    public void withoutTheLocationPermissionNothingRecordsAndTheUserIsTold() {
        // No permission is granted here, so the click must start nothing and show the permission
        // toast instead.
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

        // A lone ACTION_UP on the switch turns the chosen auto mode on, which queues the charger
        // service's start.
        home().recordingSwitch.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ServiceController<ChargerAutoTrackingService> charger = startService(ChargerAutoTrackingService.class);
        // The broadcast is sticky, so a receiver registered after it is sent still gets the
        // plugged-in state. AC power should make the charger service start a recording.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        idle();
        startService(TrackRecording2Service.class);
        assertTrue(prefs.getLong(context.getString(R.string.recording_track_key), -1) > 0);
        // The charger service keeps the id of the recording it started.
        assertTrue(charger.get().recordingTrackId > 0);

        // An EXTRA_PLUGGED of 0 means unplugged, which should queue the stop intent for the
        // recording service.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        idle();
        Intent stop = shadowOf(context).getNextStartedService();
        assertEquals(TrackRecording2Service.class.getName(), stop.getComponent().getClassName());
        assertEquals("com.synovia.mycartracks.service.STOP_RECORDING_SERVICE_ACTION", stop.getAction());
    }

    @Test
    public void aTapOnTheRecordingSwitchFlipsItOnceAndReleasesIt() {
        grantLocation();
        prefs.edit().putString("preference_auto_recording_action", "charger").commit();
        CustomRecordingSwitch recordingSwitch = home().recordingSwitch;
        // The switch state is compared against its value before the tap, so the test does not
        // depend on the initial setting.
        boolean checked = recordingSwitch.isChecked();

        recordingSwitch.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        recordingSwitch.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertEquals(!checked, recordingSwitch.isChecked());
        // After ACTION_UP the switch must not stay in the pressed state.
        assertFalse(recordingSwitch.isPressed());
    }

    @Test
    public void theBluetoothModeRecordsWhenTheChosenCarDeviceConnects() {
        grantLocation();
        prefs.edit().putString("preference_auto_recording_action", "bluetooth")
                .putString("preference_selected_bt_devices", "00:11:22:33:AA:BB").commit();
        home().recordingSwitch.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        startService(BluetoothAutoTrackingService.class);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The CC:DD device is not the selected AA:BB, so its connection must start nothing.
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:CC:DD")));
        idle();
        assertNull(shadowOf(context).getNextStartedService());

        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:AA:BB")));
        // The matching device queues the recording service, which creates a track.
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
        // Destroying the first service ends the recording process, as a device restart would; the
        // boot broadcast then queues a new recording service.
        before.destroy();

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TrackRecording2Service after = startService(TrackRecording2Service.class).get();
        // The restarted service resumes the same track instead of creating a new one.
        assertEquals(trackId, after.recordingTrackId);
        drive(48.001, 17.0);
        Track track = DatabaseProvider.getProviderUtils(context).getTrackById(trackId);
        // The first fix alone adds no distance; the second adds one step of about 111.2 m to the
        // resumed track.
        assertEquals(111.2, track.stats.totalDistance, 1.0);
    }

    @Test
    public void automationAppsStartAndStopTheRecordingMode() {
        grantLocation();
        // The action is sent to this package only; the expected result is AutoTrackingService
        // started with the start action and the auto-tracking flag set.
        context.sendBroadcast(new Intent("com.synovia.mycartracks.action.START_RECORDING").setPackage(context.getPackageName()));
        Intent start = startService(AutoTrackingService.class).getIntent();
        assertEquals("com.synovia.mycartracks.service.START_RECORDING_SERVICE_ACTION", start.getAction());
        assertTrue(prefs.getBoolean("preference_auto_tracking_enabled", false));

        // The stop action should queue AutoTrackingService with the stop action and clear the
        // flag.
        context.sendBroadcast(new Intent("com.synovia.mycartracks.action.STOP_RECORDING").setPackage(context.getPackageName()));
        idle();
        Intent stop = shadowOf(context).getNextStartedService();
        assertEquals(AutoTrackingService.class.getName(), stop.getComponent().getClassName());
        assertEquals("com.synovia.mycartracks.service.STOP_RECORDING_SERVICE_ACTION", stop.getAction());
        assertFalse(prefs.getBoolean("preference_auto_tracking_enabled", true));
    }

    @Test
    public void aSelfCheckOfTheAutoRecordingInTheManualModeStartsNothing() {
        grantLocation();
        prefs.edit().putString("preference_auto_recording_action", "manual").putBoolean("preference_auto_tracking_enabled", true).commit();
        // The self-check is sent straight to AutoTrackingReceiver. With manual mode and the flag
        // on, no service may start.
        context.sendBroadcast(new Intent(context, AutoTrackingReceiver.class)
                .setAction("com.synovia.mycartracks.CHECK_IF_RUNNING_AUTO_TRACKING_BROADCAST"));
        idle();
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void theRecordingAccessServiceStartsAndStopsTheRecordingMode() {
        grantLocation();
        // An intent with no action must start nothing.
        Robolectric.buildIntentService(RecordingAccessIntentService.class, new Intent()).create().handleIntent();
        idle();
        assertNull(shadowOf(context).getNextStartedService());

        Robolectric.buildIntentService(RecordingAccessIntentService.class,
                new Intent("com.synovia.mycartracks.START_RECORDING_ACTION")).create().handleIntent();
        Intent start = startService(AutoTrackingService.class).getIntent();
        assertEquals("com.synovia.mycartracks.service.START_RECORDING_SERVICE_ACTION", start.getAction());
        // Starting through this service also sets the first-auto-tracking-track flag.
        assertTrue(prefs.getBoolean("preference_first_auto_tracking_track", false));

        Robolectric.buildIntentService(RecordingAccessIntentService.class,
                new Intent("com.synovia.mycartracks.STOP_RECORDING_ACTION")).create().handleIntent();
        idle();
        Intent stop = shadowOf(context).getNextStartedService();
        assertEquals(AutoTrackingService.class.getName(), stop.getComponent().getClassName());
        assertEquals("com.synovia.mycartracks.service.STOP_RECORDING_SERVICE_ACTION", stop.getAction());
    }

    @Test
    @Config(instrumentedPackages = "com.synovia.mycartracks.service")
    public void theMoveModeRecordsADriveThatActivityRecognitionReportsAndStopsWhenTheUserIsStill() throws Exception {
        grantLocation();
        prefs.edit().putString("preference_auto_recording_action", "move")
                .putBoolean("preference_activity_recognition_battery_save", true).commit();
        home().recordingSwitch.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ServiceController<AutoTrackingService> registering = startService(AutoTrackingService.class);
        // The first start asks the service to register for activity recognition.
        assertTrue(registering.getIntent().getBooleanExtra("enable_activity_recognition", false));
        // On a device the service stops itself once Play services take the registration; the host has no Play services.
        registering.destroy();

        // A confident in-vehicle result should queue AutoTrackingService in move mode.
        recognize(DetectedActivity.IN_VEHICLE, 90);
        ServiceController<AutoTrackingService> move = startService(AutoTrackingService.class);
        for (int i = 0; i < 3; i++) {
            drive(48.0 + i * 0.001, 17.0, 15);
        }
        // startService checks that the recording service's start was queued by the fixes above.
        ServiceController<TrackRecording2Service> recording = startService(TrackRecording2Service.class);
        long trackId = prefs.getLong(context.getString(R.string.recording_track_key), -1);
        assertTrue(trackId > 0);
        // Only fixes that arrive once the recording service runs reach the track. From 48.003 to
        // 48.005 is two steps of about 111.2 m, which gives the 222.4 m checked below.
        for (int i = 3; i < 6; i++) {
            drive(48.0 + i * 0.001, 17.0, 15);
        }
        // Fixes at speed 0 at the same place add no distance. The last one comes six minutes
        // later, after which the stop intent is expected.
        drive(48.005, 17.0, 0);
        drive(48.005, 17.0, 0);
        drive(48.005, 17.0, 0, Duration.ofMinutes(6));
        recording.withIntent(shadowOf(context).getNextStartedService()).startCommand(0, 2);
        idle();
        assertEquals(-1L, prefs.getLong(context.getString(R.string.recording_track_key), 0));
        Track track = DatabaseProvider.getProviderUtils(context).getTrackById(trackId);
        assertEquals(222.4, track.stats.totalDistance, 1.0);
        assertTrue(track.stats.stopTime > track.stats.startTime);

        // Reports AutoTrackingService as running to the activity manager, so the receiver acts on
        // the STILL results below.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, AutoTrackingService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Two STILL results queue nothing; the third queues the stop intent for
        // AutoTrackingService.
        recognize(DetectedActivity.STILL, 90);
        recognize(DetectedActivity.STILL, 90);
        assertNull(shadowOf(context).getNextStartedService());
        recognize(DetectedActivity.STILL, 90);
        Intent stop = shadowOf(context).getNextStartedService();
        assertEquals(AutoTrackingService.class.getName(), stop.getComponent().getClassName());
        assertEquals("com.synovia.mycartracks.service.STOP_RECORDING_SERVICE_ACTION", stop.getAction());
        move.withIntent(stop).startCommand(0, 2);
        // Waits up to 50 idles for the service to stop itself after handling the stop.
        for (int wait = 0; wait < 50 && !shadowOf(move.get()).isStoppedBySelf(); wait++) {
            idle();
        }
        assertTrue(shadowOf(move.get()).isStoppedBySelf());
    }

    @Test
    @Config(instrumentedPackages = "com.synovia.mycartracks.service")
    public void theMoveModeEndsADriveOnlyAfterTheWaitingTimeWithoutMoving() {
        grantLocation();
        prefs.edit().putString("preference_auto_recording_action", "move").commit();
        home().recordingSwitch.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        startService(AutoTrackingService.class);
        // 4 m/s is 14.4 km/h, above the default 10 km/h.
        for (int i = 0; i < 3; i++) {
            // Three fixes at 4 m/s, above the threshold, start the drive before the recording
            // service's start is checked.
            drive(48.0 + i * 0.001, 17.0, 4);
        }
        ServiceController<TrackRecording2Service> recording = startService(TrackRecording2Service.class);
        long trackId = prefs.getLong(context.getString(R.string.recording_track_key), -1);
        assertTrue(trackId > 0);
        for (int i = 3; i < 6; i++) {
            drive(48.0 + i * 0.001, 17.0, 4);
        }

        // The default waiting time is 5 minutes.
        drive(48.005, 17.0, 0, Duration.ofMinutes(1));
        // peek leaves the queue untouched, so the stop intent fetched below is not consumed here.
        assertNull(shadowOf(context).peekNextStartedService());
        // One minute plus five minutes standing still reaches the waiting time, so a stop intent
        // is queued.
        drive(48.005, 17.0, 0, Duration.ofMinutes(5));
        recording.withIntent(shadowOf(context).getNextStartedService()).startCommand(0, 2);
        idle();
        assertEquals(-1L, prefs.getLong(context.getString(R.string.recording_track_key), 0));
        Track track = DatabaseProvider.getProviderUtils(context).getTrackById(trackId);
        assertEquals(222.4, track.stats.totalDistance, 1.0);
        // Both still fixes moved the clock by 1 + 5 minutes before the stop, so the track lasts at
        // least six minutes.
        assertTrue(track.stats.stopTime - track.stats.startTime >= Duration.ofMinutes(6).toMillis());
    }

    @Test
    public void activityRecognitionIsIgnoredOutsideTheMoveMode() throws Exception {
        grantLocation();
        prefs.edit().putString("preference_auto_recording_action", "charger").putBoolean("preference_auto_tracking_enabled", true)
                .putBoolean("preference_activity_recognition_battery_save", true).commit();
        // A kept value of -1 tells send() that the receiver keeps nothing in charger mode.
        send(recognition(DetectedActivity.IN_VEHICLE, 90), -1);
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void enteringAVehicleReportedAsATransitionStartsTheMoveMode() throws Exception {
        grantLocation();
        prefs.edit().putString("preference_auto_recording_action", "move").putBoolean("preference_auto_tracking_enabled", true)
                .putBoolean("preference_activity_recognition_battery_save", true).commit();
        Intent update = new Intent();
        // Builds a transition result with one vehicle-enter event under the extra that Play
        // services uses.
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(Collections.singletonList(new ActivityTransitionEvent(
                DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER, SystemClock.elapsedRealtimeNanos()))),
                update, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        // Checks that the serialized extra reads back as the vehicle-enter event.
        assertEquals(DetectedActivity.IN_VEHICLE, ActivityTransitionResult.extractResult(update).getTransitionEvents().get(0).getActivityType());

        send(update, DetectedActivity.IN_VEHICLE);
        Intent start = startService(AutoTrackingService.class).getIntent();
        assertEquals("com.synovia.mycartracks.service.START_RECORDING_SERVICE_ACTION", start.getAction());
    }

    /**
     * The result's own type is the value the receiver is expected to keep.
     */
    private void recognize(int type, int confidence) throws Exception {
        send(recognition(type, confidence), type);
    }

    /** An activity recognition result as Play services sends it. */
    private static Intent recognition(int type, int confidence) {
        Intent update = new Intent();
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityRecognitionResult(new DetectedActivity(type, confidence),
                System.currentTimeMillis(), SystemClock.elapsedRealtime()), update, "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT");
        // Checks that the serialized result reads back with the requested type.
        assertEquals(type, ActivityRecognitionResult.extractResult(update).getMostProbableActivity().getType());
        return update;
    }

    /**
     * Sends an update to the intent that the move mode registers with Play services, and waits until the receiver
     * has kept the activity with the last ones (kept is -1 where it keeps nothing).
     */
    private void send(Intent update, int kept) throws Exception {
        // Delivers the update through the PendingIntent the move mode registers, with result code
        // 0.
        GeofenceTransitionSetup.getUpdateIntent(context).send(context, 0, update);
        if (kept < 0) {
            idle();
            return;
        }
        // Mirrors the receiver's queue: append the kept type and drop the oldest beyond three.
        recognized.add(kept);
        if (recognized.size() > 3) {
            recognized.remove(0);
        }
        List<Integer> queue = null;
        // queue starts as null, so the loop reads the stored queue at least once. It polls every
        // 50 ms, up to 100 times.
        for (int wait = 0; wait < 100 && !recognized.equals(queue); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            queue = new ArrayList<>();
            for (Object result : GeofenceTransitionSetup.loadActivityConfidencesQueue(context)) {
                // Each stored entry is a list of ActivityRecord; only the first record's type is
                // compared.
                queue.add(((List<ActivityRecord>) result).get(0).activityType);
            }
        }
        assertEquals(recognized, queue);
        idle();
    }

    private MainFragment home() {
        // setup() runs the activity through create, start and resume. The idle lets the fragment
        // tagged f0 attach before it is looked up.
        MainActivity3 activity = Robolectric.buildActivity(MainActivity3.class).setup().get();
        idle();
        return (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
    }

    private <T extends android.app.Service> ServiceController<T> startService(Class<T> type) {
        // The idle first lets any queued start reach the shadow. getNextStartedService then
        // removes that start from the queue.
        idle();
        Intent intent = shadowOf(context).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The service is created and given its start command with flags 0 and start id 1. A later
        // stop is fed in as start id 2.
        ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        started.add(controller);
        idle();
        return controller;
    }

    private void grantLocation() {
        // Grants the location permissions, including background location, plus activity
        // recognition; the recording paths are tried with these granted.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
    }

    /** A GPS fix ten seconds after the last one, as the location manager delivers it. */
    private void drive(double latitude, double longitude) {
        drive(latitude, longitude, 10);
    }

    private void drive(double latitude, double longitude, float speed) {
        drive(latitude, longitude, speed, Duration.ofSeconds(10));
    }

    private void drive(double latitude, double longitude, float speed, Duration after) {
        // The clock is moved before the fix is built, so its wall time and elapsed realtime both
        // come after the previous fix.
        ShadowSystemClock.advanceBy(after);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A 5 m accuracy on each fix.
        location.setAccuracy(5);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow location manager hands the fix to the app's registered location listeners.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private static void idle() {
        // Five rounds of idling and 100 ms sleeps let work on other threads post back to the main
        // looper.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        // The last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
