package com.synovia.mycartracks.worker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;

import java.util.concurrent.Executors;

/**
 * WorkManager for the workers' tests: a fresh instance on this test's application (one JVM runs all
 * tests), and a run of one request up to its end while the main looper turns.
 */
public final class TestWork {
    private TestWork() {
    }

    public static void start(Context context) {
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createWorkManager(context, new Configuration.Builder()
                .setExecutor(Executors.newSingleThreadExecutor())
                .setTaskExecutor(Executors.newSingleThreadExecutor()).build()));
    }

    public static WorkInfo run(Context context, WorkRequest request) throws Exception {
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueue(request);
        return awaitEnd(workManager, request);
    }

    static WorkInfo awaitEnd(WorkManager workManager, WorkRequest request) throws Exception {
        WorkInfo info = workManager.getWorkInfoById(request.getId()).get();
        for (int wait = 0; wait < 200 && (info == null || !info.getState().isFinished()); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            info = workManager.getWorkInfoById(request.getId()).get();
        }
        return info;
    }
}
