package app.tasks;

import android.app.Service;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.widget.g4_2;

import com.google.android.gms.internal.measurement.a3_2;
import com.google.android.gms.internal.measurement.b3_2;
import com.google.android.gms.internal.measurement.d3_2;
import com.google.android.gms.internal.measurement.e3_2;
import com.google.android.gms.internal.measurement.h4_2;
import com.google.android.gms.internal.measurement.n2;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.measurement.internal.zzac;
import com.google.android.gms.measurement.internal.zzba;
import com.google.android.gms.measurement.internal.zzbf;
import com.google.android.gms.measurement.internal.zzn;
import com.google.android.gms.measurement.internal.zzno;
import com.synovia.mycartracks.receiver.AppUpdateReceiver;
import com.synovia.mycartracks.receiver.AutoTracking2Receiver;
import com.synovia.mycartracks.service.AutoTrackingService;
import com.synovia.mycartracks.support.ActivityRecord;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.BoundedLinkedList;
import com.synovia.mycartracks.support.GeofenceTransitionSetup;
import com.synovia.mycartracks.support.PreferenceStore;

import logging.LogFormatter;
import app.tracking.DatabaseTable;
import app.tracking.TrackDataProvider;
import app.tracking.TrackEventListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import oa.h2_2;
import oa.j2_2;
import oa.l3_2;
import oa.o2;
import oa.p3_2;
import oa.q1_2;
import oa.t1_2;
import oa.z2_2;

// Runs one of several tasks; the kind selects which one and how the three slots are read.
public final class TaskRunnable implements Runnable {

   public final int kind;
   public Object target;
   public Object argument;
   public Object owner;

   /**
    * The slots stay null, so this constructor only fits kinds whose code sets the slots it reads
    * before run().
    */
   public TaskRunnable(int kind) {
      this.kind = kind;
   }

   public TaskRunnable(Object owner, Object target, Object argument, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.target = target;
      this.argument = argument;
   }

   /**
    * Used by kind 14. The slots hold the result reference (target), the app (argument) and the
    * client (owner). The whole body holds the reference's monitor, because notify() may only be
    * called by the thread that owns that monitor.
    */
   private final void fetchAppInstanceId() {
      // A thread waiting on this same reference is woken by the finally block on every path:
      // success, missing service, denied consent and a RemoteException. Its value is left
      // unchanged only when the service is missing or the call throws.
      synchronized((AtomicReference)this.target) {
         try {
            // keeps the RemoteException handler reachable
            if(false) {
               throw (RemoteException)null;
            }
            if(((o2)this.owner).g().s().i(q1_2.ANALYTICS_STORAGE)) {
               o2 client = (o2)this.owner;
               oa.b0_2 service = client.d;
               if(service == null) {
                  client.zzj().f.d("Failed to get app instance id");
                  return;
               }
               zzn app = (zzn)this.argument;
               ((AtomicReference)this.target).set(service.A(app));
               // Reads back the value just stored. The id is passed on to j() and g() only when it
               // is non-null, but A() runs either way.
               String instanceId = (String)((AtomicReference)this.target).get();
               if(instanceId != null) {
                  ((o2)this.owner).j().v(instanceId);
                  ((o2)this.owner).g().h.h(instanceId);
               }
               ((o2)this.owner).A();
               return;
            }

            ((o2)this.owner).zzj().k.d("Analytics storage consent denied; will not get app instance id");
            ((o2)this.owner).j().v(null);
            ((o2)this.owner).g().h.h(null);
            ((AtomicReference)this.target).set(null);
         } catch (RemoteException e) {
            ((o2)this.owner).zzj().f.b(e, "Failed to get app instance id");
            return;
         } finally {
            ((AtomicReference)this.target).notify();
         }
         return;
      }
   }

   /**
    * The app id goes through c9.z_2.f() here but is not stored. Only the URL and the callback
    * reach run().
    */
   public TaskRunnable(h2_2 network, String appId, URL url, oa.u0_2 callback) {
      this.kind = 12;
      this.owner = network;
      c9.z_2.f(appId);
      this.target = url;
      this.argument = callback;
   }

