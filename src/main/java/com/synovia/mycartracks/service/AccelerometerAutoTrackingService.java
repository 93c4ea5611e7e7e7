/*
 * Watches the accelerometer and, when the summed acceleration changes fast enough while no track
 * is recording, either starts and binds the track recording service or starts a track on an
 * already attached one. Track IDs are mirrored from shared preferences through the change
 * listener, so recordingTrackId decides whether a shake may start a track and whether onDestroy or
 * stopService must end one first. onCreate schedules two timers, registers the sensor listener,
 * binds and takes a partial wake lock, and onDestroy undoes these after stopping any recording.
 * stopRecording ends the track, shows its saved name, optionally syncs it, then unbinds and stops
 * the recording service.
 */
package com.synovia.mycartracks.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.google.android.apps.mytracks.services.TrackRecordingService;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;

import ej.AppLog;

import app.tracking2.AccelerometerCheckTask;
import app.tracking2.LocalBinder;
import app.tracking2.ServiceConnectionImpl;

import java.util.Timer;

import o9.DatabaseProvider;

import app.tracking3.TrackRecordingApi;

import app.sync.SyncManager;

@Deprecated
public class AccelerometerAutoTrackingService extends Service implements OnSharedPreferenceChangeListener, SensorEventListener {
	
	/**
	 * Set by bindRecordingService right after calling bindService, whatever that call returns;
	 * unbindRecordingService only unbinds while it is true and then clears it, so repeated unbinds
	 * do nothing.
	 */
	public boolean isBound = false;	
	
	/**
	 * -1 means no track; loaded in onCreate and kept current by onSharedPreferenceChanged. Values
	 * above 0 make onDestroy and stopService end the track, while only exactly -1 lets a shake
	 * start one.
	 */
	public long recordingTrackId = -1;
	public long selectedTrackId = -1;
	/**
	 * Set only in onSensorChanged, just before the recording service is started and bound.
	 */
	public boolean startedByShake = false;

    /**
     * The same instance is passed to bindService and unbindService, as Android matches an unbind
     * to its bind by this object.
     */
    public final ServiceConnectionImpl serviceConnection = new ServiceConnectionImpl(this, 0);

	public SharedPreferences preferences;
	
	/**
	 * onCreate runs timeoutTask first after 60 s and then every 60 s, and pollTask at once and
	 * then every 10 s; both timers are cancelled in onDestroy and cannot be scheduled again
	 * afterwards.
	 */
	public final Timer timeoutTimer = new Timer();
	public final Handler handler = new Handler();
	public final AccelerometerCheckTask timeoutTask = new AccelerometerCheckTask(this, 0);
	
	public final Timer pollTimer = new Timer();
	public final AccelerometerCheckTask pollTask = new AccelerometerCheckTask(this, 1);

	public final LocalBinder binder = new LocalBinder();	
	
	/**
	 * Only ever cleared to null here; onSensorChanged uses null to choose between starting and
	 * binding the recording service and calling startTrack directly.
	 */
	public TrackRecordingApi trackRecordingService;

	/**
	 * Starting at 0 lets the first sensor event pass the 100 ms gate; with the last axis values
	 * also at 0, the first sample's difference is the whole sum of its axes.
	 */
	public Long lastSensorTime = 0L;
	public float lastAccelX;
	public float lastAccelY;
	public float lastAccelZ;
	
	public PowerManager.WakeLock wakeLock;
	
	public SensorManager sensorManager;
	/**
	 * Set only when its preference changes, so it stays 0 until then.
	 */
	public int maxWaitingTime;
	
	/**
	 * Registers for the default accelerometer at the normal rate; a missing manager or a
	 * RuntimeException is only logged, so onCreate carries on without sensor events.
	 */
	public final void registerSensorListener() {
		if (sensorManager == null) {
			AppLog.logger.error("AutoTrackingService: Do not have any sensor manager.");
			return;
		}
		
		AppLog.logger.debug("Preparing to register sensor listener w/ AutoTrackingService...");
		try {
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		} catch (RuntimeException re) {
			AppLog.logger.error("Could not register location listener: " + re.getMessage());
		}
	}

