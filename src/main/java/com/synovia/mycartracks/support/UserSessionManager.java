/*
 * Drives account-level work from a Context and a SharedPreferences: changing the signed-in user
 * email, registering the push registration ID with the server, requesting server syncs,
 * controlling remote logging and auto tracking, and reporting the current position. Most server
 * work is not done inline but handed to WorkManager as one-time requests, with inputs passed as
 * Data maps. Methods share state through preference keys, such as the saved registration ID with
 * its app version and the last location, which one method writes and another reads. getInstance
 * keeps one shared instance bound to the private "com.synovia.mycartracks" file, and
 * applyUserEmail removes registration keys through that instance rather than through
 * this.preferences.
 */
package com.synovia.mycartracks.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.internal.contextmanager.q1_2;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.MyLocation;
import com.synovia.mycartracks.receiver.AutoTrackingReceiver;
import com.synovia.mycartracks.worker.AppSettingsWorker;
import com.synovia.mycartracks.worker.GcmRegistrationIdWorker;
import com.synovia.mycartracks.worker.MileageRatesWorker;
import com.synovia.mycartracks.worker.SendActualPositionWorker;
import com.synovia.mycartracks.worker.UserDetailsWorker;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.DialogButtonListener2;
import provider.CarContract;
import provider.GeofenceAlertContract;
import provider.GeofenceContract;
import provider.GeofenceRewriteContract;
import provider.JobContract;
import provider.JobCustomerContract;
import provider.JobLogContract;
import app.database.DatabaseProvider;
import app.geofence.GeofenceHelper;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import sync.SyncHelperImpl;
import app.sync.ServerSync;
import app.sync.SyncManager;
import app.util.IntervalSet;
import app.util.TimeConstants;

public class UserSessionManager
{
   /**
    * Set by the first getInstance call; later calls return it unchanged whatever context they
    * pass.
    */
   public static UserSessionManager instance;

   public Context context;
   public SharedPreferences preferences;

   /**
    * Keeps the given context and preferences as passed; no preferences file is opened here.
    */
   public UserSessionManager(Context context, SharedPreferences preferences)
   {
      this.context = context;
      this.preferences = preferences;
   }

   /**
    * Variant 1 and any unknown variant use the private "com.synovia.mycartracks" file, and
    * variant 1 also builds a de.n_2 and discards it. Variant 3 takes its preferences from
    * PreferenceStore.
    */
   public UserSessionManager(Context context, int variant)
   {
      switch (variant)
      {
      case 1:
         this.context = context;
         preferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
         new com.google.gson.Gson();
         return;
      case 3:
         this.context = context;
         preferences = PreferenceStore.getPreferences(context);
         return;
      default:
         this.context = context;
         preferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
         return;
      }
   }

   /**
    * Leaves context and preferences null. getInstance fills both right after construction, and any
    * other caller must set them before calling methods that read them.
    */
   public UserSessionManager() {}

   public static int getAppVersionCode(Context context)
   {
      try
      {
         // The -1 fallback is also what saveRegistrationId stores and getSavedRegistrationId
         // compares, so two failed lookups count as the same version.
         return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
      }
      catch (PackageManager.NameNotFoundException e)
      {
         ej.d_2.a.d(e, "Could not get package name! ");
         return -1;
      }
   }

   /**
    * Throws on network or JSON failure, on a response without "code", and when the mapped code is
    * 0 or 2, so callers must catch. Returns the server's "udir" value when present and otherwise
    * null, even if a "udi" was sent.
    */
   public static Long sendRegistrationIdToServer(String userEmail, String registrationId, Long userDeviceId)
      throws JSONException, java.io.IOException
   {
      JSONObject json = new JSONObject();
      json.put("ue", userEmail);
      json.put("ri", registrationId);
      // "udi" is sent only when a device ID is already stored, so a first registration omits it.
      if (userDeviceId != null)
      {
         json.put("udi", userDeviceId); // user_device_id
      }

      JSONObject jsonResponse = ServerSync.postJson("https://www.tracker.example/registrationGcmServlet", json);

      if (!jsonResponse.has("code"))
      {
         throw new RuntimeException("Result does not containt response code!");
      }

      // The checks below compare the value returned by q1_2.a, not the raw "code" from the
      // response.
      final int responseCode = q1_2.a(jsonResponse.getInt("code"));
      if (responseCode == 0
         || responseCode == 2)
      {
         throw new RuntimeException("Unable to send JSON with registrationId to server!");
      }

      Long newUserDeviceId = null;
      if (jsonResponse.has("udir")) // user_device_id
      {
         newUserDeviceId = jsonResponse.getLong("udir"); // user_device_id
      }

      ej.d_2.a.a("New registraionId was sent, responseCode: " + q1_2.v(responseCode));

      return newUserDeviceId;
   }

