package com.synovia.mycartracks.support;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The main-thread handler of RepairTrackTask: message 1 carries an AsyncTaskResult and finishes
 * its task there.
 */
public final class RepairTrackHandler extends Handler {

    public RepairTrackHandler() {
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
