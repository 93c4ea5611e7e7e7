/*
 * Runs one of three jobs chosen by the kind code set at construction: registering a track data
 * listener, storing the installed package version code after running upgrades, or handling an
 * auto-tracking broadcast. The three Object slots owner, target and argument are cast differently
 * for each kind, so the constructor arguments must match the kind. Kinds 4 and 5 keep a
 * BroadcastReceiver.PendingResult in owner and finish it at the end of each of their paths. Kind 5
 * reads preferences and then either starts auto tracking on a geofence exit, or turns activity
 * recognition and transition results into ActivityRecord lists. Those lists are appended to a
 * stored queue and passed to AutoTracking2Receiver.makeDecision before the queue is saved again.
 */
package app.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Parcelable;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.synovia.mycartracks.receiver.AppUpdateReceiver;
import com.synovia.mycartracks.receiver.AutoTracking2Receiver;
import com.synovia.mycartracks.service.AutoTrackingService;
import com.synovia.mycartracks.support.ActivityRecord;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.BoundedLinkedList;
import com.synovia.mycartracks.support.GeofenceTransitionSetup;
import com.synovia.mycartracks.support.PreferenceStore;

import logging.LogFormatter;
import app.tracking.DataSourceManager;
import app.tracking.DatabaseTable;
import app.tracking.TrackDataListeners;
import app.tracking.TrackDataProvider;
import app.tracking.TrackEventListener;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

// Runs one of several tasks; the kind selects which one and how the three slots are read.
// Kinds 0, 1, 3 and 6-16 and the default branch were dropped as copies of library internals (Play services
// lifecycle fragments, androidx.core RequestExecutor, Volley delivery, Analytics measurement, Crashlytics
// report queue) that the library itself runs.
public final class TaskRunnable implements Runnable {

   /**
    * Selects the branch in run(); a value other than 2, 4 or 5 matches no case, so run() returns
    * without doing anything.
    */
   public final int kind;
   /**
    * The meaning of these slots depends on kind. For kind 2, target is the TrackEventListener,
    * argument the EnumSet of DatabaseTable and owner the TrackDataProvider. For kinds 4 and 5,
    * target is the Context, argument the SharedPreferences or Intent, and owner the PendingResult.
    */
   public Object target;
   public Object argument;
   public Object owner;

   /**
    * Sets only the kind and leaves all slots null, so they must be assigned before run() for any
    * kind whose branch dereferences them.
    */
   public TaskRunnable(int kind) {
      this.kind = kind;
   }

   /**
    * Fills all three slots directly; each object must have the type run() casts it to for this
    * kind, or a ClassCastException is thrown when the task runs.
    */
   public TaskRunnable(Object owner, Object target, Object argument, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.target = target;
      this.argument = argument;
   }

   /**
    * Binds kind 4 and keeps only the context, the preferences and the pending result that the
    * version check reads.
    */
   public TaskRunnable(AppUpdateReceiver receiver, Context context, SharedPreferences preferences, app.mycartracks.provider.MyTracksProviderUtilsImpl extra, BroadcastReceiver.PendingResult pendingResult) {
      this.kind = 4;
      this.target = context;
      this.argument = preferences;
      this.owner = pendingResult;
   }

