/*
 * Receives activity-recognition results and decides, from a bounded history of detected-activity
 * batches, whether the user is in a vehicle. onReceive only moves the intent to a TaskRunnable on
 * a worker thread. makeDecision tests the newest batch first, falls back to the whole history,
 * and, once the history is full, looks for a steady non-vehicle run. It acts on its result by
 * sending START or STOP auto-tracking broadcasts to AutoTrackingReceiver. Each broadcast forces
 * the "move" action with activity recognition off and leaves the stored auto-tracking flag alone.
 */
package com.synovia.mycartracks.receiver;

import app.tasks.TaskRunnable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.service.AutoTrackingService;
import com.synovia.mycartracks.support.ActivityRecord;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.BoundedLinkedList;

import logging.AppLog;

import java.util.Iterator;
import java.util.List;

import text.LogFormatter;

public class AutoTracking2Receiver extends BroadcastReceiver {

    public static final int DEFAULT_VALUE = 0;
    /** Id of the activity-recognition work that TaskRunnable kind 5 handles for this receiver. */
    public static final int JOB_ID = 1000;

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppLog.logger.debug("onReceive()");
        // A null intent returns before goAsync, so no pending result is opened for it.
        if (intent == null) {
            AppLog.logger.info("Intent is null!");
            return;
        }
        final PendingResult pendingResult = this.goAsync();
        new Thread(new TaskRunnable(this, context, intent, pendingResult)).start();
    }

    /**
     * Each element of activities is one batch of records. The newest-batch test and the steady-run
     * test read only the first record of a batch, while the fallback scan checks every record in
     * every batch.
     */
    public static void makeDecision(Context context, SharedPreferences sharedPreferences, BoundedLinkedList<List<ActivityRecord>> activities) {
        boolean inVehicle = false;
        AppLog.logger.debug("makeDecission()");
        List<ActivityRecord> lastActivities = activities.getLast();
        AppLog.logger.debug("activities: " + lastActivities);
        if (lastActivities == null || lastActivities.size() == 0) {
            inVehicle = false;
        } else {
            ActivityRecord lastActivity = lastActivities.get(0);
            AppLog.logger.debug("lastActivity: " + lastActivity);
            int type = lastActivity.activityType;
            // Activity types 0 and 1 count as moving in a vehicle.
            if ((type == 0 || type == 1) && lastActivity.confidence > 0) {
                inVehicle = true;
            } else {
                // In the newest batch any positive confidence is enough, but this scan needs more
                // than 20. For example, a type-1 record at 15 in an older batch does not count.
                Iterator it = activities.iterator();
                while (it.hasNext()) {
                    List<ActivityRecord> currentActivities = (List<ActivityRecord>) it.next();
                    if (currentActivities == null || currentActivities.size() <= 0) {
                        continue;
                    }
                    boolean dectedInVehicle = false;
                    for (ActivityRecord currentActivity: currentActivities) {
                        int currentType = currentActivity.activityType;
                        int currentEngince = currentActivity.confidence;
                        if ((currentType == 0 || currentType == 1)
                                && currentEngince > 20) {
                            dectedInVehicle = true;
                            break;
                        }
                    }
                    if (dectedInVehicle) {
                        inVehicle = true;
                        break;
                    }
                }
            }
        }
        boolean definitelyNotInVehicle = false;
        if (inVehicle) {
            AppLog.logger.debug("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            AppLog.logger.debug("XXXXX Decision - IN_VEHICLE XXXXX");
            AppLog.logger.debug("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            // A start is sent only when AutoTrackingService is not already running, so repeated
            // in-vehicle results do not resend it.
            boolean autoTrackingServiceRunning = AppUtils.isServiceRunning(
                    context, new String[]{AutoTrackingService.class.getName()});
            AppLog.logger.debug(
                    LogFormatter.join("isAutoTrackingServiceRunning: ", autoTrackingServiceRunning));
            if (!autoTrackingServiceRunning) {
                startAutoTracking2(context);
            }
        } else if (activities.size() >= activities.maxSize) {
            float averageConfidence = 0.0f;
            boolean confidenceIncreasing = true;
            int previousActivityType = -1;
            boolean hasInVehicle = false;
            for (List<ActivityRecord> currentActivities: activities) {
                if (currentActivities == null || currentActivities.size() <= 0) {
                    continue;
                }
                ActivityRecord currentActivity = currentActivities.get(0);
                int currentConfidence = currentActivity.confidence;
                int currentActivityType = currentActivity.activityType;
                averageConfidence += currentConfidence;
                // confidenceIncreasing stays true only while each batch's top activity type equals
                // the type before it. The confidences themselves are only summed.
                if (previousActivityType != -1 && previousActivityType != currentActivityType) {
                    confidenceIncreasing = false;
                }
                if (currentActivityType == 0
                        || currentActivityType == 1) {
                    hasInVehicle = true;
                }
                previousActivityType = currentActivityType;
            }
            // The sum is divided by maxSize, not by the count of non-empty batches, so an empty
            // batch counts as zero. With maxSize 3 and top records all of type 3 at 80, 90 and 70,
            // the average is 80 and the type never changes. None is type 0 or 1, so the result is
            // definitely not in a vehicle. The same run with type 5 throughout is only logged.
            averageConfidence /= activities.maxSize;
            // Activity type 5 is the still/tilting state.
            if (confidenceIncreasing && previousActivityType == 5
                    && averageConfidence > 75) {
                AppLog.logger.debug("Force definitely not in vehicle to false, user is still/tilting.");
            } else if (!hasInVehicle && confidenceIncreasing && averageConfidence > 75) {
                definitelyNotInVehicle = true;
            }
        }
        if (definitelyNotInVehicle) {
            AppLog.logger.debug("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            AppLog.logger.debug("XXXXX Decision - DEFINITELY_NOT_IN_VEHICLE XXXXX");
            AppLog.logger.debug("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            long recordingTrackId = sharedPreferences.getLong(
                    context.getString(R.string.recording_track_key), -1L);
            boolean autoTrackingServiceRunning = AppUtils.isServiceRunning(
                    context, new String[]{AutoTrackingService.class.getName()});
            AppLog.logger.debug(
                    LogFormatter.join("isAutoTrackingServiceRunning: ", autoTrackingServiceRunning));
            // The stop is sent only when the recording id reads -1 (no track is being recorded)
            // and AutoTrackingService is running, so an active recording is not cut off from here.
            if (recordingTrackId == -1L
                    && autoTrackingServiceRunning) {
                AppLog.logger.debug("stopAutoTracking()");
                Intent intent = new Intent(context, AutoTrackingReceiver.class);
                intent.setAction("com.synovia.mycartracks.STOP_AUTO_TRACKING_BROADCAST");
                intent.putExtra("force_auto_recording_action", "move");
                intent.putExtra("force_enable_activity_recognition", "false");
                intent.putExtra("disable_at_preference_change", true);
                context.sendBroadcast(intent);
            }
        } else if (!inVehicle) {
            AppLog.logger.debug("XXXXX Decision - UNKNOWN XXXXX");
        }
        // The whole history is logged on every call, whatever the decision was.
        Iterator<List<ActivityRecord>> activitiesIterator = activities.iterator();
        if (activitiesIterator != null) {
            AppLog.logger.debug("****** Activities ******");
            while (activitiesIterator.hasNext()) {
                List<ActivityRecord> currentActivities = activitiesIterator.next();
                if (currentActivities == null || currentActivities.size() <= 0) {
                    continue;
                }
                for (ActivityRecord currentActivity : currentActivities) {
                    AppLog.logger.debug(" - " + currentActivity);
                }
            }
            AppLog.logger.debug("************************");
        }
    }

    /**
     * Sends the same extras as the stop path. AutoTrackingReceiver reads them as the "move" action
     * with activity recognition off, leaves the auto-tracking flag unchanged, and so arms its
     * 10003 check alarm.
     */
    public static void startAutoTracking2(Context context) {
        AppLog.logger.debug("startAutoTracking()");
        Intent intent = new Intent(context, AutoTrackingReceiver.class);
        intent.setAction("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST");
        intent.putExtra("force_auto_recording_action", "move");
        intent.putExtra("force_enable_activity_recognition", "false");
        intent.putExtra("disable_at_preference_change", true);
        context.sendBroadcast(intent);
    }
}
