package com.synovia.mycartracks.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import app.database.DatabaseProvider;

import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;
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

import provider.MyTracksProvider;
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
            Robolectric.setupContentProvider(MyTracksProvider.class, MyTracksProvider.AUTHORITY);
            Car car = new Car();
            car.lastUpdate = 7L;
            long carId = ContentUris.parseId(DatabaseProvider.getProviderUtils(context).insertCar(car));
            SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
            AppUtils.setUserEmail(prefs, "driver@example.org");
            AppUtils.setSelectedCarId(carId, prefs);
            new BootReceiver().register(context);
            new BatteryInfoReceiver().register(context);
            context.registerReceiver(new BluetoothStateChangedReceiver(), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

            context.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
            context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 200));
            context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 200));
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            List<Data> sent = deliveredEvents(context, 3);
            assertEquals(3, sent.size());
            assertEquals("down", valueOf(sent, "type"));
            assertEquals(25, valueOf(sent, "level"));
            assertEquals(true, valueOf(sent, "bluetoothEnabled"));

            prefs.edit().putBoolean("preference_app_event_enabled", false).commit();
            context.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
            assertEquals(3, deliveredEvents(context, 3).size());
        } finally {
            server.stop();
        }
    }

    /** The inputs of the AppEventWorker runs, oldest first, once the expected count has run to success. */
    private static List<Data> deliveredEvents(Context context, int expected) throws Exception {
        WorkManager workManager = WorkManager.getInstance(context);
        List<WorkInfo> runs = new ArrayList<>();
        for (int wait = 0; wait < 200; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            runs = workManager.getWorkInfosByTag(AppEventWorker.class.getName()).get();
            if (runs.size() >= expected && runs.stream().allMatch(run -> run.getState() == WorkInfo.State.SUCCEEDED)) {
                break;
            }
            Thread.sleep(50);
        }
        List<Data> inputs = new ArrayList<>();
        for (WorkInfo run : runs) {
            assertEquals(WorkInfo.State.SUCCEEDED, run.getState());
            inputs.add(Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(context)
                    .getWorkDatabase().workSpecDao().getWorkSpec(run.getId().toString()).input).get());
        }
        return inputs;
    }

    private static Object valueOf(List<Data> events, String key) {
        for (Data event : events) {
            if (event.getKeyValueMap().containsKey(key)) {
                return event.getKeyValueMap().get(key);
            }
        }
        return null;
    }
}
