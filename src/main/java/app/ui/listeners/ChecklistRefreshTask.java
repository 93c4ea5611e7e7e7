/*
 * Runs one of two checklist jobs for TrackingChecklistActivity, chosen by mode. Mode 0 builds the
 * checklist items and passes them to a u_2 task posted to the UI thread. Any other mode records
 * whether the permission helper reports an issue.
 */
package app.ui.listeners;

import androidx.appcompat.app.u_2;

import com.synovia.mycartracks.activity.TrackingChecklistActivity;
import com.synovia.mycartracks.support.PermissionHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Checklist refresh task.
 */
public final class ChecklistRefreshTask implements Runnable {
    public final TrackingChecklistActivity activity;
    public final int mode;

    public ChecklistRefreshTask(TrackingChecklistActivity trackingChecklistActivity, int mode) {
        this.mode = mode;
        activity = trackingChecklistActivity;
    }

    @Override
    public final void run() {
        // Only mode 0 hands work to the UI thread. The other branch writes hadAnyIssueOnStart on
        // whatever thread calls run, and the false flag is passed to hasAnyIssue unchanged.
        switch (mode) {
            case 0:
                ExecutorService service = TrackingChecklistActivity.backgroundExecutor;
                // The item list is built on the calling thread, and only the finished list crosses
                // to the UI thread inside the posted task.
                ArrayList items = activity.buildChecklistItems();
                activity.runOnUiThread(new u_2(24, activity, items));
                break;
            default:
                TrackingChecklistActivity trackingChecklistActivity = activity;
                trackingChecklistActivity.hadAnyIssueOnStart =
                        PermissionHelper.hasAnyIssue(trackingChecklistActivity,
                                trackingChecklistActivity.preferences, trackingChecklistActivity.contentHelper,
                                false);
        }
    }
}
