/*
 * Pulls jobs from a server into the local provider store and pushes local jobs back, as a worker
 * that picks its task from an action string. doWork reads the input data and calls getRemoteJobs2
 * to fetch changed and deleted jobs since the stored cursors. For the two sync actions it then
 * calls syncJob2 for each requested local job, but only after the pull succeeded. getRemoteJobs2
 * inserts, updates or deletes jobs with their customers, logs and geofences, and activates or
 * deactivates geofences in batches; saveJobLastRemovedTime only ever raises the stored delete
 * time. Progress goes out over EventBus as SyncEvent2 with 1 at the start and 2 or 3 at the end.
 */
package com.synovia.mycartracks.worker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.work.WorkerParameters;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.JobDetailActivity;
import com.synovia.mycartracks.model.Geofence;
import com.synovia.mycartracks.model.Job;
import com.synovia.mycartracks.model.JobCustomer;
import com.synovia.mycartracks.model.JobLog;
import com.synovia.mycartracks.receiver.JobReceiver;
import com.synovia.mycartracks.support.AppUtils;

import provider.JobCustomerContract;

import database.DatabaseProvider;

import ej.d_2;
import logging.AppLog;

import events.SyncEvent;
import events.SyncEvent2;

import app.geofence.GeofenceHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.LogFormatter;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import app.support.ResponseCodes;

import app.sync.ServerSync;

import androidx.core.app.NotificationCompat;
import org.greenrobot.eventbus.EventBus;

/**
 * Holds no state of its own: every helper is static and takes its context, provider, preferences
 * and geofence helper as arguments, so the pull and push steps need no worker instance.
 */
public class JobSyncWorker extends AbstractWorker {

    public JobSyncWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    // ================================== UTILITIES ==================================================

