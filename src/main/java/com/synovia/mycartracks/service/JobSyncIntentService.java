/*
 * Runs job synchronisation between the device's job store and a remote server, driven by three
 * intent actions that the static factory methods build. Each run first pulls jobs and job
 * deletions newer than stored timestamps. It merges them into local jobs, customers, job logs and
 * geofences, and for the two sync actions it then pushes the chosen local jobs one at a time. The
 * pull must succeed before any push is tried, so local edits are only sent after server changes
 * have been merged. Start, success and failure of each run are posted as StatusEvent on the
 * default EventBus, while user messages and new-job notifications are switched on or off by
 * booleans carried in the intent extras.
 */
package com.synovia.mycartracks.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.apps.mytracks.content.MyTracksProviderUtils;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.JobDetailActivity;
import com.synovia.mycartracks.event.StatusEvent;
import com.synovia.mycartracks.model.BatteryResponseCode;
import com.synovia.mycartracks.model.Geofence;
import com.synovia.mycartracks.model.Job;
import com.synovia.mycartracks.model.JobCustomer;
import com.synovia.mycartracks.model.JobLog;
import com.synovia.mycartracks.model.JobResponseCode;
import com.synovia.mycartracks.model.SyncStatus;
import com.synovia.mycartracks.support.MessageHelper;
import com.synovia.mycartracks.support.ServerUtils;
import com.synovia.mycartracks.support.geofence.GeofenceAdder;
import com.synovia.mycartracks.support.geofence.GeofenceAlertStore;
import com.synovia.mycartracks.support.geofence.GeofenceHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state and every helper is static, taking the context, provider utilities,
 * stores and preferences as arguments; the only state kept between runs lives in the job database
 * and the SharedPreferences file.
 */
public class JobSyncIntentService extends WakefulIntentService {

    /**
     * Action for a pull-only run; its intent, made by createGetRemoteJobsIntent, is the only one
     * whose handling passes showNotification through to the pull.
     */
    private static final String ACTION_GET_LATEST_REMOTE_JOBS = "com.synovia.mycartracks.GET_LATEST_REMOTE_JOBS_ACTION";

    /**
     * Action that pulls first and then pushes every job id listed in the jobIds extra.
     */
    private static final String ACTION_SYNC_ALL_JOBS = "com.synovia.mycartracks.SYNC_ALL_JOBS_ACTION";

    /**
     * Action that pulls first and then pushes the single job named by the long jobId extra.
     */
    private static final String ACTION_SYNC_JOB = "com.synovia.mycartracks.SYNC_JOB_ACTION";

    public JobSyncIntentService() {
        super(JobSyncIntentService.class.getSimpleName());
    }

    /**
     * Builds a pull-only request for userEmail with messages off, notifications on and job logs
     * included; doWakefulWork reads these extras back by the same string keys, so a key renamed
     * here must be renamed there too.
     */
    public static Intent createGetRemoteJobsIntent(final Context context, final String userEmail) {
        final Intent intent = new Intent(context, JobSyncIntentService.class);
        intent.setAction(ACTION_GET_LATEST_REMOTE_JOBS);
        intent.putExtra("userEmail", userEmail);
        intent.putExtra("showMessage", false);
        intent.putExtra("showNotification", true);
        intent.putExtra("useJobLogs", true);
        return intent;
    }

    /**
     * Builds a pull-then-push request for the given job ids, which travel as strings and are
     * turned into longs by parseJobIds when handled. No showNotification extra is set, and the
     * handler passes false for it anyway, so this path never posts new-job notifications.
     */
    public static Intent createSyncAllJobsIntent(final Context context, final String userEmail,
            final ArrayList<String> selectedJobIds, final boolean showMessage) {
        final Intent intent = new Intent(context, JobSyncIntentService.class);
        intent.setAction(ACTION_SYNC_ALL_JOBS);
        intent.putExtra("userEmail", userEmail);
        intent.putStringArrayListExtra("jobIds", selectedJobIds);
        intent.putExtra("showMessage", showMessage);
        intent.putExtra("useJobLogs", true);
        return intent;
    }

    /**
     * Builds a pull-then-push request for one job's local row id; the handler treats a jobId of -1
     * as absent and fails the run without contacting the server.
     */
    public static Intent createSyncJobIntent(final Context context, final String userEmail, final long jobId,
            final boolean showMessage) {
        final Intent intent = new Intent(context, JobSyncIntentService.class);
        intent.setAction(ACTION_SYNC_JOB);
        intent.putExtra("userEmail", userEmail);
        intent.putExtra("jobId", jobId);
        intent.putExtra("showMessage", showMessage);
        intent.putExtra("useJobLogs", true);
        return intent;
    }

