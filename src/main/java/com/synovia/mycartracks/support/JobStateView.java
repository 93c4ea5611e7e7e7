/*
 * Shows the job-state action buttons and applies the chosen state to the stored job. setJobState
 * records the current state and shows the buttons allowed for it, by the state's enum position. A
 * tap records the new state in the same field. With a listener set, the tap loads the job through
 * the owning JobDetailActivity and writes the new state and timestamps to the job content
 * provider. It may then sync the job, and it finishes the activity.
 */
package com.synovia.mycartracks.support;

import android.content.ContentResolver;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.JobDetailActivity;
import com.synovia.mycartracks.model.Job;

import sync.SyncHelperImpl;
import observers.JobStateChangeListener;
import app.logging.AppLog;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import provider.JobContract;
import provider.JobState;

public class JobStateView extends LinearLayout implements View.OnClickListener {
    private Button startJobButton;
    private Button rejectJobButton;
    private Button resolveJobButton;
    private Button reopenJobButton;
    private Button doneJobButton;
    // 入力値
    private JobState jobState;
    // 状態変更リスナ
    private JobStateChangeListener jobStateChangeListener;

    public JobStateView(Context context) {
        super(context);
        init();
    }

    public JobStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.li_job_state_view, this);
        // 仕事開始
        startJobButton = view.findViewById(R.id.manage_jobs_detail_start_job);
        startJobButton.setOnClickListener(this);
        // リジェクト
        rejectJobButton = view.findViewById(R.id.manage_jobs_detail_reject_job);
        rejectJobButton.setOnClickListener(this);
        // 解決
        resolveJobButton = view.findViewById(R.id.manage_jobs_detail_resolve_job);
        resolveJobButton.setOnClickListener(this);
        // 再オープン
        reopenJobButton = view.findViewById(R.id.manage_jobs_detail_reopen_job);
        reopenJobButton.setOnClickListener(this);
        // 完了
        doneJobButton = view.findViewById(R.id.manage_jobs_detail_done_job);
        doneJobButton.setOnClickListener(this);
    }

    public JobState getSelectedJobState() {
        return jobState;
    }

    @Override
    public void onClick(View v) {
        // 入力値
        if (v.getId() == R.id.manage_jobs_detail_start_job) {
            jobState = JobState.IN_PROGRESS;
        } else if (v.getId() == R.id.manage_jobs_detail_reject_job) {
            jobState = JobState.NOT_ACCEPTED;
        } else if (v.getId() == R.id.manage_jobs_detail_resolve_job) {
            jobState = JobState.RESOLVED;
        } else if (v.getId() == R.id.manage_jobs_detail_reopen_job) {
            jobState = JobState.OPEN;
        } else if (v.getId() == R.id.manage_jobs_detail_done_job) {
            jobState = JobState.DONE;
        }
        // 状態変更リスナに通知
        if (jobStateChangeListener != null) {
            JobState jobState = this.jobState;
            // The listener must be a JobDetailActivity; any other implementation makes this cast
            // throw ClassCastException.
            JobDetailActivity activity = (JobDetailActivity) jobStateChangeListener;
            Job job = null;
            // A negative job id skips the database update, but the activity is still finished
            // below.
            if (activity.jobId >= 0L) {
                job = new MyTracksProviderUtilsImpl(activity.getContentResolver(), 22).getJob(activity.jobId);
                AppLog.logger.log("job: " + job);
                // A job already in the chosen state is not rewritten; it is still synced below
                // because job is non-null.
                if (job != null && !job.state.equals(jobState.label)) {
                    // Reads the state back through the activity's jobStateView, which holds the
                    // value just set when that field refers to this view.
                    JobState selectedJobState = activity.jobStateView.getSelectedJobState();
                    AppLog.logger.log("jobStateEnum: " + selectedJobState);
                    job.state = selectedJobState.label;
                    // Resets the job's sync field to 0 alongside the state change.
                    job.sync = 0;
                    // The start time is set only while it is still -1, so a restart after
                    // reopening keeps the first start. realEndTime is overwritten on every DONE.
                    if (jobState == JobState.IN_PROGRESS && job.startTime == -1L) {
                        job.startTime = System.currentTimeMillis();
                    }
                    if (jobState == JobState.DONE) {
                        job.realEndTime = System.currentTimeMillis();
                    }
                    ContentResolver contentResolver = activity.getContentResolver();
                    AppLog.logger.log("MyTracksProviderUtilsImpl.updateJob");
                    // Updates the single row whose _id matches the job, using the job converted to
                    // content values.
                    contentResolver.update(JobContract.CONTENT_URI, MyTracksProviderUtilsImpl.jobToContentValues(job),
                            "_id=" + job.id, null);
                }
            }
            // Syncing needs both the jobs preference enabled and a loaded job.
            if (AppUtils.isJobsEnabled(activity.preferences) && job != null) {
                new SyncHelperImpl(activity).syncJob(job.id, true);
            }
            // The activity is finished whenever a listener is set, whether or not anything
            // changed.
            activity.finish();
        }
    }

    /**
     * 仕事状態表示を更新
     */
    public void setJobState(JobState jobState) {
        this.jobState = jobState;
        // 状態によってボタンを表示 (cases follow the JobState declaration order)
        switch (jobState.ordinal()) {
            case 0:
                // 仕事開始/拒否/解決
                startJobButton.setVisibility(View.VISIBLE);
                rejectJobButton.setVisibility(View.VISIBLE);
                resolveJobButton.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams tmpResolve = (LinearLayout.LayoutParams) resolveJobButton.getLayoutParams();
                tmpResolve.setMargins(0, 0, 0, 0);
                resolveJobButton.setLayoutParams(tmpResolve);
                // 再オープン/完了
                reopenJobButton.setVisibility(View.GONE);
                doneJobButton.setVisibility(View.GONE);
                break;
            case 1:
                // 仕事開始/拒否/解決
                startJobButton.setVisibility(View.GONE);
                rejectJobButton.setVisibility(View.GONE);
                resolveJobButton.setVisibility(View.VISIBLE);
                reopenJobButton.setVisibility(View.VISIBLE);
                doneJobButton.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams tmpDone = (LinearLayout.LayoutParams) doneJobButton.getLayoutParams();
                tmpDone.setMargins(0, 0, 0, 0);
                doneJobButton.setLayoutParams(tmpDone);
                break;
            case 2:
                // 仕事開始/拒否/解決
                startJobButton.setVisibility(View.GONE);
                rejectJobButton.setVisibility(View.GONE);
                resolveJobButton.setVisibility(View.GONE);
                // 再オープン/完了
                reopenJobButton.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams tmpReopen = (LinearLayout.LayoutParams) reopenJobButton.getLayoutParams();
                tmpReopen.setMargins(0, 0, 0, 0);
                reopenJobButton.setLayoutParams(tmpReopen);
                doneJobButton.setVisibility(View.GONE);
                break;
            case 3:
                // 仕事開始/拒否/解決
                startJobButton.setVisibility(View.VISIBLE);
                rejectJobButton.setVisibility(View.GONE);
                resolveJobButton.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams tmpResolve2 = (LinearLayout.LayoutParams) resolveJobButton.getLayoutParams();
                tmpResolve2.setMargins(0, 0, 0, 0);
                resolveJobButton.setLayoutParams(tmpResolve2);
                // 再オープン/完了
                reopenJobButton.setVisibility(View.GONE);
                doneJobButton.setVisibility(View.GONE);
                break;
            case 4:
                // 仕事開始/拒否/解決
                startJobButton.setVisibility(View.GONE);
                rejectJobButton.setVisibility(View.GONE);
                resolveJobButton.setVisibility(View.GONE);
                // 再オープン/完了
                reopenJobButton.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams tmpReopen2 = (LinearLayout.LayoutParams) reopenJobButton.getLayoutParams();
                tmpReopen2.setMargins(0, 0, 0, 0);
                reopenJobButton.setLayoutParams(tmpReopen2);
                doneJobButton.setVisibility(View.GONE);
                break;
            default:
                // Any state beyond the fifth declared constant is rejected with an exception,
                // leaving button visibility unchanged.
                throw new UnsupportedOperationException("State:" + jobState + " is not supported with this component!");
        }
    }

    /**
     * 仕事状態の変更イベントにリスナを登録する。
     * リスナは１つのみ設定する
     *
     * @param jobStateChangeListener the jobStateChangeListener to set
     */
    public void setOnJobStateChangeListener(JobStateChangeListener jobStateChangeListener) {
        this.jobStateChangeListener = jobStateChangeListener;
    }
}
