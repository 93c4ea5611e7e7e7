/*
 * Handles each intent on the IntentService worker thread, acting only when auto tracking is
 * enabled, the recording action is "move" and activity-recognition battery saving is on. It then
 * reads the object returned by x_2.b from the intent; if its b field is -1, its c field is not -1
 * and AutoTrackingService is not running, it broadcasts the start-auto-tracking action to
 * AutoTrackingReceiver. Separately, when the intent carries an activity recognition result, it
 * scans the detected activities for their largest t value.
 */
package com.synovia.mycartracks.service;

import app.lambdas.x_2;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.synovia.mycartracks.receiver.AutoTrackingReceiver;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;

import ej.AppLog;

import java.util.ArrayList;

@Deprecated
public class AutoTracking2IntentService extends IntentService {

	public AutoTracking2IntentService() {
		super("AutoTracking2IntentService");
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		// IntentService delivers intents one at a time, in order, on a background thread, so this
		// method may block.
		AppLog.logger.debug("onReceive()");
		
		if (intent == null) {
			AppLog.logger.warn("Intent is null!");
			return;
		}
		
		Context context = getApplicationContext();
		SharedPreferences preferences = PreferenceStore.getPreferences(context);
		if (preferences == null) {
			AppLog.logger.warn("Unable to process action, shared preferences is null!");
			return;
		}		
		
		boolean autoTrackingEnabled = AppUtils.isAutoTrackingEnabled(preferences);
		String autoRecordingAction = AppUtils.getAutoRecordingAction(preferences);
		boolean activityRecognitionBatterySaveEnabled = AppUtils.isActivityRecognitionBatterySaveEnabled(preferences);
		AppLog.logger.debug("autoTrackingEnabled: " + autoTrackingEnabled);
		AppLog.logger.debug("autoRecordingAction: " + autoRecordingAction);
		AppLog.logger.debug("activityRecognitionBatterySaveEnabled: " + activityRecognitionBatterySaveEnabled);
		// All three settings must hold; otherwise the intent is only logged and dropped.
		if (autoTrackingEnabled && autoRecordingAction.equals("move")
				&& activityRecognitionBatterySaveEnabled) {				
			
			// A null result skips only this branch; the activity recognition check below still
			// runs.
			x_2 geofencingResult = x_2.b(intent);
			AppLog.logger.debug("geofencingResult: " + geofencingResult);
			if (geofencingResult != null) {
				int geofenceTransition = geofencingResult.c;
				int geofenceError = geofencingResult.b;
				// -1 marks an event without error and an event without transition
				if (geofenceError == -1 && geofenceTransition != -1) {
					AppLog.logger.debug("geofence action received...");
					AppLog.logger.debug("geofencingEvent.getGeofenceTransition(): " + geofenceTransition);
					AppLog.logger.debug("geofencingEvent.getTriggeringLocation(): " + geofencingResult.e);
					
	
					// The broadcast is sent only while AutoTrackingService is not running, so
					// repeated events do not trigger it again.
					if (!AppUtils.isServiceRunning(context, new String[]{AutoTrackingService.class.getName()})) {
						Intent startAutoTrackingIntent = new Intent(context, AutoTrackingReceiver.class);
						startAutoTrackingIntent.setAction("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST");
						// The receiver gets disable_at_preference_change set to true along with
						// the start action.
						startAutoTrackingIntent.putExtra("disable_at_preference_change", true);
						context.sendBroadcast(startAutoTrackingIntent);					
					}				
				}
			}
	
			// Runs independently of the branch above, whenever the intent holds an activity
			// recognition result.
			boolean hasActivityRecognitionResult = ActivityRecognitionResult.hasResult(intent);
			AppLog.logger.debug("hasActivityRecognitionResult: " + hasActivityRecognitionResult);
			if (hasActivityRecognitionResult) {
				ActivityRecognitionResult extractResult = ActivityRecognitionResult.extractResult(intent);
				AppLog.logger.debug("extractResult: " + extractResult);
				
				// highest confidence among the detected activities
				ArrayList<DetectedActivity> probableActivities = extractResult.s;
				// Starting at 0 means an empty list yields 0 and no value at or below 0 is ever
				// taken; for t values 40, 75 and 10 the result is 75.
				int maxConfidence = 0;
				for (DetectedActivity activity : probableActivities) {
					if (activity.t > maxConfidence) {
						maxConfidence = activity.t;
					}
				}
				for (DetectedActivity activity : probableActivities) {
					if (activity.t > maxConfidence) {
						maxConfidence = activity.t;
					}
				}
			}
		} else {
			AppLog.logger.debug("Stop processing broadcast, auto tracking conditions not met!");		
		}
	}
}
