/*
 * Runs a job for one track in the background, in the style of AsyncTask. execute checks and
 * updates the status field, does type-specific work on the calling thread, hands its arguments to
 * the AsyncJob worker, and submits the AsyncTaskFuture wrapping that worker to the default
 * executor. The static executors and handler are shared by every instance.
 */
package com.synovia.mycartracks.support;

import android.content.Context;

import com.synovia.mycartracks.R;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A one-shot job. Status starts at 1, execute sets it to 2, and a second execute throws
 * IllegalStateException. Task types 1 and 2 (car deletion) are created only by the old vehicle
 * lists CarsActivity / cars.CarsActivity2, which stay out of the build; their work in AsyncJob was
 * dropped with them.
 */
public final class RepairTrackTask {
    public static final RepairTrackHandler mainHandler;
    /**
     * volatile so every thread sees a replaced executor; execute reads it once per call.
     */
    public static volatile SerialExecutor defaultExecutor;
    /**
     * Core of 5 threads, at most 128, extra threads end after 1 idle second, and the queue holds
     * 10. Extra threads start only once 10 tasks wait; a task arriving when 128 threads are busy
     * and the queue is full is rejected with RejectedExecutionException.
     */
    public static final ThreadPoolExecutor executor;
    public final Object owner;
    public final long trackId;
    public final AsyncTaskFuture future;
    public final AsyncJob worker;
    /**
     * volatile so other threads see each status change.
     */
    public volatile int status;
    public final int taskType;
    public final AtomicBoolean cancelled;

    public RepairTrackTask(Object owner, int taskType, long trackId) {
        this.taskType = taskType;
        this.status = 1;
        this.cancelled = new AtomicBoolean();
        this.owner = owner;
        this.trackId = trackId;
        this.worker = new AsyncJob(this);
        // Built after the worker because the future wraps it.
        this.future = new AsyncTaskFuture(this, this.worker, 0);
    }

    static {
        NamedThreadFactory threadFactory = new NamedThreadFactory(0);
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(10);
        ThreadPoolExecutor localThreadPoolExecutor =
                new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, queue, threadFactory);
        executor = localThreadPoolExecutor;
        SerialExecutor serialExecutor = new SerialExecutor();
        mainHandler = new RepairTrackHandler();
        defaultExecutor = serialExecutor;
    }

    public final void onCancelled() {
    }

    public final void execute(Object... params) {
        SerialExecutor executor = RepairTrackTask.defaultExecutor;
        if (status != 1) {
            // Any status other than 1 is mapped through enums.IntEnums.ordinal; results other than
            // 1 or 2 fall through and the task runs.
            int value = enums.IntEnums.ordinal(status);
            if (value == 1) {
                throw new IllegalStateException("Cannot execute task: the task is already running.");
            } else if (value == 2) {
               throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }
        status = 2;
        switch (taskType) {
            case 0: {
                FirebaseManager firebaseManager = (FirebaseManager) (owner);
                // Type 0 needs owner to be a FirebaseManager whose delegate is a Context, or a
                // ClassCastException follows; the toast is shown on the calling thread before the
                // job is queued.
                AppUtils.showToast(R.string.info_repairing_track, (Context) firebaseManager.delegate);
            } break;
        }
        // Set before submission so the worker has the parameters when it runs.
        worker.params = params;
        executor.execute(future);
    }
}
