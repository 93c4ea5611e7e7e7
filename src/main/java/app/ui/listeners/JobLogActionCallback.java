package app.ui.listeners;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.JobLogsActivity;
import com.synovia.mycartracks.model.JobLog;

import logging.AppLog;
import sync.SyncHelperImpl;

/**
 * Callback of the job-log context bar that JobLogLongClickListener opens on a long press: edit,
 * delete or synchronize the pressed log. Only the user who wrote a log edits or deletes it; a log
 * already synchronized (visible holds the sync flag) is not offered for synchronizing.
 */
public final class JobLogActionCallback implements ActionMode.Callback {
    public JobLogLongClickListener listener;
    public JobLog jobLog;
    public String email;

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        AppLog.logger.debug("onCreateActionMode()", new Object[0]);
        if (!TextUtils.isEmpty(jobLog.createUser) && !jobLog.createUser.equals(email)) {
            menu.findItem(R.id.menu_edit).setVisible(false);
            menu.findItem(R.id.menu_delete).setVisible(false);
        }
        if (jobLog.visible == 1) {
            menu.findItem(R.id.menu_synchronize).setVisible(false);
        }
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        JobLogsActivity activity = listener.activity;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_edit) {
            activity.contextBar.hideToolbarNavigation();
            activity.editJobLog();
            return true;
        }
        if (itemId == R.id.menu_delete) {
            activity.contextBar.hideToolbarNavigation();
            activity.confirmDeleteJobLog(jobLog.id);
            return true;
        }
        if (itemId == R.id.menu_synchronize) {
            AppLog.logger.debug("synchronize job log, jobLog.id: " + jobLog.id, new Object[0]);
            // A log goes to the server with its job.
            new SyncHelperImpl(activity).syncJob(jobLog.jobId, true);
            activity.contextBar.hideToolbarNavigation();
            return true;
        }
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        AppLog.logger.debug("onDestroyActionMode()", new Object[0]);
        JobLogsActivity activity = listener.activity;
        activity.listView4.clearChoices();
        activity.listView4.invalidateViews();
    }
}