	/**
	 * On success the new track ID becomes recordingTrackId and is written under the selected-track
	 * key; any exception shows an error and leaves recordingTrackId unchanged.
	 */
	public final void startRecording(TrackRecordingApi trackRecordingService) {
		try {
			recordingTrackId = trackRecordingService.startTrack();
			preferences.edit().putLong(getString(R.string.selected_track_key), recordingTrackId).commit();
			AppUtils.showMessage(2, AccelerometerAutoTrackingService.this, getString(R.string.status_now_recording));
		} catch (Exception e) {
			AppUtils.showErrorMessage(AccelerometerAutoTrackingService.this, getString(R.string.error_unable_to_start_recording));
			AppLog.logger.warn(e, "Unable to start recording.");
		}
	}

	public final void stopRecording() {
		AppLog.logger.debug("trackRecordingService: " + trackRecordingService);
		if (trackRecordingService != null) {
			long currentTrackId = recordingTrackId;
			
			try {
				trackRecordingService.endTrack();
			} catch (Exception e) {
				AppLog.logger.error(e, "Unable to stop recording.");
			}
			
			// Runs even when endTrack threw, because that exception is only logged; the copied ID
			// is used for both the name lookup and the sync.
			String name = DatabaseProvider.getInstance(getApplicationContext()).getTrack(currentTrackId).name;
			AppUtils.showMessage(2, AccelerometerAutoTrackingService.this, getString(R.string.track_saved_as, name));
	
			if(AppUtils.isSyncEnabled(preferences)) {
				AppLog.logger.debug("currentTrackId: " + currentTrackId);
				SyncManager.getInstance(getApplicationContext()).syncTrack(currentTrackId, true, true);        					
			}			
		}
		
		// Unbinding and stopping happen whether or not a recording service was attached.
		unbindRecordingService();
		
		try {
			// Goes straight to the base stopService, not this class's override, which would call
			// stopRecording again while recordingTrackId is still > 0.
			super.stopService(new Intent(this, TrackRecordingService.class));
		} catch (SecurityException se) {
			AppLog.logger.error(se, "Encountered a security exception when trying to stop service.");
		}		
		
		// With this null, the next shake goes through the start-and-bind path again.
		trackRecordingService = null;
	}
	
	public final void bindRecordingService() {		
		AppLog.logger.debug("AutoTrackingService: Trying to bind to track recording service...");
		// Flags 0 omit BIND_AUTO_CREATE, so the bind does not create the recording service;
		// onCreate and onSensorChanged start it themselves before binding.
		bindService(new Intent(getApplicationContext(), TrackRecordingService.class), serviceConnection, 0);
		AppLog.logger.debug("AutoTrackingService: ...bind finished!");
		
		isBound = true;
	}
	
