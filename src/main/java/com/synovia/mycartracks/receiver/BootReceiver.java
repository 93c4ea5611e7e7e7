/*
 * Reports the device going down or coming up as app events. Reboot and shutdown broadcasts queue a
 * "down" event for AppEventWorker. Any other non-null action, as well as a direct call to
 * enqueueBootEvent, queues an "up" event. onReceive checks the app-events preference first, but
 * enqueueBootEvent does not.
 */
package com.synovia.mycartracks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.AppEventWorker;

import ej.d_2;

import java.util.concurrent.TimeUnit;

import androidx.work.OneTimeWorkRequest;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.WorkManager;

/**
 * Receive
 * <ul>
 * <li>{@link Intent#ACTION_REBOOT}</li>
 * <li>{@link Intent#ACTION_SHUTDOWN}</li>
 * </ul>
 */
public class BootReceiver extends BroadcastReceiver {

    /*+++++++++++++++++++++++++++++++++++++
     *                API                 *
     +++++++++++++++++++++++++++++++++++++*/

    public static void enqueueBootEvent() {
        // This method does not read the app-events preference, so callers outside onReceive must
        // check it themselves.
        Data data = AppEventWorker.createEvent("up");
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AppEventWorker.class);
        builder.setInputData(data);
        Constraints constraints = AppEventWorker.createDefaultRequest();
        builder.setConstraints(constraints);
        BackoffPolicy backoffPolicy = BackoffPolicy.EXPONENTIAL;
        TimeUnit unit = TimeUnit.MINUTES;
        OneTimeWorkRequest request = builder.build();
        // The no-arg getInstance requires WorkManager to be initialized already, since this static
        // method has no Context to pass.
        WorkManager.getInstance().enqueue(request);
    }

    /*+++++++++++++++++++++++++++++++++++++
     *                Internal            *
     +++++++++++++++++++++++++++++++++++++*/

    public final void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_REBOOT);
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        context.registerReceiver(this, intentFilter);
    }

    /*+++++++++++++++++++++++++++++++++++++
     *             Superclass             *
     +++++++++++++++++++++++++++++++++++++*/

    @Override
    public final void onReceive(Context context, Intent intent) {
        final SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", 0);
        boolean sendEvents = AppUtils.isAppEventsEnabled(prefs);
        if (!sendEvents) {
            d_2.a.a("App events are disabled, do nothing!");
            return;
        }

        final String action = intent.getAction();
        // A null action queues nothing.
        if (action != null) {
            // ACTION_SHUTDOWN and ACTION_REBOOT report "down". Every other non-null action
            // reports "up".
            if (Intent.ACTION_SHUTDOWN.equals(action) || Intent.ACTION_REBOOT.equals(action)) {
                // Reboot and shutdown both take this branch and are logged with the same message.
                d_2.a.a("received ACTION_SHUTDOWN!");
                Data data = AppEventWorker.createEvent("down");
                OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AppEventWorker.class);
                builder.setInputData(data);
                Constraints constraints = AppEventWorker.createDefaultRequest();
                builder.setConstraints(constraints);
                BackoffPolicy backoffPolicy = BackoffPolicy.EXPONENTIAL;
                TimeUnit unit = TimeUnit.MINUTES;
                OneTimeWorkRequest request = builder.build();
                WorkManager.getInstance().enqueue(request);
            } else {
                // Reuses the same "up" request construction that outside callers of
                // enqueueBootEvent get.
                enqueueBootEvent();
            }
        }
    }
}