   public static UserSessionManager getInstance(Context context)
   {
      if (instance == null)
      {
         UserSessionManager manager = new UserSessionManager();
         manager.context = context;
         // Always the private "com.synovia.mycartracks" file, whichever constructor variant other
         // callers use.
         manager.preferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
         instance = manager;
      }

      return instance;
   }

   /**
    * Being static, this uses the no-argument WorkManager.getInstance(), and the request carries an
    * empty Data set.
    */
   public static void enqueueGcmRegistration()
   {
      androidx.work.OneTimeWorkRequest.Builder workBuilder = new androidx.work.OneTimeWorkRequest.Builder(GcmRegistrationIdWorker.class);
      androidx.work.Data inputData = new androidx.work.Data.Builder().putAll(new LinkedHashMap<String, Object>()).build();
      workBuilder.setInputData(inputData);
      androidx.work.OneTimeWorkRequest gcmIdWork = workBuilder.build();
      androidx.work.WorkManager.getInstance().enqueue(gcmIdWork);
   }

   /**
    * Picks one of three paths. The same email does nothing, a first email is applied at once, and
    * replacing a different stored email asks the user for confirmation first.
    */
   public void confirmUserEmailChange(String newUserEmail)
   {
      Context context = this.context;
      String currentUserEmail = AppUtils.getUserEmail(preferences);

      ej.d_2.a.a("newUserEmail: " + newUserEmail);

      // Example: stored "a@x" and new "a@x" calls onEmailUnchanged. Stored "" and new "b@x"
      // applies at once. Stored "a@x" and new "b@x" goes to the dialog.
      if (newUserEmail != null && newUserEmail.equals(currentUserEmail))
      {
         onEmailUnchanged();
      }
      else if (TextUtils.isEmpty(currentUserEmail) || currentUserEmail.equals(newUserEmail))
      {
         applyUserEmail(newUserEmail);
      }
      else
      {
         com.google.android.material.dialog.MaterialAlertDialogBuilder dialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
         dialogBuilder.setTitle(R.string.warning);
         dialogBuilder.setIcon(null);
         dialogBuilder.setMessage(R.string.info_realy_change_account);
         // The negative listener gets this manager and 1. The positive one gets the new email, so
         // confirming can apply it.
         dialogBuilder.setNegativeButton(R.string.no, new DialogButtonListener2(this, 1));
         dialogBuilder.setPositiveButton(R.string.yes, new CarDeleteClickListener(this, newUserEmail));
         Dialog dialog = dialogBuilder.create();
         // The dialog is built in every case but shown only for an Activity that is not finishing.
         // With any other context nothing is shown and nothing in this method changes the email.
         if (context instanceof Activity && !((Activity) context).isFinishing())
         {
            dialog.show();
         }
      }
   }

   /**
    * Gets the current registrationId for application on GCM.
    * If result is empty or the app version has changed, null is returned.
    */
   public String getSavedRegistrationId(Context context)
   {
      SharedPreferences preferences = this.preferences;
      // Reads this.preferences; the context argument is used only for the version lookup.
      String registrationId = preferences.getString("preference_gcm_registration_id", null);

      if (TextUtils.isEmpty(registrationId))
      {
         ej.d_2.a.i("GCM registrationId not found.");
         return null;
      }

      // With no version stored the default is Integer.MIN_VALUE, which matches neither a real
      // version code nor the -1 failure value, so the result is null.
      int registeredVersion = preferences.getInt("preference_app_version", Integer.MIN_VALUE);
      int currentVersion = getAppVersionCode(context);

      // Example: ID saved under version 12 while version 13 is installed returns null, so the
      // caller sees no usable ID.
      if (registeredVersion != currentVersion)
      {
         ej.d_2.a.f("App version changed.");
         return null;
      }

      return registrationId;
   }

