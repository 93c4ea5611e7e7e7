package com.google.android.gms.internal.measurement;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.synovia.mycartracks.support.AsyncTaskResult;
import com.synovia.mycartracks.support.RepairTrackTask;

/**
 * The main-thread handler of RepairTrackTask (the app's own class under this name): message 1
 * carries an AsyncTaskResult and finishes its task there.
 */
public final class s0_2 extends Handler {

    public s0_2() {
        super(Looper.getMainLooper());
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            RepairTrackTask task = result.owner;
            if (task.future.isCancelled()) {
                task.onCancelled();
            }
            // Finished: a further execute() throws.
            task.status = 3;
        }
    }
}
