/*
 * After a boot or an update of this package, restarts remote logging when the user session reports
 * it active: it first initializes remote logging and then schedules the RemoteLogsJobService job.
 */
package com.synovia.mycartracks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synovia.mycartracks.service.RemoteLogsJobService;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.UserSessionManager;

import ej.b_2;
import ej.d_2;

public class RemoteLogsReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        b_2 logger = d_2.a;
        logger.a("onReceive: " + intent.getAction());

        String action = intent.getAction();

        // A null action stops here; actions other than boot completed and package replaced pass
        // through without effect.
        if (action == null) {
            logger.i("Unable to proceed, empty action!");
            return;
        }

        PreferenceStore.getPreferences(context);

        // inicializuj remote log za booted udalost ak je povolena
        if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            logger.a("received ON_BOOT_AUTO_TRACKING_BROADCAST | PACKAGE_REPLACED_AUTO_TRACKING_BROADCAST");

            UserSessionManager sessionManager = new UserSessionManager(context, 3);
            boolean remoteLoggingActive = sessionManager.isRemoteLoggingActive();

            // When remote logging is inactive, nothing is initialized or scheduled, so after a
            // boot the job comes back only if logging was active.
            if (remoteLoggingActive) {
                sessionManager.initRemoteLogging();
                RemoteLogsJobService.scheduleRemoteLogsJob(context);
            }
        }
    }
}
