/*
 * Base for a location-type foreground service that runs auto tracking. onCreate promotes the
 * service to the foreground, holds a partial wake lock, listens for preference changes and, if
 * auto tracking is enabled, registers connectivity, location-provider, battery and boot receivers;
 * onDestroy undoes these steps. onStartCommand repeats the foreground promotion and passes start
 * intents to the subclass and stop intents to ServiceStopRunnable through a single-thread
 * executor, so intents are handled one at a time in arrival order. startAutoTracking and
 * stopAutoTracking send manual broadcasts to AutoTrackingReceiver.
 */
package com.synovia.mycartracks.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.ServiceCompat;

import com.synovia.mycartracks.receiver.AutoTrackingReceiver;
import com.synovia.mycartracks.receiver.BatteryInfoReceiver;
import com.synovia.mycartracks.receiver.BootReceiver;
import com.synovia.mycartracks.receiver.ConnectivityReceiver;
import com.synovia.mycartracks.receiver.LocationProviderReceiver;
import com.synovia.mycartracks.support.AppUtils;

import logging.AppLog;

import app.tracking2.LocalBinder;
import app.tracking2.ServiceStopRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import crash.CrashReporter;

public abstract class AbstractAutoTrackingService extends Service
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Created lazily in onCreate, acquired without a timeout, and released and cleared in
	 * onDestroy.
	 */
	public PowerManager.WakeLock wakeLock;
	public SharedPreferences preferences;

	public final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
	public final LocationProviderReceiver locationProviderReceiver = new LocationProviderReceiver();
	public final BatteryInfoReceiver batteryInfoReceiver = new BatteryInfoReceiver();
	public final BootReceiver bootReceiver = new BootReceiver();

	/**
	 * Makes startForedgoundNotification post the notification once per instance; it is set only
	 * after a successful start and never reset.
	 */
	public boolean isForeground = false;

	/**
	 * Records whether onCreate registered the receivers, so onDestroy unregisters only what was
	 * registered.
	 */
	private boolean receiversRegistered = false;

	/**
	 * A single worker thread means the start and stop handlers never run concurrently and keep
	 * submission order.
	 */
	public final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static final int FLAGS_NONE = 0;

	public final LocalBinder binder = new LocalBinder();

	/**
	 * Called from both onCreate and onStartCommand; after the first success later calls do
	 * nothing. Any failure is logged, reported and ends the service through stopSelf.
	 */
	public final void startForedgoundNotification() {
		try {
			if (!isForeground) {
				Notification notification = AppUtils.createRecordingNotification(
						getApplicationContext()
				);
				// It is very important to start foreground immediately!!!
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					// On Q and later the location foreground type is declared with the
					// notification.
					ServiceCompat.startForeground(this, 200, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
				} else {
					startForeground(200, notification);
				}
				isForeground = true;
			}
		} catch (Exception error) {
			AppLog.logger.exception(error, "Exception when starting recording service");
			CrashReporter.getInstance().recordException(error);
			stopSelf();
		}
	}

	/**
	 * Fire-and-forget: the receiver handles the manual start, and any exception while sending is
	 * swallowed.
	 */
	public final void startAutoTracking(boolean showNotification) {
		try {
			Intent intent = new Intent(this, AutoTrackingReceiver.class);
			intent.setAction("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST");
			intent.putExtra("force_auto_recording_action", "manual");
			intent.putExtra("disable_at_preference_change", true);
			intent.putExtra(
					"show_notification",
					showNotification
			);
			sendBroadcast(intent);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Same as startAutoTracking but with the stop action, and always with show_notification set to
	 * true.
	 */
	public void stopAutoTracking() {
		try {
			Intent intent = new Intent(this, AutoTrackingReceiver.class);
			intent.setAction("com.synovia.mycartracks.STOP_AUTO_TRACKING_BROADCAST");
			intent.putExtra("force_auto_recording_action", "manual");
			intent.putExtra("disable_at_preference_change", true);
			intent.putExtra(
					"show_notification",
					true
			);
			sendBroadcast(intent);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Handles the intent that should start the auto tracking.
	 */
	public abstract void handleStartIntent(Intent intent);

	/**
	 * Handles the intent that should stop the auto tracking.
	 */
	public abstract void handleStopIntent(Intent intent);

	@Override
	public final IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Foreground promotion comes first so the service is already foreground before the slower
		// setup below.
		startForedgoundNotification();

		try {
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			if (powerManager == null) {
				AppLog.logger.error("Power manager not found!");
			} else {
				// An existing lock is reused rather than replaced.
				if (wakeLock == null) {
					// called wake lock not set yet --> set it:
					wakeLock = powerManager.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK, "MyCarTracks"
					);
					if (wakeLock == null) {
						AppLog.logger.error("Could not create wake lock (null).");
					}
				}

				// Acquired only if not already held, so repeated onCreate work does not stack
				// acquisitions.
				if (wakeLock != null && !wakeLock.isHeld()) {
					wakeLock.acquire();
					if (!wakeLock.isHeld()) { // we should own it now!!!
						AppLog.logger.error("Could not acquire wake lock.");
					}
				} // else: wake lock already acquired
			}
		} catch (RuntimeException unexpectedException) {
			AppLog.logger.exception(unexpectedException, "Caught unexpected exception: " + unexpectedException.getMessage());
		}

		preferences = getSharedPreferences("com.synovia.mycartracks", MODE_PRIVATE);
		preferences.registerOnSharedPreferenceChangeListener(this);

		// Register the broadcast receivers:
		if (AppUtils.isAutoTrackingEnabled(preferences)) {
			connectivityReceiver.register(this);
			registerReceiver(locationProviderReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
			batteryInfoReceiver.register(this);
			bootReceiver.register(this);
			receiversRegistered = true;
		}
	}

	@Override
	public void onDestroy() {
		// The wake lock is released before super.onDestroy and the receiver cleanup.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}

		super.onDestroy();

		// shutdown lets already-queued handlers finish but accepts no new tasks.
		executor.shutdown();

		// Unregister the broadcast receivers:
		if (receiversRegistered) {
			receiversRegistered = false;
			if (null != batteryInfoReceiver) {
				batteryInfoReceiver.unregister(this);
			}

			if (null != connectivityReceiver) {
				connectivityReceiver.unregister(this);
			}

			if (null != locationProviderReceiver) {
				locationProviderReceiver.unregister(this);
			}

			if (null != bootReceiver) {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered, which is logged here instead of crashing onDestroy.
				try {
					unregisterReceiver(bootReceiver);
				} catch (IllegalArgumentException argException) {
					AppLog.logger.exception(argException, "Unable to unregister receiver!");
				}
			}
		}

		if (null != preferences) {
			preferences.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (null != key && key.equals("preference_app_event_enabled")) {
			boolean appEventEnabled = AppUtils.isAutoTrackingEnabled(sharedPreferences);
			if (appEventEnabled) {
				batteryInfoReceiver.register(this);
			}
			else if (null != batteryInfoReceiver) {
				batteryInfoReceiver.unregister(this);
			}
		}
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// Start as early as possible in foreground
		startForedgoundNotification();

		// A START_STICKY restart can deliver a null intent, which skips straight to the return.
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals("com.synovia.mycartracks.service.START_RECORDING_SERVICE_ACTION")) {
				AppLog.logger.debug("Received start auto recording intent.");
				// The lambda captures this intent, so each start is handled later on the executor
				// thread.
				executor.submit(() -> handleStartIntent(intent));
			}
			else if (intent.getAction().equals("com.synovia.mycartracks.service.STOP_RECORDING_SERVICE_ACTION")) {
				AppLog.logger.debug("Received stop auto recording intent.");
				executor.submit(new ServiceStopRunnable(this, intent, 1));
				// The stop path returns here, so it never reaches the boot-extra check below.
				return START_STICKY;
			}
			// Start and unrecognised actions fall through to here; a boot-flagged intent queues a
			// boot event only while auto tracking is enabled.
			if (AppUtils.isAutoTrackingEnabled(preferences)) {
				if (intent.hasExtra("com.synovia.mycartracks.service.BOOT_COMPLETED_EXTRA")) {
					boolean bootCompleted = intent.getBooleanExtra("com.synovia.mycartracks.service.BOOT_COMPLETED_EXTRA", false);
					if (bootCompleted) {
						BootReceiver.enqueueBootEvent();
					}
				}
			}
		}

		return START_STICKY;
	}
}
