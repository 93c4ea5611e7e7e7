package app.multi;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.share.ShareLocationActivity;

import provider.StatusRecord;
import sharelocation.ShareLocationAdapter;
import sharelocation.ShareMenuListener;

/**
 * Row clicks of a selectable list, by kind. Kind 9 is ShareLocationActivity's list: a long press
 * (onModeEnabled) toggles the row's selection and opens the context bar whose items
 * ShareMenuListener handles; a tap (onModeDisabled) toggles the row while rows are selected and
 * otherwise shares the sharing's link. Kind 4 (jobs/JobsActivity2) is created only by that
 * leftover screen and is not written.
 */
public final class SwitchingTask implements ActionMode.Callback {
    public final Object activity;
    public final int kind;
    public ShareMenuListener menuListener;

    public SwitchingTask(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public final void onModeEnabled(int position) {
        ShareLocationActivity shareActivity = (ShareLocationActivity) this.activity;
        toggle(shareActivity, position);
    }

    public final void onModeDisabled(int position) {
        ShareLocationActivity shareActivity = (ShareLocationActivity) this.activity;
        if (shareActivity.contextToolbarHelper.isToolbarVisible()) {
            toggle(shareActivity, position);
            return;
        }
        StatusRecord sharing = (StatusRecord) shareActivity.sharesAdapter.sharings.get(position);
        ShareLocationActivity.shareLink(shareActivity, sharing.note);
    }

    private void toggle(ShareLocationActivity shareActivity, int position) {
        ShareLocationAdapter adapter = shareActivity.sharesAdapter;
        if (adapter.selectedPositions.get(position)) {
            adapter.selectedPositions.delete(position);
        } else {
            adapter.selectedPositions.put(position, true);
        }
        adapter.notifyItemChanged(position);
        if (adapter.selectedPositions.size() == 0) {
            shareActivity.contextToolbarHelper.hideToolbarNavigation();
            return;
        }
        if (!shareActivity.contextToolbarHelper.isToolbarVisible()) {
            menuListener = new ShareMenuListener(this, adapter);
            shareActivity.contextToolbarHelper.setMenuResource(R.menu.location_sharings_menu);
            shareActivity.contextToolbarHelper.setCallback(this);
            shareActivity.contextToolbarHelper.show();
        }
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menuListener.populateMenu(menu);
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return menuListener.onMenuItemSelected(item.getItemId());
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // Closing the bar without a choice drops the selection; after a choice it is already gone.
        ShareLocationActivity shareActivity = (ShareLocationActivity) this.activity;
        if (!shareActivity.sharesAdapter.getSelectedPositions().isEmpty()) {
            menuListener.onMenuClosed();
        }
    }
}
