package sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.synovia.mycartracks.model.Job;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.JobSyncWorker;

import java.util.ArrayList;

import logging.AppLog;

/**
 * Starts the job synchronization with the server in the background: JobSyncWorker first pulls the
 * jobs changed on the server, then posts the local ones. Nothing is started without a signed-in
 * user e-mail.
 */
public final class SyncHelperImpl {

    private final Context context;

    public SyncHelperImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Posts one job (with its logs) to the server.
     */
    public void syncJob(long jobId, boolean showMessage) {
        String userEmail = getUserEmail();
        if (userEmail == null) {
            return;
        }
        Data data = new Data.Builder()
                .putString("action", "com.synovia.mycartracks.SYNC_JOB_ACTION")
                .putString("userEmail", userEmail)
                .putLong("jobId", jobId)
                .putBoolean("showMessage", showMessage)
                .putBoolean("useJobLogs", true)
                .build();
        enqueue(data);
    }

    /**
     * Pulls the server's jobs and posts every local job not yet synced (sync flag 0, or -1 after
     * a failed attempt).
     */
    public void syncAllJobs(boolean showMessage) {
        String userEmail = getUserEmail();
        if (userEmail == null) {
            return;
        }
        ArrayList<Job> jobs = new MyTracksProviderUtilsImpl(context.getContentResolver()).getAllJobs();
        ArrayList<Long> unsynced = new ArrayList<>();
        for (Job job : jobs) {
            if (job.sync == 0 || job.sync == -1) {
                unsynced.add(job.id);
            }
        }
        long[] jobIds = new long[unsynced.size()];
        for (int i = 0; i < jobIds.length; i++) {
            jobIds[i] = unsynced.get(i);
        }
        Data data = new Data.Builder()
                .putString("action", "com.synovia.mycartracks.SYNC_ALL_JOBS_ACTION")
                .putString("userEmail", userEmail)
                .putLongArray("jobIds", jobIds)
                .putBoolean("showMessage", showMessage)
                .putBoolean("useJobLogs", true)
                .build();
        enqueue(data);
    }

    private String getUserEmail() {
        SharedPreferences preferences =
                context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        String userEmail = AppUtils.getUserEmail(preferences);
        if (TextUtils.isEmpty(userEmail)) {
            AppLog.logger.warn("User email is not selected, jobs are not synced!");
            return null;
        }
        return userEmail;
    }

    private void enqueue(Data data) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(JobSyncWorker.class)
                .setInputData(data)
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }
}
