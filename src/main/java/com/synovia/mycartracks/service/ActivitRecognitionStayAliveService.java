/*
 * Keeps the process awake: onCreate takes a partial wake lock, loads preferences and runs
 * keepAliveTask on a single-thread scheduler every 5 s after a 5 s delay. onDestroy shuts the
 * scheduler down and releases the lock. The service is started sticky and also hands out a
 * LocalBinder to clients.
 */
package com.synovia.mycartracks.service;

import app.tasks.TaskRunnable2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;

import com.synovia.mycartracks.support.PreferenceStore;

import ej.AppLog;

import app.tracking2.LocalBinder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@Deprecated
public class ActivitRecognitionStayAliveService extends Service {
	
	public final LocalBinder binder = new LocalBinder();	

	public PowerManager.WakeLock wakeLock;
	public SharedPreferences preferences;
	public ScheduledExecutorService executor;
	public final TaskRunnable2 keepAliveTask = new TaskRunnable2(this, 23);
	
	@Override
	public IBinder onBind(Intent intent) {
		AppLog.logger.debug("onBind");
		return binder;
	}

	@Override
	public void onCreate() {
		try {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (pm == null) {
				AppLog.logger.error("ActivitRecognitionStayAliveService: Power manager not found!");
			} else {
				
				// Both branches acquire the lock when it is not held; the only difference is that
				// a missing lock is created first, and failures are logged without stopping
				// onCreate.
				if (wakeLock == null) {
					wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ActivitRecognitionStayAliveService");
					if (wakeLock == null) {
						AppLog.logger.error("ActivitRecognitionStayAliveService: Could not create wake lock (null).");
					} else {
						if (!wakeLock.isHeld()) {
							wakeLock.acquire();
							if (!wakeLock.isHeld()) {
								AppLog.logger.error("ActivitRecognitionStayAliveService: Could not acquire wake lock.");
							}
						}
					}
				} else {
					if (!wakeLock.isHeld()) {
						wakeLock.acquire();
						if (!wakeLock.isHeld()) {
							AppLog.logger.error("ActivitRecognitionStayAliveService: Could not acquire wake lock.");
						}
					}
				}
			}
			
		} catch (RuntimeException e) {
			AppLog.logger.error(e, "ActivitRecognitionStayAliveService: Caught unexpected exception: " + e.getMessage());
		}
		
		preferences = PreferenceStore.getPreferences(getApplicationContext());

		executor = Executors.newSingleThreadScheduledExecutor();
		// With a single thread, runs never overlap; a run that takes longer than 5 s delays the
		// next one instead.
		executor.scheduleAtFixedRate(keepAliveTask, 5, 5, TimeUnit.SECONDS);
	}

	@Override
	public void onDestroy() {
		// shutdown stops further periodic runs, though a run already in progress may finish.
		executor.shutdown();
		
		// The lock is released only if held, then dropped so a later onCreate builds a fresh one.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLog.logger.info("ActivitRecognitionStayAliveService: Received start id " + startId + ": " + intent);
		
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		AppLog.logger.debug("ActivitRecognitionStayAliveService.onUnbind");
		
		return super.onUnbind(intent);
	}

	@Override
	public boolean stopService(Intent name) {
		AppLog.logger.debug("ActivitRecognitionStayAliveService.stopService");
		
		return super.stopService(name);
	}
}