   /**
    * Empty hook called when the requested email equals the stored one.
    */
   public void onEmailUnchanged()
   {
   }

   /**
    * Requests a full refresh. User details are always requested when online, while cars, geofences
    * and jobs each run only when their preference is enabled. Each enabled area stores its own
    * last-sync time.
    */
   public void syncAll()
   {
      Context context = this.context;

      SharedPreferences preferences = this.preferences;

      AppUtils.showToast(R.string.info_requesting_data_from_server, context);

      // The request toast is already shown before this check, so offline users see it followed by
      // the error message, and nothing is enqueued.
      if (!AppUtils.isOnline(context))
      {
         AppUtils.showMessage(context, context.getString(R.string.error_no_connection_exception));
         return;
      }

      // Enqueued before the feature checks and regardless of them.
      requestUserDetailsSync();

      if (AppUtils.isOnlineSyncEnabled(preferences))
      {
         SyncManager.getInstance(context).syncServerCars(false);
         // The stored time is when the request was issued, in epoch milliseconds, not when syncing
         // ends.
         AppUtils.setLastCarSyncTime(new Date().getTime(), preferences);
      }
      if (AppUtils.isGeofencesEnabled(preferences))
      {
         new GeofenceHelper(context).activateAllGeofences(false);
         // Geofences are activated from the local store first, then synced using the stored user
         // email.
         GeofenceHelper.syncGeofences(false, AppUtils.getUserEmail(preferences), 4);
         AppUtils.setLastGeofenceSyncTime(new Date().getTime(), preferences);
      }
      if (AppUtils.isJobsEnabled(preferences))
      {
         //syncAllJobs
         new SyncHelperImpl(context).syncAllJobs(false);
         // Job geofences are activated only when both jobs and job geofences are enabled.
         if (AppUtils.isJobsGeofencesEnabled(preferences))
         {
            new GeofenceHelper(context).activateAllJobs();
         }
         AppUtils.setLastJobSyncTime(new Date().getTime(), preferences);
      }
   }

   /**
    * Builds four one-time requests and chains them under one unique name. Each request starts only
    * after the one before it has succeeded.
    */
   public void requestUserDetailsSync()
   {
      int requestId = UserDetailsWorker.DEFAULT_VALUE;

      LinkedHashMap<String, Object> userDetailsInput = new LinkedHashMap<>();
      userDetailsInput.put("action", "com.synovia.mycartracks.REQUEST_USER_DETAILS_ACTION");
      androidx.work.Data userDetailsData = new androidx.work.Data.Builder().putAll(userDetailsInput).build();
      androidx.work.OneTimeWorkRequest.Builder userDetailsBuilder = new androidx.work.OneTimeWorkRequest.Builder(UserDetailsWorker.class);
      userDetailsBuilder.setInputData(userDetailsData);
      androidx.work.OneTimeWorkRequest userDetailsWork = userDetailsBuilder.build();

      androidx.work.OneTimeWorkRequest.Builder gcmIdBuilder = new androidx.work.OneTimeWorkRequest.Builder(GcmRegistrationIdWorker.class);
      androidx.work.Data gcmIdData = new androidx.work.Data.Builder().putAll(new LinkedHashMap<>()).build();
      gcmIdBuilder.setInputData(gcmIdData);
      final androidx.work.OneTimeWorkRequest gcmIdWork = gcmIdBuilder.build();

      LinkedHashMap<String, Object> mileageRateInput = new LinkedHashMap<>();
      // The stored value is the lowercase form "request_current_details".
      mileageRateInput.put("syncType", "REQUEST_CURRENT_DETAILS".toLowerCase());
      androidx.work.Data mileageRateData = new androidx.work.Data(mileageRateInput);
      androidx.work.OneTimeWorkRequest.Builder mileageRateBuilder = new androidx.work.OneTimeWorkRequest.Builder(MileageRatesWorker.class);
      mileageRateBuilder.setInputData(mileageRateData);
      final androidx.work.OneTimeWorkRequest mileageRateWork = mileageRateBuilder.build();

      androidx.work.OneTimeWorkRequest.Builder appSettingsBuilder = new androidx.work.OneTimeWorkRequest.Builder(AppSettingsWorker.class);
      // AppSettingsWorker.createSyncRequest(null, false) supplies this request's whole input Data.
      androidx.work.Data appSettingsData = AppSettingsWorker.createSyncRequest(null, false);
      appSettingsBuilder.setInputData(appSettingsData);
      androidx.work.OneTimeWorkRequest appSettingsWork = appSettingsBuilder.build();

      androidx.work.WorkManager workManager = androidx.work.WorkManager.getInstance(context);
      // REPLACE cancels any pending or running chain named "SYNC_ALL_USER_DETAILS" when this one
      // is enqueued, so repeated calls leave one chain.
      androidx.work.ExistingWorkPolicy policy = androidx.work.ExistingWorkPolicy.REPLACE;
      List<androidx.work.OneTimeWorkRequest> works = java.util.Collections.singletonList(userDetailsWork);
      if (works.isEmpty())
      {
         throw new IllegalArgumentException("beginUniqueWork needs at least one OneTimeWorkRequest.");
      }

      // Order is user details, then the registration ID, mileage rates and app settings. With
      // then(), a failed step stops the steps after it.
      workManager.beginUniqueWork("SYNC_ALL_USER_DETAILS", policy, works).then(gcmIdWork)
                .then(mileageRateWork)
                .then(appSettingsWork)
                .enqueue();
   }

