package com.synovia.mycartracks.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import logging.AppLog;

@Deprecated
public abstract class WakefulIntentService extends IntentService {

	/**
	 * Separate from the lock in WakefulBlockingIntentService. Each start acquires it once and each
	 * handled intent releases it once.
	 */
	public static PowerManager.WakeLock wakeLock = null;

	/*
	 Lazily creates and retrieves a PowerManager.WakeLock.
	 */
	synchronized public static PowerManager.WakeLock getWakeLock(Context context) {
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakefulIntentService");
			wakeLock.setReferenceCounted(true);
		}
		return (wakeLock);
	}

	/**
	 * Subclasses must implement to perform their work, guaranteeing that the service remains available for them.
	 */
	abstract public void doWork();

	/**
	 * Constructor.
	 * <p>
	 * The worker thread is created without a name.
	 */
	protected WakefulIntentService() {
		super(null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final public void onHandleIntent(Intent intent) {
		try {
			doWork();
		} finally {
			// The context is used only on the first call, when the lock is created.
			PowerManager.WakeLock wl = getWakeLock(this.getApplicationContext());
			if (wl.isHeld()) {
				// Release failures are logged. Exceptions from doWork still propagate after the
				// release.
				try {
					wl.release();
				} catch (Exception e) {
					AppLog.instance.d(e, "Exception when releasing wakelock!");
				}
			}
		}
	}

	/**
     * {@inheritDoc}
     */
	@Override
	final public void onStart(Intent intent, int startId) {
		getWakeLock(this).acquire();
		super.onStart(intent, startId);
	}

	/**
     * {@inheritDoc}
     */
	@Override
	final public int onStartCommand(Intent intent, int flags, int startId) {
		getWakeLock(this).acquire();
		// Calls IntentService.onStart directly, so this class's onStart override is skipped and
		// the acquire runs once.
		super.onStart(intent, startId);
		return START_REDELIVER_INTENT;
	}

}
