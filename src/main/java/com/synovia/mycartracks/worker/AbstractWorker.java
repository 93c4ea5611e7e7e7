/*
 * Base class for the app's WorkManager workers: it calls initialize right after construction and
 * reads the requested action from the input data under the key action.
 */
package com.synovia.mycartracks.worker;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public abstract class AbstractWorker extends Worker {

    public AbstractWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
        // An override of initialize runs before the subclass's own field initializers have run.
        initialize();
    }

    public final String getAction() {
        return getInputData().getString("action");
    }

    public void initialize() {
        // Hook for subclasses, called from the constructor.
    }

}
