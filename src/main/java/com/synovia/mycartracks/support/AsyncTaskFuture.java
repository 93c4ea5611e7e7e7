package com.synovia.mycartracks.support;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * FutureTask whose done() hands the outcome to its owner. kind 0 means the owner is a
 * RepairTrackTask. The other kind (owner tasks.BackgroundTask, a copy of androidx.loader's
 * package-private ModernAsyncTask) was dropped: no app code creates it, and its body is a copy of
 * library-internal code.
 */
public final class AsyncTaskFuture extends FutureTask {
    public final Object owner;
    public final int kind;

    public AsyncTaskFuture(Object owner2, Callable callable, int flag) {
        super(callable);
        kind = flag;
        this.owner = owner2;
    }

    @Override
    public final void done() {
        switch (kind)
        {
            default: // kind 0
                RepairTrackTask task = (RepairTrackTask) owner;
                AtomicBoolean mCancelled = task.cancelled;
                try {
                    // done() runs after completion, so get() returns without waiting.
                    Object result = get();
                    // Nothing is posted once the owner's cancelled flag is set.
                    if (!mCancelled.get()) {
                        // Delivered to the main handler as message 1 carrying a one-element result
                        // array.
                        RepairTrackTask.mainHandler.obtainMessage(1, new AsyncTaskResult(task, new Object[]{result})).sendToTarget();
                    }
                } catch (InterruptedException e) {
                    Log.w("AsyncTask", e);
                } catch (ExecutionException e2) {
                    // The callable's own exception is rethrown, unwrapped, on the thread that
                    // completed the future.
                    throw new RuntimeException("An error occured while executing doInBackground()", e2.getCause());
                } catch (CancellationException e3) {
                    // On cancellation a null result is still posted unless the owner's flag is
                    // set.
                    if (!mCancelled.get()) {
                        RepairTrackTask.mainHandler.obtainMessage(1, new AsyncTaskResult(task, new Object[]{null})).sendToTarget();
                    }
                } catch (Throwable e4) {
                    throw new RuntimeException("An error occured while executing doInBackground()", e4);
                }
                break;
        }

    }
}
