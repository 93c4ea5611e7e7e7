/*
 * Runs the scheduled all-tracks sync with hourly retries. After a boot or package update, it only
 * calls AppUtils.updateScheduleInTimeAndDay. On START_SYNC_ALL_TRACKS_BROADCAST it checks today
 * against the schedule days preference and syncs all tracks. It then re-arms the same broadcast
 * one hour later until a retry counter in preferences reaches the max retry preference, and at
 * that point resets the counter to 0.
 */
package com.synovia.mycartracks.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.synovia.mycartracks.support.AppUtils;

import ej.b_2;
import ej.d_2;

import java.util.Calendar;

import app.sync.SyncManager;

public class SyncInTimeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, Intent intent) {

        b_2 logger = d_2.a;
        logger.a("SyncInTimeReceiver.onReceive()");

        final String action = intent.getAction();

        if (action == null) {
            logger.i("Action is empty!");
            return;
        }

        if (TextUtils.equals(action, Intent.ACTION_BOOT_COMPLETED) || TextUtils.equals(action, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            AppUtils.updateScheduleInTimeAndDay(context);
        } else if (action.equals("com.synovia.mycartracks.START_SYNC_ALL_TRACKS_BROADCAST")) {
            logger.a("recieved START_SYNC_ALL_TRACKS_BROADCAST!");

            SharedPreferences preferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

            // parse days preference to the list
            String daysPattern = AppUtils.getScheduleDays(preferences);
            String[] itemValues = AppUtils.splitValues(daysPattern);
            // convert string[] to boolean[]
            boolean[] booleanValues = new boolean[7];

            // Boolean.parseBoolean treats anything but "true", in any case, as false, and days
            // beyond the values given stay false.
            for (int i = 0; i < itemValues.length; i++) {
                booleanValues[i] = Boolean.parseBoolean(itemValues[i]);
            }

            // get actual day
            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; the index (day + 5) % 7 below maps
            // Monday (2) to 0, Saturday (7) to 5 and Sunday (1) to 6.
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            logger.a("day: " + day + "itemValues[day-1]: " + booleanValues[day - 1]);

            // if current day is set in the settings
            if (booleanValues[(day + 5) % 7]) {

                logger.a("synchronize all tracks!");
                SyncManager.getInstance(context).syncAllTracks(false);

                String dfValueInTime = String.valueOf(2); // 2x
                // The max retry count is stored as a string defaulting to "2". Example with 2: a
                // broadcast at count 0 syncs and re-arms, and the count becomes 1. An hour later
                // it syncs, re-arms and the count becomes 2. The next broadcast syncs, finds 2 >=
                // 2 and resets the count to 0 without re-arming, giving three syncs in all.
                String maxRetryCountTxt = preferences.getString("preference_schedule_in_time_and_day_max_retry", dfValueInTime);

                int maxRetryCount = Integer.parseInt(maxRetryCountTxt);
                int actualRetryCount = preferences.getInt("preference_schedule_in_time_and_day_max_retry_actual_count", 0);
                logger.a("actualRetryCount: " + actualRetryCount);

                if (actualRetryCount < maxRetryCount) {
                    // add 1 hour to calendar
                    calendar.add(Calendar.HOUR_OF_DAY, 1);

                    // create broadcast intent and alarm
                    Intent alarmIntent = new Intent(context, SyncInTimeReceiver.class);
                    alarmIntent.setAction("com.synovia.mycartracks.START_SYNC_ALL_TRACKS_BROADCAST");

                    int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pendingIntentFlags |= PendingIntent.FLAG_MUTABLE;
                    }

                    // The fixed request code 10002, the same action and FLAG_UPDATE_CURRENT give
                    // one PendingIntent, so arming again replaces a pending alarm instead of
                    // adding another; Android 12 and later require a mutability flag.
                    PendingIntent pendingInterNextAlarm = PendingIntent.getBroadcast(context, 10002, alarmIntent, pendingIntentFlags);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // RTC_WAKEUP wakes the device at the wall-clock time one hour from now.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingInterNextAlarm);

                    actualRetryCount++; // add one retry
                    AppUtils.setScheduleRetryCount(actualRetryCount, preferences);
                } else if (actualRetryCount >= maxRetryCount) {
                    // if max reached store 0
                    AppUtils.setScheduleRetryCount(0, preferences);
                }
            }
        }
    }
}
