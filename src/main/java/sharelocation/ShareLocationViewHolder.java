/*
 * Holds the row views and per-row state for ShareLocationAdapter. The views, the handler and
 * refreshTask are filled in onCreateViewHolder, and sharing is replaced on each bind.
 */
package sharelocation;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import provider.StatusRecord;

import deferred.DeferredCall;

public final class ShareLocationViewHolder
        extends RecyclerView.ViewHolder {
    public DeferredCall refreshTask;
    /**
     * The sharing shown in this row at its last bind.
     */
    public StatusRecord sharing;
    public TextView titleView;
    public TextView expiresView;
    public Handler handler;
    public CircleImageView imageView;
    public TextView watchersView;

    public ShareLocationViewHolder(View itemView) {
        super(itemView);
    }
}