   /**
    * Requests a car sync only when online sync is enabled; otherwise it returns after a log call.
    */
   public void syncVehicles()
   {
      ej.d_2.a.a("syncVehicles()");

      SharedPreferences preferences = this.preferences;

      if (!AppUtils.isOnlineSyncEnabled(preferences))
      {
         ej.d_2.a.i("Online synchronization is not enabled. Skip!");
         return;
      }

      ej.d_2.a.a("synchronize cars!");
      SyncManager.getInstance(context).syncServerCars(false);
   }

   /**
    * Same gate as syncVehicles, but requests a sync of all tracks.
    */
   public void syncTracks()
   {
      ej.d_2.a.a("syncTracks()");

      if (!AppUtils.isOnlineSyncEnabled(preferences))
      {
         ej.d_2.a.i("Online synchronization is not enabled. Skip!");
         return;
      }

      ej.d_2.a.a("synchronize tracks!");
      SyncManager.getInstance(context).syncAllTracks(false);
   }

   /**
    * Delegates to syncVehicles with no extra work.
    */
   public void syncVehicles2()
   {
      syncVehicles();
   }

   /**
    * Delegates to syncTracks with no extra work.
    */
   public void syncTracks2()
   {
      syncTracks();
   }

   /**
    * Sends the ID with the stored email and device ID, then saves the ID together with the device
    * ID the server returned.
    */
   public void sendRegistrationId(String registrationId)
   {
      SharedPreferences preferences = this.preferences;

      try
      {
         String userEmail = AppUtils.getUserEmail(preferences);

         // With no stored email nothing is sent or saved, and the previous registration values
         // stay in place.
         if (TextUtils.isEmpty(userEmail))
         {
            ej.d_2.a.i("Unable to send registrationId, user email is empty.");
            return;
         }

         Long userDeviceId = AppUtils.getUserDeviceId(preferences);

         Long newUserDeviceId = sendRegistrationIdToServer(userEmail, registrationId, userDeviceId);

         // Runs only if the server call returned without throwing.
         saveRegistrationId(registrationId, newUserDeviceId);
      }
      catch (Exception e)
      {
         // Every failure is caught here and nothing is saved, so getSavedRegistrationId keeps
         // returning the older values.
         ej.d_2.a.d(e, "Unable to send GCM registrationId!");
      }
   }

   /**
    * Empty hook called as the last step of applyUserEmail.
    */
   public void onEmailChangeFinished()
   {
   }

