/*
 * Records labelled, fixed-size windows of filtered motion-sensor data into text files while
 * running as a started background service. onCreate picks or resumes a harvest directory under the
 * app cache, opens ten append-mode writers, registers accelerometer, linear-acceleration and
 * gyroscope listeners, builds one set of filter coefficients, and connects activity recognition,
 * passive location updates, a broadcast receiver and a periodic task. onSensorChanged filters each
 * event into one of three lists; once all three hold 128 samples and 2.56 s have passed, a full
 * window is written through writeWindow with the current activity label, subject to freshness,
 * speed and per-label count limits. onDestroy unregisters and releases these resources, and
 * deleteDirectory and zipDirectory are static file helpers.
 */
package com.synovia.mycartracks.service;

import app.tasks.ActivityRecognitionClient;
import app.tasks.TaskRunnable2;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.appcompat.app.ActivityBroadcastReceiver;

import app.common.Preconditions;

import com.google.android.gms.internal.measurement.FilterCoefficients;
import com.synovia.mycartracks.support.MileageRatePrefs;

import app.logging.AppLog;

import app.tracking2.ServiceCallbacks;
import app.tracking2.AccelerationSample;
import app.tracking2.LocationUpdateListener;

import app.filter.SignalFilter;

import app.math.Complex;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.support.ResponseCodes;

import app.location.PendingIntentRemoveOp;

import app.parcel.ActivityRecognitionApi;
import app.parcel.GoogleAccounts;

import app.format.LogFormatter;

import app.resources.StringResources;

import app.samples.EmojiCompatLoader;

import app.api.GoogleApiClientBuilder;

/**
 * Service for harvesting acceleration sensor values.
 */
@Deprecated
public class SensorHarvestService extends Service implements SensorEventListener {

	/**
	 * Not one of the three labels accepted in onSensorChanged, so a selection of 0 never leads to
	 * a save.
	 */
	public static final int ACTIVITY_NONE = 0;

	// activity values used for the labels
	private static final int ACTIVITY_WALKING = 1;
	private static final int ACTIVITY_IN_VEHICLE = 2;
	private static final int ACTIVITY_STILL = 3;

	public SharedPreferences prefs;

	public LocationManager locationManager;
	/**
	 * Name of the subdirectory under cache/is-data holding this harvest's files; persisted in
	 * prefs so later runs reuse it.
	 */
	public String harvestDirName;
	/**
	 * Read in onSensorChanged for its fix time and speed when deciding whether an in-vehicle
	 * window may be saved.
	 */
	public Location lastLocation;
	public SensorManager sensorManager;

	/**
	 * Filtered samples of the current window per sensor type, filled in onSensorChanged and
	 * cleared after each evaluated window.
	 */
	public ArrayList<AccelerationSample> accelData;
	public ArrayList<AccelerationSample> linAccelData;
	public ArrayList<AccelerationSample> gyroData;
	/**
	 * Ten append-mode writers, one label file plus x, y and z files for each of the three sensors,
	 * opened in onCreate and closed in closeWriters.
	 */
	public BufferedWriter labelWriter;
	public BufferedWriter totalAccXWriter;
	public BufferedWriter totalAccYWriter;
	public BufferedWriter totalAccZWriter;
	public BufferedWriter bodyAccXWriter;
	public BufferedWriter bodyAccYWriter;
	public BufferedWriter bodyAccZWriter;
	public BufferedWriter bodyGyroXWriter;
	public BufferedWriter bodyGyroYWriter;
	public BufferedWriter bodyGyroZWriter;

	/**
	 * -1 marks no selection; onSensorChanged saves only when selectedActivityTime lies within 5000
	 * ms of now.
	 */
	public int selectedActivity = -1;
	public long selectedActivityTime = -1;
	/**
	 * Saved-window counts per label, restored from prefs in onCreate and capped at 100 by
	 * onSensorChanged.
	 */
	public int walkingCount = 0;
	public int inVehicleCount = 0;
	public int stillCount = 0;

	// Filters for sensor values

	public SignalFilter accelFilterX;
	public SignalFilter accelFilterY;
	public SignalFilter accelFilterZ;