   /**
    * Binds kind 5 with the context, the broadcast Intent to inspect and the PendingResult that is
    * finished when handling ends.
    */
   public TaskRunnable(AutoTracking2Receiver receiver, Context context, Intent intent, BroadcastReceiver.PendingResult pendingResult) {
      this.kind = 5;
      this.target = context;
      this.argument = intent;
      this.owner = pendingResult;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 2: {
         // The provider's TrackDataListeners keeps a map from each listener to its table types
         // and, for each DatabaseTable, a set of listeners; this branch fills both.
         TrackDataProvider provider = (TrackDataProvider)this.owner;
         TrackDataListeners listeners = provider.dataListeners;
         TrackEventListener listener = (TrackEventListener)this.target;
         AbstractCollection types = (EnumSet)this.argument;
         HashMap listenerTypes = (HashMap)listeners.listenerTypes;
         // A listener that is already in the map keeps its first set of types, and the new set is
         // not merged in. The data source update and the load below still run in either case.
         if(listenerTypes.containsKey(listener)) {
            ej.d_2.a.i("Tried to register a listener that is already registered. Ignore.", new Object[0]);
         } else {
            // Each table in the set gets the listener added to its own set. The EnumMap must
            // already hold a set for every table in types, because the result of get() is used
            // without a null check.
            listenerTypes.put(listener, types);
            for(DatabaseTable table : (AbstractCollection<DatabaseTable>)types) {
               ((Set)((EnumMap)listeners.tableListeners).get(table)).add(listener);
            }
         }
         // With no data source manager, nothing is updated or loaded yet. When one is present, it
         // first receives the registered types, which now include this listener's, and data is
         // then loaded for this listener alone.
         DataSourceManager manager = provider.dataSourceManager;
         if(manager != null) {
            manager.updateListeners(provider.dataListeners.getRegisteredTypes());
            TrackDataProvider.loadDataForListener(provider, listener);
         }
         return;
      }
      case 4: {
         // Compares the stored version code with the installed one and runs upgrades. The pending
         // result is finished after the try block, so it is finished even when package info cannot
         // be read.
         SharedPreferences preferences = (SharedPreferences)this.argument;
         Context context = (Context)this.target;
         try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            // Returns -1 when the key was never written, for example on the first run after
            // install, and that -1 reaches upgrade as the old code.
            int storedVersionCode = preferences.getInt("preference_package_version_code", -1);
            ej.b_2 log = ej.d_2.a;
            log.a("packageVersionCode: " + storedVersionCode, new Object[0]);
            // Upgrade runs before the new code is written so that it sees the old value. With 41
            // stored and 42 installed it gets (41, 42), and the next run reads 42 and passes (42,
            // 42).
            AppUpdateReceiver.upgrade(preferences, storedVersionCode, versionCode);
            log.a("setting packageVersionCode: " + versionCode);
            // commit() writes synchronously, so the new code is persisted before the pending
            // result is finished.
            preferences.edit().putInt("preference_package_version_code", versionCode).commit();
         } catch (PackageManager.NameNotFoundException e) {
            ej.d_2.a.d(e, "Unable to get package info!", new Object[0]);
         }
         ((BroadcastReceiver.PendingResult)this.owner).finish();
         return;
      }
      case 5: {
         // This branch acts only when auto tracking is on, the recording action is "move" and
         // activity recognition battery save is on. Every path through it finishes the pending
         // result exactly once.
         Context context = (Context)this.target;
         Intent intent = (Intent)this.argument;
         int jobId = AutoTracking2Receiver.JOB_ID;
         ej.b_2 log = ej.d_2.a;
         log.a("onHandleWork(), intent: " + intent, new Object[0]);
         SharedPreferences preferences = PreferenceStore.getPreferences(context);
         // Without preferences nothing is checked, and control drops to the final finish().
         if(preferences == null) {
            log.a("Unable to process action, shared preferences is null!");
         } else {
            boolean autoTrackingEnabled = AppUtils.isAutoTrackingEnabled(preferences);
            String autoRecordingAction = AppUtils.getAutoRecordingAction(preferences);
            boolean batterySaveEnabled = AppUtils.isActivityRecognitionBatterySave(preferences);
            log.a(LogFormatter.logAndConcat(log,
                  LogFormatter.logAndConcat(log, LogFormatter.concat("autoTrackingEnabled: ", autoTrackingEnabled), new Object[0],
                        "autoRecordingAction: ", autoRecordingAction), new Object[0],
                  "activityRecognitionBatterySaveEnabled: ", batterySaveEnabled));
            if(autoTrackingEnabled && autoRecordingAction.equals("move") && batterySaveEnabled) {
               // A null event, or one that is not an error-free exit, falls through to the
               // activity checks below.
               com.google.android.gms.location.GeofencingEvent geofencingEvent = com.google.android.gms.location.GeofencingEvent.fromIntent(intent);
               log.a("geofencingResult: " + geofencingEvent);
               if(geofencingEvent != null) {
                  int transition = geofencingEvent.getGeofenceTransition();
                  // no error and an exit transition
                  if(geofencingEvent.getErrorCode() == -1 && transition == 2) {
                     log.a("geofence action received...");
                     log.a(LogFormatter.logAndStartBuilder(log, "geofencingEvent.getGeofenceTransition(): " + transition,
                           new Object[0], "geofencingEvent.getTriggeringLocation(): ")
                           .append((Location)geofencingEvent.getTriggeringLocation()).toString());
                     log.a("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
                     log.a("XXXXX Recieve - EXIT_GEOFENCE XXXXX");
                     log.a("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
                     // Auto tracking is started only when AutoTrackingService is not found
                     // running, so a repeated exit starts nothing while the service is already
                     // running.
                     boolean serviceRunning = AppUtils.isServiceRunning(context,
                           new String[]{AutoTrackingService.class.getName()});
                     log.a(LogFormatter.concat("isAutoTrackingServiceRunning: ", serviceRunning));
                     if(!serviceRunning) {
                        AutoTracking2Receiver.startAutoTracking2(context);
                     }
                     ((BroadcastReceiver.PendingResult)this.owner).finish();
                     // Returning here, after finishing the pending result, skips the recognition
                     // and transition handling for this intent.
                     return;
                  }
               }
               // The two result kinds are checked separately, so one intent can carry both and add
               // to the queue in each branch.
               boolean hasRecognitionResult = ActivityRecognitionResult.hasResult(intent);
               log.a(LogFormatter.concat("hasActivityRecognitionResult: ", hasRecognitionResult));
               boolean hasTransitionResult = intent.hasExtra("com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
               log.a(LogFormatter.concat("hasActivityTransitionResult: ", hasTransitionResult));
               if(hasRecognitionResult) {
                  ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                  log.a("extractResult: " + result);
                  List activities = result.getProbableActivities();
                  // A null or empty activity list leaves the stored queue untouched and skips the
                  // decision.
                  if(activities != null && activities.size() > 0) {
                     // Each broadcast appends one list that holds every probable activity reported
                     // in that result.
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
                        // The type is stored on the record before it is named. Codes follow the
                        // DetectedActivity constants, and 6 or any unlisted code is named
                        // UNIDENTIFIABLE_ACTIVITY.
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
                        ej.d_2.a.a("XXX Activity Recognition API - detected activity: " + record, new Object[0]);
                     }
                     // The whole list is a single queue entry: three detected activities add one
                     // entry of size three, so the size logged next counts broadcasts, not
                     // activities.
                     queue.add(list);
                     ej.d_2.a.a("activityConfidencesQueue.size(): " + queue.size(), new Object[0]);
                     // The decision sees the queue with the new entry already included, and the
                     // queue is saved only after makeDecision returns.
                     AutoTracking2Receiver.makeDecision(context, preferences, queue);
                     GeofenceTransitionSetup.saveActivityConfidencesQueue(context, queue);
                  }
               }
               if(hasTransitionResult) {
                  ActivityTransitionResult result;
                  // The result is read from a byte-array extra and deserialized with
                  // SafeParcelableSerializer and the ActivityTransitionResult creator. When the
                  // extra is absent or its bytes are null, result is null.
                  if(!intent.hasExtra("com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT")) {
                     result = null;
                  } else {
                     Parcelable.Creator<ActivityTransitionResult> creator = ActivityTransitionResult.CREATOR;
                     byte[] bytes = intent.getByteArrayExtra("com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
                     result = (ActivityTransitionResult)(bytes == null ? null : com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer.deserializeFromBytes(bytes, creator));
                  }
                  ej.d_2.a.a("extractResult: " + result, new Object[0]);
                  List events = result.getTransitionEvents();
                  // Every event in a non-empty list is logged and named, but only vehicle or
                  // bicycle entries reach the queue.
                  if(events != null && !events.isEmpty()) {
                     for(ActivityTransitionEvent event : (List<ActivityTransitionEvent>)events) {
                        int activityType = event.getActivityType();
                        int transitionType = event.getTransitionType();
                        ej.b_2 eventLog = ej.d_2.a;
                        eventLog.a("event.toString(): " + event.toString(), new Object[0]);
                        eventLog.a("activityType: " + activityType);
                        eventLog.a("transitionType: " + transitionType);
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
                        // Transition code 0 is named ENTER, 1 is named EXIT, and any other code is
                        // named UNKNOWN.
                        String transitionName = transitionType == 0 ? "ENTER" : transitionType == 1 ? "EXIT" : "UNKNOWN";
                        eventLog.a("activityTypeAsString: ".concat(activityName));
                        eventLog.a("transitionName: ".concat(transitionName));
                        // entering a vehicle or bicycle counts as a sure detection
                        if(transitionType == 0 && (activityType == 0 || activityType == 1)) {
                           // A one-element list gives this entry the same shape as the recognition
                           // branch's lists. The confidence of 100 and the current time are set on
                           // the record. Arrays.asList returns a fixed-size list backed by
                           // records.
                           ActivityRecord[] records = new ActivityRecord[1];
                           ActivityRecord record = new ActivityRecord();
                           record.activityType = activityType;
                           record.activityTypeName = activityName;
                           record.confidence = 100;
                           record.time = new Date();
                           String message = "XXX Activity Transition API - detected activity: " + record;
                           records[0] = record;
                           eventLog.a(message);
                           // The queue is loaded, decided on and saved once per qualifying event,
                           // so two vehicle-entry events in one intent add two entries, with a
                           // decision after each.
                           BoundedLinkedList queue = GeofenceTransitionSetup.loadActivityConfidencesQueue(context);
                           queue.add(Arrays.asList(records));
                           AutoTracking2Receiver.makeDecision(context, preferences, queue);
                           GeofenceTransitionSetup.saveActivityConfidencesQueue(context, queue);
                        }
                     }
                  }
               }
            } else {
               // When the conditions are not met nothing is processed, and the pending result is
               // still finished below.
               log.a("Stop processing broadcast, auto tracking conditions not met!");
            }
         }
         ((BroadcastReceiver.PendingResult)this.owner).finish();
         return;
      }
      }
   }
}