   /**
    * Resets local data for a new account. It stops auto tracking, clears preferences when the new
    * email is empty, and deletes tracks, jobs, geofences and cars. It then inserts a default car,
    * stores the email and drops the registration keys.
    */
   public void applyUserEmail(String newUserEmail)
   {
      final Context context = this.context;
      final MyTracksProviderUtilsImpl myTracksProviderUtils = DatabaseProvider.getProviderUtils(context);
      final SharedPreferences prefs = this.preferences;

      // The stop broadcast is sent only when auto tracking is enabled, so a running tracker does
      // not continue under the new account.
      if (AppUtils.isAutoTrackingEnabled(prefs))
      {
         final String autoStartStopType = AppUtils.getAutoRecordingAction(prefs);
         ej.d_2.a.a("autoRecordingAction: " + autoStartStopType);

         // the result is unused: the broadcast is sent for every action
         autoStartStopType.equals("move");
         Intent intent = new Intent(context, AutoTrackingReceiver.class);
         intent.setAction("com.synovia.mycartracks.STOP_AUTO_TRACKING_BROADCAST");
         context.sendBroadcast(intent);
      }

      if (TextUtils.isEmpty(newUserEmail))
      {
         // Everything in this.preferences goes, including settings; commit writes synchronously
         // before the deletions below.
         prefs.edit().clear().commit();
      }

      ContentResolver contentResolver = (ContentResolver) myTracksProviderUtils.contentResolver;
      // deleteAll on the provider utils runs first, then each content URI is cleared with a null
      // selection, which deletes all rows.
      myTracksProviderUtils.deleteAll();
      contentResolver.delete(JobContract.CONTENT_URI, null, null);
      contentResolver.delete(JobCustomerContract.CONTENT_URI, null, null);
      contentResolver.delete(JobLogContract.CONTENT_URI, null, null);

      contentResolver.delete(GeofenceAlertContract.CONTENT_URI, null, null);
      contentResolver.delete(GeofenceRewriteContract.CONTENT_URI, null, null);
      contentResolver.delete(GeofenceContract.CONTENT_URI, null, null);
      contentResolver.delete(CarContract.CONTENT_URI, null, null);

      final Car defaultCar = AppUtils.getDefaultCar(context);
      final IntervalSet timeConstants = TimeConstants.intervals;
      // The default car is stored with id 9999 and state 1.
      defaultCar.id = 9999L;
      defaultCar.state = 1;
      myTracksProviderUtils.insertCar(defaultCar);

      ej.d_2.a.a("User email changed! requesting server cars, jobs, geofences...");

      // -1 is stored as the last account sync time.
      AppUtils.setLastAccountSyncTime(-1L, prefs);
      // Written after any clearing above, so the new email survives the reset; an empty email is
      // stored as given.
      AppUtils.setUserEmail(prefs, newUserEmail);

      // The Firebase user ID is set only for a non-empty email.
      if (!TextUtils.isEmpty(newUserEmail))
      {
         FirebaseManager.getInstance(context);
         FirebaseManager.setUserId(context, newUserEmail);
      }

      // Uses the singleton's "com.synovia.mycartracks" file, not this.preferences. With no
      // registration ID left there, getSavedRegistrationId on that instance returns null.
      SharedPreferences.Editor editor = getInstance(context).preferences.edit();
      editor.remove("preference_gcm_registration_id");
      editor.remove("preference_user_device_id");
      editor.remove("preference_app_version");
      editor.commit();

      onEmailChangeFinished();
   }

   /**
    * True only when remote logs are enabled and either no start time is stored (-1) or at most 24
    * hours have passed since it. Nothing is cleared when the limit passes; stopRemoteLogging does
    * that.
    */
   public boolean isRemoteLoggingActive()
   {
      final SharedPreferences preferences = this.preferences;

      ej.d_2.a.a("isRemoteLogsEnabled()");

      final boolean hyperTrackLogsEnabled = preferences.getBoolean("preference_remote_logs_enabled", false);
      ej.d_2.a.a("remoteLogsEnabled: " + hyperTrackLogsEnabled);

      final long hyperTrackLogsStartTime = PreferenceStore.getRemoteLogsStartTime(preferences);
      ej.d_2.a.a("remoteLogsEnabled: " + hyperTrackLogsEnabled);
      ej.d_2.a.a("remoteLogsStartTime: " + hyperTrackLogsStartTime);

      final boolean maxRunningTimeReached;
      if (hyperTrackLogsStartTime != -1L)
      {
         final long currentTime = System.currentTimeMillis();
         // Example: a start time 25 hours ago gives 90,000,000 ms, above the 86,400,000 ms limit,
         // so this is true and the method returns false.
         maxRunningTimeReached = currentTime - hyperTrackLogsStartTime > 24 * 3600 * 1000L; // 24 hours
      }
      else
      {
         maxRunningTimeReached = false;
      }
      ej.d_2.a.a("maxRunningTimeReached: " + maxRunningTimeReached);

      return hyperTrackLogsEnabled && !maxRunningTimeReached;
   }

