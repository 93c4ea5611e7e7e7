/*
 * Forwards every broadcast it receives, whatever the action, as a TrackingChecklistUpdateEvent
 * posted on the default EventBus, where subscribers of that event are notified.
 */
package com.synovia.mycartracks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ej.d_2;

import events.TrackingChecklistUpdateEvent;
import org.greenrobot.eventbus.EventBus;

public class TrackingChecklistReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        d_2.a.a("onReceive()");
        EventBus.getDefault().post(new TrackingChecklistUpdateEvent());
    }
}
