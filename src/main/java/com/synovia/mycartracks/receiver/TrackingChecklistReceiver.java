package com.synovia.mycartracks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.AppLog;

import event.TrackingChecklistEvent;

public class TrackingChecklistReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppLog.logger.debug("onReceive()");
        aj.d_2.b().f(new TrackingChecklistEvent());
    }
}
