/*
 * Handles geofence events from Play services location. Error events are only logged, and
 * transition types other than enter (1) and exit (2) are dropped. Each triggered geofence becomes
 * a GeofenceTransition, classified as "alert" or "job" by lookups through
 * MyTracksProviderUtilsImpl. isGeofenceTransitionValid checks each one against the recording
 * preferences and the newest stored row for the same geofence and type. Valid rows are stored in
 * the GeofenceTransitionContract provider after pruning. Job rows then go to
 * handleGeofenceTransition, which opens a job log on enter and closes it on exit. Validation reads
 * the provider before the new row is inserted, so each stored row becomes the baseline that the
 * next event is compared with.
 */
package com.synovia.mycartracks.service;

import app.lambdas.StringFormatter;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;

import com.google.android.gms.internal.location.zzek;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.GeofenceTransition;
import com.synovia.mycartracks.model.Job;
import com.synovia.mycartracks.model.JobLog;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.AppUtils;

import provider.GeofenceTransitionContract;

import logging.AppLog;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import text.ListSeparator;

import text.DataBuilder;


import format.LogFormatter;

import sync.SyncHelperImpl;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so the provider
 * queries and writes below run off the main thread and never overlap each other.
 */
public class GeofenceTransitionIntentService extends IntentService {

    public GeofenceTransitionIntentService() {
        // The string given to IntentService names its worker thread.
        super("GeofenceReceiver");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        // These preferences supply only the selected car id. Validation and job handling read the
        // preferences opened by name further down.
        final SharedPreferences preferences = PreferenceStore.getPreferences(context);

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // With no event there is nothing to classify, so the method returns before any provider
        // access.
        if (geofencingEvent == null) {
            AppLog.logger.warn("Geofencing event is empty, skip!");
            return;
        }
        int errorCode = geofencingEvent.getErrorCode();
        // -1 means the event carries no error
        if (errorCode != -1) {
            String errorMessage;
            // Maps the error code to a log message. Codes outside 1 to 11 get the generic text. An
            // errored event never reaches transition handling.
            switch (errorCode) {
                case 1:
                    errorMessage = "Google Play services is missing";
                    break;
                case 2:
                    errorMessage = "Google Play services is out of date";
                    break;
                case 3:
                    errorMessage = "Google Play services is disabled";
                    break;
                case 4:
                    errorMessage = "The user is not signed in";
                    break;
                case 5:
                    errorMessage = "The specified account name is invalid";
                    break;
                case 6:
                    errorMessage = "Additional resolution is required";
                    break;
                case 7:
                    errorMessage = "A network error occurred";
                    break;
                case 8:
                    errorMessage = "An internal error occurred";
                    break;
                case 9:
                    errorMessage = "The version of Google Play services on this device is not authentic";
                    break;
                case 10:
                    errorMessage = "The application is misconfigured";
                    break;
                case 11:
                    errorMessage = " The app is not licensed to the user";
                    break;
                default:
                    errorMessage = "An unknown error occurred";
                    break;
            }
            AppLog.logger.debug("handleGeofenceError()");
            AppLog.logger.warn(errorMessage);
        } else {

            int transitionType = geofencingEvent.getGeofenceTransition();
            // 1 = enter, 2 = exit
            if (transitionType != 1 &&
                    transitionType != 2) {

                // Any other transition type, for example 4, is logged and the whole event is
                // dropped.
                String message = StringFormatter.formatInt(transitionType, "Geofence transition error. Invalid type in geofences: ");
                AppLog.logger.warn(message);
            } else {

                // get the ids of the triggered geofences
                List triggerEvent = (List) geofencingEvent.getTriggeringGeofences();
                // Request ids are collected as strings. Later they are parsed with Long.parseLong,
                // so a non-numeric request id throws NumberFormatException and ends handling of
                // this intent.
                ArrayList<String> triggeredIds = new ArrayList<>();
                for (int index = 0; index < triggerEvent.size(); index++) {
                    triggeredIds.add(((zzek) triggerEvent.get(index)).getRequestId());
                }

                //get the transition details as a String
                String geofenceTransitionDetails = getGeofenceTransitionDetails(transitionType, triggeredIds);

                // log the transition details
                AppLog.logger.debug("handleGeofenceTransition()");
                AppLog.logger.debug(geofenceTransitionDetails);

                // open providerUtils
                MyTracksProviderUtilsImpl providerUtils = new MyTracksProviderUtilsImpl(context.getContentResolver(), 22);

                // Holds only geofences recognised as an alert or a job. An id matching neither is
                // dropped without a log line.
                ArrayList<GeofenceTransition> geofenceTransitions = new ArrayList<>();
                for (String geofenceIdString : triggeredIds) {
                    long geofenceId = Long.parseLong(geofenceIdString);

                    GeofenceTransition geofenceTransition = new GeofenceTransition();
                    // Each transition is stamped with the time it is handled here. Validation and
                    // the one-day pruning both compare against this value.
                    geofenceTransition.transitionTime = System.currentTimeMillis();
                    geofenceTransition.transitionType = transitionType;
                    geofenceTransition.geofenceId = geofenceId;
                    // The car id takes part in validation, so the same geofence crossed with a
                    // different selected car counts as a new transition.
                    geofenceTransition.carId = AppUtils.getSelectedCarId(preferences);
                    // The alert lookup runs first. An id known both as an alert and as a job is
                    // therefore stored as "alert" and never reaches job handling.
                    if (providerUtils.getGeofenceAlertByGeofenceId(geofenceId) != null) {
                        geofenceTransition.geofenceType = "alert";
                        geofenceTransition.sync = 0;
                        geofenceTransitions.add(geofenceTransition);
                    } else {
                        Job job = providerUtils.getJobByGeofenceId(geofenceId);
                        if (job != null) {
                            geofenceTransition.geofenceType = "job";
                            geofenceTransition.sync = 1;
                            geofenceTransitions.add(geofenceTransition);
                        }
                    }
                }

                // When no triggered geofence matched an alert or job, nothing is stored or
                // handled.
                if (geofenceTransitions.size() > 0) {

                    // This preference file and resolver feed validation and the stored-transition
                    // queries below.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
                    ContentResolver contentResolver = context.getContentResolver();

                    GeofencingApi geofencingApi = LocationServices.GeofencingApi;
                    LocationServices.getGeofencingClient(context);

                    // Opened under the same name as the preferences above. Passed to
                    // handleGeofenceTransition for the auto-logging, user email, schedule and
                    // minimum-time settings.
                    SharedPreferences logPreferences = context.getSharedPreferences(
                            "com.synovia.mycartracks", Context.MODE_PRIVATE);
                    // A separate provider helper used only for the job log and job updates in
                    // handleGeofenceTransition.
                    MyTracksProviderUtilsImpl jobProviderUtils = new MyTracksProviderUtilsImpl(context.getContentResolver(), 22);

                    // check if geofence transition is valid
                    for (GeofenceTransition geofenceTransition : geofenceTransitions) {
                        // Validation runs before this transition is inserted, so it only sees rows
                        // stored by earlier events.
                        boolean valid = isGeofenceTransitionValid(context, sharedPreferences, contentResolver, geofenceTransition);
                        if (valid) {
                            AppLog.logger.debug("consolidateTransitions()");
                            AppLog.logger.debug("validGeofenceTransition: " + geofenceTransition);

                            // count the stored transitions of this geofence and type
                            long geofenceId = geofenceTransition.geofenceId;
                            String geofenceType = geofenceTransition.geofenceType;
                            // Matches every stored row of the same type and geofence, for example
                            // geofencetype = 'job' AND geofenceid = 42.
                            StringBuilder selection = new StringBuilder(DataBuilder.concat("geofencetype = '", geofenceType, "'"))
                                    .append(" AND geofenceid = " + geofenceId);
                            Cursor transitionsCursor = null;
                            ArrayList<GeofenceTransition> storedTransitions;
                            try {
                                transitionsCursor = contentResolver.query(GeofenceTransitionContract.CONTENT_URI, null,
                                        selection.toString(), null, null);
                                if (transitionsCursor != null && transitionsCursor.moveToFirst()) {
                                    // Sized from the cursor count, since every row is converted.
                                    storedTransitions = new ArrayList<>(transitionsCursor.getCount());
                                    do {
                                        storedTransitions.add(MyTracksProviderUtilsImpl.cursorToGeofenceTransition(transitionsCursor));
                                    } while (transitionsCursor.moveToNext());
                                } else {
                                    storedTransitions = new ArrayList<>();
                                }
                            } finally {
                                // The cursor is closed in finally, so it is released even if
                                // converting a row throws.
                                if (transitionsCursor != null) {
                                    transitionsCursor.close();
                                }
                            }

                            // Caps stored rows per geofence and type. With 3 or more rows, all of
                            // them are deleted before the insert, leaving 1. With 2 rows, the
                            // insert brings the count to 3, and the next valid transition resets
                            // it.
                            if (storedTransitions.size() >= 3) {
                                AppLog.logger.debug("Max. stored transtions of same type reached, removing all transitions with geofence type: "
                                        + geofenceTransition.geofenceType + " and geofenceId: " + geofenceTransition.geofenceId);
                                contentResolver.delete(GeofenceTransitionContract.CONTENT_URI,
                                        "geofencetype= '" + geofenceTransition.geofenceType + "' AND geofenceId=" + geofenceTransition.geofenceId, null);
                            }

                            // remove transitions older than one day
                            long oldestTransitionTime = System.currentTimeMillis() - 86400000L;
                            Uri contentUri = GeofenceTransitionContract.CONTENT_URI;
                            // Deletes rows of every geofence, not only this one, whose time is
                            // more than 86,400,000 ms (24 × 60 × 60 × 1000) before now.
                            contentResolver.delete(contentUri, StringFormatter.formatLong("transitiontime < ", oldestTransitionTime), null);

                            AppLog.logger.debug("saveGeofenceTransitions(), geofenceTransition: " + geofenceTransition);
                            AppLog.logger.debug("MyTracksProviderUtilsImpl.insertGeofenceTransition");
                            // The provider returns the new row's Uri. Its last path segment is
                            // parsed as the row id and written back onto the transition.
                            geofenceTransition.id = Long.parseLong(contentResolver.insert(contentUri,
                                    MyTracksProviderUtilsImpl.toContentValues(geofenceTransition)).getLastPathSegment());

                            // The condition reduces to the type being "job". Alert transitions
                            // stop here once stored.
                            if (!geofenceTransition.geofenceType.equals("alert") && geofenceTransition.geofenceType.equals("job")) {
                                // Passed as a one-element list, so an early return inside
                                // handleGeofenceTransition cannot skip other ids.
                                handleGeofenceTransition(context, logPreferences, jobProviderUtils,
                                        geofenceTransition.transitionType, geofenceTransition.transitionTime,
                                        Arrays.asList(new Long[]{geofenceTransition.geofenceId}));
                            }
                        } else {
                            // An invalid transition is neither stored nor handed to job handling.
                            AppLog.logger.info("Geofence transition: " + geofenceTransition + " is not valid, stop handling this transition!");
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets transition details and returns them as a formatted string
     * @param geofenceTransition The transition type
     * @param triggeredGeofences The ids of the geofence transitions that were triggered
     * @return The transition details formatted as String.
     */
    private String getGeofenceTransitionDetails(
            int geofenceTransition, List<String> triggeredGeofences) {

        String geofenceTransitionString = getTransitionString(geofenceTransition);

        // get the IDs of each geofence that was triggered
        ArrayList triggeredGeofencesIdsList = new ArrayList();
        for (String fence : triggeredGeofences) {
            triggeredGeofencesIdsList.add(fence);
        }
        String triggeredGeofencesIdsString = TextUtils.join(ListSeparator.SEPARATOR, triggeredGeofencesIdsList);

        return String.format("%1$s geofence(s) %2$s", geofenceTransitionString, triggeredGeofencesIdsString);
    }

    /**
     * Maps geofence transition types to their human-readable equivalents.
     * @param transitionType A geofence transition type (1 enter, 2 exit)
     * @return A String indicating the type of transition
     */
    private String getTransitionString(int transitionType) {
        // onHandleIntent only calls this with 1 or 2, so the default branch is not reached from
        // there.
        switch (transitionType) {
            case 1:
                return "Entered";
            case 2:
                return "Exited";
            default:
                return "Unknown transition";
        }
    }

    /**
     * Checks whether the transition should be stored and handled.
     */
    private boolean isGeofenceTransitionValid(Context context, SharedPreferences sharedPreferences,
                                              ContentResolver contentResolver, GeofenceTransition geofenceTransition) {
        AppLog.logger.debug("isGeofenceTransitionValid()");
        AppLog.logger.debug("geofenceTransition: " + geofenceTransition);

        // A null transition is rejected before any preference or provider access.
        if (geofenceTransition == null) {
            AppLog.logger.info("Not valid transition, transition is null!");
            return false;
        } else {

            // alerts may be limited to transitions that happen while recording
            boolean sendAlertOnlyWhenRecordingEnabled = sharedPreferences.getBoolean(
                    "preference_sends_alert_only_when_recording", true);
            AppLog.logger.debug(LogFormatter.formatBoolean("sendAlertOnlyWhenRecordingEnabled: ", sendAlertOnlyWhenRecordingEnabled));

            // Defaults to -1 when no recording track id is stored. The check below treats any
            // negative value as no track.
            long recordingTrackId = sharedPreferences.getLong(context.getString(R.string.recording_track_key), -1L);
            boolean isRecording = AppUtils.isRecording(sharedPreferences);

            // Rejects only when all three hold. Example: preference on (its default), not
            // recording, track id -1 gives invalid. The same case with a stored track id of 5
            // passes on to the duplicate check.
            if (sendAlertOnlyWhenRecordingEnabled && !isRecording && recordingTrackId < 0L) {
                AppLog.logger.warn(
                        "Not valid transition: " + geofenceTransition + ". Alerts are enabled only while recording or not recording!");
                return false;
            } else {

                // check if there's a transition of the same type in DB for the time period: last day (1000 * 60 * 60 * 24)
                // if so transition is not valid
                String selection = "geofenceid = '" + geofenceTransition.geofenceId +
                        "' AND geofencetype = '" + geofenceTransition.geofenceType + "'";

                // The sort argument carries "LIMIT 1", so at most the newest matching row is read.
                // That row may belong to another car, since the selection does not filter by car
                // id.
                Cursor cursor = contentResolver.query(GeofenceTransitionContract.CONTENT_URI, null, selection,
                        null, "transitiontime DESC LIMIT 1");
                GeofenceTransition lastGeofenceTransition = null;
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        lastGeofenceTransition = MyTracksProviderUtilsImpl.cursorToGeofenceTransition(cursor);
                    }
                } catch (RuntimeException e) {
                    AppLog.logger.error(e, "Caught an unexpected exception.");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                AppLog.logger.debug("lastGeofenceTransition: " + lastGeofenceTransition);
                // Valid when nothing is stored, or the newest row differs in geofence, type or
                // car, or lies more than 86,400,000 ms earlier. Example: enter at 10:00, then
                // enter at 11:00 with the same car, is invalid. An exit at 11:00 is valid because
                // the type differs.
                if (lastGeofenceTransition == null ||
                        geofenceTransition.geofenceId != lastGeofenceTransition.geofenceId ||
                        geofenceTransition.transitionType != lastGeofenceTransition.transitionType ||
                        geofenceTransition.carId != lastGeofenceTransition.carId ||
                        (geofenceTransition.transitionTime - lastGeofenceTransition.transitionTime) > (1000 * 60 * 60 * 24)) {
                    AppLog.logger.debug("Valid transition: " + geofenceTransition);
                    return true;
                } else {
                    AppLog.logger.debug("Not valid transition: " + geofenceTransition);
                    return false;
                }
            }
        }
    }

    /**
     * Applies a job geofence crossing to its job. Enter opens a job log and marks the job
     * in_progress; exit closes the open log and marks the job done. Each change may trigger a
     * sync. Any return inside the loop ends the whole call, not just the current id.
     */
    private void handleGeofenceTransition(Context context, SharedPreferences preferences, MyTracksProviderUtilsImpl providerUtils,
                                          int geofenceTransitionType, long geofenceTransitionTime, List<Long> geofenceTransitionIds) {
        AppLog.logger.debug("GeofenceHelper.handleGeofenceTransition(): geofenceTransition: " + geofenceTransitionType
                + ", geofenceTransitionTime: " + geofenceTransitionTime + ", geofenceTransitionIds: " + geofenceTransitionIds);

        // With auto logging off, the stored transition stays but no job log or job is changed.
        if (!AppUtils.isJobsAutoLoggingEnabled(preferences)) {
            AppLog.logger.info("Unable to handle job transition, auto logging is not enabled!");
            return;
        }

        if (geofenceTransitionIds == null) {
            return;
        }

        for (Long geofenceId : geofenceTransitionIds) {
            Job job = providerUtils.getJobByGeofenceId(geofenceId);

            // A job deleted since classification is skipped, and the loop continues with the next
            // id.
            if (job == null) {
                AppLog.logger.warn("Transition on deleted job? Job id: " + geofenceId);
                continue;
            }
            AppLog.logger.debug("geofenceTransition: " + geofenceTransitionType + " on job: " + job);

            String userEmail = AppUtils.getUserEmail(preferences);
            // Job logs need a creating user, so an empty email ends the whole call.
            if (TextUtils.isEmpty(userEmail)) {
                AppLog.logger.warn("Unable to handle job transition, user email is empty!");
                return;
            }

            // Only 1 (enter) and 2 (exit) have cases. Any other type does nothing.
            switch (geofenceTransitionType) {
                case 1:
                    // Only jobs in state "open", "in_progress" or "done" react to an entry.
                    if (!job.state.equals("open") && !job.state.equals("in_progress") && !job.state.equals("done")) {
                        AppLog.logger.info(LogFormatter.appendAll(new StringBuilder("Transition on job with state: "),
                                job.state, ". Do nothing!"));
                    } else {

                        // ditch if there already is active job log
                        JobLog activeJobLog = providerUtils.getOpenJobLog(job.id);
                        // An open log means the job is already being logged. Only a missing real
                        // start time (-1) is filled in, then the call returns without a second
                        // log.
                        if (activeJobLog != null) {
                            AppLog.logger.info("Work log already started, only update start time if needed, otherwise skip!");
                            if (job.realStartTime == -1) {
                                job.realStartTime = System.currentTimeMillis();
                                AppLog.logger.debug("Only updating job start time: " + job);
                                providerUtils.updateJob(job);

                                // The "preference_schedule" setting defaults to true, so the sync
                                // runs unless it was turned off.
                                if (preferences.getBoolean("preference_schedule", true)) {
                                    SyncHelperImpl syncHelper = new SyncHelperImpl(context);
                                    syncHelper.syncJob(job.id, false);
                                }
                            }
                            return;
                        } else {
                            JobLog jobLog = new JobLog();
                            jobLog.createUser = userEmail;
                            // The log starts at the transition time, while the job's real start
                            // time below uses the current time.
                            jobLog.startTime = geofenceTransitionTime;
                            jobLog.jobId = job.id;
                            jobLog.description = context.getString(R.string.automaticaly_logged);
                            AppLog.logger.debug("Inserting job log: " + jobLog);
                            providerUtils.insertJobLog(jobLog);

                            // Sets sync to 0 and state to in_progress. A real start time set
                            // earlier is kept.
                            job.sync = 0;
                            job.state = "in_progress";
                            if (job.realStartTime == -1) { // does not set real start time again if it is set before
                                job.realStartTime = System.currentTimeMillis();
                            }
                            AppLog.logger.debug("Updating job: " + job);
                            providerUtils.updateJob(job);

                            if (preferences.getBoolean("preference_schedule", true)) {
                                SyncHelperImpl syncHelper = new SyncHelperImpl(context);
                                syncHelper.syncJob(job.id, false);
                            }
                        }
                    }
                    break;
                case 2:
                    // The same three states are accepted for an exit.
                    if (!job.state.equals("open") && !job.state.equals("done") && !job.state.equals("in_progress")) {
                        AppLog.logger.info(LogFormatter.appendAll(new StringBuilder("Transition on job with state: "),
                                job.state, ". Do nothing!"));
                    } else {
                        JobLog jobLog = providerUtils.getOpenJobLog(job.id);
                        // An exit without an open log has nothing to close, so the call returns.
                        if (jobLog == null) {
                            AppLog.logger.info("Exit transition on job without already started job log!");
                            return;
                        }
                        // Stored in seconds with a default of 60; the next lines convert it to
                        // milliseconds.
                        int jobsMinAutoLoggingTime = preferences.getInt("preference_jobs_min_auto_logging_time", 60);
                        AppLog.logger.debug(StringFormatter.formatInt(jobsMinAutoLoggingTime, "jobsMinAutoLoggingTime: "));
                        jobsMinAutoLoggingTime = jobsMinAutoLoggingTime * 1000;
                        // Example: minimum 60 s gives 60000 ms. A log started at 10:00:00 and
                        // exited at 10:00:30 spans 30000 ms, so the log is deleted and the job is
                        // left unchanged. A start time of -1 skips this check.
                        if (jobLog.startTime != -1 && (geofenceTransitionTime - jobLog.startTime) < jobsMinAutoLoggingTime) {
                            AppLog.logger.info(StringFormatter.formatInt(jobsMinAutoLoggingTime, "Deleting job log, logged time is smaller than Min. auto logging time: "));
                            providerUtils.deleteJobLog(jobLog.id);
                            return;
                        }

                        // The log ends at the exit time, and the job gets the same value as its
                        // real end time.
                        jobLog.endTime = geofenceTransitionTime;
                        jobLog.jobId = job.id;
                        jobLog.description = context.getString(R.string.automaticaly_logged);
                        AppLog.logger.debug("Updating job log: " + jobLog);
                        providerUtils.updateJobLog(jobLog);

                        job.sync = 0;
                        job.state = "done";
                        job.realEndTime = geofenceTransitionTime;
                        AppLog.logger.debug("Updating job: " + job);
                        providerUtils.updateJob(job);

                        // Syncs as on entry unless "preference_schedule" is off.
                        if (preferences.getBoolean("preference_schedule", true)) {
                            SyncHelperImpl syncHelper = new SyncHelperImpl(context);
                            syncHelper.syncJob(job.id, false);
                        }
                    }
            }
        }
    }
}
