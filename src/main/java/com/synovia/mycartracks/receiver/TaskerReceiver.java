/*
 * Carries out three external commands. START_RECORDING and STOP_RECORDING start or stop auto
 * tracking through UserSessionManager. SYNCHRONIZE_ALL syncs, in order, geofences when enabled,
 * then tracks, then vehicles, and finally jobs when enabled. Other actions are ignored.
 */
package com.synovia.mycartracks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.UserSessionManager;

import ej.b_2;
import ej.d_2;

import app.geofence.GeofenceHelper;

import sync.SyncHelperImpl;

public class TaskerReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {

        b_2 logger = d_2.a;
        logger.a("TaskerReceiver.onReceive()");

        // A null intent or an empty action is rejected before preferences or a session are
        // created.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            logger.c("Failed to handle, no ACTION is defined!");
            return;
        }

        logger.a("intent.getAction(): " + intent.getAction());

        SharedPreferences preferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        // The session is built on the same preferences read by the geofence and jobs checks below.
        UserSessionManager session = new UserSessionManager(context, preferences);

        if ("com.synovia.mycartracks.action.START_RECORDING".equals(intent.getAction())) {
            session.startAutoTracking();
        } else if ("com.synovia.mycartracks.action.STOP_RECORDING".equals(intent.getAction())) {
            session.stopAutoTracking();
        } else if ("com.synovia.mycartracks.action.SYNCHRONIZE_ALL".equals(intent.getAction())) {

            // 1. geofences
            logger.a("syncAndActivateGeofences()");

            if (!AppUtils.isGeofencesEnabled(preferences)) {
                logger.i("Geofences are not enabled. Skip!");
            } else {
                GeofenceHelper geofenceHelper = new GeofenceHelper(context);
                String userToken = AppUtils.getUserToken(preferences);

                // activate all and sync
                logger.a("make all geofences active and sync!");
                // Passing false leaves job geofences out here; they are activated in the jobs step
                // when auto logging is on.
                geofenceHelper.activateAllGeofences(false);
                GeofenceHelper.syncGeofences(false, userToken, 4);

                // store last geofence sync time
                final long now = System.currentTimeMillis();
                // This is the same last-sync time LocationProviderReceiver checks, so a provider
                // change within 30 minutes afterwards skips its reactivation.
                AppUtils.setLastGeofenceSyncTime(now, preferences);
            }

            // 2. tracks
            session.syncTracks2();

            // 3. vehicles
            session.syncVehicles2();

            // 4. jobs
            logger.a("syncJobs()");

            if (!AppUtils.isJobsEnabled(preferences)) {
                logger.i("Jobs are not enabled. Skip!");
                // Returning here only skips the jobs step, since geofences, tracks and vehicles
                // have already been synced.
                return;
            }

            final SyncHelperImpl mixedHelper = new SyncHelperImpl(context);
            logger.a("syncing jobs!");

            if (AppUtils.isJobsAutoLoggingEnabled(preferences)) {
                GeofenceHelper geofenceHelper = new GeofenceHelper(context);
                // Job geofences are activated before the job sync starts.
                geofenceHelper.activateAllJobs();
            }

            mixedHelper.syncAllJobs(false);
        }
    }
}