    /**
     * Dispatches on the intent action and always reports the outcome: START is posted before
     * anything else and the finally block posts SUCCESS or FAIL, so subscribers see a closing
     * event even when an unknown action throws. Each branch reads extras with defaults of null,
     * false or -1, and an empty or missing userEmail fails the branch before any network call.
     */
    @Override
    protected final void doWakefulWork(final Intent intent) {
        // Stays false unless a branch completes with a true result; any exception leaves it false,
        // so finally posts FAIL.
        boolean success = false;

        EventBus.getDefault().post(new StatusEvent(SyncStatus.START));

        try {
            final Context context = getApplicationContext();

            // These objects are shared by all three branches; the geofence adder and alert store
            // are only used by the pull, which registers new geofences and removes alerts after
            // merging.
            final MyTracksProviderUtils jobProviderUtils = MyTracksProviderUtils.Factory.get(context);
            final GeofenceAdder geofenceAdder = new GeofenceAdder(context);
            final GeofenceAlertStore geofenceAlertStore = new GeofenceAlertStore(context);

            // The same preferences object is read here for the last removed time and written by
            // saveLastRemovedTime while the pull handles deletions.
            final String preferencesKey = "com.synovia.mycartracks";
            final SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);

            // A null or empty action goes to the exception at the end of this block, and the
            // finally block still posts FAIL.
            if (!TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals(ACTION_GET_LATEST_REMOTE_JOBS)) {
                    String userEmail = null;
                    boolean useJobLogs = false;
                    boolean showMessage = false;
                    boolean showNotification = false;

                    if (intent.hasExtra("userEmail")) {
                        userEmail = intent.getStringExtra("userEmail");
                    }

                    if (intent.hasExtra("showMessage")) {
                        showMessage = intent.getBooleanExtra("showMessage", false);
                    }

                    if (intent.hasExtra("showNotification")) {
                        showNotification = intent.getBooleanExtra("showNotification", false);
                    }

                    if (intent.hasExtra("useJobLogs")) {
                        useJobLogs = intent.getBooleanExtra("useJobLogs", false);
                    }

                    // The pull is incremental: jobTimeFrom comes from the local job store and
                    // jobDeleteLogTimeFrom from preferences, and getRemoteJobs2 leaves either key
                    // out of the request when its value is null.
                    if (!TextUtils.isEmpty(userEmail)) {
                        final Long jobTimeFrom = jobProviderUtils.getLastJobTime();
                        final Long jobDeleteLogTimeFrom = ServerUtils.getLastRemovedTime(sharedPreferences);

                        new StringBuilder().append("jobTimeFrom: ").append(jobTimeFrom);
                        new StringBuilder().append("jobDeleteLogTimeFrom: ").append(jobDeleteLogTimeFrom);

                        // With the extras from createGetRemoteJobsIntent, this pull shows no
                        // messages but does raise notifications for new jobs.
                        success =
                            getRemoteJobs2(context, sharedPreferences, jobProviderUtils, geofenceAdder, geofenceAlertStore,
                                userEmail, jobTimeFrom, jobDeleteLogTimeFrom, useJobLogs, showMessage, showNotification);
                    } else {
                        success = false;
                    }
                } else if (intent.getAction().equals(ACTION_SYNC_ALL_JOBS)) {
                    String userEmail = null;
                    boolean showMessage = false;
                    boolean useJobLogs = false;
                    ArrayList<Long> selecetedJobIds2 = null;

                    if (intent.hasExtra("userEmail")) {
                        userEmail = intent.getStringExtra("userEmail");
                    }

                    if (intent.hasExtra("showMessage")) {
                        showMessage = intent.getBooleanExtra("showMessage", false);
                    }

                    if (intent.hasExtra("useJobLogs")) {
                        useJobLogs = intent.getBooleanExtra("useJobLogs", false);
                    }

                    // A missing extra leaves the list null, which syncJobs treats as nothing to
                    // push and reports as success.
                    if (intent.hasExtra("jobIds")) {
                        final ArrayList<String> selecetedJobIds = intent.getStringArrayListExtra("jobIds");
                        selecetedJobIds2 = parseJobIds(selecetedJobIds);
                    }

                    if (!TextUtils.isEmpty(userEmail)) {
                        final Long jobTimeFrom = jobProviderUtils.getLastJobTime();
                        final Long jobDeleteLogTimeFrom = ServerUtils.getLastRemovedTime(sharedPreferences);

                        new StringBuilder().append("jobTimeFrom: ").append(jobTimeFrom);
                        new StringBuilder().append("jobDeleteLogTimeFrom: ").append(jobDeleteLogTimeFrom);
                        new StringBuilder().append("jobIds: ").append(selecetedJobIds2);

                        // The pull passes showNotification false; it returns false on a server
                        // error and also on a merge conflict, and in both cases no job is pushed.
                        success =
                            getRemoteJobs2(context, sharedPreferences, jobProviderUtils, geofenceAdder, geofenceAlertStore,
                                userEmail, jobTimeFrom, jobDeleteLogTimeFrom, useJobLogs, showMessage, false);

                        // Pushing only after a successful pull means server-side changes,
                        // including conflicting ones, are already applied locally before local
                        // edits are sent.
                        if (success) {
                            // Pushes each selected job even after an earlier one fails; the result
                            // is false if any single push failed.
                            success = syncJobs(context, jobProviderUtils, selecetedJobIds2, userEmail, useJobLogs, showMessage);

                            if (success) {
                                if (showMessage) {
                                    MessageHelper.showInfo(R.string.info_data_successfully_synced, context);
                                }
                            } else {
                                if (showMessage) {
                                    MessageHelper.showError(R.string.error_remote_exception, context);
                                }
                                new StringBuilder().append("Unable to sync selected jobs: ").append(selecetedJobIds2);
                            }
                        } else {
                            if (showMessage) {
                                MessageHelper.showError(R.string.error_remote_exception, context);
                            }
                            new StringBuilder().append("Unable to sync selected jobs: ").append(selecetedJobIds2);
                        }
                    } else {
                        success = false;
                    }
                } else if (intent.getAction().equals(ACTION_SYNC_JOB)) {
                    String userEmail = null;
                    boolean showMessage = false;
                    boolean useJobLogs = false;
                    long selectedJobId = -1;

                    if (intent.hasExtra("userEmail")) {
                        userEmail = intent.getStringExtra("userEmail");
                    }

                    if (intent.hasExtra("showMessage")) {
                        showMessage = intent.getBooleanExtra("showMessage", false);
                    }

                    if (intent.hasExtra("useJobLogs")) {
                        useJobLogs = intent.getBooleanExtra("useJobLogs", false);
                    }

                    if (intent.hasExtra("jobId")) {
                        selectedJobId = intent.getLongExtra("jobId", -1);
                    }

                    if (!TextUtils.isEmpty(userEmail)) {
                        // -1 is the default when the jobId extra is absent, so it is read as no
                        // job selected.
                        if (selectedJobId != -1) {
                            final Long jobTimeFrom = jobProviderUtils.getLastJobTime();
                            final Long jobDeleteLogTimeFrom = ServerUtils.getLastRemovedTime(sharedPreferences);

                            new StringBuilder().append("jobTimeFrom: ").append(jobTimeFrom);
                            new StringBuilder().append("jobDeleteLogTimeFrom: ").append(jobDeleteLogTimeFrom);

                            // Messages are off for this pull, so a failed pull ends the run with
                            // FAIL and no user message, while syncJob below still gets the
                            // caller's showMessage.
                            success =
                                getRemoteJobs2(context, sharedPreferences, jobProviderUtils, geofenceAdder, geofenceAlertStore,
                                    userEmail, jobTimeFrom, jobDeleteLogTimeFrom, useJobLogs, false, false);

                            if (success) {
                                success = syncJob(context, jobProviderUtils, selectedJobId, userEmail, useJobLogs, showMessage);

                                if (success) {
                                    if (showMessage) {
                                        MessageHelper.showInfo(R.string.info_data_successfully_synced, context);
                                    }
                                } else {
                                    if (showMessage) {
                                        MessageHelper.showError(R.string.error_remote_exception, context);
                                    }
                                }
                            } else {
                                success = false;
                            }
                        } else {
                            success = false;
                        }
                    } else {
                        success = false;
                    }
                } else {
                    // Unknown actions throw; the finally block still posts FAIL because success is
                    // still false.
                    throw new UnsupportedOperationException("Action is not deffined!");
                }
            } else {
                throw new UnsupportedOperationException("Action is not deffined!");
            }
        } finally {
            if (success) {
                EventBus.getDefault().post(new StatusEvent(SyncStatus.SUCCESS));
            } else {
                EventBus.getDefault().post(new StatusEvent(SyncStatus.FAIL));
            }
        }
    }

    /**
     * Pushes one local job, its customer and, when useJobLogs is set, its job logs to the input
     * endpoint, then writes the server ids from the reply back to the local rows. It returns true
     * only for an OK code; JSON and I/O failures are caught and logged, while other exceptions
     * leave the method after the finally block has run.
     */
    private static boolean syncJob(final Context context, final MyTracksProviderUtils jobProviderUtils, final long jobId,
            final String userEmail, final boolean useJobLogs, final boolean showMessage) {
        Job job = null;
        boolean success = false;

        try {
            job = jobProviderUtils.getJob(jobId);

            if (job != null) {
                // Marks the job as in progress (-1) before sending; the finally block replaces
                // this with 1 on success or 0 on failure, and the pull's merge check treats 0 as a
                // job with unsent changes.
                job.syncStatus = -1;
                jobProviderUtils.updateJob(job);

                JobCustomer jobCustomer = jobProviderUtils.getJobCustomer(job.jobCustomerId);
                // The log list is loaded whatever useJobLogs is, because the OK branch and both
                // deletion branches below read it too.
                List<JobLog> jobLogs = jobProviderUtils.getJobLogs(job.id, false);

                final JSONObject json = new JSONObject();
                json.put("ue", userEmail);
                // ujl is written only when true, so the server sees the key absent rather than set
                // to false.
                if (useJobLogs) {
                    json.put("ujl", useJobLogs);
                }

                final JSONObject jobJson = new JSONObject();
                // sij and ucj are always sent, whatever their values, while every other field
                // below is optional.
                jobJson.put("sij", job.serverId);

                if (!TextUtils.isEmpty(job.description)) {
                    jobJson.put("dj", job.description);
                }

                jobJson.put("ucj", job.uniqueCustomerId);

                // Each time field uses -1 for unset, and unset fields are left out of the request
                // rather than sent as -1.
                if (job.startTime != -1) {
                    jobJson.put("stj", job.startTime);
                }

                if (job.endTime != -1) {
                    jobJson.put("etj", job.endTime);
                }

                if (job.realStartTime != -1) {
                    jobJson.put("rstj", job.realStartTime);
                }

                if (job.realEndTime != -1) {
                    jobJson.put("retj", job.realEndTime);
                }

                if (job.deleteStartTime != -1) {
                    jobJson.put("ddj", job.deleteStartTime);
                }

                if (job.deleteEndTime != -1) {
                    jobJson.put("dej", job.deleteEndTime);
                }

                if (!TextUtils.isEmpty(job.status)) {
                    // Status is sent lower-cased, while the pull stores the server's status string
                    // exactly as received.
                    jobJson.put("sj", job.status.toLowerCase());
                }

                // The cj object is attached whenever a customer row exists, and it is sent as an
                // empty object if every customer field is empty.
                if (jobCustomer != null) {
                    final JSONObject jobCustomerJson = new JSONObject();

                    if (!TextUtils.isEmpty(jobCustomer.name)) {
                        jobCustomerJson.put("ncj", jobCustomer.name);
                    }

                    if (!TextUtils.isEmpty(jobCustomer.contactName)) {
                        jobCustomerJson.put("pncj", jobCustomer.contactName);
                    }

                    if (!TextUtils.isEmpty(jobCustomer.phone)) {
                        jobCustomerJson.put("pcj", jobCustomer.phone);
                    }

                    if (!TextUtils.isEmpty(jobCustomer.email)) {
                        jobCustomerJson.put("ecj", jobCustomer.email);
                    }

                    if (!TextUtils.isEmpty(jobCustomer.address)) {
                        jobCustomerJson.put("acj", jobCustomer.address);
                    }

                    if (!TextUtils.isEmpty(jobCustomer.remarks)) {
                        jobCustomerJson.put("rcj", jobCustomer.remarks);
                    }

                    jobJson.put("cj", jobCustomerJson);
                }

                // Logs are sent in the order getJobLogs returned them, and the reply's sjl array
                // is later applied to this same list by index.
                if (useJobLogs && jobLogs != null && jobLogs.size() > 0) {
                    final JSONArray jobLogsJson = new JSONArray();

                    for (final JobLog jobLog : jobLogs) {
                        final JSONObject jobLogJson = new JSONObject();

                        // A log the server has not assigned an id to (-1) is sent without silj.
                        if (jobLog.serverId != -1) {
                            jobLogJson.put("silj", jobLog.serverId);
                        }

                        if (!TextUtils.isEmpty(jobLog.comment)) {
                            jobLogJson.put("uclj", jobLog.comment);
                        }

                        if (!TextUtils.isEmpty(jobLog.description)) {
                            jobLogJson.put("dlj", jobLog.description);
                        }

                        if (jobLog.startTime != -1) {
                            jobLogJson.put("stlj", jobLog.startTime);
                        }

                        if (jobLog.endTime != -1) {
                            jobLogJson.put("etlj", jobLog.endTime);
                        }

                        jobLogsJson.put(jobLogJson);
                    }

                    jobJson.put("lsj", jobLogsJson);
                }

                json.put("j", jobJson);

                final String url = "https://www.sync-server.example/jobInputSyncServlet";
                final JSONObject result = ServerUtils.sendJson(url, json);

                // A null reply fails without touching any ids. The branches below each test the
                // code key, and a reply whose code matches none of them, or has no code, leaves
                // success false with no message.
                if (result != null) {
                    if (result.has("code") && result.getInt("code") == JobResponseCode.OK.code) {
                        long serverId = -1;
                        long serverJobCustomerId = -1;
                        long serverUserId = -1;

                        // Missing id keys stay -1 and still overwrite the stored ids, so an OK
                        // reply without sij sets the job's serverId to -1.
                        if (result.has("sij")) {
                            serverId = result.getLong("sij");
                        }

                        if (result.has("scj")) {
                            serverJobCustomerId = result.getLong("scj");
                        }

                        if (result.has("suj")) {
                            serverUserId = result.getLong("suj");
                        }

                        if (result.has("sjl")) {
                            final JSONArray jobLogsResponse = result.getJSONArray("sjl");

                            // A size mismatch is only logged; processing goes on with the same
                            // index mapping.
                            if (jobLogs != null && jobLogs.size() != jobLogsResponse.length()) {
                                Log.e("MyCarTracks", "Wrong response from servlet, job logs response don't have same size as "
                                    + "requested job logs!");
                            }

                            // Element i of sjl updates jobLogs.get(i): with two local logs and a
                            // two-entry reply, the first entry's sijl becomes the first log's
                            // serverId. When jobLogs is empty, the reply entries are read but
                            // nothing is stored.
                            for (int i = 0; i < jobLogsResponse.length(); i++) {
                                final JSONObject jobLogJson = jobLogsResponse.getJSONObject(i);

                                long jobLogServerId = -1;
                                long jobLogServerJobCustomerId = -1;
                                long jobLogServerUserId = -1;

                                if (jobLogJson.has("sijl")) {
                                    jobLogServerId = jobLogJson.getLong("sijl");
                                }

                                if (jobLogJson.has("scjl")) {
                                    jobLogServerJobCustomerId = jobLogJson.getLong("scjl");
                                }

                                if (jobLogJson.has("sujl")) {
                                    jobLogServerUserId = jobLogJson.getLong("sujl");
                                }

                                if (jobLogs != null && jobLogs.size() > 0) {
                                    final JobLog jobLog = jobLogs.get(i);
                                    jobLog.serverId = jobLogServerId;
                                    jobLog.serverJobCustomerId = jobLogServerJobCustomerId;
                                    jobLog.serverUserId = jobLogServerUserId;

                                    new StringBuilder().append("Updating job log with id: ").append(jobLog.id);
                                    jobProviderUtils.updateJobLog(jobLog);
                                }
                            }
                        }

                        // The job's new server ids are set after its logs have been updated and
                        // are saved by the updateJob call that follows.
                        job.serverId = serverId;
                        job.serverJobCustomerId = serverJobCustomerId;
                        job.serverUserId = serverUserId;

                        jobProviderUtils.updateJob(job);

                        success = true;

                        new StringBuilder().append("Job was sucessfully updated: ").append(job);
                    } else if (result.has("code") && result.getInt("code") == JobResponseCode.JOB_WAS_DELETED.code) {
                        success = false;

                        Log.e("MyCarTracks", "Unable to send job, job was deleted from server!");

                        jobProviderUtils.deleteJobs(job.id);

                        if (jobCustomer != null) {
                            jobProviderUtils.deleteJobCustomer(jobCustomer.id);
                        }

                        if (jobLogs != null && jobLogs.size() > 0) {
                            jobProviderUtils.deleteJobLogs(job.id);
                        }

                        if (showMessage) {
                            MessageHelper.showError(R.string.msg_unable_sync_job_deleted, context);
                        }
                    } else if (result.has("code") && result.getInt("code") == JobResponseCode.JOB_NOT_ASSIGNED.code) {
                        success = false;

                        Log.e("MyCarTracks", "Unable to send job, job in not assigned to current user!");

                        jobProviderUtils.deleteJobs(job.id);

                        if (jobCustomer != null) {
                            jobProviderUtils.deleteJobCustomer(jobCustomer.id);
                        }

                        if (jobLogs != null && jobLogs.size() > 0) {
                            jobProviderUtils.deleteJobLogs(job.id);
                        }

                        if (showMessage) {
                            MessageHelper.showError(R.string.msg_unable_sync_job_not_assigned, context);
                        }
                    } else if (result.has("code") && result.getInt("code") == JobResponseCode.UNEXPECTED_ERROR.code) {
                        success = false;

                        Log.e("MyCarTracks", "Unable to send job, unexpected error!");

                        if (showMessage) {
                            MessageHelper.showError(R.string.error_remote_exception, context);
                        }
                    }
                } else {
                    success = false;

                    if (showMessage) {
                        MessageHelper.showError(R.string.error_remote_exception, context);
                    }
                }
            } else {
                success = false;
                new StringBuilder().append("Failed to synchronize job with id: ").append(jobId).append(". Job is deleted!");

                if (showMessage) {
                    MessageHelper.showError(R.string.msg_unable_sync_job_deleted, context);
                }
            }
        } catch (JSONException e) {
            success = false;
            Log.e("MyCarTracks", "Unable to create job JSON object!", e);
        } catch (IOException e) {
            success = false;
            Log.e("MyCarTracks", "Unable to send job to server!", e);
        } finally {
            if (job != null) {
                job.syncStatus = success ? 1 : 0;
                jobProviderUtils.updateJob(job);
            }
        }

        return success;
    }

    /**
     * Calls syncJob for each id in order and ANDs the results; because syncJob runs before the &&
     * is evaluated, every job is tried even after a failure. For example, results true, false,
     * true give false, and a null or empty list gives true.
     */
    private static boolean syncJobs(final Context context, final MyTracksProviderUtils jobProviderUtils, final List<Long> jobIds,
            final String userEmail, final boolean useJobLogs, final boolean showMessage) {
        boolean success = true;

        if (jobIds != null) {
            for (final Long jobId : jobIds) {
                final boolean result = syncJob(context, jobProviderUtils, jobId, userEmail, useJobLogs, showMessage);
                success = success && result;
            }
        }

        return success;
    }

    /**
     * Asks the sync endpoint for jobs changed since jobTimeFrom and deletions since
     * jobDeleteLogTimeFrom, then applies the j array (new or changed jobs) and the jdl array
     * (deleted jobs) to local storage. Each job and each deletion is handled in its own try block,
     * so a bad entry is logged and skipped. Returns false on a null reply, an unexpected-error
     * code or an exception outside those per-entry blocks.
     */
    private static boolean getRemoteJobs2(final Context context, final SharedPreferences sharedPreferences,
            final MyTracksProviderUtils jobProviderUtils, final GeofenceAdder geofenceAdder,
            final GeofenceAlertStore geofenceAlertStore, final String userEmail, final Long jobTimeFrom,
            final Long jobDeleteLogTimeFrom, final boolean useJobLogs, final boolean showMessage,
            final boolean showNotification) {
        new StringBuilder().append("getRemoteJobs(), jobTimeFrom: ").append(jobTimeFrom).append(", userEmail: ").append(userEmail)
                .append(", jobDeleteLogTimeFrom: ").append(jobDeleteLogTimeFrom).append(", useJobLogs: ").append(useJobLogs)
                .append(", showMessage: ").append(showMessage).append(", showNotification: ").append(showNotification);

        // Starts true; only a merge conflict or a matched job log with unsent changes turns it
        // false, and exceptions caught per job leave it unchanged.
        boolean success = true;

        try {
            final JSONObject json = new JSONObject();
            json.put("ue", userEmail);

            if (jobTimeFrom != null) {
                json.put("jtf", jobTimeFrom);
            }

            if (jobDeleteLogTimeFrom != null) {
                json.put("jdltf", jobDeleteLogTimeFrom);
            }

            if (useJobLogs) {
                json.put("ujl", true);
            }

            // Shown before the request is sent, so it appears even when the request then fails.
            if (showMessage) {
                MessageHelper.showInfo(R.string.info_requesting_jobs_from_server, context);
            }

            final String url = "https://www.sync-server.example/jobSyncServlet";
            final JSONObject result = ServerUtils.sendJson(url, json);

            if (result == null) {
                if (showMessage) {
                    MessageHelper.showError(R.string.error_remote_exception, context);
                }

                return false;
            }

            // Any code other than this one is treated as a normal reply, and its j and jdl arrays
            // are processed.
            if (result.has("code") && result.getInt("code") == BatteryResponseCode.UNEXPECTED_ERROR.code) {
                Log.e("MyCarTracks", "Unable to sync jobs, unexpected error!");

                if (showMessage) {
                    MessageHelper.showError(R.string.error_remote_exception, context);
                }

                return false;
            }

            // Geofences to register and geofence ids whose alerts must be removed are gathered
            // over all jobs and applied once after the loop.
            if (result.has("j")) {
                final JSONArray jobsResponse = result.getJSONArray("j");

                if (jobsResponse != null && jobsResponse.length() > 0) {
                    final List<Geofence> geofenceList = new ArrayList<Geofence>();
                    final List<Long> removeGeofenceList = new ArrayList<Long>();

                    for (int i = 0; i < jobsResponse.length(); i++) {
                        // Exceptions for one job, including a missing required key, are caught at
                        // the end of this block; that job is skipped and the rest are still
                        // processed.
                        try {
                            final JSONObject jobResponse = jobsResponse.getJSONObject(i);

                            // sij is required: getLong throws when it is missing, which skips this
                            // job.
                            final long serverId = jobResponse.getLong("sij");
                            String description = null;
                            String autoCreatedByUniqueCustomerId = null;
                            String autoAssignedByUniqueUserId = null;
                            // -1 marks an absent time or id, the same value the push treats as
                            // unset.
                            long startTime = -1;
                            long endTime = -1;
                            long deleteStartTime = -1;
                            long deleteEndTime = -1;
                            String status = null;
                            long jobServerCustomerId = -1;
                            long serverUserId = -1;

                            // Boxed so that null means absent; a geofence is only built when
                            // latitude, longitude and radius are all present.
                            Double latitute = null;
                            Double longitude = null;
                            Float radius = null;

                            boolean createCustomer = false;
                            String customerName = null;
                            String customerContactName = null;
                            String customerPhone = null;
                            String customerEmail = null;
                            String customerAddress = null;
                            String customerRemarks = null;

                            List<JobLog> jobLogsFromServer = null;

                            if (jobResponse.has("dj")) {
                                description = jobResponse.getString("dj");
                            }

                            if (jobResponse.has("ucj")) {
                                autoCreatedByUniqueCustomerId = jobResponse.getString("ucj");
                            }

                            if (jobResponse.has("auj")) {
                                autoAssignedByUniqueUserId = jobResponse.getString("auj");
                            }

                            if (jobResponse.has("stj")) {
                                startTime = jobResponse.getLong("stj");
                            }

                            if (jobResponse.has("etj")) {
                                endTime = jobResponse.getLong("etj");
                            }

                            if (jobResponse.has("ddj")) {
                                deleteStartTime = jobResponse.getLong("ddj");
                            }

                            if (jobResponse.has("dej")) {
                                deleteEndTime = jobResponse.getLong("dej");
                            }

                            if (jobResponse.has("sj")) {
                                status = jobResponse.getString("sj");
                            }

                            // scj is read without a has() check, so like sij it is required and
                            // its absence skips the job.
                            jobServerCustomerId = jobResponse.getLong("scj");

                            if (jobResponse.has("suj")) {
                                serverUserId = jobResponse.getLong("suj");
                            }

                            if (jobResponse.has("laj")) {
                                latitute = jobResponse.getDouble("laj");
                            }

                            if (jobResponse.has("loj")) {
                                longitude = jobResponse.getDouble("loj");
                            }

                            if (jobResponse.has("rj")) {
                                final double radiusDouble = jobResponse.getDouble("rj");
                                radius = (float) radiusDouble;
                            }

                            // A cj object, even an empty one, sets createCustomer; when cj is
                            // absent, the update path deletes an existing local customer.
                            if (jobResponse.has("cj")) {
                                final JSONObject jobCustomerJson = jobResponse.getJSONObject("cj");

                                if (jobCustomerJson.has("ncj")) {
                                    customerName = jobCustomerJson.getString("ncj");
                                }

                                if (jobCustomerJson.has("pncj")) {
                                    customerContactName = jobCustomerJson.getString("pncj");
                                }

                                if (jobCustomerJson.has("pcj")) {
                                    customerPhone = jobCustomerJson.getString("pcj");
                                }

                                if (jobCustomerJson.has("ecj")) {
                                    customerEmail = jobCustomerJson.getString("ecj");
                                }

                                if (jobCustomerJson.has("acj")) {
                                    customerAddress = jobCustomerJson.getString("acj");
                                }

                                if (jobCustomerJson.has("rcj")) {
                                    customerRemarks = jobCustomerJson.getString("rcj");
                                }

                                createCustomer = true;
                            }

                            // An empty lsj array leaves jobLogsFromServer null, which the later
                            // steps treat the same as a missing array.
                            if (jobResponse.has("lsj")) {
                                final JSONArray jobLogsJsonArray = jobResponse.getJSONArray("lsj");
                                if (jobLogsJsonArray != null && jobLogsJsonArray.length() > 0) {
                                    jobLogsFromServer = new ArrayList<JobLog>();

                                    for (int j = 0; j < jobLogsJsonArray.length(); j++) {
                                        final JSONObject jobLogjson = jobLogsJsonArray.getJSONObject(j);

                                        String jobLogComment = null;
                                        long jobLogStartTime = -1;
                                        long jobLogEndTime = -1;
                                        String jobLogDescription = null;

                                        long jobLogServerId = -1;
                                        long jobLogSeverJobCustomerId = -1;
                                        long jobLogSeverUserId = -1;

                                        // silj is required; a log without it throws and skips the
                                        // whole job, not only that log.
                                        jobLogServerId = jobLogjson.getLong("silj");

                                        // The optional ids of each log default to -1 when their
                                        // keys are absent.
                                        if (jobLogjson.has("sclj")) {
                                            jobLogSeverJobCustomerId = jobLogjson.getLong("sclj");
                                        }

                                        if (jobLogjson.has("sulj")) {
                                            jobLogSeverUserId = jobLogjson.getLong("sulj");
                                        }

                                        if (jobLogjson.has("uclj")) {
                                            jobLogComment = jobLogjson.getString("uclj");
                                        }

                                        if (jobLogjson.has("stlj")) {
                                            jobLogStartTime = jobLogjson.getLong("stlj");
                                        }

                                        if (jobLogjson.has("etlj")) {
                                            jobLogEndTime = jobLogjson.getLong("etlj");
                                        }

                                        if (jobLogjson.has("dlj")) {
                                            jobLogDescription = jobLogjson.getString("dlj");
                                        }

                                        final JobLog jobLog = new JobLog();
                                        jobLog.comment = jobLogComment;
                                        jobLog.serverId = jobLogServerId;
                                        jobLog.serverJobCustomerId = jobLogSeverJobCustomerId;
                                        jobLog.serverUserId = jobLogSeverUserId;
                                        jobLog.startTime = jobLogStartTime;
                                        jobLog.endTime = jobLogEndTime;
                                        jobLog.description = jobLogDescription;
                                        jobLogsFromServer.add(jobLog);
                                    }
                                }
                            }

                            // Local jobs are matched by server id; no match means the job is new
                            // to this device.
                            final Job tempJob = jobProviderUtils.getJobByServerId(serverId);

                            Geofence geofence = null;
                            JobCustomer jobCustomer = null;

                            if (tempJob == null) {
                                new StringBuilder().append("Job with serverId: ").append(serverId)
                                        .append(" doesn not exists, creating new!");
                                final Job job = new Job();
                                job.serverId = serverId;
                                // A job taken from the server starts as synced (1), so a later
                                // merge check does not treat it as having unsent changes.
                                job.syncStatus = 1;
                                job.serverJobCustomerId = jobServerCustomerId;
                                job.serverUserId = serverUserId;
                                job.status = status;
                                job.description = description;
                                job.uniqueCustomerId = autoCreatedByUniqueCustomerId;
                                job.assignedUserId = autoAssignedByUniqueUserId;
                                job.startTime = startTime;
                                job.endTime = endTime;
                                // Real start and end times are not part of the pull and start
                                // unset.
                                job.realStartTime = -1;
                                job.realEndTime = -1;
                                job.deleteStartTime = deleteStartTime;
                                job.deleteEndTime = deleteEndTime;
                                job.status = status;

                                if (createCustomer) {
                                    jobCustomer = new JobCustomer();
                                    jobCustomer.name = customerName;
                                    jobCustomer.contactName = customerContactName;
                                    jobCustomer.phone = customerPhone;
                                    jobCustomer.email = customerEmail;
                                    jobCustomer.address = customerAddress;
                                    jobCustomer.remarks = customerRemarks;
                                }

                                if (latitute != null && longitude != null && radius != null) {
                                    geofence = new Geofence();
                                    geofence.latitude = latitute;
                                    geofence.longitude = longitude;
                                    geofence.radius = radius;
                                    // Geofences built from server data never expire (-1) and use
                                    // type 2; the update path sets the same two values.
                                    geofence.expirationDuration = -1;
                                    geofence.type = 2;
                                }

                                List<JobLog> newJobLogs = null;
                                if (jobLogsFromServer != null && jobLogsFromServer.size() > 0) {
                                    for (final JobLog jobLogFromServer : jobLogsFromServer) {
                                        // Logs that come from the server are stored as already
                                        // synced.
                                        jobLogFromServer.syncStatus = 1;
                                        new StringBuilder().append("jobLog: ").append(jobLogFromServer);
                                    }
                                    newJobLogs = jobLogsFromServer;
                                }

                                new StringBuilder().append("job: ").append(job);
                                new StringBuilder().append("jobCustomer: ").append(jobCustomer);
                                new StringBuilder().append("geofence: ").append(geofence);

                                // Inserts the geofence, job, customer and logs together; the
                                // geofence, customer and logs may each be null.
                                jobProviderUtils.insertJob(geofence, job, jobCustomer, newJobLogs);

                                if (geofence != null) {
                                    geofenceList.add(geofence);
                                }

                                // Only the pull started through createGetRemoteJobsIntent passes
                                // true here, so new jobs raise a notification only in that kind of
                                // run.
                                if (showNotification) {
                                    Log.e("MyCarTracks", "job.getId(): " + job.id);
                                    // A random id serves as the notification id and as the request
                                    // code of its three PendingIntents, so each notification gets
                                    // its own pending intents rather than overwriting another's
                                    // extras under FLAG_UPDATE_CURRENT. The id is also put into
                                    // each intent's extras.
                                    final int notificationId = new Random().nextInt();

                                    Log.e("MyCarTracks", "notificationId: " + notificationId);

                                    // Tapping the notification opens the job detail with editable
                                    // set to false.
                                    final Intent actionIntent = new Intent(context, JobDetailActivity.class);
                                    actionIntent.putExtra("jobId", job.id);
                                    actionIntent.putExtra("editable", false);
                                    actionIntent.putExtra("notificationId", notificationId);

                                    final PendingIntent pendingIntent =
                                        PendingIntent.getActivity(context, notificationId, actionIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);

                                    // Accept and reject are sent as broadcasts with these action
                                    // strings, each carrying the job id and notification id.
                                    final Intent intentAccept =
                                        new Intent("com.synovia.mycartracks.ACCEPT_JOB_BROADCAST");
                                    intentAccept.putExtra("jobId", job.id);
                                    intentAccept.putExtra("notificationId", notificationId);

                                    final PendingIntent pendingIntentAccept =
                                        PendingIntent.getBroadcast(context, notificationId, intentAccept, PendingIntent.FLAG_UPDATE_CURRENT);

                                    final Intent intentReject =
                                        new Intent("com.synovia.mycartracks.REJECT_JOB_BROADCAST");
                                    intentReject.putExtra("jobId", job.id);
                                    intentReject.putExtra("notificationId", notificationId);
                                    final PendingIntent pendingIntentReject =
                                        PendingIntent.getBroadcast(context, notificationId, intentReject, PendingIntent.FLAG_UPDATE_CURRENT);

                                    final Notification notification =
                                        new NotificationCompat.Builder(context).setContentIntent(pendingIntent)
                                                .setSmallIcon(R.drawable.ic_notif_new_job)
                                                .setContentTitle(context.getString(R.string.mycartracks_new_job))
                                                .setContentText(job.description)
                                                .addAction(R.drawable.ic_job_accept,
                                                        context.getString(R.string.accept_uppercase), pendingIntentAccept)
                                                .addAction(R.drawable.ic_job_reject,
                                                        context.getString(R.string.reject_uppercase), pendingIntentReject)
                                                .getNotification();

                                    final NotificationManager notificationManager =
                                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.notify(notificationId, notification);
                                }
                            } else {
                                // An existing job is updated: server values overwrite local ones,
                                // except status and, on a merge conflict, description.
                                final Job job = tempJob;

                                new StringBuilder().append("Job with serverId: ").append(serverId)
                                        .append(" exists, updating!");
                                new StringBuilder().append("job: ").append(job);

                                // the local job has unsent changes and the server changed its status
                                final boolean mergeConflict =
                                    job.syncStatus == 0 && !TextUtils.isEmpty(status) && !status.equals(job.status);

                                // A conflict makes the run return false but does not stop the
                                // merge; the server data below is still written.
                                if (mergeConflict) {
                                    success = false;
                                    if (showMessage) {
                                        MessageHelper.showError(R.string.msg_unable_sync_job_merge_conflict, context);
                                    }
                                }

                                job.serverId = serverId;
                                job.serverJobCustomerId = jobServerCustomerId;
                                job.serverUserId = serverUserId;
                                // On a conflict both descriptions go to ServerUtils.mergeTexts
                                // with the server text first; otherwise the server text replaces
                                // the local one, which becomes null when dj is absent.
                                job.description =
                                    mergeConflict ? ServerUtils.mergeTexts(description, job.description, context)
                                        : description;
                                // Absent keys overwrite these fields with null or -1; only status
                                // keeps its local value when the server sends none.
                                job.uniqueCustomerId = autoCreatedByUniqueCustomerId;
                                job.assignedUserId = autoAssignedByUniqueUserId;
                                job.startTime = startTime;
                                job.endTime = endTime;
                                job.deleteStartTime = deleteStartTime;
                                job.deleteEndTime = deleteEndTime;
                                // For example, a local status A and a server status B give B,
                                // while an empty or absent server status keeps A.
                                job.status = !TextUtils.isEmpty(status) && !status.equals(job.status) ? status : job.status;

                                if (latitute != null && longitude != null && radius != null) {
                                    // Reuses the job's geofence row if it still exists; otherwise
                                    // a new row is inserted, and its id, taken from the last path
                                    // segment of the returned URI, is set on the job before the
                                    // job update below.
                                    geofence = jobProviderUtils.getGeofence(job.geofenceId);

                                    if (geofence == null) {
                                        Log.e("MyCarTracks", "Geofence doesn't exist!");
                                        geofence = new Geofence();
                                        geofence.latitude = latitute;
                                        geofence.longitude = longitude;
                                        geofence.radius = radius;
                                        geofence.expirationDuration = -1;
                                        geofence.type = 2;

                                        job.geofenceId =
                                            Long.parseLong(jobProviderUtils.insertGeofence(geofence).getLastPathSegment());
                                    } else {
                                        geofence.latitude = latitute;
                                        geofence.longitude = longitude;
                                        geofence.radius = radius;
                                        geofence.expirationDuration = -1;
                                        geofence.type = 2;

                                        new StringBuilder().append("Updating geofence with id: ").append(job.geofenceId);
                                        jobProviderUtils.updateGeofence(geofence);
                                    }

                                    // Geofences, whether inserted or updated, are registered again
                                    // after the loop.
                                    geofenceList.add(geofence);
                                } else {
                                    // With no coordinates from the server, the local geofence row
                                    // is deleted and its id queued so that its alert is removed
                                    // after the loop.
                                    if (job.geofenceId != -1) {
                                        new StringBuilder().append("Deleting geofence with id: ").append(job.geofenceId);
                                        jobProviderUtils.deleteGeofence(job.geofenceId);
                                        removeGeofenceList.add(job.geofenceId);
                                        job.geofenceId = -1;
                                    }
                                    geofence = null;
                                }

                                // Customer handling follows the geofence pattern: update the row,
                                // insert it when it is gone, or delete it when cj is absent.
                                if (createCustomer) {
                                    jobCustomer = jobProviderUtils.getJobCustomer(job.jobCustomerId);

                                    if (jobCustomer == null) {
                                        jobCustomer = new JobCustomer();
                                        jobCustomer.name = customerName;
                                        jobCustomer.contactName = customerContactName;
                                        jobCustomer.phone = customerPhone;
                                        jobCustomer.email = customerEmail;
                                        jobCustomer.address = customerAddress;
                                        jobCustomer.remarks = customerRemarks;

                                        // insertJobCustomer returns the new id, which is set on
                                        // the job before updateJob saves it.
                                        job.jobCustomerId = jobProviderUtils.insertJobCustomer(jobCustomer);
                                    } else {
                                        jobCustomer.name = customerName;
                                        jobCustomer.contactName = customerContactName;
                                        jobCustomer.phone = customerPhone;
                                        jobCustomer.email = customerEmail;
                                        jobCustomer.address = customerAddress;
                                        jobCustomer.remarks = customerRemarks;

                                        new StringBuilder().append("Updating jobCustomer with id: ").append(job.jobCustomerId);
                                        jobProviderUtils.updateJobCustomer(jobCustomer);
                                    }
                                } else {
                                    if (job.jobCustomerId != -1) {
                                        new StringBuilder().append("Deleting jobCustomer with id: ").append(job.jobCustomerId);
                                        jobProviderUtils.deleteJobCustomer(job.jobCustomerId);
                                        job.jobCustomerId = -1;
                                    }
                                    jobCustomer = null;
                                }

                                // Saved after the geofence and customer steps so that the new
                                // geofenceId and jobCustomerId are written in one update, before
                                // the logs are merged against job.id.
                                jobProviderUtils.updateJob(job);

                                // Log merging runs only when the server sends at least one log for
                                // this job. A missing or empty "lsj" leaves the local logs as they
                                // are. Server logs not matched to a local log are inserted after
                                // the local logs have been checked.
                                if (jobLogsFromServer != null && jobLogsFromServer.size() > 0) {
                                    final List<JobLog> jobLogsFromdb = jobProviderUtils.getJobLogsForJob(job.id);

                                    // A job whose local log list is empty gets all server logs
                                    // inserted in this pass.
                                    if (jobLogsFromdb != null) {
                                        for (final JobLog jobLogFromdb : jobLogsFromdb) {

                                            // A log still running locally (endTime -1) is neither
                                            // updated nor deleted from the server's data.
                                            if (jobLogFromdb.endTime == -1) {
                                                new StringBuilder().append("jobLog with id: ")
                                                        .append(jobLogFromdb.id)
                                                        .append(" is in progress, not sending!");
                                                continue;
                                            }

                                            // Stays true unless a server log with the same
                                            // serverId is found, so any completed local log whose
                                            // serverId appears in no server entry is deleted.
                                            boolean delete = true;

                                            if (jobLogsFromServer != null) {
                                                final List<JobLog> copyServer = new ArrayList<JobLog>();

                                                for (final JobLog jobLogFromServer : jobLogsFromServer) {
                                                    if (jobLogFromdb.serverId == jobLogFromServer.serverId) {
                                                        delete = false;

                                                        // A matched log with unsent local changes (0) makes
                                                        // the run return false, yet it is still overwritten
                                                        // below.
                                                        if (jobLogFromdb.syncStatus == 0) {
                                                            success = false;
                                                        }

                                                        jobLogFromdb.comment = jobLogFromServer.comment;

                                                        jobLogFromdb.serverId = jobLogFromServer.serverId;
                                                        jobLogFromdb.serverJobCustomerId = jobLogFromServer.serverJobCustomerId;
                                                        jobLogFromdb.serverUserId = jobLogFromServer.serverUserId;

                                                        jobLogFromdb.startTime = jobLogFromServer.startTime;
                                                        jobLogFromdb.endTime = jobLogFromServer.endTime;
                                                        // Log descriptions are merged only when the job
                                                        // itself had a merge conflict; otherwise the server
                                                        // text wins.
                                                        jobLogFromdb.description =
                                                            mergeConflict ? ServerUtils.mergeTexts(jobLogFromServer.description,
                                                                jobLogFromdb.description, context)
                                                                : jobLogFromServer.description;

                                                        jobProviderUtils.updateJobLog(jobLogFromdb);
                                                        copyServer.add(jobLogFromServer);
                                                        break;
                                                    }
                                                }

                                                // Matched server logs are removed right after each
                                                // local log, so they are not inserted again as new
                                                // and cannot match a second local log.
                                                jobLogsFromServer.removeAll(copyServer);
                                            }

                                            if (delete) {
                                                new StringBuilder().append("Deleting jobLog with serverId: ")
                                                        .append(jobLogFromdb.serverId);
                                                jobProviderUtils.deleteJobLog(jobLogFromdb.id);
                                            }
                                        }

                                        if (jobLogsFromServer != null && jobLogsFromServer.size() > 0) {
                                            for (final JobLog jobLogFromServer : jobLogsFromServer) {
                                                new StringBuilder().append("Inserting jobLog with serverId: ")
                                                        .append(jobLogFromServer.serverId);
                                                // A server log has no local job id yet, so it is
                                                // tied to this job before insertion.
                                                jobLogFromServer.jobId = job.id;
                                                jobProviderUtils.insertJobLog(jobLogFromServer);
                                            }
                                        }
                                    }
                                }

                                new StringBuilder().append("job: ").append(job);
                                new StringBuilder().append("jobCustomer: ").append(jobCustomer);
                                new StringBuilder().append("geofence: ").append(geofence);
                            }
                        } catch (Exception e) {
                            Log.e("MyCarTracks", "Unable to save or update job from server!", e);
                        }
                    }

                    // Runs once per pull, after every job, with all geofences inserted or updated
                    // in this run.
                    if (geofenceList.size() > 0) {
                        GeofenceHelper.addGeofences(geofenceAdder, geofenceList);
                    }

                    if (removeGeofenceList.size() > 0) {
                        GeofenceHelper.removeAlerts(geofenceAlertStore, removeGeofenceList);
                    }
                }
            }

            // Deletion entries are handled even when the j array was absent or empty.
            if (result.has("jdl")) {
                final JSONArray jobsDeleteResponse = result.getJSONArray("jdl");

                if (jobsDeleteResponse != null && jobsDeleteResponse.length() > 0) {
                    for (int i = 0; i < jobsDeleteResponse.length(); i++) {
                        try {
                            final JSONObject jobDeleteResponse = jobsDeleteResponse.getJSONObject(i);

                            // Both sijdl and drjdl are required; a missing one throws into the
                            // per-entry catch, and the removed time is not advanced for that
                            // entry.
                            final long jobServerIdDl = jobDeleteResponse.getLong("sijdl");
                            final long deleteReimoveTimeJdl = jobDeleteResponse.getLong("drjdl");

                            final Job jobToDelete = jobProviderUtils.getJobByServerId(jobServerIdDl);

                            // A deletion for a job this device never had still advances the stored
                            // removed time, so the next request's jdltf moves past it.
                            if (jobToDelete == null) {
                                new StringBuilder().append("Job with server id: ").append(jobServerIdDl)
                                        .append(" does not exist on this device!");
                                saveLastRemovedTime(sharedPreferences, deleteReimoveTimeJdl);
                                continue;
                            }

                            final int syncStatus = jobToDelete.syncStatus;

                            new StringBuilder().append("Deleting geofence with id: ").append(jobToDelete.geofenceId);

                            // Removes the job, its logs, and its customer and geofence rows when
                            // they exist. The removed time is saved before the alert removal, so a
                            // failure there does not undo the saved time.
                            jobProviderUtils.deleteJobs(jobToDelete.id);

                            if (jobToDelete.jobCustomerId != -1) {
                                jobProviderUtils.deleteJobCustomer(jobToDelete.jobCustomerId);
                            }

                            jobProviderUtils.deleteJobLogs(jobToDelete.id);

                            if (jobToDelete.geofenceId != -1) {
                                jobProviderUtils.deleteGeofence(jobToDelete.geofenceId);
                            }

                            saveLastRemovedTime(sharedPreferences, deleteReimoveTimeJdl);

                            if (jobToDelete.geofenceId != -1) {
                                GeofenceHelper.removeAlert(geofenceAlertStore, jobToDelete.geofenceId);
                            }
                        } catch (Exception e) {
                            Log.e("MyCarTracks", "Unable to delete job or job customer or job logs!", e);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Both catches end the run with false; changes already written for earlier jobs and
            // deletions stay in place.
            Log.e("MyCarTracks", "Unable to create Geofence sync JSON object!", e);
            return false;
        } catch (Exception e) {
            Log.e("MyCarTracks", "Unable to send sync JSON to server!", e);
            return false;
        }

        return success;
    }

    /**
     * Keeps the stored removed time at the largest value seen by writing drime only when no time
     * is stored or the stored one is smaller. For example, a stored 1000 with drime 900 stays
     * 1000, while drime 1200 stores 1200. commit() writes synchronously, so the value is saved
     * before the next deletion entry is read.
     */
    private static void saveLastRemovedTime(final SharedPreferences sharedPreferences, final long drime) {
        final Long lastRemovedTime = ServerUtils.getLastRemovedTime(sharedPreferences);

        if (lastRemovedTime == null || (lastRemovedTime != null && lastRemovedTime < drime)) {
            final String deleteTimePreferenceKey = "preference_job_last_removed_time";
            sharedPreferences.edit().putLong(deleteTimePreferenceKey, drime).commit();
        }
    }

    /**
     * Converts the string ids from the intent to longs, keeping their order and dropping any entry
     * Long.parseLong rejects, including a null entry. A null list returns null; for example ["12",
     * "x", "7"] gives [12, 7].
     */
    private static ArrayList<Long> parseJobIds(final ArrayList<String> jobIds) {
        ArrayList<Long> results = null;

        if (jobIds == null) {
            results = null;
        } else {
            results = new ArrayList<Long>();

            for (final String stringValue : jobIds) {
                try {
                    final long longValue = Long.parseLong(stringValue);
                    results.add(longValue);
                } catch (final NumberFormatException x) {
                    new StringBuilder().append("Parsing failed, stringValue: ").append(stringValue)
                            .append(" can not be an long!");
                }
            }
        }

        return results;
    }

}
