/*
 * Application entry point that runs one-time process setup in onCreate and counts sync activity
 * through EventBus. onCreate records the first-open time, swaps the default serif font, installs
 * the lock configuration, registers for events, reports total distance and tracking mode to
 * analytics, sets up logging and remote log jobs, creates notification channels, prepares TLS,
 * installs a crash handler and finally starts the startup task. handleSyncEvent only receives
 * events after the EventBus registration in onCreate.
 */
package com.synovia.mycartracks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import ui.workhours.NotificationChannels;

import com.synovia.mycartracks.service.RemoteLogsJobService;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.LogcatBridge;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.UserSessionManager;

import crash.CrashReporter;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.notifications.TaggedHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import lock.PartialLockConfig;

import logging.AppLog;
import logging.LogTree;
import logging.Logger;

import timber.log.Timber;

import org.greenrobot.eventbus.ThreadMode;

import provider.TrackProviderContract;

import com.google.android.gms.security.ProviderInstaller;

import startup.StartupTask;

import events.SyncEvent2;

import app.util.CrashHandler;

public class MainApplication extends MultiDexApplication {

  public static final int NO_FLAGS = 0;
  /**
   * Count of sync events with state 1 not yet matched by another state; it is kept from going
   * below zero.
   */
  public final AtomicInteger syncEventCount = new AtomicInteger();
  public final StartupTask startupTask = new StartupTask(this, 1);

  public SharedPreferences prefs;

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleSyncEvent(SyncEvent2 event) {
    AppLog.logger.debug("handleSyncEvent(), event: " + event);
    if (event == null) {
      AppLog.logger.debug("Sync event is empty.");
      return;
    }

    // State 1 increments; every other state decrements, but only while the count is above zero, so
    // an extra end event leaves it at 0.
    switch (event.state) {
      case 1:
        syncEventCount.incrementAndGet();
        break;
      default:
        if (syncEventCount.get() > 0) {
          syncEventCount.decrementAndGet();
        }
        break;
    }
  }

