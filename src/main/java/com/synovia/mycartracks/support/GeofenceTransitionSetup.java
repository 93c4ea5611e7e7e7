package com.synovia.mycartracks.support;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;

import androidx.lifecycle.Observer;

import com.google.android.gms.internal.location.zzek;
import com.google.android.gms.internal.measurement.h4_2;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.zzb;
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
 * Instance fields are typed Object because each role reuses them for different things.
 * retrySetupTransitionDetection stores a GeofenceTransitionSetup, a Context and a
 * MovementObserverSetupCallback in provider, scheduler and sharedPrefs, and onChanged casts the
 * same fields to other types. Every read is an unchecked cast, so set them for the role the
 * instance plays.
 */
public final class GeofenceTransitionSetup implements rg.a_2, Observer {
   public static PendingIntent activityUpdateIntent;
   public Object sharedPrefs;
   public Object scheduler;
   public Object provider;

   /**
    * Reads the serialized activities queue from the cache file. A missing file, any exception, or
    * bytes that fail the first check all end in a fresh BoundedLinkedList(3) rather than null.
    */
   public static BoundedLinkedList loadActivitiesQueue(Context context) {
      ej.d_2.a.a("getActivitiesQueue()", new Object[0]);
      v2.a_2 manager = zi.a_2.a(context).a;
      byte[] data = null;
      RandomAccessFile file = null;
      boolean expired = false;

      try {
         File cacheFile = new File((File) manager.f, "-14790598");
         long now = System.currentTimeMillis();
         cacheFile.setLastModified(now);
         ((Map) manager.e).put(cacheFile, now);
         if (cacheFile.exists()) {
            file = new RandomAccessFile(cacheFile, "r");
            int length = (int) file.length();
            byte[] bytes = new byte[length];
            file.read(bytes);
            if (!x6.l0_2.a(bytes)) {
               if (x6.l0_2.H(bytes)) {
                  // strip the prefix up to and including the first space
                  int index = 0;
                  while (true) {
                     if (index >= length) {
                        index = -1;
                        break;
                     }
                     if (bytes[index] == 32) {
                        break;
                     }
                     index++;
                  }
                  // When no space is found, index stays -1, so the copy starts at 0 and keeps the
                  // whole array. With the first space at position 4, it starts at 5.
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

      // Deletion waits until the finally block has closed the read handle.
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

      // A stored object of another type makes this cast throw, since it sits outside the try
      // blocks.
      BoundedLinkedList queue = (BoundedLinkedList) object;
      return queue == null ? new BoundedLinkedList(3) : queue;
   }

   public static PendingIntent getUpdateIntent(Context context) {
      // Built once and cached statically, so the first caller's context is the one used. Activity
      // updates, transitions and geofences all register this same intent, and the removals in
      // destroyMovementObservers2 pass this instance too.
      if (activityUpdateIntent == null) {
         Intent intent = new Intent(context, AutoTracking2Receiver.class)
               .setAction("com.synovia.mycartracks.AR_UPDATE");
         // FLAG_UPDATE_CURRENT, plus FLAG_MUTABLE on API 31+
         int flags = Build.VERSION.SDK_INT >= 31 ? 167772160 : 134217728;
         activityUpdateIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
      }

      return activityUpdateIntent;
   }

   public static void saveActivitiesQueue2(Context context, BoundedLinkedList queue) {
      ej.d_2.a.a("saveActivitiesQueue()", new Object[0]);
      zi.a_2 cache = zi.a_2.a(context);
      ObjectOutputStream objectStream = null;

      try {
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         objectStream = new ObjectOutputStream(byteStream);
         objectStream.writeObject(queue);
         // Failures are only printed; the caller is not told whether the queue was saved.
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

   public void destroyMovementObservers2(Context context, MovementObserverCallback callback) {
      z8.a_2 noOptions = z8.b_2.q;
      ej.b_2 logger = ej.d_2.a;
      logger.a("destroyMovementObservers()", new Object[0]);
      // Sized for three; the same latch is handed to every MovementStopCallback built below.
      CountDownLatch latch = new CountDownLatch(3);
      MovementStopCallback geofencesRemoved = new MovementStopCallback(latch, callback, 0);
      MovementStopCallback geofencesRemoveFailed = new MovementStopCallback(latch, callback, 1);
      logger.a("removeAllGeofences()");

      // Only the geofence step sits in this try, so an exception here is reported and the update
      // removals below still run.
      try {
         SharedPreferences prefs = (SharedPreferences) this.sharedPrefs;
         AutoTracking2GeofenceQueue geofenceQueue = new AutoTracking2GeofenceQueue();
         geofenceQueue.delegate = new de.n_2();
         geofenceQueue.store = prefs;
         // The ids are read before removeAllGeofences2 clears the stored queue, so the remove
         // request still carries them.
         ArrayList geofenceIds = geofenceQueue.getQueuedGeofences();
         ta.t_2 removeTask = new ba.e_2(context, ba.i_2.k, noOptions, z8.h.c).d(geofenceIds);
         geofenceQueue.removeAllGeofences2();
         removeTask.d(ta.m_2.a, geofencesRemoved);
         removeTask.n(geofencesRemoveFailed);
      } catch (Exception e) {
         nc.d_2.a().b(e);
      }

      MovementStopCallback updatesRemoved = new MovementStopCallback(latch, callback, 2);
      MovementStopCallback updatesRemoveFailed = new MovementStopCallback(latch, callback, 3);
      ba.e_2 client = new ba.e_2(context, ba.e_2.k, noOptions, z8.h.c);
      PendingIntent intent = getUpdateIntent(context);
      a9.s_2 builder = a9.s_2.b();
      builder.e = new s8.h(intent, 13);
      builder.d = 2406;
      // Activity updates and transition updates are removed through the same client and the same
      // intent they were registered with.
      ta.t_2 updatesTask = client.c(1, builder.a());
      RemoveUpdatesSuccessListener updatesListener = new RemoveUpdatesSuccessListener(client, intent, updatesRemoved, 0);
      h7.a_2 executor = ta.m_2.a;
      updatesTask.d(executor, updatesListener);
      updatesTask.n(new mileage.a_2(updatesRemoveFailed, 6));
      a9.s_2 transitionBuilder = a9.s_2.b();
      transitionBuilder.e = new a0.a_2(intent, 9);
      transitionBuilder.d = 2402;
      ta.t_2 transitionTask = client.c(1, transitionBuilder.a());
      RemoveUpdatesSuccessListener transitionListener = new RemoveUpdatesSuccessListener(client, intent, updatesRemoved, 1);
      transitionTask.d(executor, transitionListener);
      transitionTask.n(new a3.o0_2(12));
   }

   public void retrySetupGeofence(Context context, MovementObserverCallback callback) {
      ej.d_2.a.a("retryRecursivelySetupGeofence()", new Object[0]);
      TimeUnit unit = TimeUnit.MILLISECONDS;
      wg.d_2 timerScheduler = zg.e_2.a;
      Objects.requireNonNull(unit, "unit is null");
      Objects.requireNonNull(timerScheduler, "scheduler is null");
      vg.b_2 timer = new vg.b_2(vg.c_2.a, timerScheduler);
      // Needs this.scheduler to be set; a null one fails requireNonNull with "scheduler is null".
      ng.e_2 observeScheduler = (ng.e_2) this.scheduler;
      Objects.requireNonNull(observeScheduler, "scheduler is null");
      vg.b_2 observed = new vg.b_2(timer, observeScheduler, 1);
      GeofenceSetupCallback retry = new GeofenceSetupCallback(this, context, callback, 3);
      new vg.b_2(observed, retry, 2).I();
   }

   public void retrySetupTransitionDetection(Context context, MovementObserverSetupCallback callback) {
      ej.d_2.a.a("retryRecursivelySetupTransitionDetection()", new Object[0]);
      TimeUnit unit = TimeUnit.MILLISECONDS;
      wg.d_2 timerScheduler = zg.e_2.a;
      Objects.requireNonNull(unit, "unit is null");
      Objects.requireNonNull(timerScheduler, "scheduler is null");
      vg.b_2 timer = new vg.b_2(vg.c_2.a, timerScheduler);
      ng.e_2 observeScheduler = (ng.e_2) this.scheduler;
      Objects.requireNonNull(observeScheduler, "scheduler is null");
      vg.b_2 observed = new vg.b_2(timer, observeScheduler, 1);
      GeofenceTransitionSetup retry = new GeofenceTransitionSetup();
      retry.provider = this;
      retry.scheduler = context;
      retry.sharedPrefs = callback;
      new vg.b_2(observed, retry, 2).I();
   }

   public void setupGeofence2(Context context, MovementObserverCallback callback) {
      ej.b_2 logger = ej.d_2.a;
      logger.a("setupGeofence()", new Object[0]);
      // From API 29, background location and activity recognition are required as well as fine and
      // coarse location; older versions check only the last two.
      if (a.a_2.t(context,
            Build.VERSION.SDK_INT >= 29
            ? new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACTIVITY_RECOGNITION"}
            : new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})) {
         logger.a("Trying to get location from shared preferences.");
         SharedPreferences prefs = (SharedPreferences) this.sharedPrefs;
         long lastLocationTime = AppUtils.getLastLocationTime(prefs);
         Location location = AppUtils.readLocation(lastLocationTime, prefs);
         // Lookup order: stored preferences, then the latest trackpoint from the database, both
         // keyed by the last location time, then a live request.
         if (location == null) {
            logger.a("Location is null, trying to get location from provider utils.");
            location = ((MyTracksProviderUtilsImpl) this.provider).getLatestTrackpointForCar(lastLocationTime);
         }

         if (location == null) {
            logger.a("Location is null, trying to get location from fused location provider.");
            z8.i_2 client = new ba.i_2(context, ba.i_2.k, z8.b_2.q, z8.h.c);
            a9.s_2 builder = a9.s_2.b();
            builder.e = f7.g_2.v;
            builder.d = 2414;
            ta.t_2 locationTask = client.c(0, builder.a());
            GeofenceSetupCallback onLocation = new GeofenceSetupCallback(this, context, callback, 1);
            locationTask.d(ta.m_2.a, onLocation);
            locationTask.n(new GeofenceSetupCallback(this, context, callback, 0));
            // The live lookup is asynchronous; setup continues or fails from its callbacks, not
            // here.
            return;
         }

         this.setupGeofenceInternal2(context, callback, location);
         return;
      }
      logger.i("Unable to setup geofence, permissions not granted.");
      // Missing permissions schedule a retry instead of reporting failure.
      this.retrySetupGeofence(context, callback);
   }

   public void setupGeofenceInternal2(Context context, MovementObserverCallback callback, Location location) {
      String message = "setupGeofenceInternal(), location: " + location;
      ej.b_2 logger = ej.d_2.a;
      logger.a(message, new Object[0]);
      // A null location returns without calling either listener.
      if (location == null) {
         return;
      }
      td.c_2 onAdded = new td.c_2(callback, 23);
      GeofenceSetupCallback onFailure = new GeofenceSetupCallback(this, context, callback, 2);
      String requestId = nd.e_2.q(logger, "setupGeofence(), location: " + location, new Object[0], "g_")
            .append(System.currentTimeMillis()).toString();
      ga.c_2 geofenceBuilder = new ga.c_2();
      c9.z_2.k(requestId, "Request ID can't be set to null");
      geofenceBuilder.a = requestId;
      geofenceBuilder.b(location.getLatitude(), location.getLongitude(), 100.0F);
      geofenceBuilder.c = -1L;
      geofenceBuilder.b = 7;
      geofenceBuilder.h = 30000;
      zzek geofence = geofenceBuilder.a();
      ArrayList geofences = new ArrayList<>();
      geofences.add(geofence);
      c9.z_2.a("No geofence has been added to this request.", !geofences.isEmpty());
      String removedId = null;
      GeofencingRequest request = new GeofencingRequest(7, null, new ArrayList<>(geofences));
      PendingIntent intent = getUpdateIntent(context);
      ba.e_2 client = new ba.e_2(context, ba.i_2.k, z8.b_2.q, z8.h.c);
      a9.s_2 builder = a9.s_2.b();
      builder.e = new h4_2(10, request, intent);
      builder.d = 2424;
      ta.t_2 addTask = client.c(1, builder.a());
      SharedPreferences prefs = (SharedPreferences) this.sharedPrefs;
      de.n_2 gson = new de.n_2();
      logger.a("addGeofence()");
      // The geofence id queue lives in preferences as a JSON list; a missing key reads as "[]", an
      // empty list.
      String json = prefs.getString("auto_tracking2_geofence_queue", "[]");
      TypeToken token = TypeToken.get(new AutoTracking2GeofenceQueue$1().getType());
      List queue = (List) (json == null ? null : gson.b(new StringReader(json), token));
      if (queue == null) {
         queue = new ArrayList<>();
      }

      // Caps the queue at 50. With 50 ids stored, the oldest at index 0 is dropped before the new
      // one is added, so the size stays at 50.
      if (queue.size() >= 50) {
         removedId = (String) queue.remove(0);
         logger.a(a3.s_2.q("geofence queue full, removing first geofence: ", removedId));
      }

      queue.add(requestId);
      String queueJson = gson.f(queue);
      // The queue is rewritten before the add request reports back, so it holds the new id even if
      // adding later fails.
      prefs.edit().putString("auto_tracking2_geofence_queue", queueJson).apply();
      logger.a("queue.size(): " + queue.size());
      // Only when an id was evicted is its geofence also removed through the client.
      if (removedId != null) {
         logger.a("removing old geofence: ".concat(removedId));
         List removedIds = Arrays.asList(new String[]{removedId});
         ta.t_2 removeTask = client.d(removedIds);
         TaskCallback removeListener = new TaskCallback(client, removedIds, onAdded, 0);
         removeTask.d(ta.m_2.a, removeListener);
         removeTask.n(new mileage.a_2(onFailure, 7));
      }

      addTask.d(ta.m_2.a, onAdded);
      addTask.n(onFailure);
   }

   public void setupTransitionDetection2(Context context, MovementObserverSetupCallback callback) {
      ej.b_2 logger = ej.d_2.a;
      logger.a("setupTransitionDetection()", new Object[0]);
      // Below API 29 no permission is named for the check.
      if (a.a_2.t(context,
            Build.VERSION.SDK_INT >= 29 ? new String[]{"android.permission.ACTIVITY_RECOGNITION"} : new String[0])) {
         z8.i_2 client = new ba.e_2(context, ba.e_2.k, z8.b_2.q, z8.h.c);
         PendingIntent intent = getUpdateIntent(context);
         zzb activityRequest = new zzb(0L, true, null, null, null, false, null, 0L, null);
         String clientName = activityRequest.A = client.b;
         a9.s_2 builder = a9.s_2.b();
         builder.e = new h4_2(9, activityRequest, intent);
         builder.d = 2401;
         ta.t_2 updatesTask = client.c(1, builder.a());
         ActivityUpdatesSuccessListener updatesListener = new ActivityUpdatesSuccessListener(callback, 0);
         updatesTask.d(ta.m_2.a, updatesListener);
         updatesTask.n(new RegisterUpdatesFailureListener(this, context, callback, 0));
         ArrayList transitions = new ArrayList<>();
         // Each of the six types gets two ActivityTransition entries, one with transition 0 and
         // one with 1, giving twelve in total. The loop bound is fixed at 6, so adding a type
         // means changing both the array and the bound.
         int[] activityTypes = {0, 1, 2, 8, 3, 7};

         for (int i = 0; i < 6; i++) {
            int activityType = activityTypes[i];
            ActivityTransition.h0(0);
            c9.z_2.l("Activity type not set.", activityType != -1);
            transitions.add(new ActivityTransition(activityType, 0));
            ActivityTransition.h0(1);
            c9.z_2.l("Activity type not set.", activityType != -1);
            transitions.add(new ActivityTransition(activityType, 1));
         }

         ActivityTransitionRequest transitionRequest = new ActivityTransitionRequest(transitions, null, null, null);
         PendingIntent transitionIntent = getUpdateIntent(context);
         // Both requests carry the same client name, taken from the client when the activity
         // request was built.
         transitionRequest.v = clientName;
         a9.s_2 transitionBuilder = a9.s_2.b();
         transitionBuilder.e = new r0.m_2(8, transitionRequest, transitionIntent);
         transitionBuilder.d = 2405;
         ta.t_2 transitionTask = client.c(1, transitionBuilder.a());
         ActivityUpdatesSuccessListener transitionListener = new ActivityUpdatesSuccessListener(callback, 1);
         transitionTask.d(ta.m_2.a, transitionListener);
         transitionTask.n(new RegisterUpdatesFailureListener(this, context, callback, 1));
         return;
      }
      logger.i("Unable to setup transition detection, permissions not granted.");
      this.retrySetupTransitionDetection(context, callback);
   }

   public void startListening2(Context context, SetupDoneListener listener) {
      ej.d_2.a.a("startListening(), destroyFirst: true", new Object[0]);
      // Teardown always comes first; the listener is passed on inside RestartMovementObservers.
      this.destroyMovementObservers2(context, new RestartMovementObservers(this, context, listener));
   }

   @Override
   public void onChanged(Object value) {
      x6.j0_2 workInfo = (x6.j0_2) value;
      if (workInfo != null) {
         x6.i0_2 state = workInfo.b;
         if (state.a()) {
            // Only SUCCEEDED counts as success; any other state that passes the check above is
            // reported as false.
            boolean succeeded = state == x6.i0_2.SUCCEEDED;
            androidx.compose.foundation.lazy.layout.m1_2 holder = (androidx.compose.foundation.lazy.layout.m1_2) this.scheduler;
            MileageRateStepFragment fragment = (MileageRateStepFragment) holder.t;
            ((MileageRatesConfigActivity) holder.u).runOnUiThread(new mileage.p0_2(1, fragment, succeeded));
            ((y6.r_2) this.sharedPrefs).p0(((x6.a0_2) this.provider).a).i(this);
         }
      }
   }

   @Override
   public void run() {
      // provider, scheduler and sharedPrefs hold the values stored by
      // retrySetupTransitionDetection and are cast back to those same types here.
      ej.d_2.a.a("retryRecursivelySetupTransitionDetection.run()", new Object[0]);
      ((GeofenceTransitionSetup) this.provider).setupTransitionDetection2((Context) this.scheduler, (MovementObserverSetupCallback) this.sharedPrefs);
   }
}
