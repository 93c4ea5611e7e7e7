package com.synovia.mycartracks.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import app.tracking2.TrackingException;

import logging.AppLog;

import java.util.Iterator;
import java.util.LinkedList;

@Deprecated
public abstract class WakefulBlockingIntentService extends IntentService {

	/**
	 * Static, so one wake lock is shared by every instance of every subclass and survives service
	 * restarts within the process.
	 */
	public static PowerManager.WakeLock wakeLock = null;

	/*
	 Lazily creates and retrieves a PowerManager.WakeLock.
	 */
	synchronized public static PowerManager.WakeLock getWakeLock(WakefulBlockingIntentService service) {
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakefulBlockingIntentService");
			// Reference counted, but each acquire and release is guarded by isHeld, so the count
			// never goes above one.
			wakeLock.setReferenceCounted(true);
		}
		return (wakeLock);
	}

	/**
	 * Intents that were started and are not yet handled, oldest first.
	 */
	public LinkedList intentQueue;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onCreate() {
		super.onCreate();
		intentQueue = new LinkedList();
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
	protected WakefulBlockingIntentService() {
		super(null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	final public void onHandleIntent(Intent intent) {
		try {
			// Duplicates are marked "no_action" in onStartCommand. The exception skips doWork
			// while still reaching the finally block.
			if ("no_action".equals(intent.getAction())) {
				throw new TrackingException();
			}
			doWork();
		} catch (TrackingException e) {
			AppLog.instance.i("Already in queue. Skip!");
		} catch (Exception e) {
			AppLog.instance.d(e, "Error while handling intent!");
		} finally {
			synchronized (intentQueue) {
				// Removes the oldest entry. Every started intent, skipped or not, was appended
				// once, so each handled intent pops exactly one entry.
				intentQueue.pop();
				if (intentQueue.isEmpty() && getWakeLock(this).isHeld()) {
					getWakeLock(this).release();
				}
			}
		}
	}

	/**
     * {@inheritDoc}
     */
	@Override
	final public void onStart(Intent intent, int startId) {
		if (!getWakeLock(this).isHeld()) {
			getWakeLock(this).acquire();
		}
		super.onStart(intent, startId);
	}

	/**
     * {@inheritDoc}
     */
	@Override
	final public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (intentQueue) {
			if (!getWakeLock(this).isHeld()) {
				getWakeLock(this).acquire();
			}
			Iterator iterator = intentQueue.iterator();
			while (iterator.hasNext()) {
				// filterEquals ignores extras. The intent being handled stays queued until its
				// finally block, so it also counts as pending.
				if (intent.filterEquals((Intent) iterator.next())) {
					// an equal intent is still pending, so this one is only marked to be skipped
					intent.setAction("no_action");
					if (intent.getExtras() != null) {
						intent.getExtras().clear();
					}
					break;
				}
			}
			// Appended even when marked, so queue entries and onHandleIntent calls stay paired.
			intentQueue.addLast(intent);
		}
		super.onStart(intent, startId);
		// If the process is killed, the last delivered intent is delivered again.
		return START_REDELIVER_INTENT;
	}

}
