/*
 * Carries out the context menu actions for the selected sharing: adding 15 minutes, opening a
 * dialog to add a custom amount, or stopping the share. The selected sharing is found through the
 * adapter's first selected position, and the results of task-based actions go to a
 * ShareMenuResult. Every call, whatever the item, ends by clearing the list selection and hiding
 * the toolbar navigation.
 */
package sharelocation;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.share.ShareLocationActivity;
import com.synovia.mycartracks.component.ActionDialog;
import com.synovia.mycartracks.support.MenuActionListener;
import com.synovia.mycartracks.support.ShareLocationTask;

import provider.StatusRecord;

import java.util.ArrayList;

import app.multi.SwitchingTask;

public final class ShareMenuListener implements MenuActionListener {
    public final SwitchingTask host;

    public ShareMenuListener(SwitchingTask host, ShareLocationAdapter adapter) {
        this.host = host;
        this.adapter = adapter;
    }

    @Override
    public final boolean onMenuItemSelected(int featureId) {
        final ShareLocationActivity activity = (ShareLocationActivity) host.activity;
        ArrayList selected = this.adapter.getSelectedPositions();
        // At least one position must be selected, or get(0) throws; when several are selected, the
        // lowest position is used because the list is in ascending order.
        StatusRecord selectedSharing = (StatusRecord) adapter.sharings.get((Integer) selected.get(0));

        if (featureId == R.id.menu_add_15_minutes) {
            final ShareMenuResult result = new ShareMenuResult(this, activity, 0);
            // endTime holds the car server id that ShareLocationLoader set.
            new ShareLocationTask(
                    result,
                    selectedSharing.endTime,
                    selectedSharing.id,
                    15,
                    activity.getString(R.string.shared_location_prolonged),
                    activity.getString(R.string.shared_location_prolong_problem)).execute(new Void[]{null, null, null});
        } else if (featureId == R.id.menu_add_custom) {
            final ActionDialog dialog = new ProlongLocationShareAction(activity, activity, selectedSharing.id);
            dialog.title = activity.getString(R.string.prolong_shared_location);
            dialog.prefix = activity.getString(R.string.add_preffix);
            // The dialog is not shown for an activity that is finishing, because that activity's
            // window is going away.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } else if (featureId == R.id.menu_stop) {
            final ShareMenuResult result = new ShareMenuResult(this, activity, 1);
            // The stop action passes a day count of 0, the stop texts and ShareMenuResult mode 1.
            new ShareLocationTask(
                    result,
                    selectedSharing.endTime,
                    selectedSharing.id,
                    0,
                    activity.getString(R.string.shared_location_stop),
                    activity.getString(R.string.shared_location_stop_problem)).execute(new Void[]{null, null, null});
        }
        ((ShareLocationAdapter) activity.recyclerView.getAdapter()).clearSelection();
        activity.contextToolbarHelper.hideToolbarNavigation();
        return false;
    }

    @Override
    public final void onMenuClosed() {
        final ShareLocationActivity activity = (ShareLocationActivity) host.activity;
        ((ShareLocationAdapter) activity.recyclerView.getAdapter()).clearSelection();
        activity.contextToolbarHelper.hideToolbarNavigation();
    }

    public final ShareLocationAdapter adapter;
}
