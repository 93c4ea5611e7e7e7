/*
 * Handles the accept and reject actions for a job, identified by the jobId extra, and then
 * dismisses the notification that raised them. Accepting opens a read-only job detail screen.
 * Rejecting marks the stored job as not accepted, writes it back through the provider and, if job
 * sync is enabled, posts it to the server. The notification is cancelled after either action and
 * after an unknown one, but not when the jobId is missing.
 */
package com.synovia.mycartracks.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.synovia.mycartracks.activity.JobDetailActivity;
import com.synovia.mycartracks.model.Job;
import com.synovia.mycartracks.support.AppUtils;

import ej.d_2;

import sync.SyncHelperImpl;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import app.lambdas.StringFormatter;

public class JobReceiver extends BroadcastReceiver {

    /*+++++++++++++++++++++++++++++++++++++
     *             Superclass             *
     +++++++++++++++++++++++++++++++++++++*/

    @Override
    public final void onReceive(Context context, Intent intent) {
        d_2.a.a("onReceive()");

        String action = intent.getAction();

        // A missing extra and a stored value of -1 both count as no job, and both end the
        // broadcast before the notification is cancelled.
        long jobId = intent.hasExtra("jobId") ? intent.getLongExtra("jobId", -1) : -1;
        if (jobId == -1) {
            d_2.a.c("Unable to handle broadcast, jobId is empty!");
            return;
        }

        final SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", 0);

        if (TextUtils.equals(action, "com.synovia.mycartracks.ACCEPT_JOB_BROADCAST")) {

            /*
             * Open job detail.
             */
            d_2.a.a(StringFormatter.format("GeofenceReceiver.handleAcceptJob(), jobId: ", jobId));

            MyTracksProviderUtilsImpl myTracksProviderUtils = new MyTracksProviderUtilsImpl(context.getContentResolver(), 22);
            Job job = myTracksProviderUtils.getJob(jobId);
            if (job == null) {
                d_2.a.c("Unable to accept job, job is null!");
            } else {
                Intent myintent = new Intent(context, JobDetailActivity.class);
                myintent.putExtra("jobId", jobId);
                myintent.putExtra("editable", false);
                // FLAG_ACTIVITY_NEW_TASK is needed because a broadcast receiver's context is not
                // an activity.
                myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myintent);
            }

        } else if (TextUtils.equals(action, "com.synovia.mycartracks.REJECT_JOB_BROADCAST")) {

            /*
             * Reject job
             */
            d_2.a.a(StringFormatter.format("GeofenceReceiver.handleRejectJob(), jobId: ", jobId));

            MyTracksProviderUtilsImpl myTracksProviderUtils = new MyTracksProviderUtilsImpl(context.getContentResolver(), 22);
            Job job = myTracksProviderUtils.getJob(jobId);
            if (job == null) {
                d_2.a.c("Unable to accept job, job is null!");
            } else {
                // The job is saved with updateJob before syncJob is called, so the local row holds
                // the rejected state even when job sync is disabled.
                job.state = "not_accepted";
                job.sync = 0;
                myTracksProviderUtils.updateJob(job);

                final boolean jobSyncEnabled = AppUtils.isJobsEnabled(prefs);
                if (jobSyncEnabled) {
                    SyncHelperImpl mixedHelper = new SyncHelperImpl(context);

                    // post state of job to server
                    mixedHelper.syncJob(job.id, false);
                }
            }

        } else {
            d_2.a.c(String.format("Invalid action %1$s received.", action));
        }

        /*
         * Cancel notification
         */
        if (intent.hasExtra("notificationId")) {
            // A notificationId of -1, like a missing extra, cancels nothing.
            int notificationId = intent.getIntExtra("notificationId", -1);
            if (notificationId != -1) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
            }
        }
    }
}