  @Override
  public final void onCreate() {
    super.onCreate();
    // With no resources the process kills itself before any other setup runs.
    if (getResources() == null) {
      Log.d("MainApplication", "App is replacing... KILL!");
      android.os.Process.killProcess(android.os.Process.myPid());
    }

    final String PREFERENCES_FILE = "com.synovia.mycartracks";
    prefs = getSharedPreferences(PREFERENCES_FILE, NO_FLAGS);

    // A stored value of zero or less means no first-open time yet, so it is written only once per
    // preference file.
    final long appFirstOpenTimestamp = PreferenceStore.getAppFirstOpenTimestamp(prefs);
    if (appFirstOpenTimestamp <= 0) {
      final long timestamp = System.currentTimeMillis();
      AppLog.logger.debug("setting appFirstOpenTimestamp: " + timestamp);
      PreferenceStore.putLongPreference(prefs, "preference_app_first_open_timestamp", timestamp);
      AppLog.logger.info("Initialized app first open timestamp: %d", timestamp);
    }

    // set default font
    try {
      Context context = getBaseContext();
      Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
      // Replaces the static Typeface.SERIF through reflection, so code asking for SERIF gets the
      // bundled Roboto font; any failure is only logged and the system font stays.
      Field field = Typeface.class.getDeclaredField("SERIF");
      field.setAccessible(true);
      field.set(null, typeface);
    } catch (Exception e) {
      AppLog.logger.error("Can not set custom font fonts/Roboto-Regular.ttf instead of SERIF");
    }

    TaggedHolder holder = TaggedHolder.getSharedInstance();
    PartialLockConfig lockConfig = new PartialLockConfig();
    lockConfig.level = 15;
    lockConfig.context = this;
    lockConfig.lockSetting = PreferenceStore.getPreferences(getApplicationContext());
    holder.value = lockConfig;

    // Lifecycle callbacks are registered only when the configuration is not partial-only.
    if (lockConfig.isOnlyPartialLock()) {
      AppLog.logger.warn("Only partial lock is enabled, skip registering activity lifecicle listener!");
    } else {
      ((PartialLockConfig) holder.value).registerLifecycleCallbacks();
    }

    // Registration is needed for handleSyncEvent to receive SyncEvent2 on the main thread.
    EventBus.getDefault().register(this);

    float totalDistance = 0.0F;
    FirebaseManager firebaseManager = FirebaseManager.getInstance(this);

    ContentResolver resolver = getContentResolver();
    final String[] projection = new String[] {"sum(totaldistance) AS totaldistance"};
    Cursor c = resolver.query(TrackProviderContract.CONTENT_URI, projection, null, null, null);
    if (c != null) {
      // An empty result gives -1 and a null cursor leaves 0; either way the value is still sent as
      // a user property.
      totalDistance = c.moveToFirst() ? c.getFloat(0) : -1f;
      c.close();
    }

    firebaseManager.setUserProperty("total_distance", String.valueOf(totalDistance));
    // Only the highest matching threshold logs an event; the log text reads the sum as meters, so
    // 600000 logs total_distance_500km, 1500000 or more logs nothing, and below 20000 nothing is
    // logged.
    if (totalDistance >= 1500000F) {
      AppLog.logger.info("Total distance more than 1500km, skip log event...");
    } else if (totalDistance >= 1000000F) {
      firebaseManager.logEvent("total_distance_1000km");
    } else if (totalDistance >= 500000F) {
      firebaseManager.logEvent("total_distance_500km");
    } else if (totalDistance >= 100000F) {
      firebaseManager.logEvent("total_distance_100km");
    } else if (totalDistance >= 20000F) {
      firebaseManager.logEvent("total_distance_20km");
    }

    String tracking_mode = AppUtils.getAutoRecordingAction(prefs);
    // The "move" mode is reported as "move2" when activity recognition battery saving is on.
    if (AppUtils.isActivityRecognitionBatterySave(prefs) && tracking_mode.equals("move")) {
      tracking_mode = "move2";
    }
    firebaseManager.setUserProperty("tracking_mode", tracking_mode);

    // remove all planted trees before planting the default one
    // Logger(1) is then the only planted tree.
    Timber.uprootAll();
    AppLog.plant(new Logger(1));

    UserSessionManager sessionManager = new UserSessionManager(getApplicationContext(), 3);
    // Remote logging either starts with its scheduled job, or the logcat tree is removed and both
    // the logging and the job are stopped.
    if (sessionManager.isRemoteLoggingActive()) {
      sessionManager.initRemoteLogging();
      RemoteLogsJobService.scheduleRemoteLogsJob(getApplicationContext());
    } else {
      AppLog.logger.debug("stopTimber()");
      try {
        AppLog.uproot(LogcatBridge.getInstance());
      } catch (Exception e) {
        AppLog.logger.warn("Unable to uproot Timber tree...");
      }

      sessionManager.stopRemoteLogging();
      RemoteLogsJobService.stopRemoteLogsJob(getApplicationContext());
    }

    // Notification channels exist only from Android O, so older versions skip this block.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager manager = getSystemService(NotificationManager.class);

      NotificationChannel general = NotificationChannels
          .createGeneralChannel(getString(R.string.general_notifications));
      manager.createNotificationChannel(general);

      NotificationChannel important = NotificationChannels
          .createImportantChannel(getString(R.string.important_notifications));
      manager.createNotificationChannel(important);

      NotificationChannel alert = NotificationChannels
          .createAlertChannel(getString(R.string.alert_notifications));
      manager.createNotificationChannel(alert);
    }

    // Provider install and TLS 1.2 setup failures are logged and reported, but startup continues.
    try {
      ProviderInstaller.installIfNeeded(getApplicationContext());
      SSLContext sc = SSLContext.getInstance("TLSv1.2");
      sc.init(null, null, null);
      sc.createSSLEngine();
    } catch (Exception e) {
      AppLog.logger.error(e);
      CrashReporter.getInstance().recordException(e);
    }

    CrashHandler handler = new CrashHandler(this);
    // Replaces the default handler for uncaught exceptions on every thread from this point on.
    Thread.setDefaultUncaughtExceptionHandler(handler);

    // Runs last, after preferences, logging and the crash handler are in place.
    startupTask.start();
  }

}
