/*
 * Runs as a start-only foreground service with a notification. Each start command passes the
 * intent's servicesToWaitFor names, together with the service, to a u_2 task on one worker thread.
 */
package com.synovia.mycartracks.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.appcompat.app.u_2;

import com.synovia.mycartracks.support.AppUtils;

import logging.AppLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AutoTrackingRestartService extends Service {
    public static final int DEFAULT_ZERO = 0;
    public ExecutorService worker;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public final void onCreate() {
        super.onCreate();
        // One worker thread runs the tasks of successive start commands one after another.
        worker = Executors.newSingleThreadExecutor();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        worker.shutdown();
        AppLog.logger.debug("ServiceRestarterService destroyed.", new Object[0]);
    }


    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logger.debug("ServiceRestarterService started.", new Object[0]);
        // The intent is dereferenced directly, so each start must supply one.
        String[] servicesToWaitFor = intent.getStringArrayExtra("servicesToWaitFor");
        Notification foregroundNotification = AppUtils.createRecordingNotification(getApplicationContext());
        // The service enters the foreground under notification id 200 before any work is queued.
        startForeground(200, foregroundNotification);
        worker.execute(new u_2(14, this, servicesToWaitFor));
        return START_NOT_STICKY;
    }

}
