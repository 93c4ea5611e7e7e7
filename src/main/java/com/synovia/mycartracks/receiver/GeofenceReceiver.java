/*
 * Re-activates geofences after a device boot or an app update by queuing GeofenceWorker requests.
 * onReceive routes ACTION_BOOT_COMPLETED and ACTION_MY_PACKAGE_REPLACED to handleBootOrUpgrade and
 * logs any other action. handleBootOrUpgrade checks two independent preference groups and can
 * queue zero, one or two requests, none of them with constraints.
 */
package com.synovia.mycartracks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.GeofenceWorker;

import ej.d_2;

import java.util.LinkedHashMap;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Process the following system broadcasts:
 * <ul>
 * <li>{@link Intent#ACTION_BOOT_COMPLETED}</li>
 * <li>{@link Intent#ACTION_MY_PACKAGE_REPLACED}</li>
 * </ul>
 */
public class GeofenceReceiver extends BroadcastReceiver {

    /*+++++++++++++++++++++++++++++++++++++
     *                API                 *
     +++++++++++++++++++++++++++++++++++++*/

    public static void handleBootOrUpgrade(SharedPreferences prefs) {
        d_2.a.a("GeofenceReceiver.handleDeviceBootOrUpgrade()");

        final boolean geofencesEnabled = AppUtils.isGeofencesEnabled(prefs);
        // Even with geofences off, the jobs check below still runs on its own.
        if (!geofencesEnabled) {
            d_2.a.i("Geofences are not enabled. Skip!");
        } else {
            LinkedHashMap map = new LinkedHashMap<>();
            map.put("action", "com.synovia.mycartracks.ACTIVATE_ALL_GEOFENCES_ACTION");
            // useJobs is set to false explicitly for the general geofence activation.
            map.put("useJobs", Boolean.FALSE);
            Data data = new Data(map);
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(GeofenceWorker.class);
            builder.setInputData(data);
            OneTimeWorkRequest request = builder.build();
            // The no-arg getInstance requires WorkManager to be initialized already, since this
            // static method has no Context.
            WorkManager.getInstance().enqueue(request);
        }

        final boolean jobEnabled = AppUtils.isJobsEnabled(prefs);
        final boolean jobAutoLoggingEnabled = AppUtils.isJobsAutoLoggingEnabled(prefs);
        // Both the jobs and the job auto-logging preferences must be on; for example, jobs on with
        // auto logging off skips this request.
        if (!jobEnabled || !jobAutoLoggingEnabled) {
            d_2.a.i("Jobs or jobs auto logging are not enabled. Skip!");
        } else {
            LinkedHashMap map = new LinkedHashMap<>();
            map.put("action", "com.synovia.mycartracks.ACTIVATE_ALL_GEOFENCES_ACTION");
            // This map has no useJobs entry and is built through DataBuilder.create rather than
            // new Data(map).
            Data data = new Data.Builder().putAll(map).build();
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(GeofenceWorker.class);
            builder.setInputData(data);
            OneTimeWorkRequest request = builder.build();
            WorkManager.getInstance().enqueue(request);
        }
    }

    /*+++++++++++++++++++++++++++++++++++++
     *             Superclass             *
     +++++++++++++++++++++++++++++++++++++*/

    @Override
    public final void onReceive(Context context, Intent intent) {
        d_2.a.a("onReceive()");

        final SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", 0);

        String action = intent.getAction();

        // TextUtils.equals accepts a null action, which falls through to the invalid-action log.
        if (TextUtils.equals(action, Intent.ACTION_BOOT_COMPLETED)) {
            handleBootOrUpgrade(prefs);
        } else if (TextUtils.equals(action, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // A package replacement is handled exactly like a boot.
            handleBootOrUpgrade(prefs);
        } else {
            d_2.a.c(String.format("Invalid action %1$s received.", action));
        }
    }
}
