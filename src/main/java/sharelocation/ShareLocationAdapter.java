/*
 * Shows each StatusRecord sharing as a list row with a title, a coloured circle image, an expiry
 * line and a watcher count, and marks the selected rows. onCreateViewHolder finds the row views
 * once and stores them in a ShareLocationViewHolder, and onBindViewHolder fills them from the
 * sharing at the given position. The adapter itself is the click and long-click listener of every
 * row. It forwards the row's position to host, a SwitchingTask that must be set before the first
 * click.
 */
package sharelocation;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.share.ShareLocationActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import provider.StatusRecord;

import java.util.ArrayList;

import deferred.DeferredCall;

import app.multi.SwitchingTask;

import logging.AppLog;
import logging.Logger;

import formatting.LogFormatter;

public final class ShareLocationAdapter
        extends SelectableAdapter
        implements View.OnClickListener, View.OnLongClickListener {

    @Override
    public final int getItemCount() {
        // A null sharings list counts as empty rather than throwing.
        if (sharings != null) {
            return sharings.size();
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Object[] objects = new Object[0];
        final Logger logger = AppLog.logger;
        logger.info(LogFormatter.format(logger, "onBindViewHolder()", objects, "XXX getItemCount() : ").append(getItemCount()).toString());
        // An empty list ends the bind before any row view is touched.
        if (getItemCount() == 0) {
            logger.info("XXX return!");
            return;
        }
        final ShareLocationViewHolder viewHolder;
        viewHolder = (ShareLocationViewHolder) holder;
        StringBuilder sb = new StringBuilder();
        sb.append("XXX locationSharings.get(defaultExpiresPosition).getName(): ")
                .append(((sharings != null) ? (StatusRecord) sharings.get(position) : null).name);
        logger.info(sb.toString());

        View view;
        StatusRecord status;
        status = (sharings != null) ? (StatusRecord) sharings.get(position) : null;
        viewHolder.sharing = status;
        TextView textView1;
        textView1 = viewHolder.expiresView;
        view = viewHolder.imageView;
        TextView textView;
        textView = viewHolder.titleView;
        textView.setText(status.name);
        ((CircleImageView) view).setCircleBackgroundColor(status.count);
        System.currentTimeMillis();
        // The holder's DeferredCall runs on each bind, after the sharing has been stored in the
        // holder.
        viewHolder.refreshTask.run();
        String viewer = " " + activity.getString(R.string.watching);
        // The watcher count text always starts at 0 on bind.
        viewHolder.watchersView.setText("0" + viewer);

        final View itemView;
        itemView = viewHolder.itemView;
        // Listeners are attached only on the row's first bind, so a recycled row is never
        // registered twice; the position is read from the layout params at click time instead.
        if (!viewHolder.itemView.hasOnClickListeners()) {
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        // Selected rows get the selected background and stop taking plain clicks but keep long
        // clicks; unselected rows use white (-1) and take both.
        if (getSelectedPositions().contains(position)) {
            itemView.setBackgroundColor(activity.getResources().getColor(R.color.list_item_selected_bg));
            textView.setVisibility(0);
            textView1.setVisibility(0);
            view.setVisibility(0);
            itemView.setClickable(false);
            itemView.setLongClickable(true);
            return;
        }
        itemView.setBackgroundColor(-1);
        textView.setVisibility(0);
        textView1.setVisibility(0);
        view.setVisibility(0);
        itemView.setClickable(true);
        itemView.setLongClickable(true);
    }

    @Override
    public final void onClick(View itemView) {
        // getBindingAdapterPosition gives the row's current position in this adapter, which after
        // changes can differ from the position it was bound with.
        host.onModeDisabled(((RecyclerView.LayoutParams) itemView.getLayoutParams()).getBindingAdapterPosition());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // attachToRoot is false because RecyclerView adds the row to parent itself.
        ShareLocationViewHolder viewHolder = new ShareLocationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_item_share_location, parent, false));
        viewHolder.titleView = (TextView) viewHolder.itemView.findViewById(R.id.li_item_share_location_title);
        viewHolder.expiresView = (TextView) viewHolder.itemView.findViewById(R.id.li_item_share_location_expires);
        viewHolder.imageView = (CircleImageView) viewHolder.itemView.findViewById(R.id.li_item_share_location_image);
        viewHolder.watchersView = (TextView) viewHolder.itemView.findViewById(R.id.li_item_share_location_watchers);
        // The Handler is created on the thread that creates the holder, normally the main thread.
        viewHolder.handler = new Handler();
        viewHolder.refreshTask = new DeferredCall(18, viewHolder, activity);
        return viewHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Haptic constant 0 is LONG_PRESS; returning true consumes the long click, so no plain
        // click follows.
        view.performHapticFeedback(0);
        host.onModeEnabled(((RecyclerView.LayoutParams) view.getLayoutParams()).getBindingAdapterPosition());
        return true;
    }

    public ShareLocationAdapter(ShareLocationActivity activity, ArrayList sharings) {
        super(activity, sharings);
    }

    public SwitchingTask host;
}
