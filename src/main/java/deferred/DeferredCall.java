package deferred;

import android.text.format.DateUtils;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.share.ShareLocationActivity;

import provider.StatusRecord;
import sharelocation.ShareLocationViewHolder;

/**
 * A Runnable by kind. Kind 18 keeps a share row's expiry line current: it shows the time left
 * until the bound sharing ends and posts itself again on the row's handler every second until
 * then.
 */
public final class DeferredCall implements Runnable {
    public final int kind;
    public final Object target;
    public final Object context;

    public DeferredCall(int kind, Object target, Object context) {
        this.kind = kind;
        this.target = target;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 18: {
                ShareLocationViewHolder holder = (ShareLocationViewHolder) this.target;
                ShareLocationActivity activity = (ShareLocationActivity) this.context;
                // A rebind runs this again, so a pending refresh of the previous sharing is dropped.
                holder.handler.removeCallbacks(this);
                StatusRecord sharing = holder.sharing;
                if (sharing == null) {
                    return;
                }
                // The loader keeps the share's expiry time in startTime (endTime holds the server car id).
                long left = sharing.startTime - System.currentTimeMillis();
                if (left <= 0L) {
                    holder.expiresView.setText(activity.getString(R.string.share_expired));
                    return;
                }
                holder.expiresView.setText(activity.getString(R.string.share_expires_in, DateUtils.formatElapsedTime(left / 1000L)));
                holder.handler.postDelayed(this, 1000L);
                return;
            }
        }
    }
}