   /**
    * The setup inside the lock runs only while DeviceLogs.context, store or format is null. The log level and URL are
    * set outside it on every call.
    */
   public void initRemoteLogging()
   {
      ej.d_2.a.a("initHyperLogAndTimber()");

      Context context = this.context;

      int previousLogLevel = devicelogs.DeviceLogs.logLevel;
      devicelogs.DeviceLogs.LogFormat logFormat = new devicelogs.DeviceLogs.LogFormat();
      // The device's Settings.Secure "android_id" goes into the format before the lock. It is kept
      // only if the setup branch below runs.
      logFormat.s = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "android_id");
      Context applicationContext = context.getApplicationContext();

      synchronized (devicelogs.DeviceLogs.lock)
      {
         if (devicelogs.DeviceLogs.context == null || devicelogs.DeviceLogs.store == null || devicelogs.DeviceLogs.format == null)
         {
            devicelogs.DeviceLogs.context = applicationContext;
            devicelogs.DeviceLogs.format = logFormat;
            // The format is also stored as Gson JSON under "com.hyperlog:LogFormat" in its own
            // preferences file, written asynchronously by apply.
            SharedPreferences.Editor editor = applicationContext.getSharedPreferences("com.hyperlog:SharedPreference",
                  0).edit();
            editor.putString("com.hyperlog:LogFormat", new com.google.gson.GsonBuilder().create().toJson(logFormat));
            editor.apply();

            if (devicelogs.DeviceLogs.store == null)
            {
               // Checked again inside the class lock so two threads cannot both create and open
               // the shared database.
               if (app.database.TrackDatabaseHelper.instance == null)
               {
                  synchronized (app.database.TrackDatabaseHelper.class)
                  {
                     if (app.database.TrackDatabaseHelper.instance == null)
                     {
                        // Opens the "com.hypertrack.common.device_logs.db" database and publishes
                        // it as the shared instance only after it is open.
                        app.database.TrackDatabaseHelper newDatabase = new app.database.TrackDatabaseHelper(applicationContext, "com.hypertrack.common.device_logs.db", null,
                              2, 0);
                        newDatabase.openDatabase();
                        app.database.TrackDatabaseHelper.instance = newDatabase;
                     }
                  }
               }
               app.database.TrackDatabaseHelper database = app.database.TrackDatabaseHelper.instance;
               devicelogs.DeviceLogs deviceLogList = new devicelogs.DeviceLogs();
               deviceLogList.source = database;
               devicelogs.DeviceLogs.store = deviceLogList;
               // Old entries are removed once, when the store is first created.
               deviceLogList.deleteOldDeviceLogs();
            }

            ExecutorService executor = devicelogs.DeviceLogs.executor;
            // A new single-thread executor replaces one that is missing or shut down.
            if (executor == null || executor.isShutdown())
            {
               devicelogs.DeviceLogs.executor = Executors.newSingleThreadExecutor();
            }
         }
      }

      devicelogs.DeviceLogs.logLevel = 3; // android.util.Log.DEBUG

      if (TextUtils.isEmpty("https://tracker.example/rl/upload?key=YOUR_API_KEY"))
      {
         throw new IllegalArgumentException("API URL cannot be null or empty");
      }
      devicelogs.DeviceLogs.url = "https://tracker.example/rl/upload?key=YOUR_API_KEY";

