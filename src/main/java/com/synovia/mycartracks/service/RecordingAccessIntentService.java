/*
 * Turns start and stop recording actions into broadcasts to AutoTrackingReceiver. A start action
 * first stores the first-auto-tracking flag in preferences, then sends the start broadcast. A stop
 * action sends only the stop broadcast. Both read the auto recording action for logging.
 */
package com.synovia.mycartracks.service;

import app.lambdas.StringFormatter;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.synovia.mycartracks.receiver.AutoTrackingReceiver;
import com.synovia.mycartracks.support.AppUtils;

import logging.AppLog;

/**
 * Forwards start and stop recording actions to {@link AutoTrackingReceiver}.
 */
@Deprecated
public class RecordingAccessIntentService extends IntentService {

    /**
     * Set in onCreate, which the framework calls before any onHandleIntent, so it is non-null when
     * intents are handled.
     */
    public SharedPreferences preferences;

    public RecordingAccessIntentService() {
        super(RecordingAccessIntentService.class.getName());
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        AppLog.logger.debug("onCreate()");

        preferences = getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        AppLog.logger.debug("onDestroy()");
    }

    @Override
    public final void onHandleIntent(Intent intent) {

        AppLog.logger.debug("TaskerIntentService.onHandleIntent()");
        AppLog.logger.debug("handleIntent()");

        // A null intent or an empty action is logged and ignored. Actions other than the two below
        // are dropped without a log line.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            AppLog.logger.warn("Failed to handle, no ACTION is defined!");
        } else {
            AppLog.logger.debug("intent.getAction(): " + intent.getAction());
            if ("com.synovia.mycartracks.START_RECORDING_ACTION".equals(intent.getAction())) {

                String autoRecordingAction = AppUtils.getAutoRecordingAction(preferences);
                AppLog.logger.debug(StringFormatter.formatString("autoRecordingAction: ", autoRecordingAction));

                // set flag that next auto tracking recording will be first auto tracking recording
                AppLog.logger.debug("setting firstAutoTrackingTrack: true");
                // commit writes synchronously, so the flag is stored before the broadcast goes out
                // and the receiver can already read it.
                preferences.edit().putBoolean("preference_first_auto_tracking_track", true).commit();

                // the result is unused, every action sends the same broadcast
                autoRecordingAction.equals("move");
                Intent autoTrackIntent = new Intent(getApplicationContext(), AutoTrackingReceiver.class);
                // The intent names AutoTrackingReceiver explicitly, so only that receiver gets the
                // action.
                autoTrackIntent.setAction("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST");
                sendBroadcast(autoTrackIntent);
            } else if ("com.synovia.mycartracks.STOP_RECORDING_ACTION".equals(intent.getAction())) {

                String autoRecordingAction = AppUtils.getAutoRecordingAction(preferences);
                AppLog.logger.debug(StringFormatter.formatString("autoRecordingAction: ", autoRecordingAction));

                // the result is unused, every action sends the same broadcast
                autoRecordingAction.equals("move");
                Intent autoTrackIntent = new Intent(this, AutoTrackingReceiver.class);
                autoTrackIntent.setAction("com.synovia.mycartracks.STOP_AUTO_TRACKING_BROADCAST");
                sendBroadcast(autoTrackIntent);
            }
        }
    }
}
