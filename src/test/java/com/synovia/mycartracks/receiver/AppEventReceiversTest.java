/*
 * Registers the app's event receivers under a plain Application, sends system broadcasts and reads
 * back the input Data of each AppEventWorker run from WorkManager's own database. TestWork starts
 * WorkManager and supplies a user with a synced car. Each test starts and stops its own server
 * process around its steps. The checks show which broadcasts become deliveries: repeats are
 * dropped, and nothing is sent once app events are turned off.
 */
package com.synovia.mycartracks.receiver;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import com.synovia.mycartracks.service.ChargerAutoTrackingService;
import com.synovia.mycartracks.worker.AppEventWorker;
import com.synovia.mycartracks.worker.TestWork;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInProcess;

/**
 * The receivers that the recording and Bluetooth services register hand their events to
 * AppEventWorker, which delivers them to the server: shutdown as "down", the battery level at most
 * once in five minutes, the Bluetooth state; nothing while app events are off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppEventReceiversTest {

    @Test
    public void receiversHandTheirEventsToTheServerWhileEventsAreOn() throws Exception {
        StandInProcess server = StandInProcess.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            TestWork.start(context);
            SharedPreferences prefs = TestWork.userWithSyncedCar(context);
            // The boot and battery receivers register themselves; the Bluetooth one is registered
            // here with its state-change filter.
            new BootReceiver().register(context);
            new BatteryInfoReceiver().register(context);
            context.registerReceiver(new BluetoothStateChangedReceiver(), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

            context.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
            // Level 50 on a scale of 200 is delivered as 25 percent. The second reading, 40 of 200
            // or 20 percent, falls within the five minutes and is dropped, which is why three runs
            // are expected.
            context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 200));
            context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 200));
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            // The three runs are shutdown as down, one battery level and the Bluetooth state on.
            List<Data> sent = deliveredEvents(context, 3);
            assertEquals(3, sent.size());
            assertEquals("down", valueOf(sent, "type"));
            assertEquals(25, valueOf(sent, "level"));
            assertEquals(true, valueOf(sent, "bluetoothEnabled"));

            // With the preference turned off, another shutdown enqueues nothing, so the run count
            // stays at three.
            prefs.edit().putBoolean("preference_app_event_enabled", false).commit();
            context.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
            assertEquals(3, deliveredEvents(context, 3).size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theRecordingModesReceiversHandConnectivityAndLocationServicesOnce() throws Exception {
        StandInProcess server = StandInProcess.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            TestWork.start(context);
            // Charger recording with auto tracking on sets the conditions under which creating the
            // service sets up the receivers these broadcasts reach.
            TestWork.userWithSyncedCar(context).edit().putString("preference_auto_recording_action", "charger")
                    .putBoolean("preference_auto_tracking_enabled", true).commit();
            Robolectric.buildService(ChargerAutoTrackingService.class).create();

            // Two identical connectivity broadcasts and one location change give only two runs, so
            // the repeated connectivity event is not delivered again.
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
            List<Data> sent = deliveredEvents(context, 2);
            assertEquals(2, sent.size());
            assertEquals(true, valueOf(sent, "connected"));
            assertEquals(true, valueOf(sent, "locationServicesEnabled"));
        } finally {
            server.stop();
        }
    }

    /** The inputs of the AppEventWorker runs once the expected count has ended; each must have succeeded. */
    private static List<Data> deliveredEvents(Context context, int expected) throws Exception {
        // Waits for the given number of AppEventWorker runs to end, then asserts that each one
        // succeeded.
        List<WorkInfo> runs = TestWork.awaitRuns(context, AppEventWorker.class, expected);
        List<Data> inputs = new ArrayList<>();
        for (WorkInfo run : runs) {
            assertEquals(WorkInfo.State.SUCCEEDED, run.getState());
            // Each run's input is read from WorkManager's work spec table on a separate
            // single-thread executor, and get() blocks until that read ends.
            inputs.add(Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(context)
                    .getWorkDatabase().workSpecDao().getWorkSpec(run.getId().toString()).input).get());
        }
        return inputs;
    }

    /**
     * Returns the value from the first event that carries the key, or null when no event has it.
     */
    private static Object valueOf(List<Data> events, String key) {
        for (Data event : events) {
            if (event.getKeyValueMap().containsKey(key)) {
                return event.getKeyValueMap().get(key);
            }
        }
        return null;
    }
}