      // LogcatBridge is planted on every call, not only when setup ran.
      logging.AppLog.plant(LogcatBridge.getInstance());
   }

   /**
    * Sends an explicit start broadcast to AutoTrackingReceiver; the stored action is read only for
    * a log call.
    */
   public void startAutoTracking()
   {
      final SharedPreferences preferences = this.preferences;

      final String autoStartStopType = AppUtils.getAutoRecordingAction(preferences);
      ej.d_2.a.a("autoRecordingAction: " + autoStartStopType);

      // the result is unused: the broadcast is sent for every action
      autoStartStopType.equals("move");

      Context context = this.context;

      Intent intent = new Intent(context, AutoTrackingReceiver.class);
      intent.setAction("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST");
      context.sendBroadcast(intent);
   }

   /**
    * Sends an explicit stop broadcast to AutoTrackingReceiver; the stored action is read only for
    * a log call.
    */
   public void stopAutoTracking()
   {
      final SharedPreferences preferences = this.preferences;

      final String autoStartStopType = AppUtils.getAutoRecordingAction(preferences);
      ej.d_2.a.a("autoRecordingAction: " + autoStartStopType);

      // the result is unused: the broadcast is sent for every action
      autoStartStopType.equals("move");

      Context context = this.context;

      Intent intent = new Intent(context, AutoTrackingReceiver.class);
      intent.setAction("com.synovia.mycartracks.STOP_AUTO_TRACKING_BROADCAST");
      context.sendBroadcast(intent);
   }

   /**
    * Turns remote logging off and resets the start time to -1, which isRemoteLoggingActive treats
    * as no timer.
    */
   public void stopRemoteLogging()
   {
      final SharedPreferences preferences = this.preferences;

      final boolean hyperTrackLogsEnabled = preferences.getBoolean("preference_remote_logs_enabled", false);
      ej.d_2.a.a("remoteLogsEnabled: " + hyperTrackLogsEnabled);

      long remoteLogsStartTime = PreferenceStore.getRemoteLogsStartTime(preferences);
      // Returns without writing when logging is already off with no start time.
      if (!hyperTrackLogsEnabled && remoteLogsStartTime == -1L)
      {
         return;
      }

      PreferenceStore.setRemoteLogsEnabled(false, preferences);
      PreferenceStore.setRemoteLogsStartTime(-1L, preferences);
   }

   /**
    * Saves the registration ID with the current app version so getSavedRegistrationId can later
    * detect an app update.
    */
   public void saveRegistrationId(String registrationId, Long userDeviceId)
   {
      final int appVersion = getAppVersionCode(context);

      ej.d_2.a.a("Saving registrationId : " + registrationId + "for app version: " + appVersion + " and for userDevice id: " + userDeviceId);

      SharedPreferences.Editor editor = preferences.edit();

      editor.putString("preference_gcm_registration_id", registrationId);
      // A null device ID removes any stored one, so an ID from an earlier registration is not
      // kept.
      if (userDeviceId != null)
      {
         editor.putLong("preference_user_device_id", userDeviceId);
      }
      else
      {
         editor.remove("preference_user_device_id");
      }
      editor.putInt("preference_app_version", appVersion);

      // commit writes synchronously, so the values are readable as soon as this returns.
      editor.commit();
   }

   /**
    * Stores the location as MyLocation JSON; sendActualPosition reads it back as a fallback when
    * no recent fix exists.
    */
   public void saveLastLocation(Location location)
   {
      ej.d_2.a.a("location: " + location);

      // A null location leaves the previously stored one in place.
      if (location == null)
      {
         ej.d_2.a.i("Not saving last location to preferences, location is null!");
         return;
      }

      final String locationAsJson = new MyLocation(location).toJson();

      preferences.edit().putString("preference_last_location", locationAsJson).commit();
   }

   /**
    * Finds a position and enqueues SendActualPositionWorker with it. It tries a recent GPS fix,
    * then a recent network fix, then the newer of the latest database trackpoint and the stored
    * preference location. If nothing is found, nothing is sent.
    */
   public void sendActualPosition(String userEmail, Long carServerId)
   {
      Context context = this.context;

      LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      Location location = null;

      if (locationManager != null)
      {
         final long cutoffTime = System.currentTimeMillis();
         try
         {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Example: a GPS fix 40 s old is used with its time set to now, while one 90 s old
            // falls through to the network provider.
            if (location != null && location.getTime() >= cutoffTime - 60 * 1000L)
            {
               // locations that are max 60 seconds old
               location.setTime(cutoffTime);
            }
            else
            {
               location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
               // Example: a network fix 5 minutes old (300,000 ms) is used with its time reset to
               // now, while one 11 minutes old is dropped.
               if (location != null && location.getTime() >= cutoffTime - 600 * 1000L)
               {
                  // locations that are max 10 minutes old
                  ej.d_2.a.i("Only approximate cell tower location is available!");
                  location.setTime(cutoffTime);
               }
               else
               {
                  ej.d_2.a.i("We don't have recent cell tower location!");
                  location = null;
               }
            }
         }
         catch (SecurityException e)
         {
            // The error is logged and execution continues. If location is null, the stored
            // fallbacks below are tried.
            ej.d_2.a.d(e, "Unable to get current location, permission not allowed!");
         }
      }

      MyLocation myLocation = null;

      if (location != null)
      {
         myLocation = new MyLocation(location);
         ej.d_2.a.f("Actual position request, using last position from location manager.");
      }
      else
      {
         final MyTracksProviderUtilsImpl myTracksProviderUtils = new MyTracksProviderUtilsImpl(context.getContentResolver(), 22);

         // Takes the trackpoint with the highest _id as the latest one stored.
         Location lastLocationForDb = myTracksProviderUtils.findLocation("_id=(select max(_id) from trackpoints)");

         final SharedPreferences preferences = this.preferences;

         final String lastLocationAsJson = preferences.getString("preference_last_location", null);

         ej.d_2.a.a("lastLocationAsJson: " + lastLocationAsJson);

         MyLocation lastLocationForPrefs;

         if (!TextUtils.isEmpty(lastLocationAsJson))
         {
            try
            {
               lastLocationForPrefs = new MyLocation(lastLocationAsJson);
            }
            catch (Exception e)
            {
               ej.d_2.a.d(e, "Failed to parse last location form preferences!");
               lastLocationForPrefs = null;
            }
         }
         else
         {
            lastLocationForPrefs = null;
         }

         String source = null;
         if (lastLocationForDb != null && lastLocationForPrefs != null)
         {
            // The database point must be strictly later; on equal times the preferences location
            // wins.
            boolean lastLocationFromDbIsLater = lastLocationForDb.getTime() > lastLocationForPrefs.getTime();
            source = lastLocationFromDbIsLater ? "DB" : "preferences";
            myLocation = lastLocationFromDbIsLater ? new MyLocation(lastLocationForDb) : lastLocationForPrefs;
         }
         else if (lastLocationForDb != null)
         {
            source = "DB";
            myLocation = new MyLocation(lastLocationForDb);
         }
         else if (lastLocationForPrefs != null)
         {
            source = "preferences";
            myLocation = lastLocationForPrefs;
         }

         if (myLocation != null)
         {
            ej.d_2.a.f("Actual position request, using last position from " + source + ".");
         }
      }

      // With no live fix and neither stored source, no work is enqueued.
      if (myLocation == null)
      {
         ej.d_2.a.c("Unable to get current or last stored location!");
         return;
      }

      String locationAsString = null;

      try
      {
         // If serialising fails, locationJson stays null but the work is still enqueued.
         locationAsString = myLocation.toJson();
      }
      catch (Exception e)
      {
         ej.d_2.a.d(e, "Failed to parse location from JSON!");
      }

      final LinkedHashMap<String, Object> inputData = new LinkedHashMap<>();
      inputData.put("action", null);
      inputData.put("userEmail", userEmail);
      inputData.put("carServerId", carServerId);
      inputData.put("locationJson", locationAsString);
      final androidx.work.Data inputDataObject = new androidx.work.Data.Builder().putAll(inputData).build();

      final androidx.work.OneTimeWorkRequest.Builder workBuilder = new androidx.work.OneTimeWorkRequest.Builder(SendActualPositionWorker.class);
      workBuilder.setInputData(inputDataObject);
      final androidx.work.OneTimeWorkRequest sendActualPositionWork = workBuilder.build();

      // Uses the no-argument WorkManager.getInstance(), not the stored context.
      androidx.work.WorkManager.getInstance().enqueue(sendActualPositionWork);
   }

}
