/*
 * Reacts to Bluetooth adapter state changes. Each ACTION_STATE_CHANGED broadcast is first posted
 * on the default EventBus as a BluetoothEvent. If app events are enabled, it is then turned into a
 * Bluetooth event for AppEventWorker through WorkManager. Only the fully-on state is reported as
 * enabled, and there is no throttling, so each transition, including the intermediate turning-on
 * and turning-off steps, queues its own work request.
 */
package com.synovia.mycartracks.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.AppEventWorker;

import ej.d_2;

import events.BluetoothEvent;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import org.greenrobot.eventbus.EventBus;

public class BluetoothStateChangedReceiver extends BroadcastReceiver {

    /*+++++++++++++++++++++++++++++++++++++
     *             Superclass             *
     +++++++++++++++++++++++++++++++++++++*/

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing state extra yields BluetoothAdapter.ERROR, which falls to the default
            // branch and is reported as disabled.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            boolean enabled = false;

            /*
             * Notify listeners about the Bluetooth state change
             */
            EventBus.getDefault().post(new BluetoothEvent());

            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    d_2.a.a("Bluetooth off");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    d_2.a.a("Turning Bluetooth off...");
                    break;
                // STATE_ON is the only case that sets enabled, so STATE_TURNING_ON is sent as
                // false.
                case BluetoothAdapter.STATE_ON:
                    d_2.a.a("Bluetooth on");
                    enabled = true;
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    d_2.a.a("Turning Bluetooth on...");
                    break;
                default:
                    break;
            }

            // The EventBus notification above is posted whatever this preference says; only the
            // queued work depends on it.
            if (AppUtils.isAppEventsEnabled(PreferenceStore.getPreferences(context))) {
                final Boolean bluetoothEnabled = enabled;
                LinkedHashMap map = new LinkedHashMap<>();
                map.put("action", "com.synovia.mycartracks.BLUETOOTH_EVENT_ACTION");
                map.put("bluetoothEnabled", bluetoothEnabled);
                map.put("timestamp", System.currentTimeMillis());
                Data data = new Data(map);
                Data.toByteArrayInternalV1(data);
                WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AppEventWorker.class);
                builder.setInputData(data);
                Constraints constraints = AppEventWorker.createDefaultRequest();
                builder.setConstraints(constraints);
                BackoffPolicy backoffPolicy = BackoffPolicy.EXPONENTIAL;
                TimeUnit unit = TimeUnit.MINUTES;
                // builder is typed as the generic WorkRequest.Builder, whose build here returns a
                // plain WorkRequest. The cast back to OneTimeWorkRequest.Builder is what makes
                // build return a OneTimeWorkRequest.
                OneTimeWorkRequest request = ((OneTimeWorkRequest.Builder) builder).build();
                WorkManager.getInstance(context).enqueue(request);
            }
        }
    }
}
