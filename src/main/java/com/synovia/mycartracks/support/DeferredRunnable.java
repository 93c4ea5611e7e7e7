/*
 * Lets one Runnable class carry two kinds of work, chosen by mode. Mode 0 shows a text message in
 * a context. Mode 1 runs a wrapped task and then tells its SerialExecutor to start the next task.
 */
package com.synovia.mycartracks.support;

import android.content.Context;

/**
 * Runnable with two modes. Mode 0 passes the text and context to AppUtils.showMessage; mode 1 runs a
 * task on behalf of a SerialExecutor.
 */
public final class DeferredRunnable implements Runnable {

    public final int mode;
    public final Object payload;
    public final Object target;

    public DeferredRunnable(int mode, Context context, String text) {
        // The mode argument is ignored, and this constructor always sets mode 0.
        this.mode = 0;
        this.payload = text;
        this.target = context;
    }

    public DeferredRunnable(SerialExecutor payload, Runnable target) {
        this.mode = 1;
        // The names are crossed over: the executor goes into target and the task into payload, and
        // run reads them that way.
        this.target = payload;
        this.payload = target;
    }
    
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                String text = (String) payload;
                AppUtils.showMessage((Context) target, text);
                break;
            default:
                SerialExecutor serialExecutor = (SerialExecutor) target;
                try {
                    ((Runnable) payload).run();
                } finally {
                    // This runs in finally, so the executor moves on to the next task even when
                    // this task throws.
                    serialExecutor.scheduleNext();
                }
                break;
        }
    }
}
