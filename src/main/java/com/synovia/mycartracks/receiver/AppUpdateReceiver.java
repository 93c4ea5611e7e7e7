/*
 * Handles the app-update broadcast and holds the preference migration for version upgrades.
 * onReceive reacts only to the package-replaced action: it builds the preferences and a provider
 * helper, then hands them to a TaskRunnable on a new thread. upgrade is a static step that applies
 * version-gated preference changes.
 */
package com.synovia.mycartracks.receiver;

import app.tasks.TaskRunnable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;

import logging.AppLog;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import text.LogFormatter;

public class AppUpdateReceiver extends BroadcastReceiver {

    public static void upgrade(SharedPreferences sharedPreferences, int oldVersion, int newVersion) {
        // An old version of -1 makes the method return at once, without migrating anything or
        // logging.
        if (oldVersion == -1) {
            return;
        }
        // Each block depends only on the old version, so an upgrade that crosses both thresholds
        // runs both, in this order. The first block writes only when the stored value is false,
        // because a missing key reads as the default true.
        if (oldVersion < 9343206) {
            if (true != sharedPreferences.getBoolean(
                    "preference_sends_alert_only_when_recording", true)) {
                LogFormatter.putBoolean(sharedPreferences,
                        "preference_sends_alert_only_when_recording", true);
                AppLog.logger.debug("new preference_sends_alert_only_when_recording: true");
            }
        }
        if (oldVersion < 9343234) {
            AppUtils.migratePreferences(sharedPreferences);
        }
        AppLog.logger.info("Upgrading from version " + oldVersion + " to " + newVersion);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            final SharedPreferences sharedPreferences = PreferenceStore.getPreferences(context);
            final MyTracksProviderUtilsImpl providerUtils = new MyTracksProviderUtilsImpl(
                    context.getContentResolver(), 22);
            // goAsync keeps the broadcast alive after onReceive returns, and the pending result
            // travels with the task to the worker thread.
            BroadcastReceiver.PendingResult pendingResult = this.goAsync();
            Thread taskThread = new Thread(
                    new TaskRunnable(this, context, sharedPreferences, providerUtils, pendingResult));
            taskThread.start();
        }
    }
}