	public final void unbindRecordingService() {
		if (isBound) {
			AppLog.logger.debug("AutoTrackingService: Trying to unbind from track recording service...");
			try {
				unbindService(serviceConnection);
				AppLog.logger.warn("AutoTrackingService: ...unbind finished!");
			} catch (IllegalArgumentException e) {
				AppLog.logger.warn(e, "AutoTrackingService: Tried unbinding, but service was not registered.");
			}
			isBound = false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		AppLog.logger.debug("onBind");
		return binder;
	}

	@Override
	public void onCreate() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		
		preferences = getApplicationContext().getSharedPreferences("com.synovia.mycartracks", MODE_PRIVATE);
		if (preferences != null) {
			selectedTrackId = preferences.getLong(getString(R.string.selected_track_key), -1);
			recordingTrackId = preferences.getLong(getString(R.string.recording_track_key), -1);
			preferences.registerOnSharedPreferenceChangeListener(this);
			AppLog.logger.debug("recordingTrackId: " + recordingTrackId + ", selectedTrackId: " + selectedTrackId);
			
			// A recording ID above 0 left in preferences restarts the recording service so the
			// bind below can reach it.
			if (recordingTrackId > 0) {
				startService(new Intent(this, TrackRecordingService.class));							
			}
		}
		
		pollTimer.schedule(pollTask, 0, 10000);
		timeoutTimer.schedule(timeoutTask, 60000, 60000);
		
		registerSensorListener();
		
		bindRecordingService();
		
		try {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (pm == null) {
				AppLog.logger.error("AutoTrackingService: Power manager not found!");
				return;
			}

			// A partial wake lock keeps the CPU running with the screen off so sensor events and
			// timers continue; it is held until onDestroy releases it.
			if (wakeLock == null) {
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCarTracks");
				if (wakeLock == null) {
					AppLog.logger.error("AutoTrackingService: Could not create wake lock (null).");
					return;
				}
			}

			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
				if (!wakeLock.isHeld()) {
					AppLog.logger.error("AutoTrackingService: Could not acquire wake lock.");

				}
			}

		} catch (RuntimeException e) {
			AppLog.logger.error(e, "AutoTrackingService: Caught unexpected exception: " + e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		// The recording is ended while the binding still exists; only afterwards is the listener
		// removed and the timers cancelled.
		if (recordingTrackId > 0) {
			stopRecording();
		}
		
		sensorManager.unregisterListener(this);
		
		pollTimer.cancel();
		timeoutTimer.cancel();
		
		unbindRecordingService();
		
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLog.logger.info("AutoTrackingService: Received start id " + startId + ": " + intent);
		
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and re-reads the track IDs.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		AppLog.logger.debug("AutoTrackingService.onUnbind");
		
		return super.onUnbind(intent);
	}

	@Override
	public boolean stopService(Intent name) {
		AppLog.logger.debug("TrackRecordingService.stopService");
		
        // Any stopService call made through this service ends an active track before the base call
        // runs.
        if (recordingTrackId > 0) {
        	stopRecording();
        }
		
		return super.stopService(name);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float values[] = event.values;
			long now = System.currentTimeMillis();
			long timeDiff = now - lastSensorTime;
			// Events arriving within 100 ms of the last accepted sample are dropped without
			// updating the stored axis values.
			if (timeDiff > 100) {
				timeDiff = now - lastSensorTime;
				lastSensorTime = now;
				
				float accelX = values[0];
				float accelY = values[1];
				float accelZ = values[2];
				// change of the summed acceleration per second since the last sample
				float accelDiff = Math.abs(accelX + accelY + accelZ - lastAccelX - lastAccelY - lastAccelZ);
				// Example: axis sums of 9.8 and then 10.1 with 150 ms between samples give 0.3 /
				// 150 * 1000 = 2.0, which just reaches the threshold.
				float accelSpeed = accelDiff / (float) timeDiff * 1000.0f;
				if (accelSpeed >= 2.0f) {
					AppLog.logger.debug("shake detected w/ speed [km/h]: " + accelSpeed * 3.6f);
                    // Only exactly -1 permits a start; without an attached recording service the
                    // shake starts and binds one, otherwise the track starts directly.
                    if (recordingTrackId == -1) {
                        if (trackRecordingService == null) {
                            startedByShake = true;
                            startService(new Intent(this, TrackRecordingService.class));
                            bindRecordingService();
                        } else {
                            startRecording(trackRecordingService);
                        }
                    }
                }
				
				// Stored only for accepted samples, so the next difference is measured against the
				// last sample that passed the gate.
				lastAccelX = accelX;
				lastAccelY = accelY;
				lastAccelZ = accelZ;
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Null keys match none of the branches and are ignored.
		if (key != null && key.equals(getString(R.string.selected_track_key))) {
			selectedTrackId = sharedPreferences.getLong(getString(R.string.selected_track_key), -1);
		}
		if (key != null && key.equals(getString(R.string.recording_track_key))) {
			recordingTrackId = sharedPreferences.getLong(getString(R.string.recording_track_key),-1);
			AppLog.logger.debug("recordingTrackId: " + recordingTrackId);
		}
		if (key != null && key.equals("preference_max_waiting_autotracking_time")) {
			maxWaitingTime = AppUtils.getMaxWaitingAutoTrackingTime(sharedPreferences);
			AppLog.logger.debug("maxWaitingTime: " + maxWaitingTime);
		}
	}
}
