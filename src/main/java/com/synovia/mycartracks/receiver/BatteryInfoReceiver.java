/*
 * Turns battery-changed broadcasts into battery-level events queued for AppEventWorker through
 * WorkManager. The owner calls register to start listening and unregister to stop, and onReceive
 * does nothing while app events are disabled in shared preferences. A timestamp in the same
 * preferences file limits sending to at most one event per five minutes. The worker input carries
 * the action, the level as a percentage and the send time.
 */
package com.synovia.mycartracks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.AppEventWorker;

import ej.d_2;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;


import app.lambdas.StringFormatter;

import androidx.work.OneTimeWorkRequest;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.WorkManager;

/**
 * Receive additional battery info when battery state changed.
 */
public class BatteryInfoReceiver extends BroadcastReceiver {

    /*+++++++++++++++++++++++++++++++++++++
     *                API                 *
     +++++++++++++++++++++++++++++++++++++*/

    public final void register(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(this, intentFilter);
    }

    public final void unregister(Context context) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // catching it lets unregister be called more than once without crashing the caller.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            d_2.a.d(e, "Unable to unregister receiver!");
        }
    }

    /*+++++++++++++++++++++++++++++++++++++
     *             Superclass             *
     +++++++++++++++++++++++++++++++++++++*/

    @Override
    public final void onReceive(Context context, Intent intent) {
        d_2.a.a("onReceive()");

        SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", 0);
        boolean sendEvents = AppUtils.isAppEventsEnabled(prefs);
        if (!sendEvents) {
            d_2.a.a("App events are disabled, do nothing!");
            return;
        }

        // The default of -1 means no battery event has been sent yet, so the first broadcast
        // always passes the check below.
        final long lastServerSync = prefs.getLong("preference_notify_on_low_battery_timestamp", -1L);
        final long timeDiff = System.currentTimeMillis() - lastServerSync;

        d_2.a.a(StringFormatter.format("timeDiff: ", timeDiff));

        // server sync is not allowed if previous was less as five minutes (300000 msecs) ago
        if (lastServerSync != -1 && timeDiff <= 300000) {
            d_2.a.i("Skipping value, too many received values!");
            return;
        } else {
            // The timestamp is stored only for broadcasts that pass the check, so skipped ones do
            // not extend the window, and commit writes synchronously so the next broadcast sees
            // it. Example: a stored value of 1,000,000 with the clock at 1,240,000 gives 240,000,
            // which is at most 300,000, so the broadcast is skipped; at 1,300,001 the difference
            // is 300,001 and the event is sent.
            prefs.edit().putLong("preference_notify_on_low_battery_timestamp", System.currentTimeMillis()).commit();
        }

        // extract the level of battery received
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int percentBatteryLevel = -1;
        // Missing extras leave the level at -1, and requiring a scale above zero avoids dividing
        // by zero. Integer division truncates: level 45 of scale 50 gives 4500 / 50 = 90.
        if (level >= 0 && scale > 0) {
            percentBatteryLevel = level * 100 / scale;
        }

        String log = "Send battery info to server!";
        d_2.a.a(log);
        log = "level: " + percentBatteryLevel;
        d_2.a.a(log);

        final int level1 = percentBatteryLevel;
        final long timestamp = System.currentTimeMillis();

        // enqueue app event work
        LinkedHashMap map = new LinkedHashMap<>();
        // These keys form the worker's input, and the action string tells this event apart from
        // the Bluetooth and connectivity events that other receivers build the same way.
        map.put("action", "com.synovia.mycartracks.BATTERY_EVENT_ACTION");
        map.put("level", level1);
        map.put("timestamp", timestamp);
        Data data = new Data(map);
        Data.toByteArrayInternalV1(data);
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AppEventWorker.class);
        builder.setInputData(data);
        Constraints constraints = AppEventWorker.createDefaultRequest();
        builder.setConstraints(constraints);
        BackoffPolicy backoffPolicy = BackoffPolicy.EXPONENTIAL;
        TimeUnit unit = TimeUnit.MINUTES;
        OneTimeWorkRequest request = builder.build();
        // The no-arg getInstance relies on WorkManager already being initialized in the process
        // when the broadcast arrives.
        WorkManager.getInstance().enqueue(request);

    }

}