    public static boolean getRemoteJobs2(final Context context, SharedPreferences shardPrefs, MyTracksProviderUtilsImpl myTracksProviderUtils, GeofenceHelper geofenceHelper, String userEmail, Long jobTimeFrom, Long jobDeleteLogTimeFrom, boolean useJobLogs, boolean showMessage, boolean showNotification) {
        // Builds a request from the user email and the optional cursors, posts it, and applies the
        // response: the "j" array is merged into local jobs and the "jdl" array deletes local
        // jobs. Returns false when the response carries ResponseCodes.getCode(2) or when an
        // exception escapes the outer try. Otherwise it returns resultOk, which turns false only
        // on a job state conflict or on a paired log whose visible flag is 0. An exception while
        // handling one job is logged, the loop goes on, and the return value does not change.
        AppLog.logger.debug("getRemoteJobs(), jobTimeFrom: " + jobTimeFrom + ", userEmail: " + userEmail + ", jobDeleteLogTimeFrom: " + jobDeleteLogTimeFrom + ", useJobLogs: " + useJobLogs + ", showMessage: " + showMessage + ", showNotification: " + showNotification);
        try {
            // jtf and jdltf are left out when their cursors are null, and ujl is sent only when
            // true, so a first sync with no stored times sends only the email.
            final JSONObject syncJsonObject = new JSONObject();
            syncJsonObject.put("ue", userEmail);
            if (jobTimeFrom != null) {
                syncJsonObject.put("jtf", jobTimeFrom);
            }
            if (jobDeleteLogTimeFrom != null) {
                syncJsonObject.put("jdltf", jobDeleteLogTimeFrom);
            }
            if (useJobLogs) {
                syncJsonObject.put("ujl", true);
            }

            // The message is shown before the request, so it appears even if the POST then fails.
            if (showMessage) {
                AppUtils.showMessage(R.string.info_requesting_jobs_from_server, context);
            }

            // The whole pull is one POST. If it fails, the exception reaches an outer catch and
            // the method returns false without touching local data.
            JSONObject jsonObject = ServerSync.postJson("https://api.fleetlog.example/jobSyncServlet", syncJsonObject);

            // CHECK RESPONSE
            if (jsonObject.has("code") && (jsonObject.getInt("code") == ResponseCodes.getCode(2))) {
                // Only this one code aborts the pull. A response with any other code, or with
                // none, is still scanned for "j" and "jdl".
                AppLog.logger.error("Unable to sync jobs, unexpected error!");

                if (showMessage) {
                    AppUtils.showErrorMessage(R.string.error_remote_exception, context);
                }

                return false;
            }

            // Starts true and is cleared only by merge conflicts below. A failure to save one job
            // does not clear it.
            boolean resultOk = true;

            // LOAD JOBS
            JSONArray jsonArray;

            // A missing, null or empty "j" array skips both the merge and the batched geofence
            // calls after the loop.
            if (jsonObject.has("j")) {
                jsonArray = jsonObject.getJSONArray("j");

                if ((jsonArray != null) && (jsonArray.length() > 0)) {
                    // geofenceArrayList collects geofences to activate and geofenceIds collects
                    // ids to deactivate. Both are applied once, after every job has been handled.
                    ArrayList<Geofence> geofenceArrayList = new ArrayList<>();
                    ArrayList<Long> geofenceIds = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each job has its own try. A malformed entry, such as one without sij or
                        // scj (read with getLong, which throws when the key is absent), is logged
                        // at the matching catch and does not stop the other jobs.
                        try {
                            JSONObject jobJsonObject = jsonArray.getJSONObject(i);

                            long jobServerId = jobJsonObject.getLong("sij");

                            String jobDescription = null;
                            if (jobJsonObject.has("dj")) {
                                jobDescription = jobJsonObject.getString("dj");
                            }

                            String jobCreateUser = null;
                            if (jobJsonObject.has("ucj")) {
                                jobCreateUser = jobJsonObject.getString("ucj");
                            }

                            String jobAssignedUsers = null;
                            if (jobJsonObject.has("auj")) {
                                jobAssignedUsers = jobJsonObject.getString("auj");
                            }

                            // Optional numeric fields default to -1, the value syncJob2 treats as
                            // unset when it builds an outgoing job.
                            long jobStartTime = -1;
                            if (jobJsonObject.has("stj")) {
                                jobStartTime = jobJsonObject.getLong("stj");
                            }

                            long jobEndTime = -1;
                            if (jobJsonObject.has("etj")) {
                                jobEndTime = jobJsonObject.getLong("etj");
                            }

                            long jobDueDate = -1;
                            if (jobJsonObject.has("ddj")) {
                                jobDueDate = jobJsonObject.getLong("ddj");
                            }

                            long jobDurationEstimated = -1;
                            if (jobJsonObject.has("dej")) {
                                jobDurationEstimated = jobJsonObject.getLong("dej");
                            }

                            String jobState = null;
                            if (jobJsonObject.has("sj")) {
                                jobState = jobJsonObject.getString("sj");
                            }

                            // scj is required, unlike the other timestamps, so its absence
                            // abandons this job.
                            long jobServerCreated = jobJsonObject.getLong("scj");

                            long jobServerUpdated = -1;
                            if (jobJsonObject.has("suj")) {
                                jobServerUpdated = jobJsonObject.getLong("suj");
                            }

                            // GEOFENCE
                            Double jobLatitude = null;
                            // Boxed types keep an absent coordinate or radius as null. A geofence
                            // is built or kept only when all three values are present.
                            if (jobJsonObject.has("laj")) {
                                jobLatitude = jobJsonObject.getDouble("laj");
                            }

                            Double jobLongitude = null;
                            if (jobJsonObject.has("loj")) {
                                jobLongitude = jobJsonObject.getDouble("loj");
                            }

                            Float jobRadius = null;
                            if (jobJsonObject.has("rj")) {
                                // The radius is read as a double and narrowed to float for the
                                // Geofence field.
                                jobRadius = (float) jobJsonObject.getDouble("rj");
                            }

                            // CUSTOMER
                            String jobCustomerCompanyName;
                            String jobCustomerPersonName;
                            String jobCustomerPhone;
                            String jobCustomerEmail;
                            String jobCustomerAddress;
                            String jobCustomerRemark;

                            // hasJobCustomer later decides whether the local customer is created,
                            // updated or deleted. In the else branch the six fields are all set to
                            // null, so they are definitely assigned on both paths.
                            boolean hasJobCustomer = false;
                            if (jobJsonObject.has("cj")) {
                                hasJobCustomer = true;

                                // cj must be an object. Any other value throws and abandons this
                                // job.
                                final JSONObject customerObject = jobJsonObject.getJSONObject("cj");

                                jobCustomerCompanyName = null;
                                if (customerObject.has("ncj")) {
                                    jobCustomerCompanyName = customerObject.getString("ncj");
                                }

                                jobCustomerPersonName = null;
                                if (customerObject.has("pncj")) {
                                    jobCustomerPersonName = customerObject.getString("pncj");
                                }

                                jobCustomerPhone = null;
                                if (customerObject.has("pcj")) {
                                    jobCustomerPhone = customerObject.getString("pcj");
                                }
                                jobCustomerEmail = null;
                                if (customerObject.has("ecj")) {
                                    jobCustomerEmail = customerObject.getString("ecj");
                                }

                                jobCustomerAddress = null;
                                if (customerObject.has("acj")) {
                                    jobCustomerAddress = customerObject.getString("acj");
                                }
                                jobCustomerRemark = null;
                                if (customerObject.has("rcj")) {
                                    jobCustomerRemark = customerObject.getString("rcj");
                                }
                            } else {
                                jobCustomerCompanyName = null;
                                jobCustomerPersonName = null;
                                jobCustomerPhone = null;
                                jobCustomerEmail = null;
                                jobCustomerAddress = null;
                                jobCustomerRemark = null;
                            }

                            // LOGS
                            ArrayList<JobLog> jobLogArrayList = null;
                            // jobLogArrayList stays null when lsj is absent or empty. For an
                            // existing job this leaves its local logs untouched; for a new job no
                            // logs are inserted.
                            if (jobJsonObject.has("lsj")) {
                                final JSONArray jobLogsArray = jobJsonObject.getJSONArray("lsj");

                                if ((jobLogsArray != null) && (jobLogsArray.length() > 0)) {
                                    jobLogArrayList = new ArrayList<>();
                                    for (int j = 0; j < jobLogsArray.length(); j++) {
                                        final JSONObject jobLogJsonObject = jobLogsArray.getJSONObject(j);
                                        // silj is required. A log entry without it throws and
                                        // abandons the whole job through the per-job catch.
                                        final long jobLogServerId = jobLogJsonObject.getLong("silj");

                                        long jobLogServerCreated = -1;
                                        if (jobLogJsonObject.has("sclj")) {
                                            jobLogServerCreated = jobLogJsonObject.getLong("sclj");
                                        }
                                        long jobLogServerUpdated = -1;
                                        if (jobLogJsonObject.has("sulj")) {
                                            jobLogServerUpdated = jobLogJsonObject.getLong("sulj");
                                        }
                                        String jobLogCreateUser = null;
                                        if (jobLogJsonObject.has("uclj")) {
                                            jobLogCreateUser = jobLogJsonObject.getString("uclj");
                                        }
                                        long jobLogStartTime = -1;
                                        if (jobLogJsonObject.has("stlj")) {
                                            jobLogStartTime = jobLogJsonObject.getLong("stlj");
                                        }
                                        long jobLogEndTime = -1;
                                        if (jobLogJsonObject.has("etlj")) {
                                            jobLogEndTime = jobLogJsonObject.getLong("etlj");
                                        }
                                        String jobLogDescription = null;
                                        if (jobLogJsonObject.has("dlj")) {
                                            jobLogDescription = jobLogJsonObject.getString("dlj");
                                        }

                                        // Parsed logs carry no local id or job id yet. In the
                                        // update path the job id is set just before each insert.
                                        final JobLog jobLog = new JobLog();
                                        jobLog.createUser = jobLogCreateUser;
                                        jobLog.serverId = jobLogServerId;
                                        jobLog.serverCreated = jobLogServerCreated;
                                        jobLog.serverChanged = jobLogServerUpdated;
                                        jobLog.startTime = jobLogStartTime;
                                        jobLog.endTime = jobLogEndTime;
                                        jobLog.description = jobLogDescription;

                                        jobLogArrayList.add(jobLog);
                                    }
                                }
                            }

                            // check if job already exists
                            Job job = myTracksProviderUtils.getJobByServerId(jobServerId);
                            // Jobs are matched by server id only. A hit takes the update path
                            // below; a miss inserts a new job with its customer, geofence and logs
                            // in one call.
                            if (job != null) {
                                AppLog.logger.debug("Job with serverId: " + jobServerId + " exists, updating!");

                                // job
                                AppLog.logger.debug("job: " + job);

                                // A conflict means the local job has sync 0 and the server sent a
                                // non-empty state that differs from the local one. Example: local
                                // sync 0 with state "a" conflicts with server state "b", but not
                                // with an empty server state or with "a".
                                boolean syncConflict = (job.sync == 0) && (!(TextUtils.isEmpty(jobState))) && (!(TextUtils.equals(job.state, jobState)));
                                if (syncConflict) {
                                    AppLog.logger.warn("Trying to update not synchronized job - merging content!");

                                    // The server content is still applied after a conflict. The
                                    // false return value and the optional message are the only
                                    // signals of it.
                                    resultOk = false;
                                    if (showMessage) {
                                        AppUtils.showErrorMessage(R.string.msg_unable_sync_job_merge_conflict, context);
                                    }
                                }

                                // update job
                                job.serverId = jobServerId;
                                // Server fields overwrite the local ones without condition,
                                // including the -1 and null defaults for fields the server left
                                // out.
                                job.serverCreated = jobServerCreated;
                                job.serverChanged = jobServerUpdated;
                                // On conflict the description comes from AppUtils.mergeTexts,
                                // given the server text first and the local text second. Otherwise
                                // the server text replaces the local one.
                                job.description = syncConflict ? AppUtils.mergeTexts(context, jobDescription, job.description) : jobDescription;
                                job.createUser = jobCreateUser;
                                job.assignedUsers = jobAssignedUsers;
                                job.startTime = jobStartTime;
                                job.endTime = jobEndTime;
                                job.dueDate = jobDueDate;
                                job.durationEstimated = jobDurationEstimated;

                                // The local state is kept when the server sent none or the same
                                // one. Otherwise the server state wins, even in a conflict.
                                // Example: local "a" with server "" stays "a", while local "a"
                                // with server "b" stores "b".
                                if (TextUtils.isEmpty(jobState) || TextUtils.equals(job.state, jobState)) {
                                    jobState = job.state;
                                }
                                job.state = jobState;

                                // job geofence
                                Geofence jobGeofence;
                                // A complete geofence from the server updates the job's linked
                                // geofence. If the linked id finds no row, a new geofence is
                                // inserted and the job is linked to it.
                                if ((jobLatitude != null) && (jobLongitude != null) && (jobRadius != null)) {
                                    jobGeofence = myTracksProviderUtils.getGeofence(job.getGeofenceId());
                                    if (jobGeofence == null) {
                                        AppLog.logger.error("Geofence doesn't exist!");

                                        // insert geofence
                                        final Geofence geofence = new Geofence();
                                        geofence.latitude = jobLatitude;
                                        geofence.longitude = jobLongitude;
                                        geofence.radius = jobRadius;
                                        // The same fixed expiration and transition values are
                                        // written on insert, on update and in the new-job path.
                                        geofence.expirationDuration = -1L;
                                        geofence.transitionType = 2;
                                        final Uri jobGeofenceUri = myTracksProviderUtils.insertGeofence(geofence);
                                        // The new row id is parsed from the last path segment of
                                        // the returned Uri. A null Uri or a non-numeric segment
                                        // throws and abandons this job.
                                        final long newGeofenceId = Long.parseLong(jobGeofenceUri.getLastPathSegment());
                                        AppLog.logger.debug("Inserting new geofence with id: " + newGeofenceId);

                                        // The new link lives only in memory here. It is stored
                                        // when updateJob runs after the customer step.
                                        job.geofenceId = newGeofenceId;
                                        jobGeofence = geofence;
                                    } else {
                                        // update geofence
                                        jobGeofence.latitude = jobLatitude;
                                        jobGeofence.longitude = jobLongitude;
                                        jobGeofence.radius = jobRadius;
                                        jobGeofence.expirationDuration = -1L;
                                        jobGeofence.transitionType = 2;
                                        AppLog.logger.debug("Updating geofence with id: " + job.getGeofenceId());

                                        myTracksProviderUtils.updateGeofence(jobGeofence);
                                    }

                                    // Inserted and updated geofences alike are queued for
                                    // activation after the loop.
                                    geofenceArrayList.add(jobGeofence);
                                } else {
                                    AppLog.logger.warn("Job without geofence!");

                                    // delete geofence
                                    jobGeofence = null;
                                    // With no complete geofence from the server, a linked geofence
                                    // row is deleted, its id is queued for deactivation and the
                                    // job is unlinked. -1 means no link, so a job that had none is
                                    // left alone.
                                    if (job.getGeofenceId() != -1) {
                                        AppLog.logger.debug("Deleting geofence with id: " + job.getGeofenceId());

                                        myTracksProviderUtils.deleteGeofence(job.getGeofenceId());
                                        geofenceIds.add(job.getGeofenceId());
                                        job.geofenceId = -1L;
                                    }
                                }

                                // job customer
                                JobCustomer jobCustomer;
                                // The customer follows the geofence pattern: update the linked
                                // row, insert and relink when the linked id finds none, or delete
                                // and unlink when the server sent no cj.
                                if (hasJobCustomer) {
                                    jobCustomer = myTracksProviderUtils.getJobCustomer(job.getCustomerId());
                                    if (jobCustomer == null) {
                                        AppLog.logger.warn("Customer doesn't exist!");

                                        // insert job customer
                                        final JobCustomer customer = new JobCustomer();
                                        customer.companyName = jobCustomerCompanyName;
                                        customer.personName = jobCustomerPersonName;
                                        customer.phone = jobCustomerPhone;
                                        customer.email = jobCustomerEmail;
                                        customer.address = jobCustomerAddress;
                                        customer.remark = jobCustomerRemark;

                                        // The customer insert goes straight through the provider's
                                        // contentResolver with JobCustomerContract.CONTENT_URI.
                                        // Its id is parsed from the returned Uri in the same way
                                        // as for geofences.
                                        final Uri jobCustomerUri = ((ContentResolver) myTracksProviderUtils.contentResolver).insert(JobCustomerContract.CONTENT_URI, MyTracksProviderUtilsImpl.jobCustomerToContentValues(customer));
                                        final long newJobCustomerId = Long.parseLong(jobCustomerUri.getLastPathSegment());
                                        AppLog.logger.debug("Inserting new jobCustomer with id: " + newJobCustomerId);

                                        job.customerId = newJobCustomerId;
                                        jobCustomer = customer;
                                    } else {
                                        // update job customer
                                        jobCustomer.companyName = jobCustomerCompanyName;
                                        jobCustomer.personName = jobCustomerPersonName;
                                        jobCustomer.phone = jobCustomerPhone;
                                        jobCustomer.email = jobCustomerEmail;
                                        jobCustomer.address = jobCustomerAddress;
                                        jobCustomer.remark = jobCustomerRemark;
                                        AppLog.logger.debug("Updating jobCustomer with id: " + job.getCustomerId());

                                        myTracksProviderUtils.updateJobCustomer(jobCustomer);
                                    }
                                } else {
                                    AppLog.logger.warn("Job without customer!");

                                    jobCustomer = null;
                                    if (job.getCustomerId() != -1) {
                                        // delete job customer
                                        AppLog.logger.debug("Deleting jobCustomer with id: " + job.getCustomerId());
                                        myTracksProviderUtils.deleteJobCustomer(job.getCustomerId());

                                        // Unlinking happens in memory and is stored by the
                                        // updateJob call that follows.
                                        job.customerId = -1L;
                                    }
                                }

                                // update job
                                myTracksProviderUtils.updateJob(job);

                                // job logs
                                if ((jobLogArrayList != null) && (jobLogArrayList.size() > 0)) {
                                    // query current job logs
                                    final ArrayList<JobLog> currentJobLogArrayList = myTracksProviderUtils.getJobLogs(job.getId());
                                    // Reconciliation runs only when the server sent at least one
                                    // log. Each finished local log is paired by server id with an
                                    // incoming log: a pair is updated in place and the incoming
                                    // log leaves the list, while a local log without a pair is
                                    // deleted. Logs with endTime -1 are skipped entirely, neither
                                    // updated nor deleted.
                                    if ((currentJobLogArrayList != null) && (currentJobLogArrayList.size() > 0)) {
                                        for (JobLog currentJobLog : currentJobLogArrayList) {
                                            // check if log is in progress - don't sync
                                            if (currentJobLog.endTime == -1L) {
                                                AppLog.logger.debug("jobLog with id: " + currentJobLog.id + " is in progress, not sending!");
                                                continue;
                                            }

                                            // delete flips to false as soon as a pair is found.
                                            // toDeleteArrayList holds at most one matched incoming
                                            // log, because the inner loop breaks after a match.
                                            boolean delete = true;
                                            final ArrayList<JobLog> toDeleteArrayList = new ArrayList<>();
                                            for (JobLog jobLog : jobLogArrayList) {
                                                if (currentJobLog.getServerId() == jobLog.getServerId()) {
                                                    AppLog.logger.debug("Updating jobLog with serverId: " + jobServerId);
                                                    // A paired local log with visible 0 clears resultOk
                                                    // but is still overwritten. Its description is
                                                    // merged only when the job itself had a state
                                                    // conflict.
                                                    if (currentJobLog.getVisible() == 0) {
                                                        AppLog.logger.warn("Trying to update not synchronized job log - merging content!");

                                                        resultOk = false;
                                                    }

                                                    // don't delete - just update job log
                                                    delete = false;
                                                    currentJobLog.createUser = jobLog.createUser;
                                                    currentJobLog.serverId = jobLog.getServerId();
                                                    currentJobLog.serverCreated = jobLog.getServerCreated();
                                                    currentJobLog.serverChanged = jobLog.getServerChanged();
                                                    currentJobLog.startTime = jobLog.startTime;
                                                    currentJobLog.endTime = jobLog.endTime;
                                                    currentJobLog.description = syncConflict ? AppUtils.mergeTexts(context, jobLog.description, currentJobLog.description) : jobLog.description;

                                                    // update job log
                                                    myTracksProviderUtils.updateJobLog(currentJobLog);
                                                    toDeleteArrayList.add(jobLog);
                                                    break;
                                                }
                                            }
                                            // matched server logs are handled, the rest gets inserted below
                                            jobLogArrayList.removeAll(toDeleteArrayList);

                                            // Example: local logs with server ids 5 and 9 and
                                            // incoming logs 5 and 7. Log 5 is updated, log 9 is
                                            // deleted, and log 7 stays in the list and is inserted
                                            // below.
                                            if (delete) {
                                                AppLog.logger.debug("Deleting jobLog with serverId: " + currentJobLog.getServerId());
                                                myTracksProviderUtils.deleteJobLog(currentJobLog.id);
                                            }
                                        }
                                    }

                                    // insert job logs
                                    if (jobLogArrayList.size() > 0) {
                                        // Incoming logs that found no local pair are inserted and
                                        // tied to the local job id, not to the server id.
                                        for (JobLog jobLog : jobLogArrayList) {
                                            AppLog.logger.debug("Inserting jobLog with serverId: " + jobLog.getServerId());
                                            jobLog.setJobId(job.getId());
                                            myTracksProviderUtils.insertJobLog(jobLog);
                                        }
                                    }
                                }

                                AppLog.logger.debug("job: " + job);
                                AppLog.logger.debug("jobCustomer: " + jobCustomer);
                                AppLog.logger.debug("geofence: " + jobGeofence);
                            } else {
                                AppLog.logger.debug("Job with serverId: " + jobServerId + " doesn not exists, creating new!");

                                // job
                                final Job newJob = new Job();
                                // setSync(1) marks the new job as already in step with the server,
                                // because all of its content came from the server.
                                newJob.serverId = jobServerId;
                                newJob.setSync(1);
                                newJob.serverCreated = jobServerCreated;
                                newJob.serverChanged = jobServerUpdated;
                                newJob.state = jobState;
                                newJob.description = jobDescription;
                                newJob.createUser = jobCreateUser;
                                newJob.assignedUsers = jobAssignedUsers;
                                newJob.startTime = jobStartTime;
                                newJob.endTime = jobEndTime;
                                // The pull never reads real start or end times, so a new job
                                // starts with both unset at -1.
                                newJob.realStartTime = -1;
                                newJob.realEndTime = -1;
                                newJob.dueDate = jobDueDate;
                                newJob.durationEstimated = jobDurationEstimated;
                                newJob.state = jobState;

                                // job customer
                                JobCustomer jobCustomer = null;
                                // The customer and geofence objects are only built here. Their
                                // rows and the job's links to them come from insertJobWithLogs.
                                if (hasJobCustomer) {
                                    jobCustomer = new JobCustomer();
                                    jobCustomer.companyName = jobCustomerCompanyName;
                                    jobCustomer.personName = jobCustomerPersonName;
                                    jobCustomer.phone = jobCustomerPhone;
                                    jobCustomer.email = jobCustomerEmail;
                                    jobCustomer.address = jobCustomerAddress;
                                    jobCustomer.remark = jobCustomerRemark;
                                }

                                // geofence
                                Geofence geofence = null;
                                if ((jobLatitude != null) && (jobLongitude != null) && (jobRadius != null)) {
                                    geofence = new Geofence();
                                    geofence.latitude = jobLatitude;
                                    geofence.longitude = jobLongitude;
                                    geofence.radius = jobRadius;
                                    geofence.expirationDuration = -1L;
                                    geofence.transitionType = 2;
                                }

                                // Each parsed log is given visible 1. An empty list is passed to
                                // insertJobWithLogs as null.
                                if ((jobLogArrayList != null) && (jobLogArrayList.size() > 0)) {
                                    if (jobLogArrayList.size() > 0) {
                                        for (JobLog jobLog : jobLogArrayList) {
                                            jobLog.visible = 1;

                                            AppLog.logger.debug("jobLog: " + jobLog);
                                        }
                                    }
                                } else {
                                    jobLogArrayList = null;
                                }

                                AppLog.logger.debug("job: " + newJob);
                                AppLog.logger.debug("jobCustomer: " + jobCustomer);
                                AppLog.logger.debug("geofence: " + geofence);

                                AppLog.logger.debug("Inserting job, jobLog, jobCustmer, geofence!");
                                // insert job, job logs, job customer and georence
                                myTracksProviderUtils.insertJobWithLogs(geofence, newJob, jobCustomer, jobLogArrayList);
                                // The geofence object is queued for activation only after
                                // insertJobWithLogs has run.
                                if (geofence != null) {
                                    geofenceArrayList.add(geofence);
                                }

                                // Notifications are raised only for jobs new to this device, never
                                // for updates.
                                if (showNotification) {
                                    showNewJobNotification(newJob, context);
                                }
                            }
                        } catch (Exception e) {
                            // Logged and swallowed, so the next job is still processed and
                            // resultOk stays as it was.
                            AppLog.logger.error(e, "Unable to save or update job from server!");
                        }
                    }

                    // Activation and deactivation run once for the whole batch, after every job
                    // has been stored, and are skipped when nothing was queued.
                    if (geofenceArrayList.size() > 0) {
                        geofenceHelper.activateGeofences2(geofenceArrayList);
                    }

                    if (geofenceIds.size() > 0) {
                        geofenceHelper.deactivateGeofences(geofenceIds);
                    }
                }
            }

            // LOAD DELETED JOBS
            if (jsonObject.has("jdl")) {
                // jdl is processed after the merge, so a job that appears in both lists of one
                // response is first updated and then deleted.
                jsonArray = jsonObject.getJSONArray("jdl");

                if ((jsonArray != null) && (jsonArray.length() > 0)) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jobDeleteLogJsonObject = jsonArray.getJSONObject(i);

                            // sijdl and drjdl are both required. If one is missing the entry is
                            // skipped by its catch, and the stored delete time does not move.
                            long jobDeleteLogServerId = jobDeleteLogJsonObject.getLong("sijdl");
                            long jobDeleteLogRemovedTime = jobDeleteLogJsonObject.getLong("drjdl");

                            final Job job = myTracksProviderUtils.getJobByServerId(jobDeleteLogServerId);
                            // An unknown server id still advances the stored delete time, exactly
                            // as a real deletion does.
                            if (job == null) {
                                AppLog.logger.warn("Job with server id: " + jobDeleteLogServerId + " does not exist on this device!");
                                // set last removed time
                                saveJobLastRemovedTime(jobDeleteLogRemovedTime, shardPrefs);
                            } else {
                                // check if job is synchronized
                                if (job.sync == 0) {
                                    // A job with sync 0 only triggers a warning and is then
                                    // deleted like any other.
                                    AppLog.logger.warn("Trying to delete not synchronized job!");
                                }

                                AppLog.logger.debug("Deleting job with id: " + jobDeleteLogServerId);
                                AppLog.logger.debug("Deleting geofence with id: " + job.getGeofenceId());
                                AppLog.logger.debug("jobDeleteLogRemovedTime: " + jobDeleteLogRemovedTime);

                                // delete synchronized job
                                myTracksProviderUtils.deleteJob(job.getId());
                                // The job, its customer, all of its logs and its geofence are
                                // removed. The -1 checks skip links that were never set.
                                if (job.getCustomerId() != -1) {
                                    myTracksProviderUtils.deleteJobCustomer(job.getCustomerId());
                                }
                                myTracksProviderUtils.deleteJobLogsForJob(job.getId());
                                if (job.getGeofenceId() != -1) {
                                    myTracksProviderUtils.deleteGeofence(job.getGeofenceId());
                                }

                                // set last removed time
                                saveJobLastRemovedTime(jobDeleteLogRemovedTime, shardPrefs);
                                // deactivate geofence
                                if (job.getGeofenceId() != -1) {
                                    // The geofence id is read from the in-memory job, which still
                                    // holds it after the rows are gone, so deactivation can follow
                                    // the deletion.
                                    geofenceHelper.deactivateGeofence2(job.getGeofenceId());
                                }
                                AppLog.logger.debug("Sucessfully deleted job, job customer, job logs and geofence!");
                            }
                        } catch (Exception e) {
                            AppLog.logger.error(e, "Unable to delete job or job customer or job logs!");
                        }
                    }
                }
            }

            // Reached only when the response was handled without an exception escaping to the
            // outer catches.
            return resultOk;
        } catch (JSONException jsone1) {
            // Both catches log the error and fall through to return false, whether the failure
            // came from building the request, sending it or reading top-level response fields.
            AppLog.logger.error(jsone1, "Unable to create Geofence sync JSON object!");
        } catch (Exception e) {
            AppLog.logger.error(e, "Unable to send sync JSON to server!");
        }

        return false;
    }

    /**
     * Writes the given delete time only when AppUtils.getJobLastRemovedTime returns null or an
     * older value, so the stored value never moves backward. Example: with 1000 stored, an input
     * of 900 leaves 1000 and an input of 1200 writes 1200.
     */
    public static void saveJobLastRemovedTime(long jobLastRemovedTime, SharedPreferences shardPrefs) {
        Long currentJobLastRemovedTime = AppUtils.getJobLastRemovedTime(shardPrefs);
        if ((currentJobLastRemovedTime == null) || (currentJobLastRemovedTime < jobLastRemovedTime)) {
            d_2.a.a("setting jobLastRemovedTime: " + jobLastRemovedTime);
            LogFormatter.putLong(shardPrefs, "preference_job_last_removed_time", jobLastRemovedTime);
        }
    }

    /**
     * Posts a notification for a newly pulled job. Tapping it opens JobDetailActivity with
     * editable false, and its two actions broadcast accept or reject to JobReceiver. One random id
     * is used as the notification id and as the request code of all three PendingIntents, and each
     * intent carries it as the notificationId extra.
     */
    public static void showNewJobNotification(final Job job, final Context context) {
        d_2.a.a("job.getId(): " + job.id);

        // Each call draws a new id, so notifications for different jobs stack instead of replacing
        // one another.
        final int notificationId = new Random().nextInt();
        d_2.a.a("notificationId: " + notificationId);

        Intent notificationIntent = new Intent(context, JobDetailActivity.class);
        notificationIntent.putExtra("jobId", job.id);
        notificationIntent.putExtra("editable", false);
        notificationIntent.putExtra("notificationId", notificationId);
        // From API 31 on, a PendingIntent must declare its mutability, so FLAG_MUTABLE is added
        // there. FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new extras.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        }
        // The activity PendingIntent cannot clash with the two broadcast ones, even with the same
        // request code, because the kind of PendingIntent is part of its identity.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, flag);

        // accept job pending intent
        Intent acceptJobIntent = new Intent(context, JobReceiver.class);
        acceptJobIntent.setAction("com.synovia.mycartracks.ACCEPT_JOB_BROADCAST");
        acceptJobIntent.putExtra("jobId", job.id);
        acceptJobIntent.putExtra("notificationId", notificationId);
        // The accept and reject intents differ by action.
        PendingIntent acceptJobPendingIntent = PendingIntent.getBroadcast(context, notificationId, acceptJobIntent, flag);

        // reject job pending intent
        Intent rejectJobIntent = new Intent(context, JobReceiver.class);
        rejectJobIntent.setAction("com.synovia.mycartracks.REJECT_JOB_BROADCAST");
        rejectJobIntent.putExtra("jobId", job.id);
        rejectJobIntent.putExtra("notificationId", notificationId);
        PendingIntent rejectJobPendingIntent = PendingIntent.getBroadcast(context, notificationId, rejectJobIntent, flag);

        // new notification
        final NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(context, "2003");
        notificationCompat.setContentIntent(contentPendingIntent);
        notificationCompat.setSmallIcon(R.drawable.ic_notif_new_job);
        notificationCompat.setContentTitle(context.getString(R.string.mycartracks_new_job));
        // The job description is the body text, so a job without one shows only the title.
        notificationCompat.setContentText(job.description);
        notificationCompat.addAction(R.drawable.ic_job_accept, context.getString(R.string.accept_uppercase), acceptJobPendingIntent);
        notificationCompat.addAction(R.drawable.ic_job_reject, context.getString(R.string.reject_uppercase), rejectJobPendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, notificationCompat.build());
    }

    /**
     * Pushes one local job with its customer, and optionally its logs, then stores the server ids
     * from the response. The sync flag is set to -1 before the request, and the finally block sets
     * it to 1 on success or 0 otherwise. Returns true only when the response carries
     * ResponseCodes.getCode(1).
     */
    public static boolean syncJob2(Context context, MyTracksProviderUtilsImpl myTracksProviderUtils, long jobId, final String userEmail, boolean syncLogs, boolean showMessage) {
        AppLog.logger.debug("syncJob(), jobId: " + jobId);
        // job and result are declared outside the try so the finally block can write the final
        // sync flag. result stays false on every exception path.
        Job job = null;
        boolean result = false;

        try {
            // get selected job
            job = myTracksProviderUtils.getJob(jobId);
            // A missing job returns false at once. job is null, so the finally block writes
            // nothing.
            if (job == null) {
                AppLog.logger.warn("Failed to synchronize job with id: " + jobId + ". Job is deleted!");
                result = false;

                if (showMessage) {
                    // notify user
                    AppUtils.showErrorMessage(R.string.msg_unable_sync_job_deleted, context);
                }
                return result;
            } else {
                // mark job as being synchronized
                job.setSync(-1);
                // The -1 flag is stored before the network call, so other code reading the job
                // sees it while the push is in progress.
                myTracksProviderUtils.updateJob(job);
            }

            // job customer
            final JobCustomer jobCustomer = myTracksProviderUtils.getJobCustomer(job.getCustomerId());

            // job logs
            ArrayList<JobLog> tmpJobLogArrayList = myTracksProviderUtils.queryJobLogs(job.getId(), false);

            // -------------------- PREPARE JSON --------------------
            final JSONObject jobSyncJsonObject = new JSONObject();
            jobSyncJsonObject.put("ue", userEmail);

            // ujl is sent only when syncLogs is true, and logs are attached only under the same
            // condition.
            if (syncLogs) {
                jobSyncJsonObject.put("ujl", syncLogs);
            }

            final JSONObject jobJsonObject = new JSONObject();
            // sij is always sent, and the sij from a successful response is then written to the
            // job.
            jobJsonObject.put("sij", job.getServerId());
            if (!TextUtils.isEmpty(job.description)) {
                jobJsonObject.put("dj", job.description);
            }
            jobJsonObject.put("ucj", job.getCreateUser());

            // Fields at -1 and empty strings are left out, matching the -1 and null defaults that
            // getRemoteJobs2 uses for absent fields.
            if (job.startTime != -1) {
                jobJsonObject.put("stj", job.startTime);
            }

            if (job.endTime != -1) {
                jobJsonObject.put("etj", job.endTime);
            }
            if (job.realStartTime != -1) {
                jobJsonObject.put("rstj", job.realStartTime);
            }
            if (job.realEndTime != -1) {
                jobJsonObject.put("retj", job.realEndTime);
            }
            if (job.dueDate != -1) {
                jobJsonObject.put("ddj", job.dueDate);
            }
            if (job.durationEstimated != -1) {
                jobJsonObject.put("dej", job.durationEstimated);
            }

            if (!TextUtils.isEmpty(job.state)) {
                // The state is sent in lower case, while getRemoteJobs2 stores the server state in
                // whatever case it arrives.
                jobJsonObject.put("sj", job.state.toLowerCase());
            }

            // put Customer
            if (jobCustomer != null) {
                // An existing customer whose fields are all empty is still sent, as an empty cj
                // object.
                final JSONObject customerObject = new JSONObject();

                if (!(TextUtils.isEmpty(jobCustomer.companyName))) {
                    customerObject.put("ncj", jobCustomer.companyName);
                }
                if (!(TextUtils.isEmpty(jobCustomer.personName))) {
                    customerObject.put("pncj", jobCustomer.personName);
                }
                if (!(TextUtils.isEmpty(jobCustomer.phone))) {
                    customerObject.put("pcj", jobCustomer.phone);
                }
                if (!(TextUtils.isEmpty(jobCustomer.email))) {
                    customerObject.put("ecj", jobCustomer.email);
                }
                if (!(TextUtils.isEmpty(jobCustomer.address))) {
                    customerObject.put("acj", jobCustomer.address);
                }
                if (!(TextUtils.isEmpty(jobCustomer.remark))) {
                    customerObject.put("rcj", jobCustomer.remark);
                }

                jobJsonObject.put("cj", customerObject);
            }

            // put Logs
            if (syncLogs && (tmpJobLogArrayList != null) && (tmpJobLogArrayList.size() > 0)) {
                // Logs are sent in the order of tmpJobLogArrayList, and a log without a server id
                // (-1) leaves out silj. The response's sjl array is later paired with this list by
                // position.
                final JSONArray jobLogJsonArray = new JSONArray();

                for (JobLog jobLog : tmpJobLogArrayList) {
                    final JSONObject jobLogJsonObject = new JSONObject();
                    if (jobLog.getServerId() != -1) {
                        jobLogJsonObject.put("silj", jobLog.getServerId());
                    }
                    if (!TextUtils.isEmpty(jobLog.createUser)) {
                        jobLogJsonObject.put("uclj", jobLog.createUser);
                    }
                    if (!TextUtils.isEmpty(jobLog.description)) {
                        jobLogJsonObject.put("dlj", jobLog.description);
                    }
                    if (jobLog.startTime != -1) {
                        jobLogJsonObject.put("stlj", jobLog.startTime);
                    }
                    if (jobLog.endTime != -1) {
                        jobLogJsonObject.put("etlj", jobLog.endTime);
                    }
                    jobLogJsonArray.put(jobLogJsonObject);
                }
                jobJsonObject.put("lsj", jobLogJsonArray);
            }

            jobSyncJsonObject.put("j", jobJsonObject);

            // -------------------- SEND --------------------
            JSONObject jsonObject = ServerSync.postJson("https://api.fleetlog.example/jobInputSyncServlet", jobSyncJsonObject);

            // -------------------- RESPONSE --------------------
            // CHECK RESPONSE
            if (jsonObject.has("code") && (jsonObject.getInt("code") == ResponseCodes.getCode(1))) {
                // In this branch a missing sij, scj or suj becomes -1 and is written to the job as
                // it is.
                long jobServerId = -1;
                if (jsonObject.has("sij")) {
                    jobServerId = jsonObject.getLong("sij");
                }

                long jobServerCreated = -1;
                if (jsonObject.has("scj")) {
                    jobServerCreated = jsonObject.getLong("scj");
                }

                long jobServerUpdated = -1;
                if (jsonObject.has("suj")) {
                    jobServerUpdated = jsonObject.getLong("suj");
                }

                // job Logs
                if (jsonObject.has("sjl")) {
                    final JSONArray jobLogsArray = jsonObject.getJSONArray("sjl");
                    // A size mismatch is only logged, and pairing by index still runs for each
                    // response entry.
                    if ((tmpJobLogArrayList != null) && (tmpJobLogArrayList.size() != jobLogsArray.length())) {
                        AppLog.logger.error("Wrong response from servlet, job logs response don't have same size as requested job logs!");
                    }

                    for (int i = 0; i < jobLogsArray.length(); i++) {
                        final JSONObject jobLogJsonObject = jobLogsArray.getJSONObject(i);
                        long jobLogServerId = -1;
                        if (jobLogJsonObject.has("sijl")) {
                            jobLogServerId = jobLogJsonObject.getLong("sijl");
                        }
                        long jobLogServerCreated = -1;
                        if (jobLogJsonObject.has("scjl")) {
                            jobLogServerCreated = jobLogJsonObject.getLong("scjl");
                        }
                        long jobLogServerUpdated = -1;
                        if (jobLogJsonObject.has("sujl")) {
                            jobLogServerUpdated = jobLogJsonObject.getLong("sujl");
                        }

                        AppLog.logger.debug("jobLogServerId: " + jobLogServerId);
                        AppLog.logger.debug("jobLogServerCreated: " + jobLogServerCreated);
                        AppLog.logger.debug("jobLogServerUpdated: " + jobLogServerUpdated);

                        // Entry i of sjl updates log i of the local list, so the response order
                        // must match the order in which the logs were sent.
                        if ((tmpJobLogArrayList != null) && (tmpJobLogArrayList.size() > 0)) {
                            final JobLog jobLog = tmpJobLogArrayList.get(i);
                            jobLog.serverId = jobLogServerId;
                            jobLog.serverCreated = jobLogServerCreated;
                            jobLog.serverChanged = jobLogServerUpdated;

                            AppLog.logger.debug("Updating job log with id: " + jobLog.id);
                            myTracksProviderUtils.updateJobLog(jobLog);
                        }
                    }
                }

                // The new server values are written here and stored again by the finally block
                // together with the sync flag.
                job.serverId = jobServerId;
                job.serverCreated = jobServerCreated;
                job.serverChanged = jobServerUpdated;
                AppLog.logger.debug("serverId: " + jobServerId);
                AppLog.logger.debug("serverCreated: " + jobServerCreated);
                AppLog.logger.debug("serverUpdated: " + jobServerUpdated);

                myTracksProviderUtils.updateJob(job);
                result = true;
                AppLog.logger.debug("Job was sucessfully updated: " + job);
            } else if (jsonObject.has("code") && (jsonObject.getInt("code") == ResponseCodes.getCode(7))) {
                // The local job, its customer and its logs are deleted, and the method returns
                // false. The branch for ResponseCodes.getCode(8) below does the same with a
                // different message.
                AppLog.logger.error("Unable to send job, job was deleted from server!");

                myTracksProviderUtils.deleteJob(job.getId());
                if (jobCustomer != null) {
                    myTracksProviderUtils.deleteJobCustomer(jobCustomer.id);
                }
                if ((tmpJobLogArrayList != null) && (tmpJobLogArrayList.size() > 0)) {
                    myTracksProviderUtils.deleteJobLogsForJob(job.getId());
                }

                if (showMessage) {
                    // notify user
                    AppUtils.showErrorMessage(R.string.msg_unable_sync_job_deleted, context);
                }

                result = false;
            } else if (jsonObject.has("code") && (jsonObject.getInt("code") == ResponseCodes.getCode(8))) {
                AppLog.logger.error("Unable to send job, job in not assigned to current user!");

                myTracksProviderUtils.deleteJob(job.getId());
                if (jobCustomer != null) {
                    myTracksProviderUtils.deleteJobCustomer(jobCustomer.id);
                }
                if ((tmpJobLogArrayList != null) && (tmpJobLogArrayList.size() > 0)) {
                    myTracksProviderUtils.deleteJobLogsForJob(job.getId());
                }

                if (showMessage) {
                    // notify user
                    AppUtils.showErrorMessage(R.string.msg_unable_sync_job_not_assigned, context);
                }

                result = false;
            } else if (jsonObject.has("code") && (jsonObject.getInt("code") == ResponseCodes.getCode(2))) {
                AppLog.logger.error("Unable to send job, unexpected error!");

                if (showMessage) {
                    AppUtils.showErrorMessage(R.string.error_remote_exception, context);
                }

                result = false;
            } else {
                // Any other code, or none, is a plain failure with no message.
                result = false;
            }

            return result;
        } catch (JSONException jsone1) {
            // Only JSONException and IOException are caught. Any other exception leaves the method
            // once the finally block has stored sync 0.
            AppLog.logger.error(jsone1, "Unable to create job JSON object!");
        } catch (IOException ioe1) {
            AppLog.logger.error(ioe1, "Unable to send job to server!");
        } finally {
            // the job counts as synchronized only if the server accepted it
            if (job != null) {
                job.setSync(result ? 1 : 0);
                myTracksProviderUtils.updateJob(job);
            }
        }

        return result;
    }

    /**
     * Runs one of three actions named by getAction(). GET_LATEST_REMOTE_JOBS only pulls, SYNC_JOB
     * pulls and then pushes one job, and SYNC_ALL_JOBS pulls and then pushes each listed job.
     * Every action needs a non-empty userEmail in the input data and fails without it.
     */
    @Override
    public final Result doWork() {
        d_2.a.a("JobSyncWorker.doWork()");

        // SyncEvent2(1) is posted before any work and the finally block posts 2 or 3, so listeners
        // see both a start and an end for a run.
        EventBus.getDefault().post(new SyncEvent2(1));
        boolean result = false;

        // Any return inside this try, including the early returns of new Result.Failure(), is replaced by the
        // return in finally, and any exception thrown here is dropped by it. Only the value of
        // result decides what the work returns.
        try {
            final Context appContext = getApplicationContext();

            // The provider, the private shared preferences and a new GeofenceHelper are created
            // for each run and passed into the static helpers.
            final MyTracksProviderUtilsImpl myTracksProviderUtils = DatabaseProvider.getProviderUtils(appContext);
            final SharedPreferences shardPrefs = appContext.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
            final GeofenceHelper geofenceHelper = new GeofenceHelper(appContext);

            // A missing or empty action throws, and the finally block turns that into a failure.
            if (TextUtils.isEmpty(getAction())) {
                throw new UnsupportedOperationException("Action is not deffined!");
            }

            if (getAction().equals("com.synovia.mycartracks.GET_LATEST_REMOTE_JOBS_ACTION")) {
                d_2.a.a("GET_LATEST_REMOTE_JOBS_ACTION");

                final String userEmail = getInputData().getString("userEmail");
                final boolean useJobLogs = getInputData().getBoolean("useJobLogs", false);
                final boolean showMessage = getInputData().getBoolean("showMessage", false);
                final boolean showNotification = getInputData().getBoolean("showNotification", false);

                if (!TextUtils.isEmpty(userEmail)) {
                    // The pull cursors come from getJobsLastUpdate2 and from the stored delete
                    // time. Either may be null, and the request then leaves it out.
                    Long jobTimeFrom = myTracksProviderUtils.getJobsLastUpdate2();
                    Long jobDeleteLogTimeFrom = AppUtils.getJobLastRemovedTime(shardPrefs);

                    d_2.a.a("jobTimeFrom: " + jobTimeFrom);
                    d_2.a.a("jobDeleteLogTimeFrom: " + jobDeleteLogTimeFrom);

                    result = getRemoteJobs2(appContext, shardPrefs, myTracksProviderUtils, geofenceHelper, userEmail, jobTimeFrom, jobDeleteLogTimeFrom, useJobLogs, showMessage, showNotification);
                    // SyncEvent is posted only after a successful pull, apart from the SyncEvent2
                    // end event.
                    if (result) {
                        EventBus.getDefault().post(new SyncEvent());
                    }

                    d_2.a.a("====> result: " + result);
                } else {
                    d_2.a.i("User email is not selected!");

                    return new Result.Failure();
                }
            } else if (getAction().equals("com.synovia.mycartracks.SYNC_JOB_ACTION")) {
                d_2.a.a("SYNC_JOB_ACTION");

                final String userEmail = getInputData().getString("userEmail");
                // -1 is the default when jobId is absent, and it is rejected below.
                final long jobId = getInputData().getLong("jobId", -1L);
                final boolean showMessage = getInputData().getBoolean("showMessage", false);
                final boolean useJobLogs = getInputData().getBoolean("useJobLogs", false);

                if (!TextUtils.isEmpty(userEmail)) {
                    if (jobId != -1) {
                        Long jobTimeFrom = myTracksProviderUtils.getJobsLastUpdate2();
                        Long jobDeleteLogTimeFrom = AppUtils.getJobLastRemovedTime(shardPrefs);

                        d_2.a.a("jobTimeFrom: " + jobTimeFrom);
                        d_2.a.a("jobDeleteLogTimeFrom: " + jobDeleteLogTimeFrom);

                        // The pull runs with messages and notifications off. The push runs only if
                        // the pull succeeded, so the job is sent after server changes have been
                        // merged into it.
                        result = getRemoteJobs2(appContext, shardPrefs, myTracksProviderUtils, geofenceHelper, userEmail, jobTimeFrom, jobDeleteLogTimeFrom, useJobLogs, false, false);
                        if (result) {
                            result = syncJob2(appContext, myTracksProviderUtils, jobId, userEmail, useJobLogs, showMessage);

                            d_2.a.a("====> result: " + result);
                            if (result) {
                                if (showMessage) {
                                    AppUtils.showMessage(2, appContext, appContext.getString(R.string.info_data_successfully_synced));
                                }
                            } else {
                                if (showMessage) {
                                    AppUtils.showMessage(1, appContext, appContext.getString(R.string.error_remote_exception));
                                }
                                // A failed push is logged but not returned here; the finally block
                                // returns failure because result is false.
                                d_2.a.i("Unable to sync selected job: " + jobId);
                            }
                        } else {
                            d_2.a.i("Unable to get remote jobs!");

                            return new Result.Failure();
                        }
                    } else {
                        d_2.a.i("Job id is empty, unable to sync selected job!");

                        return new Result.Failure();
                    }
                } else {
                    d_2.a.i("User email is not selected!");

                    return new Result.Failure();
                }
            } else if (getAction().equals("com.synovia.mycartracks.SYNC_ALL_JOBS_ACTION")) {
                d_2.a.a("SYNC_ALL_JOBS_ACTION");

                final String userEmail = getInputData().getString("userEmail");
                final boolean useJobLogs = getInputData().getBoolean("useJobLogs", false);
                final boolean showMessage = getInputData().getBoolean("showMessage", false);
                // jobIds is optional. Without it the action only pulls and reports success when
                // the pull succeeds.
                long[] jobIdsPrimitive = getInputData().getLongArray("jobIds");
                ArrayList<Long> jobIdArrayList = null;
                if (jobIdsPrimitive != null) {
                    jobIdArrayList = new ArrayList<>(jobIdsPrimitive.length);
                    for (long jobId : jobIdsPrimitive) {
                        jobIdArrayList.add(jobId);
                    }
                }

                if (!TextUtils.isEmpty(userEmail)) {
                    Long jobTimeFrom = myTracksProviderUtils.getJobsLastUpdate2();
                    Long jobDeleteLogTimeFrom = AppUtils.getJobLastRemovedTime(shardPrefs);

                    d_2.a.a("jobTimeFrom: " + jobTimeFrom);
                    d_2.a.a("jobDeleteLogTimeFrom: " + jobDeleteLogTimeFrom);
                    d_2.a.a("jobIds: " + jobIdArrayList);

                    result = getRemoteJobs2(appContext, shardPrefs, myTracksProviderUtils, geofenceHelper, userEmail, jobTimeFrom, jobDeleteLogTimeFrom, useJobLogs, showMessage, false);
                    if (result) {
                        boolean resultOk = true;
                        if (jobIdArrayList != null) {
                            for (Long jobId : jobIdArrayList) {
                                // Every listed job is pushed even after one fails, and a single
                                // failure makes the whole run fail.
                                if (!syncJob2(appContext, myTracksProviderUtils, jobId, userEmail, useJobLogs, showMessage)) {
                                    resultOk = false;
                                }
                            }
                        }

                        result = resultOk;

                        d_2.a.a("====> result: " + result);
                        if (result) {
                            if (showMessage) {
                                AppUtils.showMessage(2, appContext, appContext.getString(R.string.info_data_successfully_synced));
                            }
                        } else {
                            if (showMessage) {
                                AppUtils.showMessage(1, appContext, appContext.getString(R.string.error_remote_exception));
                            }
                            d_2.a.i("Unable to sync selected jobs: " + jobIdArrayList);

                            return new Result.Failure();
                        }
                    } else {
                        // A failed pull skips every push, so no listed job is sent in this run.
                        if (showMessage) {
                            AppUtils.showMessage(1, appContext, appContext.getString(R.string.error_remote_exception));
                        }
                        d_2.a.i("Unable to sync selected jobs: " + jobIdArrayList);

                        return new Result.Failure();
                    }
                } else {
                    d_2.a.i("User email is not selected!");

                    return new Result.Failure();
                }
            } else {
                // Any other action string throws, and it is reported as a failure in the same way
                // as an empty one.
                throw new UnsupportedOperationException("Action is not deffined!");
            }
        } finally {
            // the result decides the returned status, also when an exception was thrown
            if (result) {
                EventBus.getDefault().post(new SyncEvent2(2));

                return Result.success();
            } else {
                EventBus.getDefault().post(new SyncEvent2(3));

                return new Result.Failure();
            }
        }
    }
}
