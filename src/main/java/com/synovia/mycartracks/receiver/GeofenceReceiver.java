package com.synovia.mycartracks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import builders.DataBuilder;

import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.GeofenceWorker;

import logging.AppLog;

import java.util.LinkedHashMap;

import si.l_2;

import x6.a0_2;
import x6.i_2;
import x6.l0_2;
import x6.m0_2;
import x6.z_2;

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
        // Two independent requests. Geofence activation with useJobs false runs when geofences are
        // enabled. A second activation runs when jobs and job auto logging are both enabled.
        // Either, both or neither may be enqueued.
        AppLog.logger.debug("GeofenceReceiver.handleDeviceBootOrUpgrade()");

        final boolean geofencesEnabled = AppUtils.isGeofencesEnabled(prefs);
        if (!geofencesEnabled) {
            AppLog.logger.info("Geofences are not enabled. Skip!");
        } else {
            LinkedHashMap map = new LinkedHashMap<>();
            map.put("action", "com.synovia.mycartracks.ACTIVATE_ALL_GEOFENCES_ACTION");
            map.put("useJobs", Boolean.FALSE);
            i_2 data = new i_2(map);
            l_2.c0(data);
            m0_2 builder = new z_2(GeofenceWorker.class);
            builder.c.e = data;
            // No constraints are attached, unlike the app-event requests in the other receivers.
            a0_2 request = (a0_2) builder.a();
            l0_2.E().y(request);
        }

        final boolean jobEnabled = AppUtils.isJobsEnabled(prefs);
        final boolean jobAutoLoggingEnabled = AppUtils.isJobsAutoLoggingEnabled(prefs);
        if (!jobEnabled || !jobAutoLoggingEnabled) {
            AppLog.logger.info("Jobs or jobs auto logging are not enabled. Skip!");
        } else {
            LinkedHashMap map = new LinkedHashMap<>();
            map.put("action", "com.synovia.mycartracks.ACTIVATE_ALL_GEOFENCES_ACTION");
            // This map has no useJobs entry and is built through DataBuilder.create rather than
            // i_2 and l_2.c0.
            i_2 data = DataBuilder.create(map);
            m0_2 builder = new z_2(GeofenceWorker.class);
            builder.c.e = data;
            a0_2 request = (a0_2) builder.a();
            l0_2.E().y(request);
        }
    }

    /*+++++++++++++++++++++++++++++++++++++
     *             Superclass             *
     +++++++++++++++++++++++++++++++++++++*/

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppLog.logger.debug("onReceive()");

        final SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", 0);

        String action = intent.getAction();

        // Boot and package replacement are handled identically. Any other action is only reported.
        if (TextUtils.equals(action, Intent.ACTION_BOOT_COMPLETED)) {
            handleBootOrUpgrade(prefs);
        } else if (TextUtils.equals(action, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            handleBootOrUpgrade(prefs);
        } else {
            AppLog.logger.error(String.format("Invalid action %1$s received.", action));
        }
    }
}
