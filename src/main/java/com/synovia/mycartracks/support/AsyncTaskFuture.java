package com.synovia.mycartracks.support;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * FutureTask whose done() hands the outcome to its owner. kind 0 means the owner is an
 * AsyncJobState, and any other value means a tasks.BackgroundTask.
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
            case 0:
                AsyncJobState task = (AsyncJobState) owner;
                AtomicBoolean mCancelled = task.cancelled;
                try {
                    // done() runs after completion, so get() returns without waiting.
                    Object result = get();
                    // Nothing is posted once the owner's cancelled flag is set.
                    if (!mCancelled.get()) {
                        // Delivered to the main handler as message 1 carrying a one-element result
                        // array.
                        AsyncJobState.mainHandler.obtainMessage(1, new AsyncTaskResult(task, new Object[]{result})).sendToTarget();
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
                        AsyncJobState.mainHandler.obtainMessage(1, new AsyncTaskResult(task, new Object[]{null})).sendToTarget();
                    }
                } catch (Throwable e4) {
                    throw new RuntimeException("An error occured while executing doInBackground()", e4);
                }
                break;

            default:
                tasks.BackgroundTask backgroundTask = (tasks.BackgroundTask) owner;
                AtomicBoolean mCancelled1 = backgroundTask.cancelled;
                try {
                    Object result = get();
                    if (!mCancelled1.get()) {
                        backgroundTask.postResult(result);
                    }
                } catch (InterruptedException e) {
                    Log.w("AsyncTask", e);
                } catch (ExecutionException e2) {
                    throw new RuntimeException("An error occurred while executing doInBackground()", e2.getCause());
                } catch (CancellationException e3) {
                    if (!mCancelled1.get()) {
                        backgroundTask.postResult(null);
                    }
                } catch (Throwable e4) {
                    throw new RuntimeException("An error occurred while executing doInBackground()", e4);
                }
                break;
        }

    }
}