   public TaskRunnable(o7.o_2 request, o7.s_2 response, Runnable runnable) {
      this.kind = 6;
      this.target = request;
      this.argument = response;
      // A null runnable is allowed. Kind 6 runs it only after a completed delivery.
      this.owner = runnable;
   }

   /**
    * The receiver and the extra value are not kept. The pending result is kept so that run() can
    * finish the broadcast.
    */
   public TaskRunnable(AppUpdateReceiver receiver, Context context, SharedPreferences preferences, app.mycartracks.provider.MyTracksProviderUtilsImpl extra, BroadcastReceiver.PendingResult pendingResult) {
      this.kind = 4;
      this.target = context;
      this.argument = preferences;
      this.owner = pendingResult;
   }

   public TaskRunnable(AutoTracking2Receiver receiver, Context context, Intent intent, BroadcastReceiver.PendingResult pendingResult) {
      this.kind = 5;
      this.target = context;
      this.argument = intent;
      this.owner = pendingResult;
   }

   /**
    * The result carries this task together with the code, error, body and headers. When run() hits
    * an exception, the body is null, and the code stays 0 and the headers null if the failure came
    * before the server answered.
    */
   public void deliverResult(int responseCode, IOException error, byte[] body, Map headers) {
      oa.a1_2 worker = ((h2_2)this.owner).zzl();
      j2_2 result = new j2_2(0);
      result.u = this;
      result.t = responseCode;
      result.v = error;
      result.w = body;
      worker.r(result);
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0: {
         // replays the fragment's lifecycle state to the callback
         a9.h1_2 callback = (a9.h1_2)this.target;
         a9.n1_2 fragment = (a9.n1_2)this.owner;
         // The state checks add up. For example, t = 3 calls d(), g() and e() but not h(), and t =
         // 0 calls nothing. A missing saved bundle hands d() null instead of a sub-bundle.
         if(fragment.t > 0) {
            Bundle state = fragment.u;
            callback.d(state != null ? state.getBundle((String)this.argument) : null);
         }
         if(fragment.t >= 2) {
            callback.g();
         }
         if(fragment.t >= 3) {
            callback.e();
         }
         if(fragment.t >= 4) {
            callback.h();
         }
         return;
      }
      case 1: {
         a9.h1_2 callback = (a9.h1_2)this.target;
         a9.o1_2 fragment = (a9.o1_2)this.owner;
         if(fragment.t > 0) {
            Bundle state = fragment.u;
            callback.d(state != null ? state.getBundle((String)this.argument) : null);
         }
         if(fragment.t >= 2) {
            callback.g();
         }
         if(fragment.t >= 3) {
            callback.e();
         }
         if(fragment.t >= 4) {
            callback.h();
         }
         return;
      }
      case 2: {
         TrackDataProvider provider = (TrackDataProvider)this.owner;
         h4_2 listeners = provider.dataListeners;
         TrackEventListener listener = (TrackEventListener)this.target;
         AbstractCollection types = (EnumSet)this.argument;
         HashMap listenerTypes = (HashMap)listeners.t_3;
         // A repeated registration keeps the types first recorded for that listener. It still
         // falls through to the manager update and the data load below.
         if(listenerTypes.containsKey(listener)) {
            logging.AppLog.logger.info("Tried to register a listener that is already registered. Ignore.", new Object[0]);
         } else {
            listenerTypes.put(listener, types);
            // Adds the listener to the set kept for each table it asked for, so table changes can
            // reach it.
            for(DatabaseTable table : (AbstractCollection<DatabaseTable>)types) {
               ((Set)((EnumMap)listeners.u).get(table)).add(listener);
            }
         }
         g4_2 manager = provider.dataSourceManager;
         // With no manager yet, the listener is only recorded, and its first load happens
         // elsewhere.
         if(manager != null) {
            manager.i(provider.dataListeners.p());
            TrackDataProvider.loadDataForListener(provider, listener);
         }
         return;
      }
      case 3: {
         Object result = null;
         try {
            result = ((f4.d_2)this.target).call();
         } catch (Exception e) {
            // a failed call delivers null
         }
         f4.e_2 consumer = (f4.e_2)this.argument;
         ((Handler)this.owner).post(new dc.a_2(12, consumer, result));
         return;
      }
      case 4: {
         SharedPreferences preferences = (SharedPreferences)this.argument;
         Context context = (Context)this.target;
         try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            // -1 stands for "no code stored yet", which upgrade() receives on the first run.
            int storedVersionCode = preferences.getInt("preference_package_version_code", -1);
            logging.Logger log = logging.AppLog.logger;
            log.debug("packageVersionCode: " + storedVersionCode, new Object[0]);
            // The upgrade runs before the new code is stored, so it sees both the old and the new
            // value.
            AppUpdateReceiver.upgrade(preferences, storedVersionCode, versionCode);
            log.debug("setting packageVersionCode: " + versionCode);
            // commit() writes synchronously, so the new code is on disk before the broadcast is
            // finished.
            preferences.edit().putInt("preference_package_version_code", versionCode).commit();
         } catch (PackageManager.NameNotFoundException e) {
            logging.AppLog.logger.error(e, "Unable to get package info!", new Object[0]);
         }
         ((BroadcastReceiver.PendingResult)this.owner).finish();
         return;
      }
      case 5: {
         Context context = (Context)this.target;
         Intent intent = (Intent)this.argument;
         int jobId = AutoTracking2Receiver.JOB_ID;
         logging.Logger log = logging.AppLog.logger;
         log.debug("onHandleWork(), intent: " + intent, new Object[0]);
         SharedPreferences preferences = PreferenceStore.getPreferences(context);
         if(preferences == null) {
            log.debug("Unable to process action, shared preferences is null!");
         } else {
            boolean autoTrackingEnabled = AppUtils.isAutoTrackingEnabled(preferences);
            String autoRecordingAction = AppUtils.getAutoRecordingAction(preferences);
            boolean batterySaveEnabled = AppUtils.isActivityRecognitionBatterySave(preferences);
            log.debug(LogFormatter.logAndConcat(log,
                  LogFormatter.logAndConcat(log, LogFormatter.concat("autoTrackingEnabled: ", autoTrackingEnabled), new Object[0],
                        "autoRecordingAction: ", autoRecordingAction), new Object[0],
                  "activityRecognitionBatterySaveEnabled: ", batterySaveEnabled));
            // All three settings must hold, and the action must be exactly "move". Otherwise
            // nothing is processed beyond logging.
            if(autoTrackingEnabled && autoRecordingAction.equals("move") && batterySaveEnabled) {
               com.google.android.gms.location.GeofencingEvent geofencingEvent = com.google.android.gms.location.GeofencingEvent.fromIntent(intent);
               log.debug("geofencingResult: " + geofencingEvent);
               if(geofencingEvent != null) {
                  int transition = geofencingEvent.getGeofenceTransition();
                  // no error and an exit transition
                  if(geofencingEvent.getErrorCode() == -1 && transition == 2) {
                     log.debug("geofence action received...");
                     log.debug(LogFormatter.logAndStartBuilder(log, "geofencingEvent.getGeofenceTransition(): " + transition,
                           new Object[0], "geofencingEvent.getTriggeringLocation(): ")
                           .append((Location)geofencingEvent.getTriggeringLocation()).toString());
                     log.debug("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
                     log.debug("XXXXX Recieve - EXIT_GEOFENCE XXXXX");
                     log.debug("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
                     boolean serviceRunning = AppUtils.isServiceRunning(context,
                           new String[]{AutoTrackingService.class.getName()});
                     log.debug(LogFormatter.concat("isAutoTrackingServiceRunning: ", serviceRunning));
                     // This avoids starting a second instance when the service is already running.
                     if(!serviceRunning) {
                        AutoTracking2Receiver.startAutoTracking2(context);
                     }
                     ((BroadcastReceiver.PendingResult)this.owner).finish();
                     return;
                  }
               }
               boolean hasRecognitionResult = ActivityRecognitionResult.hasResult(intent);
               log.debug(LogFormatter.concat("hasActivityRecognitionResult: ", hasRecognitionResult));
               boolean hasTransitionResult = intent.hasExtra("com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
               log.debug(LogFormatter.concat("hasActivityTransitionResult: ", hasTransitionResult));
               // Recognition and transition results are handled independently. An intent carrying
               // both feeds the queue twice.
               if(hasRecognitionResult) {
                  ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                  log.debug("extractResult: " + result);
                  List activities = result.getProbableActivities();
                  if(activities != null && activities.size() > 0) {
                     BoundedLinkedList queue = GeofenceTransitionSetup.loadActivityConfidencesQueue(context);
                     ArrayList list = new ArrayList<>();
                     int size = activities.size();
                     int index = 0;
                     while(index < size) {
                        Object item = activities.get(index);
                        index++;
                        DetectedActivity activity = (DetectedActivity)item;
                        ActivityRecord record = new ActivityRecord();
                        String activityName;
                        // Type 6 has no case of its own and is named UNIDENTIFIABLE_ACTIVITY, like
                        // any other unlisted value.
                        switch(record.activityType = activity.getType()) {
                        case 0:
                           activityName = "IN_VEHICLE";
                           break;
                        case 1:
                           activityName = "ON_BICYCLE";
                           break;
                        case 2:
                           activityName = "ON_FOOT";
                           break;
                        case 3:
                           activityName = "STILL";
                           break;
                        case 4:
                           activityName = "UNKNOWN";
                           break;
                        case 5:
                           activityName = "TILTING";
                           break;
                        case 7:
                           activityName = "WALKING";
                           break;
                        case 8:
                           activityName = "RUNNING";
                           break;
                        default:
                           activityName = "UNIDENTIFIABLE_ACTIVITY";
                           break;
                        }
                        record.activityTypeName = activityName;
                        record.confidence = activity.getConfidence();
                        list.add(record);
                        logging.AppLog.logger.debug("XXX Activity Recognition API - detected activity: " + record, new Object[0]);
                     }
                     // All activities from one result go into the queue as a single entry. The
                     // decision sees that entry before the queue is saved.
                     queue.add(list);
                     logging.AppLog.logger.debug("activityConfidencesQueue.size(): " + queue.size(), new Object[0]);
                     AutoTracking2Receiver.makeDecision(context, preferences, queue);
                     GeofenceTransitionSetup.saveActivityConfidencesQueue(context, queue);
                  }
               }
               if(hasTransitionResult) {
                  ActivityTransitionResult result;
                  if(!intent.hasExtra("com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT")) {
                     result = null;
                  } else {
                     Parcelable.Creator<ActivityTransitionResult> creator = ActivityTransitionResult.CREATOR;
                     byte[] bytes = intent.getByteArrayExtra("com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
                     result = (ActivityTransitionResult)(bytes == null ? null : com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer.deserializeFromBytes(bytes, creator));
                  }
                  logging.AppLog.logger.debug("extractResult: " + result, new Object[0]);
                  List events = result.getTransitionEvents();
                  if(events != null && !events.isEmpty()) {
                     for(ActivityTransitionEvent event : (List<ActivityTransitionEvent>)events) {
                        int activityType = event.getActivityType();
                        int transitionType = event.getTransitionType();
                        logging.Logger eventLog = logging.AppLog.logger;
                        eventLog.debug("event.toString(): " + event.toString(), new Object[0]);
                        eventLog.debug("activityType: " + activityType);
                        eventLog.debug("transitionType: " + transitionType);
                        String activityName;
                        switch(activityType) {
                        case 0:
                           activityName = "IN_VEHICLE";
                           break;
                        case 1:
                           activityName = "ON_BICYCLE";
                           break;
                        case 2:
                           activityName = "ON_FOOT";
                           break;
                        case 3:
                           activityName = "STILL";
                           break;
                        case 4:
                           activityName = "UNKNOWN";
                           break;
                        case 5:
                           activityName = "TILTING";
                           break;
                        case 7:
                           activityName = "WALKING";
                           break;
                        case 8:
                           activityName = "RUNNING";
                           break;
                        default:
                           activityName = "UNIDENTIFIABLE_ACTIVITY";
                           break;
                        }
                        String transitionName = transitionType == 0 ? "ENTER" : transitionType == 1 ? "EXIT" : "UNKNOWN";
                        eventLog.debug("activityTypeAsString: ".concat(activityName));
                        eventLog.debug("transitionName: ".concat(transitionName));
                        // entering a vehicle or bicycle counts as a sure detection
                        if(transitionType == 0 && (activityType == 0 || activityType == 1)) {
                           ActivityRecord[] records = new ActivityRecord[1];
                           ActivityRecord record = new ActivityRecord();
                           record.activityType = activityType;
                           record.activityTypeName = activityName;
                           record.confidence = 100;
                           record.time = new Date();
                           String message = "XXX Activity Transition API - detected activity: " + record;
                           records[0] = record;
                           eventLog.debug(message);
                           // The queue is loaded and saved again for each qualifying event, so
                           // several events in one intent build on each other.
                           BoundedLinkedList queue = GeofenceTransitionSetup.loadActivityConfidencesQueue(context);
                           queue.add(Arrays.asList(records));
                           AutoTracking2Receiver.makeDecision(context, preferences, queue);
                           GeofenceTransitionSetup.saveActivityConfidencesQueue(context, queue);
                        }
                     }
                  }
               }
            } else {
               log.debug("Stop processing broadcast, auto tracking conditions not met!");
            }
         }
         ((BroadcastReceiver.PendingResult)this.owner).finish();
         return;
      }
      case 6: {
         o7.s_2 response = (o7.s_2)this.argument;
         o7.o_2 request = (o7.o_2)this.target;
         // A canceled request gets neither a response nor an error, and the follow-up runnable is
         // skipped.
         if(request.isCanceled()) {
            request.finish("canceled-at-delivery");
         } else {
            o7.w_2 error = response.c;
            if(error == null) {
               request.deliverResponse(response.a);
            } else {
               request.deliverError(error);
            }
            // An intermediate response leaves the request open for a later one. The follow-up
            // runnable still runs.
            if(response.d) {
               request.addMarker("intermediate-response");
            } else {
               request.finish("done");
            }
            Runnable next = (Runnable)this.owner;
            if(next != null) {
               next.run();
            }
         }
         return;
      }
      case 7: {
         oa.g1_2 service = (oa.g1_2)this.target;
         String appId = (String)this.argument;
         Bundle parameters = (Bundle)this.owner;
         oa.i_2 storage = service.f.c;
         l3_2.u(storage);
         storage.i();
         storage.m();
         oa.f1_2 app = (oa.f1_2)storage.a;
         c9.z_2.f(appId);
         c9.z_2.f("dep");
         TextUtils.isEmpty("");
         zzba eventParams;
         if(parameters != null && !parameters.isEmpty()) {
            // Works on a copy, so removing rejected keys leaves the caller's bundle untouched.
            // Removal goes through the iterator to avoid a ConcurrentModificationException.
            Bundle bundle = new Bundle(parameters);
            Iterator<String> iterator = bundle.keySet().iterator();
            while(iterator.hasNext()) {
               String key = iterator.next();
               if(key == null) {
                  oa.j0_2 logger = app.i;
                  oa.f1_2.d(logger);
                  logger.f.d("Param name can't be null");
                  iterator.remove();
                  continue;
               }
               p3_2 utils = app.l;
               oa.f1_2.b(utils);
               Object value = utils.b0(bundle.get(key), key);
               // A value that b0() turns into null is dropped with a log entry instead of being
               // stored.
               if(value == null) {
                  oa.j0_2 logger = app.i;
                  oa.f1_2.d(logger);
                  logger.i.b(app.m.f(key), "Param value can't be null");
                  iterator.remove();
                  continue;
               }
               p3_2 bundleUtils = app.l;
               oa.f1_2.b(bundleUtils);
               bundleUtils.B(bundle, key, value);
            }
            eventParams = new zzba(bundle);
         } else {
            // Null or empty parameters are still saved, as an empty parameter set.
            eventParams = new zzba(new Bundle());
         }
         BaseBundle params = eventParams.s;
         oa.m0_2 parser = storage.j();
         a3_2 builder = b3_2.B();
         builder.c();
         b3_2.y(0L, (b3_2)builder.t);
         for(String key : params.keySet()) {
            d3_2 paramBuilder = e3_2.C();
            paramBuilder.f(key);
            Object value = params.get(key);
            c9.z_2.j(value);
            parser.I(paramBuilder, value);
            builder.e(paramBuilder);
         }
         byte[] data = ((b3_2)builder.a()).c();
         storage.zzj().n.c(app.m.c(appId), "Saving default event parameters, appId, data size", data.length);
         ContentValues values = new ContentValues();
         values.put("app_id", appId);
         values.put("parameters", data);
         try {
            // 5 = CONFLICT_REPLACE
            if(storage.p().insertWithOnConflict("default_event_params", null, values, 5) == -1L) {
               storage.zzj().f.b(oa.j0_2.o(appId), "Failed to insert default event parameters (got -1). appId");
            }
         } catch (SQLiteException e) {
            storage.zzj().f.c(oa.j0_2.o(appId), "Error storing default event parameters. appId", e);
         }
         return;
      }
      case 8: {
         zzn app = (zzn)this.argument;
         oa.g1_2 service = (oa.g1_2)this.owner;
         service.f.T();
         zzac conditionalProperty = (zzac)this.target;
         if(conditionalProperty.u.h0() == null) {
            service.f.l(conditionalProperty, app);
         } else {
            service.f.D(conditionalProperty, app);
         }
         return;
      }
      case 9: {
         oa.g1_2 service = (oa.g1_2)this.owner;
         service.f.T();
         service.f.n((zzbf)this.target, (String)this.argument);
         return;
      }
      case 10: {
         oa.g1_2 service = (oa.g1_2)this.owner;
         l3_2 scheduler = service.f;
         zzbf event = (zzbf)this.target;
         String name = event.s;
         zzba eventParams = event.t;
         // Campaign events sourced from the referrer broadcast or API are renamed to _cmpx. The
         // bundle and the other fields are kept. The rename happens before the name is read below,
         // so everything later sees _cmpx.
         if("_cmp".equals(name) && eventParams != null) {
            BaseBundle bundle = eventParams.s;
            if(bundle.size() != 0) {
               String source = bundle.getString("_cis");
               if("referrer broadcast".equals(source) || "referrer API".equals(source)) {
                  scheduler.zzj().l.b(event.toString(), "Event has been filtered ");
                  event = new zzbf("_cmpx", event.t, event.u, event.v);
               }
            }
         }
         String eventName = event.s;
         zzn app = (zzn)this.argument;
         oa.v0_2 configs = scheduler.a;
         oa.m0_2 parser = scheduler.g;
         l3_2.u(configs);
         String appId = app.s;
         // The engine is tried only for a non-empty app id whose config exists and has a non-zero
         // o(). Every other event goes straight to G() unchanged.
         if(!TextUtils.isEmpty(appId)) {
            n2 config = (n2)configs.h.get(appId);
            if(config != null && config.o() != 0) {
               scheduler.zzj().n.b(appId, "EES config found for");
               oa.v0_2 loadedConfigs = scheduler.a;
               l3_2.u(loadedConfigs);
               com.google.android.gms.internal.measurement.w_2 engine = null;
               if(!TextUtils.isEmpty(appId)) {
                  engine = (com.google.android.gms.internal.measurement.w_2)loadedConfigs.j.b(appId);
               }
               if(engine == null) {
                  scheduler.zzj().n.b(appId, "EES not loaded for");
                  service.G(event, app);
                  return;
               }
               boolean applied;
               try {
                  l3_2.u(parser);
                  HashMap map = oa.m0_2.C(event.t.i0(), true);
                  String mappedName = t1_2.c(eventName, t1_2.g, t1_2.e);
                  // An event name with no mapping is passed to the engine as it stands.
                  String engineName = mappedName == null ? eventName : mappedName;
                  applied = engine.b(new com.google.android.gms.internal.measurement.d_2(engineName, event.v, map));
               } catch (com.google.android.gms.internal.measurement.k0_2 e) {
                  scheduler.zzj().f.c(app.t, "EES error. appId, eventName", eventName);
                  applied = false;
               }
               if(!applied) {
                  scheduler.zzj().n.b(eventName, "EES was not applied to event");
                  service.G(event, app);
                  return;
               }
               com.google.android.gms.internal.measurement.c_2 result = engine.c;
               // The engine's output replaces the event only when it differs from the input.
               // Either way, G() receives exactly one main event.
               if(!result.b.equals(result.a)) {
                  scheduler.zzj().n.b(eventName, "EES edited event");
                  l3_2.u(parser);
                  service.G(oa.m0_2.w(engine.c.b), app);
               } else {
                  service.G(event, app);
               }
               // Events created by the engine are logged after the main event, in the engine's
               // order.
               if(!engine.c.c.isEmpty()) {
                  ArrayList createdEvents = engine.c.c;
                  int size = createdEvents.size();
                  int index = 0;
                  while(index < size) {
                     Object item = createdEvents.get(index);
                     index++;
                     com.google.android.gms.internal.measurement.d_2 createdEvent = (com.google.android.gms.internal.measurement.d_2)item;
                     scheduler.zzj().n.b(createdEvent.a, "EES logging created event");
                     l3_2.u(parser);
                     service.G(oa.m0_2.w(createdEvent), app);
                  }
               }
               return;
            }
         }
         service.G(event, app);
         return;
      }
      case 11: {
         zzn app = (zzn)this.argument;
         oa.g1_2 service = (oa.g1_2)this.owner;
         service.f.T();
         zzno userProperty = (zzno)this.target;
         if(userProperty.h0() == null) {
            service.f.r(userProperty.t, app);
         } else {
            service.f.o(userProperty, app);
         }
         return;
      }
      case 12: {
         oa.a1_2 worker = ((oa.f1_2)((h2_2)this.owner).a).j;
         oa.f1_2.d(worker);
         worker.u();
         int responseCode = 0;
         Map<String, List<String>> headers = null;
         HttpURLConnection connection = null;
         byte[] body;
         try {
            URL url = (URL)this.target;
            synchronized(com.google.android.gms.internal.measurement.r0_2.class) {
            }
            URLConnection urlConnection = url.openConnection();
            if(!(urlConnection instanceof HttpURLConnection)) {
               throw new IOException("Failed to obtain HTTP connection");
            }
            connection = (HttpURLConnection)urlConnection;
            connection.setDefaultUseCaches(false);
            // The connect limit is 60 s and the read limit is 61 s.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(61000);
            // Redirects are not followed, so a 3xx code reaches the callback as is.
            connection.setInstanceFollowRedirects(false);
            connection.setDoInput(true);
            responseCode = connection.getResponseCode();
            headers = connection.getHeaderFields();
            body = h2_2.m(connection);
         } catch (IOException e) {
            if(connection != null) {
               connection.disconnect();
            }
            deliverResult(responseCode, e, null, headers);
            return;
         } catch (Throwable e) {
            if(connection != null) {
               connection.disconnect();
            }
            deliverResult(responseCode, null, null, headers);
            throw e;
         }
         // The connection is closed on every path before the result is delivered.
         connection.disconnect();
         deliverResult(responseCode, null, body, headers);
         return;
      }
      case 13: {
         zzn app = (zzn)this.target;
         com.google.android.gms.internal.measurement.x0_2 receiver = (com.google.android.gms.internal.measurement.x0_2)this.argument;
         o2 client = (o2)this.owner;
         String instanceId = null;
         try {
            // keeps the RemoteException handler reachable
            if(false) {
               throw (RemoteException)null;
            }
            if(client.g().s().i(q1_2.ANALYTICS_STORAGE)) {
               oa.b0_2 service = client.d;
               if(service == null) {
                  client.zzj().f.d("Failed to get app instance id");
               } else {
                  instanceId = service.A(app);
                  if(instanceId != null) {
                     client.j().v(instanceId);
                     client.g().h.h(instanceId);
                  }
                  client.A();
               }
            } else {
               client.zzj().k.d("Analytics storage consent denied; will not get app instance id");
               client.j().v(null);
               client.g().h.h(null);
            }
         } catch (RemoteException e) {
            client.zzj().f.b(e, "Failed to get app instance id");
         } finally {
            // Runs on every path, so the receiver always gets an answer. The id is null when
            // consent is denied, the service is missing or the call threw.
            client.h().I(instanceId, receiver);
         }
         return;
      }
      case 14:
         fetchAppInstanceId();
         return;
      case 15: {
         zzn app = (zzn)this.target;
         o2 client = (o2)this.owner;
         oa.b0_2 service = client.d;
         // Without a service, the parameters are dropped after logging, and nothing here retries.
         if(service == null) {
            client.zzj().f.d("Failed to send default event parameters to service");
         } else {
            try {
               // keeps the RemoteException handler reachable
               if(false) {
                  throw (RemoteException)null;
               }
               service.b_3((Bundle)this.argument, app);
            } catch (RemoteException e) {
               client.zzj().f.b(e, "Failed to send default event parameters to service");
            }
         }
         return;
      }
      case 16: {
         g7.e_2 job = (g7.e_2)this.target;
         oa.j0_2 logger = (oa.j0_2)this.argument;
         JobParameters parameters = (JobParameters)this.owner;
         logger.n.d("AppMeasurementJobService processed last upload request.");
         ((z2_2)(Service)job.t).b(parameters);
         return;
      }
      default: {
         Object[] formatArgs = new Object[1];
         xc.d_2 queue = (xc.d_2)this.owner;
         rc.a_2 report = (rc.a_2)this.target;
         queue.b(report, (ta.l_2)this.argument);
         ((AtomicInteger)queue.i.u).set(0);
         // The base wait is in milliseconds. For example, with a = 10 the base is 6000 ms. With b
         // = 2 and a() returning 3, the delay is 2^3 * 6000 = 48000 ms, logged as "48.00 s".
         // 3.6E06 ms is the one-hour cap.
         double baseDelay = 60000.0 / queue.a;
         // exponential back-off, capped at one hour
         double delay = Math.min(3.6E06, Math.pow(queue.b, queue.a()) * baseDelay);
         StringBuilder builder = new StringBuilder("Delay for: ");
         Locale locale = Locale.US;
         formatArgs[0] = delay / 1000.0;
         String message = builder.append(String.format(locale, "%.2f", formatArgs)).append(" s for report: ")
               .append(report.b).toString();
         // Level 3 is Log.DEBUG, so the message is built every time but only written when debug
         // logging is on for that tag.
         if(Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", message, null);
         }
         try {
            // An interrupt ends the wait early and the task returns.
            Thread.sleep((long)delay);
         } catch (InterruptedException e) {
         }
         return;
      }
      }
   }
}
