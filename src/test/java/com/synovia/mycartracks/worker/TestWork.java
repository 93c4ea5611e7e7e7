package com.synovia.mycartracks.worker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;

import app.database.DatabaseProvider;

import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;

import provider.MyTracksProvider;

/**
 * WorkManager for the workers' tests: a fresh instance on this test's application (one JVM runs all
 * tests), and waits for runs to end while the main looper turns. Its executors are plain pools: a single-thread
 * executor shuts itself down once its WorkManager is collected, and a late callback of an earlier test's
 * work then fails the test that is running.
 */
public final class TestWork {
    private TestWork() {
    }

    private static ThreadPoolExecutor executor;
    private static ThreadPoolExecutor taskExecutor;

    public static void start(Context context) {
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        taskExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createWorkManager(context, new Configuration.Builder()
                .setExecutor(executor).setTaskExecutor(taskExecutor).build()));
    }

    /**
     * Waits, while the main looper turns, until this test's work has ended (nothing running or queued on
     * its executors at three checks in a row), for a test whose work goes on after its last check: a worker
     * that ends later posts its notification into the next test (the notifications are kept statically).
     */
    public static void awaitIdle() throws InterruptedException {
        for (int quiet = 0, wait = 0; quiet < 3 && wait < 200; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = executor.getActiveCount() == 0 && executor.getQueue().isEmpty()
                    && taskExecutor.getActiveCount() == 0 && taskExecutor.getQueue().isEmpty();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(50);
        }
    }

    /** Enqueues the request and returns its run once it has ended. */
    public static WorkInfo run(Context context, WorkRequest request) throws Exception {
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueue(request).getResult().get();
        return awaitEnd(() -> List.of(workManager.getWorkInfoById(request.getId()).get()), 1).get(0);
    }

    /** The runs of the worker class (its tag), once at least count of them are there and all have ended. */
    public static List<WorkInfo> awaitRuns(Context context, Class<? extends ListenableWorker> worker, int count) throws Exception {
        WorkManager workManager = WorkManager.getInstance(context);
        return awaitEnd(() -> workManager.getWorkInfosByTag(worker.getName()).get(), count);
    }

    /**
     * The provider, a signed-in user and the selected car, which the server knows (server id 7): what
     * AppEventWorker needs before it sends an event.
     */
    public static SharedPreferences userWithSyncedCar(Context context) {
        Robolectric.setupContentProvider(MyTracksProvider.class, MyTracksProvider.AUTHORITY);
        Car car = new Car();
        car.lastUpdate = 7L;
        long carId = ContentUris.parseId(DatabaseProvider.getProviderUtils(context).insertCar(car));
        SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        AppUtils.setUserEmail(prefs, "driver@example.org");
        AppUtils.setSelectedCarId(carId, prefs);
        return prefs;
    }

    private static List<WorkInfo> awaitEnd(Callable<List<WorkInfo>> query, int count) throws Exception {
        List<WorkInfo> runs;
        for (int wait = 0; ; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            runs = query.call();
            if (wait >= 200 || (runs.size() >= count && runs.stream().allMatch(run -> run.getState().isFinished()))) {
                return runs;
            }
            Thread.sleep(50);
        }
    }
}
