/*
 * Registers and tears down the movement observers used for automatic tracking: one geofence around
 * the car's last known position, plus activity-recognition updates and activity-transition
 * updates. All three are delivered to a single cached broadcast PendingIntent aimed at
 * AutoTracking2Receiver. Geofence request ids are kept as a JSON list in SharedPreferences, which
 * teardown reads to remove them. When permissions are missing, setup is re-posted on a Handler
 * after RETRY_DELAY_MS. Two static helpers serialize a BoundedLinkedList of activity confidences
 * into the cache exposed by zi.a_2.
 */
package com.synovia.mycartracks.support;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;

import android.os.Handler;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.gson.Gson;

import crash.CrashReporter;
import logging.LogFormatter;
import pub.devrel.easypermissions.EasyPermissions;
import taskcallbacks.TaskCallback;

import java.util.concurrent.Executor;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.GeofencingRequest;
import com.google.gson.reflect.TypeToken;
import com.synovia.mycartracks.activity.mileage.MileageRatesConfigActivity;
import com.synovia.mycartracks.receiver.AutoTracking2Receiver;

import app.callbacks.MileageRateStepFragment;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.tracking2.SetupDoneListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The class has two roles. A normally configured instance runs the setup and teardown methods. A
 * retry instance built by retrySetupTransitionDetection is only a Runnable, and its three Object
 * fields hold other kinds of values.
 */
public final class GeofenceTransitionSetup implements Runnable {
   /** Wait before a failed or refused setup is tried again. */
   public static final long RETRY_DELAY_MS = 30000L;
   /**
    * Built once per process by getUpdateIntent and shared by every geofence, activity-update and
    * transition request and removal, so the receiver gets all three kinds of event through one
    * intent.
    */
   public static PendingIntent activityUpdateIntent;
   /**
    * In a working instance these hold SharedPreferences, a Handler and a
    * MyTracksProviderUtilsImpl, and the methods cast them to those types. In a retry instance they
    * hold the callback, the Context and the owning instance instead, which run() casts back.
    */
   public Object sharedPrefs;
   public Object scheduler;
   public Object provider;

