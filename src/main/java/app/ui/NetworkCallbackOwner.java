package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.synovia.mycartracks.activity.share.ShareLocationActivity;

/**
 * The app's adapter observer for the share-location list (kind 3, ShareLocationActivity): when the
 * list's items change, the hint text shows while there is no share and hides otherwise.
 */
public final class NetworkCallbackOwner extends RecyclerView.AdapterDataObserver {

    public final Object owner;
    public final int kind;

    public NetworkCallbackOwner(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onChanged() {
        ShareLocationActivity activity = (ShareLocationActivity) owner;
        if (activity.hintText != null && activity.sharesAdapter != null) {
            activity.hintText.setVisibility(activity.sharesAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }
}