	public SignalFilter linAccelFilterX;
	public SignalFilter linAccelFilterY;
	public SignalFilter linAccelFilterZ;

	public SignalFilter gyroFilterX;
	public SignalFilter gyroFilterY;
	public SignalFilter gyroFilterZ;

	/**
	 * In this class it is read only in onDestroy, which builds one when it is still null.
	 */
	public PendingIntent activityIntent;

	public ActivityRecognitionClient activityClient;

	public final ServiceCallbacks listener = new ServiceCallbacks(this, 1);

	public final ActivityBroadcastReceiver activityReceiver = new ActivityBroadcastReceiver(this, 4);

	public final LocationUpdateListener locationListener = new LocationUpdateListener(this, 0);

	public ScheduledExecutorService scheduler;

	public final TaskRunnable2 periodicTask = new TaskRunnable2(this, 26);

	/**
	 * Start of the current window in epoch milliseconds; -1 until the first sensor event arrives.
	 */
	public long windowStartTime = -1;

	/**
	 * Kept only when an acquire was attempted, so onDestroy releases exactly the lock this service
	 * took.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * @param dir
	 *            to delete
	 * @return true if directory is successfully deleted, otherwise false
	 */
	public static boolean deleteDirectory(File dir) {
		// Deletes children depth-first so each directory is empty when its own delete runs. The
		// first child that fails stops the walk and returns false, leaving the remaining entries
		// in place; a plain file skips the loop and is deleted directly.
		AppLog.logger.debug("Deleting direcotry with path: " + dir.getAbsolutePath());
		if (!dir.exists()) {
			AppLog.logger.info("Directory doesn't exists!");
			return false;
		}

		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDirectory(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Zip the files.
	 *
	 * @param zos
	 *            output stream
	 * @param dir2zip
	 *            to compress
	 * @param srcLength String.length() of the original directory
	 */
	public static void zipDirectory(final ZipOutputStream zos, final File dir2zip,
			int srcLength) throws IOException {
		// get a listing of the directory content
		File[] dirList = dir2zip.listFiles();
		// Walks dir2zip recursively, writing one entry per regular file and none for directories,
		// so empty directories are left out. The caller owns zos and must finish or close it.
		// Entry names drop the first srcLength characters: with root /cache/is-data (14 chars),
		// /cache/is-data/is4-7/y_train.txt becomes /is4-7/y_train.txt.
		byte[] readBuffer = new byte[2048];
		int bytesIn;
		// loop through directory contents
		for (File f : dirList) {
			if (f.isDirectory()) {
				SensorHarvestService.zipDirectory(zos, f, srcLength);
				continue;
			}

			FileInputStream fis = new FileInputStream(f.getPath());
			BufferedInputStream bis = new BufferedInputStream(fis, readBuffer.length);
			String name = f.getPath();

			// Passing the root's length unchanged at every recursion level keeps names relative to
			// the top directory, not the current subdirectory.
			ZipEntry entry = new ZipEntry(name.substring(srcLength));

			try {
				// putNextEntry closes any previous entry, so no closeEntry is needed between
				// files; the finally closes each input file even when writing throws, and the
				// exception still propagates to the caller.
				zos.putNextEntry(entry);
				while ((bytesIn = bis.read(readBuffer, 0, readBuffer.length)) != -1) {
					zos.write(readBuffer, 0, bytesIn);
				}
			} finally {
				// close the Stream
				bis.close();
			}
		}
	}

	/**
	 * Close the data file writers.
	 */
	public void closeWriters() {
		// Unregistering first stops onSensorChanged from writing into writers about to close. Each
		// writer is null-checked because opening in onCreate can stop partway; a close failure is
		// logged rather than rethrown, so onDestroy carries on.
		sensorManager.unregisterListener(this);
		try {
			if (bodyAccXWriter != null) bodyAccXWriter.close();
			if (bodyAccYWriter != null) bodyAccYWriter.close();
			if (bodyAccZWriter != null) bodyAccZWriter.close();
			if (bodyGyroXWriter != null) bodyGyroXWriter.close();
			if (bodyGyroYWriter != null) bodyGyroYWriter.close();
			if (bodyGyroZWriter != null) bodyGyroZWriter.close();
			if (totalAccXWriter != null) totalAccXWriter.close();
			if (totalAccYWriter != null) totalAccYWriter.close();
			if (totalAccZWriter != null) totalAccZWriter.close();
			if (labelWriter != null) labelWriter.close();
		} catch (IOException e) {
			AppLog.logger.error(e, "Unable to close file writers!");
		}
	}

	/**
	 * Appends one line per axis file for the given sensor type: each sample's value in list order,
	 * 11 decimals and a trailing space, then a newline. Locale.US keeps a dot as decimal mark, so
	 * 0.5f prints as "0.50000000000 ". Any other type writes nothing, yet all nine sensor writers
	 * are still flushed; labelWriter is flushed by the caller.
	 */
	public void writeWindow(final int sensorType, final ArrayList<AccelerationSample> data) throws IOException {
		try {
			switch (sensorType) {
				case Sensor.TYPE_LINEAR_ACCELERATION:
					for (int i = 0; i < data.size(); i++) {
						AccelerationSample sample = data.get(i);
						bodyAccXWriter.write(String.format(Locale.US, "%.11f ", sample.accelX));
						bodyAccYWriter.write(String.format(Locale.US, "%.11f ", sample.accelY));
						bodyAccZWriter.write(String.format(Locale.US, "%.11f ", sample.accelZ));
					}
					bodyAccXWriter.write("\n");
					bodyAccYWriter.write("\n");
					bodyAccZWriter.write("\n");
					break;
				case Sensor.TYPE_GYROSCOPE:
					for (int i = 0; i < data.size(); i++) {
						AccelerationSample sample = data.get(i);
						bodyGyroXWriter.write(String.format(Locale.US, "%.11f ", sample.accelX));
						bodyGyroYWriter.write(String.format(Locale.US, "%.11f ", sample.accelY));
						bodyGyroZWriter.write(String.format(Locale.US, "%.11f ", sample.accelZ));
					}
					bodyGyroXWriter.write("\n");
					bodyGyroYWriter.write("\n");
					bodyGyroZWriter.write("\n");
					break;
				case Sensor.TYPE_ACCELEROMETER:
					for (int i = 0; i < data.size(); i++) {
						AccelerationSample sample = data.get(i);
						totalAccXWriter.write(String.format(Locale.US, "%.11f ", sample.accelX));
						totalAccYWriter.write(String.format(Locale.US, "%.11f ", sample.accelY));
						totalAccZWriter.write(String.format(Locale.US, "%.11f ", sample.accelZ));
					}
					totalAccXWriter.write("\n");
					totalAccYWriter.write("\n");
					totalAccZWriter.write("\n");
					break;
				default:
					break;
			}
		} finally {
			bodyAccXWriter.flush();
			bodyGyroXWriter.flush();
			totalAccXWriter.flush();
			bodyAccYWriter.flush();
			bodyGyroYWriter.flush();
			totalAccYWriter.flush();
			bodyAccZWriter.flush();
			bodyGyroZWriter.flush();
			totalAccZWriter.flush();
		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Binding is not supported; the service runs only as a started service.
		return null;
	}

	@Override
	public void onCreate() {
		AppLog.logger.debug("onCreate()");

		super.onCreate();

		// A partial wake lock keeps the CPU running with the screen off so sensor events keep
		// arriving. Any failure here is logged and the service continues without the lock.
		try {
			PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (null == power) {
				AppLog.logger.warn("Power manager not found!");
			} else {
				PowerManager.WakeLock wl = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"SensorHarvestService");
				if (wl == null) {
					AppLog.logger.warn("Could not create wake lock (null).");
				} else if (!wl.isHeld()) {
					wl.acquire();
					wakeLock = wl;
					if (!wl.isHeld()) {
						AppLog.logger.warn("Could not acquire wake lock.");
					}
				}
			}
		} catch (final RuntimeException e) {
			AppLog.logger.error(e, "Caught unexpected exception: " + e.getMessage());
		}

		prefs = MileageRatePrefs.getPreferences(this.getApplicationContext());
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// use harvest dir name from saved prefs
		harvestDirName = prefs.getString("preference_harvest_dir_name", null);
		// if name for harvest dir exists but set with old prefix
		if (!TextUtils.isEmpty(harvestDirName) &&
				(harvestDirName.startsWith("is-") || harvestDirName.startsWith("is2-")
				|| harvestDirName.startsWith("is3-"))) {
			// A stored name with an older prefix discards all earlier data: the whole is-data root
			// is deleted and the sent time and three per-label counters reset, so a fresh is4-
			// directory is created below.
			harvestDirName = null;
			String dirAbsolutePath = getApplicationContext().getCacheDir().getAbsolutePath() + "/is-data";
			File rootDir = new File(dirAbsolutePath);
			// delete root dir
			deleteDirectory(rootDir);
			// reset counters
			LogFormatter.putLong(prefs, "preference_last_harvest_sent", -1L);
			prefs.edit().putString("preference_harvest_dir_name", null).commit();
			prefs.edit().putInt("preference_harvest_walking_counter", 0).commit();
			prefs.edit().putInt("preference_harvest_in_vehicle_counter", 0).commit();
			prefs.edit().putInt("preference_harvest_still_counter", 0).commit();
		}
		// if name doesn't exists - create name with prefix is4-
		if (TextUtils.isEmpty(harvestDirName)) {
			// Naming by the current time in milliseconds gives each harvest its own directory, and
			// the saved preference makes restarts append to the same files.
			harvestDirName = "is4-" + System.currentTimeMillis();
			// save name for harvest dir
			prefs.edit().putString("preference_harvest_dir_name", harvestDirName).commit();
		}
		// get values for count
		walkingCount = prefs.getInt("preference_harvest_walking_counter", 0);
		inVehicleCount = prefs.getInt("preference_harvest_in_vehicle_counter", 0);
		stillCount = prefs.getInt("preference_harvest_still_counter", 0);

		if (null == locationManager) {
			AppLog.logger.warn("Do not have any location manager.");
		} else {
			AppLog.logger.debug("Preparing to register location listener w/ SensorHarvestService...");
			try {
				// Does not start listening for the GPS immediately, but will still listen
				// to periodic GPS updates triggered by any existing listener.
				locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, locationListener);
				AppLog.logger.debug("XXXXXXXXXXXXXXXXXX location manager registerd ");
			} catch (RuntimeException e) {
				AppLog.logger.error(e, "Could not register location listener: " + e.getMessage());
			}
		}

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// The lists must exist before the sensors are registered below, since onSensorChanged
		// reads their sizes on every event.
		accelData = new ArrayList<>();
		linAccelData = new ArrayList<>();
		gyroData = new ArrayList<>();

		// create new directory if not exist for writing to the files
		String dirAbsolutePath = getApplicationContext().getCacheDir().getAbsolutePath() + "/is-data";
		AppLog.logger.debug(">>> dirAbsolutePath: " + dirAbsolutePath);

		File rootDir = new File(dirAbsolutePath);
		// mkdir creates only the last path level, so the root is made before the harvest
		// subdirectory inside it.
		if (!rootDir.exists()) {
			rootDir.mkdir();
		}
		File harvestDir = new File(
			LogFormatter.buildPath(ResponseCodes.join(dirAbsolutePath, "/"), harvestDirName, "/"));
		if (!harvestDir.exists()) {
			harvestDir.mkdir();
		}

		String dirPath = LogFormatter.buildPath(ResponseCodes.join(dirAbsolutePath, "/"), harvestDirName, "/");

		// initialize writers for saving data files into the files
		AppLog.logger.debug("initAllWriters()");
		try {
			// totalaccel x
			String fileName = dirPath + "total_acc_x_train.txt";
			// Each writer opens in append mode, so restarts add rows to existing files and line n
			// stays aligned across all ten files. If one open throws, the writers after it stay
			// null.
			totalAccXWriter = new BufferedWriter(new FileWriter(URLDecoder.decode(fileName), true));

			// totalaccel y
			fileName = dirPath + "total_acc_y_train.txt";
			totalAccYWriter = new BufferedWriter(new FileWriter(URLDecoder.decode(fileName), true));

			// totalaccl z
			fileName = dirPath + "total_acc_z_train.txt";
			totalAccZWriter = new BufferedWriter(new FileWriter(URLDecoder.decode(fileName), true));

			// bodyacc x
			fileName = dirPath + "body_acc_x_train.txt";
			bodyAccXWriter = new BufferedWriter(new FileWriter(URLDecoder.decode(fileName), true));

			// bodyacc y
			fileName = dirPath + "body_acc_y_train.txt";
			bodyAccYWriter = new BufferedWriter(new FileWriter(URLDecoder.decode(fileName), true));

			// bodyacc z
			fileName = dirPath + "body_acc_z_train.txt";
			bodyAccZWriter = new BufferedWriter(new FileWriter(URLDecoder.decode(fileName), true));

			// bodygyro x
			fileName = dirPath + "body_gyro_x_train.txt";
			bodyGyroXWriter = new BufferedWriter(new FileWriter(URLDecoder.decode(fileName), true));

			// bodygyro y
			fileName = dirPath + "body_gyro_y_train.txt";
			bodyGyroYWriter = new BufferedWriter(new FileWriter(URLDecoder.decode(fileName), true));

			// bodygyro z
			fileName = dirPath + "body_gyro_z_train.txt";
			bodyGyroZWriter = new BufferedWriter(new FileWriter(URLDecoder.decode(fileName), true));

			// activity labels
			fileName = dirPath + "y_train.txt";
			labelWriter = new BufferedWriter(new FileWriter(fileName, true));
		} catch (IOException e) {
			AppLog.logger.error(e, "Unable to open file writers!");
		}
		// initAllWriters() end

		// accel sensor start
		Sensor accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 20000 microseconds asks for about 50 events per second, so 128 samples span roughly 128
		// × 20 ms = 2560 ms, matching the window length checked in onSensorChanged.
		sensorManager.registerListener(this, accel, 20000);

		// linear accel sensor start
		Sensor linAccel = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
		sensorManager.registerListener(this, linAccel, 20000);

		// gyro sensor start
		Sensor gyro = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		sensorManager.registerListener(this, gyro, 20000);

		// calc filter values
		Complex[] x = EmojiCompatLoader.loadSamples();
		// pre-warped frequency, rad/s
		double pre = 0.9424777960769379;
		// This reduces to 2·tan(pre); every element of x is scaled by it before the bilinear
		// transform.
		double wp_norm = Math.tan(pre) / Math.PI * (2 * Math.PI);
		Complex[] warped = new Complex[x.length];
		for (int i = 0; i < x.length; i++) {
			warped[i] = new Complex(x[i].real * wp_norm, x[i].imag * wp_norm);
		}

		// bilinear transform of the poles: (2 + p) / (2 - p)
		Complex[] outz = new Complex[x.length];
		for (int i = 0; i < x.length; i++) {
			Complex buffer = warped[i];
			// Complex division (A+iB)/(C+iD) with A = 2+re, B = im, C = 2-re, D = -im, written out
			// as real part (AC+BD)/(C²+D²) and imaginary part (BC-AD)/(C²+D²). Example: p = -1
			// gives (2-1)/(2+1) = 1/3.
			outz[i] = new Complex(
				((2 + buffer.real) * (2 - buffer.real) + (buffer.imag * (-buffer.imag)))
					/ ((2 - buffer.real) * (2 - buffer.real) + (-buffer.imag) * (-buffer.imag)),
				(buffer.imag * (2 - buffer.real) - (2 + buffer.real) * (-buffer.imag))
					/ ((2 - buffer.real) * (2 - buffer.real) + (-buffer.imag) * (-buffer.imag)));
		}

		// all zeros at -1
		Complex[] inverse = new Complex[x.length];
		for (int i = 0; i < inverse.length; i++) {
			inverse[i] = new Complex(-1.0);
		}

		// b comes from the all -1 zeros and a from the transformed poles, each passed through
		// StringResources.shift and then toRealArray.
		double[] b = StringResources.toRealArray(StringResources.shift(inverse));

		double[] a = StringResources.toRealArray(StringResources.shift(outz));
		// The product of the two dotProduct results is reduced to its magnitude with Math.hypot,
		// and that magnitude scales the numerator below.
		Complex dotProductA = StringResources.dotProduct(b, Complex.ONE);
		Complex dotProductB = StringResources.dotProduct(a, Complex.ONE);
		Complex dotProduct = dotProductA.multiply(dotProductB);
		double dotABS = Math.hypot(dotProduct.real, dotProduct.imag);

		double atleast_1d = a[0];
		FilterCoefficients options = new FilterCoefficients(26, false);
		double[] scale = StringResources.scale(atleast_1d, a);
		options.denominator = scale;
		// After scaling, the leading denominator coefficient is forced to exactly 1.0.
		options.denominator[0] = 1.0d;
		options.numerator = StringResources.scale(atleast_1d, b);
		options.numerator = StringResources.scale(dotABS, options.numerator);

		// Each axis of each sensor gets its own SignalFilter instance built from the same options,
		// so the nine streams are filtered through separate objects.
		accelFilterX = new SignalFilter(options);
		accelFilterY = new SignalFilter(options);
		accelFilterZ = new SignalFilter(options);

		linAccelFilterX = new SignalFilter(options);
		linAccelFilterY = new SignalFilter(options);
		linAccelFilterZ = new SignalFilter(options);

		gyroFilterX = new SignalFilter(options);
		gyroFilterY = new SignalFilter(options);
		gyroFilterZ = new SignalFilter(options);

		GoogleApiClientBuilder areported = new GoogleApiClientBuilder(this
				.getApplicationContext());

		// the same listener gets the connection callbacks and the connection failures
		Preconditions.checkNotNull(listener, "Listener must not be null");
		areported.connectionCallbacks.add(listener);
		areported.connectionFailedListeners.add(listener);

		areported.addApi(ActivityRecognitionApi.API);
		areported.addApi(GoogleAccounts.API);
		activityClient = areported.build();

		// Set listener alive on activity recognition updates.
		activityClient.connect();

		// Create an intent filter so the receiver receives our broadcast messages
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.synovia.mycartracks.ACTIVITY_RECOGNITION_LOCAL_BROADCAST");

		// The receiver listens for the same action string that onDestroy uses to build the
		// PendingIntent removed from activity recognition.
		registerReceiver(activityReceiver, filter);

		// exec task every 5 minutes
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// First run after 300 seconds, then every 300 seconds at a fixed rate on the scheduler's
		// single thread.
		scheduler.scheduleAtFixedRate(periodicTask,
			TimeUnit.MINUTES.toSeconds(5L),
			TimeUnit.MINUTES.toSeconds(5L),
			TimeUnit.SECONDS);
	}

	@Override
	public void onDestroy() {
		AppLog.logger.debug("onDestroy()");

		super.onDestroy();
		// closeWriters also unregisters the sensor listener, so no window is written after this
		// point.
		closeWriters();

		if (null != activityClient && activityClient.isConnected()) {
			// Activity updates have to be removed before disconnect,
			// otherwise the update request will never be removed.
			if (activityIntent == null) {
				// With no stored PendingIntent, one is built from the broadcast action with
				// request code 0; getBroadcast returns an existing PendingIntent when an equal
				// intent with the same request code is already registered, which lets the removal
				// match it.
				Intent intent = new Intent("com.synovia.mycartracks.ACTIVITY_RECOGNITION_LOCAL_BROADCAST");
				activityIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
					PendingIntent.FLAG_MUTABLE);
			}
			activityClient.execute(new PendingIntentRemoveOp(activityClient, activityIntent, 1));
			activityClient.disconnect();
		}

		if (null == locationManager) {
			AppLog.logger.warn("Doesn't have any location manager.");
		} else {
			locationManager.removeUpdates(locationListener);
			AppLog.logger.debug("Location listener now unregistered w/ SensorHarvestService.");
			AppLog.logger.debug("XXXXXXXXXXXXXXXXXX location manager unregistered ");

		}

		// Pairs with the registerReceiver call that onCreate makes unconditionally.
		unregisterReceiver(activityReceiver);

		// shutdown lets a task already running finish but starts no further runs.
		if (null != scheduler)
			scheduler.shutdown();

		// Released only when held, matching the conditional acquire in onCreate.
		if (null != wakeLock && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		long currentTimeMillis = System.currentTimeMillis();
		// The first event starts the window clock; after that it is reset only when a window is
		// evaluated.
		if (-1 == windowStartTime) {
			windowStartTime = currentTimeMillis;
		}

		final float x = event.values[0];
		final float y = event.values[1];
		final float z = event.values[2];
		final AccelerationSample sample = new AccelerationSample();
		sample.timeStamp = currentTimeMillis;
		sample.accelX = x;
		sample.accelY = y;
		sample.accelZ = z;
		boolean collected = false;
		// collected is true only when all three lists hold at least 128 samples. Until then every
		// event is filtered and appended to its sensor's list, even a list already past 128, so a
		// faster sensor can overshoot while slower ones catch up.
		if (!(accelData.size() >= 128 && linAccelData.size() >= 128 && gyroData.size() >= 128)) {
			collected = false;
		} else if (accelData.size() >= 128 && linAccelData.size() >= 128 && gyroData.size() >= 128) {
			collected = true;
		}
		// add sample to global arraylist only if previously arraylist didn't reach 128 sample
		if (!collected) {
			// apply filters
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Filtering happens only for stored samples; events arriving while collected is
				// true are neither filtered nor stored.
				sample.accelX = accelFilterX.filter(sample.accelX);
				sample.accelY = accelFilterY.filter(sample.accelY);
				sample.accelZ = accelFilterZ.filter(sample.accelZ);

				accelData.add(sample);
			} else if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
				sample.accelX = linAccelFilterX.filter(sample.accelX);
				sample.accelY = linAccelFilterY.filter(sample.accelY);
				sample.accelZ = linAccelFilterZ.filter(sample.accelZ);
				linAccelData.add(sample);
			} else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
				sample.accelX = gyroFilterX.filter(sample.accelX);
				sample.accelY = gyroFilterY.filter(sample.accelY);
				sample.accelZ = gyroFilterZ.filter(sample.accelZ);
				gyroData.add(sample);
			}
		}

		// 2.56 second windows, evaluated only when all lists are full
		if (collected && (currentTimeMillis - windowStartTime) >= 2560) {

			// A window is evaluated only when all lists are full and at least 2560 ms have passed
			// since windowStartTime; lists full at 2400 ms wait for the first event at or after
			// 2560 ms. The clock restarts from this event.
			windowStartTime = currentTimeMillis;

			// values related to previous window at this moment
			int accelDataSize = accelData.size();
			int linAccelDataSize = linAccelData.size();
			int gyroDataSize = gyroData.size();
			// Indexes 0 and 127 exist because each list holds at least 128 entries here; the spans
			// are only logged.
			long accelDataTimeWindow = accelData.get(127).timeStamp - accelData.get(0).timeStamp;
			long linAccelDataTimeWindow = linAccelData.get(127).timeStamp - linAccelData.get(0).timeStamp;
			long gyroDataTimeWindow = gyroData.get(127).timeStamp - gyroData.get(0).timeStamp;
			AppLog.logger.debug("--> new window, previous window values");
			AppLog.logger.debug("accelData size: " + accelDataSize + " "
				+ "time window: " + accelDataTimeWindow);
			AppLog.logger.debug("linAccelData.size(): " + linAccelDataSize + " "
				+ "time window: " + linAccelDataTimeWindow);
			AppLog.logger.debug("gyroData.size(): " + gyroDataSize + " "
				+ "time window: " + gyroDataTimeWindow);

			// the sizes of the three data lists may differ, only full windows are saved
			if (accelDataSize != 128 || linAccelDataSize != 128 || gyroDataSize != 128) {

				AppLog.logger.debug("Wrong window value size, skipping!");

			} else {
				AppLog.logger.debug("--> checking counter");
				AppLog.logger.debug("> walkingValuesCounter: " + walkingCount);
				AppLog.logger.debug("> inVehicleValuesCounter: " + inVehicleCount);
				AppLog.logger.debug("> stillValuesCounter: " + stillCount);

				AppLog.logger.debug("--> checking speed");
				// These checks and the one for the activity timestamp only log; the save condition
				// below repeats them.
				if (lastLocation == null || lastLocation.getTime() <= System.currentTimeMillis() - 5000) {
					AppLog.logger.debug("--> location with old timestamp!");
				}
				// 2.77 m/s is about 10 km/h
				if (lastLocation == null || !(lastLocation.getSpeed() >= 2.77)) {
					AppLog.logger.debug("--> location with small speed!");
				}

				// The save condition below needs a selection no older than 5000 ms and that
				// label's counter under 100; in-vehicle also needs a fix newer than 5000 ms with
				// speed at least 2.77 m/s. Example: label 2, count 40, fix 3 s old at 3.0 m/s
				// saves; at 2.5 m/s it skips. Any other label, including -1 and 0, skips.
				if (selectedActivityTime == -1 || selectedActivityTime <= System.currentTimeMillis() - 5000) {
					// if timestamp is too old -> waiting
					AppLog.logger.debug("--> timestamp is too old for selected activity! waiting...");
				}

				// check all threshold conditions for each type of activity
				if (selectedActivityTime != -1
					&& selectedActivityTime > System.currentTimeMillis() - 5000
					&& ((selectedActivity == ACTIVITY_WALKING && walkingCount < 100)
					|| (selectedActivity == ACTIVITY_IN_VEHICLE
					&& inVehicleCount < 100 && lastLocation != null
					&& lastLocation.getTime() > System.currentTimeMillis() - 5000
					&& lastLocation.getSpeed() >= 2.77)
					|| (selectedActivity == ACTIVITY_STILL && stillCount < 100))) {

					AppLog.logger.debug("--> saving");

					try {
						// Sensor rows are written first and the label line last, so a saved window
						// adds one line to every file; an exception anywhere here is logged and
						// the counter is not incremented.
						writeWindow(Sensor.TYPE_ACCELEROMETER, accelData);

						writeWindow(Sensor.TYPE_LINEAR_ACCELERATION, linAccelData);

						writeWindow(Sensor.TYPE_GYROSCOPE, gyroData);

						// labels for the items in the dataset
						AppLog.logger.debug("--> selectedActivity: " + selectedActivity);
						try {
							labelWriter.write(selectedActivity + "");
							labelWriter.write("\n");
						} finally {
							labelWriter.flush();
						}

						// increment counter
						if (selectedActivity == ACTIVITY_WALKING) {
							// Each save persists its counter immediately so the cap of 100
							// survives a restart.
							walkingCount++;
							prefs.edit().putInt("preference_harvest_walking_counter", walkingCount).commit();
						} else if (selectedActivity == ACTIVITY_IN_VEHICLE) {
							inVehicleCount++;
							prefs.edit().putInt("preference_harvest_in_vehicle_counter", inVehicleCount).commit();
						} else if (selectedActivity == ACTIVITY_STILL) {
							stillCount++;
							prefs.edit().putInt("preference_harvest_still_counter", stillCount).commit();
						}
					} catch (final Exception e) {
						AppLog.logger.error(e, "Unable to write data!");
					}
				} else {
					AppLog.logger.debug("--> UNKNOWN activity or MAX values reached for selected activity: "
						+ selectedActivity + ", skip saving!");
				}
			}

			// Cleared whether the window was saved or skipped, so the next window starts from
			// empty lists and collected turns false on the next event.
			accelData.clear();
			linAccelData.clear();
			gyroData.clear();
		}
	}

	/**
	 * Accuracy changes are ignored; the method exists only because SensorEventListener requires
	 * it.
	 */
	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}

	/*
	 * Let the system restart the service after it has been killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}

}