   /**
    * Reads the cached queue file and deserializes it with Java serialization. If the file is
    * absent, is rejected by x6.l0_2.a, cannot be read or does not deserialize, a new
    * BoundedLinkedList(3) is returned, so callers never receive null.
    */
   public static BoundedLinkedList loadActivityConfidencesQueue(Context context) {
      ej.d_2.a.a("getActivitiesQueue()", new Object[0]);
      v2.a_2 manager = zi.a_2.a(context).a;
      byte[] data = null;
      RandomAccessFile file = null;
      boolean expired = false;

      try {
         // The file's modification time and the map entry in manager.e are refreshed on every
         // read, before the existence check, so a lookup also counts as a use.
         File cacheFile = new File((File) manager.f, "-14790598");
         long now = System.currentTimeMillis();
         cacheFile.setLastModified(now);
         ((Map) manager.e).put(cacheFile, now);
         if (cacheFile.exists()) {
            file = new RandomAccessFile(cacheFile, "r");
            int length = (int) file.length();
            byte[] bytes = new byte[length];
            file.read(bytes);
            // When x6.l0_2.a accepts the bytes, they are not used and the file is deleted after
            // the reader is closed. Otherwise, bytes that pass x6.l0_2.H have a prefix cut off
            // first.
            if (!x6.l0_2.a(bytes)) {
               if (x6.l0_2.H(bytes)) {
                  // strip the prefix up to and including the first space
                  int index = 0;
                  while (true) {
                     // With no space in the data, index becomes -1 and the copy starts at 0, which
                     // keeps the whole array. For the seven bytes "123 XYZ", the space is at 3, so
                     // bytes 4 to 7 are kept.
                     if (index >= length) {
                        index = -1;
                        break;
                     }
                     if (bytes[index] == 32) {
                        break;
                     }
                     index++;
                  }
                  bytes = x6.l0_2.l(bytes, index + 1, length);
               }
               data = bytes;
            } else {
               expired = true;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (file != null) {
            try {
               file.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      // The delete runs only after the finally block has closed the RandomAccessFile, so the file
      // is not open when it is removed.
      if (expired) {
         // expired entry: remove the cache file
         File cacheFile = new File((File) manager.f, "-14790598");
         long now = System.currentTimeMillis();
         cacheFile.setLastModified(now);
         ((Map) manager.e).put(cacheFile, now);
         cacheFile.delete();
      }

      Object object = null;
      if (data != null) {
         ByteArrayInputStream byteStream = null;
         ObjectInputStream objectStream = null;

         try {
            byteStream = new ByteArrayInputStream(data);
            objectStream = new ObjectInputStream(byteStream);
            object = objectStream.readObject();
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if (byteStream != null) {
               try {
                  byteStream.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }

            if (objectStream != null) {
               try {
                  objectStream.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
         }
      }

      // A null object, left by any failure above, becomes a new queue with capacity 3.
      BoundedLinkedList queue = (BoundedLinkedList) object;
      return queue == null ? new BoundedLinkedList(3) : queue;
   }

   /**
    * The first Context passed in builds the intent; later calls return the cached instance
    * whatever context they pass. Request code 0 with the same action keeps the system-side
    * PendingIntent the same, so removals match earlier registrations.
    */
   public static PendingIntent getUpdateIntent(Context context) {
      if (activityUpdateIntent == null) {
         Intent intent = new Intent(context, AutoTracking2Receiver.class)
               .setAction("com.synovia.mycartracks.AR_UPDATE");
         // FLAG_UPDATE_CURRENT, plus FLAG_MUTABLE on API 31+
         int flags = Build.VERSION.SDK_INT >= 31 ? 167772160 : 134217728;
         activityUpdateIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
      }

      return activityUpdateIntent;
   }

   /**
    * Serializes the whole queue to a byte array and hands it to zi.a_2.b. Exceptions are printed,
    * not rethrown, so a failed save leaves the previous cache contents as they were.
    */
   public static void saveActivityConfidencesQueue(Context context, BoundedLinkedList queue) {
      ej.d_2.a.a("saveActivitiesQueue()", new Object[0]);
      zi.a_2 cache = zi.a_2.a(context);
      ObjectOutputStream objectStream = null;

      try {
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         objectStream = new ObjectOutputStream(byteStream);
         objectStream.writeObject(queue);
         cache.b(byteStream.toByteArray());
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            objectStream.close();
         } catch (IOException e) {
         }
      }
   }

   /**
    * Starts four asynchronous removals and returns without waiting: queued geofences, activity
    * transition updates and activity updates. Each result goes to a MovementStopCallback tagged 0
    * to 3, and all of them share the latch and the caller's callback.
    */
   public void destroyMovementObservers2(Context context, MovementObserverCallback callback) {
      ej.b_2 logger = ej.d_2.a;
      logger.a("destroyMovementObservers()", new Object[0]);
      // The four MovementStopCallbacks share this one latch of count 3.
      CountDownLatch latch = new CountDownLatch(3);
      MovementStopCallback geofencesRemoved = new MovementStopCallback(latch, callback, 0);
      MovementStopCallback geofencesRemoveFailed = new MovementStopCallback(latch, callback, 1);
      logger.a("removeAllGeofences()");

      try {
         SharedPreferences prefs = (SharedPreferences) this.sharedPrefs;
         FirebaseManager geofenceQueue = new FirebaseManager();
         geofenceQueue.delegate = new Gson();
         geofenceQueue.store = prefs;
         // The ids are read before removeAllGeofences2 runs, and the queue is cleared as soon as
         // removal is requested, not when it succeeds. If the removal later fails, those ids are
         // no longer in preferences.
         ArrayList geofenceIds = geofenceQueue.getQueuedGeofences();
         Task removeTask = LocationServices.getGeofencingClient(context).removeGeofences(geofenceIds);
         geofenceQueue.removeAllGeofences2();
         removeTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, geofencesRemoved);
         removeTask.addOnFailureListener(geofencesRemoveFailed);
      } catch (Exception e) {
         CrashReporter.getInstance().recordException(e);
      }

      MovementStopCallback updatesRemoved = new MovementStopCallback(latch, callback, 2);
      MovementStopCallback updatesRemoveFailed = new MovementStopCallback(latch, callback, 3);
      // The removal tasks below use the same PendingIntent that setupTransitionDetection2
      // registered with. The two success listeners differ only by their last argument, 0 or 1.
      ActivityRecognitionClient client = ActivityRecognition.getClient(context);
      PendingIntent intent = getUpdateIntent(context);
      Task updatesTask = client.removeActivityTransitionUpdates(intent);
      RemoveUpdatesSuccessListener updatesListener = new RemoveUpdatesSuccessListener(client, intent, updatesRemoved, 0);
      Executor executor = TaskExecutors.MAIN_THREAD;
      updatesTask.addOnSuccessListener(executor, updatesListener);
      updatesTask.addOnFailureListener(new mileage.a_2(updatesRemoveFailed, 6));
      Task transitionTask = client.removeActivityUpdates(intent);
      RemoveUpdatesSuccessListener transitionListener = new RemoveUpdatesSuccessListener(client, intent, updatesRemoved, 1);
      transitionTask.addOnSuccessListener(executor, transitionListener);
      transitionTask.addOnFailureListener(new mileage.a_2(updatesRemoveFailed, 6));
   }

   /**
    * Posts a GeofenceSetupCallback in mode 3 to run once after RETRY_DELAY_MS (30 s) on the
    * scheduler Handler.
    */
   public void retrySetupGeofence(Context context, MovementObserverCallback callback) {
      ej.d_2.a.a("retryRecursivelySetupGeofence()", new Object[0]);
      Handler observeScheduler = (Handler) this.scheduler;
      // Throws NullPointerException here if this instance has no Handler, before anything is
      // posted.
      Objects.requireNonNull(observeScheduler, "scheduler is null");
      GeofenceSetupCallback retry = new GeofenceSetupCallback(this, context, callback, 3);
      observeScheduler.postDelayed(retry, RETRY_DELAY_MS);
   }

   /**
    * Queues a fresh GeofenceTransitionSetup whose run() calls back into this instance's
    * setupTransitionDetection2 after 30 s. Each refusal for missing permission posts another one.
    */
   public void retrySetupTransitionDetection(Context context, MovementObserverSetupCallback callback) {
      ej.d_2.a.a("retryRecursivelySetupTransitionDetection()", new Object[0]);
      Handler observeScheduler = (Handler) this.scheduler;
      Objects.requireNonNull(observeScheduler, "scheduler is null");
      GeofenceTransitionSetup retry = new GeofenceTransitionSetup();
      // The fields are reused, not given their usual types: the owner goes in provider, the
      // context in scheduler and the callback in sharedPrefs, matching the casts in run().
      retry.provider = this;
      retry.scheduler = context;
      retry.sharedPrefs = callback;
      observeScheduler.postDelayed(retry, RETRY_DELAY_MS);
   }

   /**
    * Finds a position and passes it to setupGeofenceInternal2. It tries, in order, the location
    * saved in preferences, the latest car trackpoint stored after lastLocationTime, and the fused
    * provider's last location.
    */
   public void setupGeofence2(Context context, MovementObserverCallback callback) {
      ej.b_2 logger = ej.d_2.a;
      logger.a("setupGeofence()", new Object[0]);
      // From API 29, background location and activity recognition are required together with fine
      // and coarse location. Below 29, only fine and coarse location are checked.
      if (EasyPermissions.hasPermissions(context,
            Build.VERSION.SDK_INT >= 29
            ? new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACTIVITY_RECOGNITION"}
            : new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})) {
         logger.a("Trying to get location from shared preferences.");
         SharedPreferences prefs = (SharedPreferences) this.sharedPrefs;
         long lastLocationTime = AppUtils.getLastLocationTime(prefs);
         Location location = AppUtils.readLocation(lastLocationTime, prefs);
         if (location == null) {
            logger.a("Location is null, trying to get location from provider utils.");
            location = ((MyTracksProviderUtilsImpl) this.provider).getLatestTrackpointForCar(lastLocationTime);
         }

         // The fused lookup is asynchronous, so this method returns at once. The result arrives in
         // GeofenceSetupCallback mode 1, or in mode 0 on failure.
         if (location == null) {
            logger.a("Location is null, trying to get location from fused location provider.");
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
            Task locationTask = client.getLastLocation();
            GeofenceSetupCallback onLocation = new GeofenceSetupCallback(this, context, callback, 1);
            locationTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, onLocation);
            locationTask.addOnFailureListener(new GeofenceSetupCallback(this, context, callback, 0));
            return;
         }

         this.setupGeofenceInternal2(context, callback, location);
         return;
      }
      // Without permissions, no geofence is attempted now, and the setup is re-posted for 30 s
      // later.
      logger.i("Unable to setup geofence, permissions not granted.");
      this.retrySetupGeofence(context, callback);
   }

   /**
    * Adds one geofence around the location and records its id in the preference queue, which holds
    * at most 50 ids. When the queue is full, the oldest geofence is also removed.
    */
   public void setupGeofenceInternal2(Context context, MovementObserverCallback callback, Location location) {
      String message = "setupGeofenceInternal(), location: " + location;
      ej.b_2 logger = ej.d_2.a;
      logger.a(message, new Object[0]);
      // A null location, which the fused provider can report, returns here without calling the
      // callback or scheduling a retry.
      if (location == null) {
         return;
      }
      td.c_2 onAdded = new td.c_2(callback, 23);
      GeofenceSetupCallback onFailure = new GeofenceSetupCallback(this, context, callback, 2);
      // The id is the builder returned by LogFormatter.logAndStart with the current time in
      // milliseconds appended, so ids from different calls differ unless they land in the same
      // millisecond.
      String requestId = LogFormatter.logAndStart(logger, "setupGeofence(), location: " + location, new Object[0], "g_")
            .append(System.currentTimeMillis()).toString();
      Geofence.Builder geofenceBuilder = new Geofence.Builder();
      geofenceBuilder.setRequestId(requestId);
      // The geofence is a 100 m radius circle with a 30000 ms loitering delay and the transition
      // mask 7. The initial trigger uses the same mask.
      geofenceBuilder.setCircularRegion(location.getLatitude(), location.getLongitude(), 100.0F);
      geofenceBuilder.setExpirationDuration(-1L);
      geofenceBuilder.setTransitionTypes(7);
      geofenceBuilder.setLoiteringDelay(30000);
      Geofence geofence = geofenceBuilder.build();
      ArrayList geofences = new ArrayList<>();
      geofences.add(geofence);
      String removedId = null;
      GeofencingRequest request = new GeofencingRequest.Builder().setInitialTrigger(7).addGeofences(geofences).build();
      PendingIntent intent = getUpdateIntent(context);
      GeofencingClient client = LocationServices.getGeofencingClient(context);
      // The add request is sent before the queue is updated, so the new id is stored even if the
      // add later fails.
      Task addTask = client.addGeofences(request, intent);
      SharedPreferences prefs = (SharedPreferences) this.sharedPrefs;
      Gson gson = new Gson();
      logger.a("addGeofence()");
      String json = prefs.getString("auto_tracking2_geofence_queue", "[]");
      TypeToken token = TypeToken.get(new AutoTracking2GeofenceQueue$1().getType());
      // A missing key is read as "[]", giving an empty list. The null checks keep the queue
      // non-null when the stored text parses to nothing.
      List queue = (List) (json == null ? null : gson.fromJson(new StringReader(json), token));
      if (queue == null) {
         queue = new ArrayList<>();
      }

      // At 50 entries, the oldest id at index 0 is dropped before the new one is appended, so the
      // list stays at 50. For example, 50 becomes 49 and then 50 again.
      if (queue.size() >= 50) {
         removedId = (String) queue.remove(0);
         logger.a("geofence queue full, removing first geofence: " + removedId);
      }

      queue.add(requestId);
      String queueJson = gson.toJson(queue);
      prefs.edit().putString("auto_tracking2_geofence_queue", queueJson).apply();
      logger.a("queue.size(): " + queue.size());
      // The oldest geofence is removed with its own task. TaskCallback receives the client, the
      // ids and onAdded, and failures go to onFailure through mileage.a_2 with tag 7.
      if (removedId != null) {
         logger.a("removing old geofence: ".concat(removedId));
         List removedIds = Arrays.asList(new String[]{removedId});
         Task removeTask = client.removeGeofences(removedIds);
         TaskCallback removeListener = new TaskCallback(client, removedIds, onAdded, 0);
         removeTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, removeListener);
         removeTask.addOnFailureListener(new mileage.a_2(onFailure, 7));
      }

      // onAdded is attached both here and to the removal listener, and onFailure
      // (GeofenceSetupCallback mode 2) handles the add failing.
      addTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, onAdded);
      addTask.addOnFailureListener(onFailure);
   }

   /**
    * Makes two registrations on the shared intent: periodic activity updates and transition
    * updates. Each has its own success listener, tagged 0 or 1, and its own failure listener,
    * tagged the same.
    */
   public void setupTransitionDetection2(Context context, MovementObserverSetupCallback callback) {
      ej.b_2 logger = ej.d_2.a;
      logger.a("setupTransitionDetection()", new Object[0]);
      // From API 29 only ACTIVITY_RECOGNITION is checked; below 29 the list is empty. Refusal
      // posts a retry for 30 s later.
      if (EasyPermissions.hasPermissions(context,
            Build.VERSION.SDK_INT >= 29 ? new String[]{"android.permission.ACTIVITY_RECOGNITION"} : new String[0])) {
         ActivityRecognitionClient client = ActivityRecognition.getClient(context);
         PendingIntent intent = getUpdateIntent(context);
         // An interval of 0 ms asks for activity updates as often as the service will deliver
         // them.
         Task updatesTask = client.requestActivityUpdates(0L, intent);
         ActivityUpdatesSuccessListener updatesListener = new ActivityUpdatesSuccessListener(callback, 0);
         updatesTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, updatesListener);
         updatesTask.addOnFailureListener(new RegisterUpdatesFailureListener(this, context, callback, 0));
         ArrayList transitions = new ArrayList<>();
         // Each of the six activity types gets one transition with type 0 and one with type 1, so
         // the request holds twelve transitions.
         int[] activityTypes = {0, 1, 2, 8, 3, 7};

         for (int i = 0; i < 6; i++) {
            int activityType = activityTypes[i];
            transitions.add(new ActivityTransition.Builder().setActivityType(activityType).setActivityTransition(0).build());
            transitions.add(new ActivityTransition.Builder().setActivityType(activityType).setActivityTransition(1).build());
         }

         ActivityTransitionRequest transitionRequest = new ActivityTransitionRequest(transitions);
         PendingIntent transitionIntent = getUpdateIntent(context);
         Task transitionTask = client.requestActivityTransitionUpdates(transitionRequest, transitionIntent);
         ActivityUpdatesSuccessListener transitionListener = new ActivityUpdatesSuccessListener(callback, 1);
         transitionTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, transitionListener);
         transitionTask.addOnFailureListener(new RegisterUpdatesFailureListener(this, context, callback, 1));
         return;
      }
      logger.i("Unable to setup transition detection, permissions not granted.");
      this.retrySetupTransitionDetection(context, callback);
   }

   /**
    * Always tears everything down first and does no setup directly. RestartMovementObservers,
    * built from this instance, the context and the listener, is the callback that the teardown
    * results are passed to.
    */
   public void startListening2(Context context, SetupDoneListener listener) {
      ej.d_2.a.a("startListening(), destroyFirst: true", new Object[0]);
      this.destroyMovementObservers2(context, new RestartMovementObservers(this, context, listener));
   }


   /**
    * Runs on the scheduler's thread when a retry instance posted by retrySetupTransitionDetection
    * fires. It casts the repurposed fields back and starts the whole transition setup again,
    * including the permission check.
    */
   @Override
   public void run() {
      ej.d_2.a.a("retryRecursivelySetupTransitionDetection.run()", new Object[0]);
      ((GeofenceTransitionSetup) this.provider).setupTransitionDetection2((Context) this.scheduler, (MovementObserverSetupCallback) this.sharedPrefs);
   }
}
