/*
 * Handles a long press on a job log row in JobLogsActivity. It marks the row checked and selected
 * and stores the adapter's id for that position in activity.jobLogId. It then loads that JobLog
 * through MyTracksProviderUtilsImpl and opens the activity's context bar with the job log menu.
 * The bar's callback carries the loaded job log, the user's email and this listener.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.JobLogsActivity;
import com.synovia.mycartracks.model.JobLog;
import com.synovia.mycartracks.support.AppUtils;
import logging.AppLog;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

public final class JobLogLongClickListener implements AdapterView.OnItemLongClickListener {
    public final JobLogsActivity activity;

    public JobLogLongClickListener(JobLogsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(
            final AdapterView parent,
            final View view,
            int position,
            long id
    ) {
        Object[] args = new Object[0];
        AppLog.logger.debug("onItemLongClick()", args);
        JobLogsActivity activity = this.activity;
        activity.listView4.setItemChecked(position, true);
        view.setSelected(true);
        // The id is read from the list view's adapter, not from the id argument, and is stored on
        // the activity before the lookup so that later actions see the same selection.
        activity.jobLogId = activity.listView4.getAdapter().getItemId(position);
        MyTracksProviderUtilsImpl
                util = new MyTracksProviderUtilsImpl(activity.getContentResolver(), 22);
        JobLog jobLog = util.getJobLog(activity.jobLogId);
        String email = AppUtils.getUserEmail(activity.preferences);
        JobLogActionCallback callback = new JobLogActionCallback();
        callback.listener = this;
        callback.jobLog = jobLog;
        callback.email = email;
        activity.contextBar.setMenuResource(R.menu.job_logs_context_menu);
        activity.contextBar.setCallback(callback);
        activity.contextBar.show();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
