package com.synovia.mycartracks.worker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.database.DatabaseProvider;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PermissionHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import provider.MyTracksProvider;
import stubs.server.StandInProcess;

/**
 * The app-state sync that MainActivity3 runs (PermissionHelper.syncAppState) enqueues an
 * AppEventWorker through WorkManager, and the worker delivers the checklist event to the stand-in
 * server at the placeholder host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppEventWorkerTest {

    @Test
    public void checklistEventOfTheAppStateSyncReachesTheServer() throws Exception {
        StandInProcess server = StandInProcess.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Robolectric.setupContentProvider(MyTracksProvider.class, MyTracksProvider.AUTHORITY);
            TestWork.start(context);
            MyTracksProviderUtilsImpl utils = DatabaseProvider.getProviderUtils(context);
            Car car = new Car();
            car.brand = "Skoda";
            car.lastUpdate = 7L;
            long carId = ContentUris.parseId(utils.insertCar(car));
            SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
            AppUtils.setUserEmail(prefs, "driver@example.org");
            AppUtils.setSelectedCarId(carId, prefs);

            PermissionHelper.syncAppState(context, prefs, utils);

            List<WorkInfo> runs = WorkManager.getInstance(context)
                    .getWorkInfosByTag(AppEventWorker.class.getName()).get();
            for (int wait = 0; wait < 200 && (runs.isEmpty() || !runs.get(0).getState().isFinished()); wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                runs = WorkManager.getInstance(context).getWorkInfosByTag(AppEventWorker.class.getName()).get();
            }
            assertEquals(1, runs.size());
            assertEquals(WorkInfo.State.SUCCEEDED, runs.get(0).getState());
        } finally {
            server.stop();
        }
    }
}
