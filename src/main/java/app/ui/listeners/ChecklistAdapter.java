/*
 * Binds a list of ChecklistItem rows into the li_item_tracking_checklist layout for
 * TrackingChecklistActivity. Each row is inflated once and its views are cached in a ViewHolder
 * stored as the row's tag. For every position, getView copies the item's title and summary,
 * attaches the item's click listeners, and then shows exactly one control: the primary button, the
 * tertiary button, the secondary button or the done icon. Which one is chosen depends on the
 * item's enabled and expanded flags and on which listeners are set. The same list is handed to
 * ArrayAdapter and read directly in getView, so both see the same elements.
 */
package app.ui.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.TrackingChecklistActivity;

import java.util.ArrayList;

public final class ChecklistAdapter extends ArrayAdapter {
    /**
     * Used as the ArrayAdapter context and for its layout inflater, while host supplies the done
     * drawable; the two may be the same activity.
     */
    public final TrackingChecklistActivity activity;
    public final int itemLayout;
    public final TrackingChecklistActivity host;
    /**
     * Raw list whose elements getView casts to ChecklistItem, so any other element type fails with
     * ClassCastException when its row is drawn.
     */
    public final ArrayList items;

    public ChecklistAdapter(
            TrackingChecklistActivity host,
            TrackingChecklistActivity activity,
            ArrayList items
    ) {
        super(
                activity,
                R.layout.li_item_tracking_checklist,
                items
        );
        this.host = host;
        this.activity = activity;
        this.itemLayout = R.layout.li_item_tracking_checklist;
        this.items = items;
    }

    @Override
    public final View getView(int position, View currentView, ViewGroup parent) {
        // Reuses the recycled row's holder when one exists, so findViewById runs only when a row
        // is first inflated.
        ViewHolder holder;
        if (currentView == null) {
            // Inflated with attachToRoot false because the list view attaches the row itself.
            currentView = this.activity.getLayoutInflater().inflate(
                    this.itemLayout,
                    parent,
                    false
            );
            holder = new ViewHolder();
            holder.titleView = currentView
                    .findViewById(R.id.li_item_tracking_checklist_name);
            holder.subtitleView = currentView
                    .findViewById(R.id.li_item_tracking_checklist_description);
            holder.secondaryButton = currentView
                    .findViewById(R.id.li_item_tracking_checklist_send_button);
            holder.primaryButton = currentView
                    .findViewById(R.id.li_item_tracking_checklist_fix_button);
            holder.iconView = currentView
                    .findViewById(R.id.li_item_tracking_checklist_fixed_image);
            holder.tertiaryButton = currentView
                    .findViewById(R.id.li_item_tracking_checklist_fix_warn_button);
            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) currentView.getTag();
        }
        // A null expanded or enabled Boolean counts as false in the checks below.
        ChecklistItem item = (ChecklistItem) this.items.get(position);
        TextView titleView = holder.titleView;
        String title = item.title;
        View.OnClickListener secondaryClickListener = item.secondaryClickListener;
        Boolean expanded = item.expanded;
        View.OnClickListener primaryClickListener = item.primaryClickListener;
        titleView.setText(title);
        holder.subtitleView.setText(item.summary);
        // Every row gets the same done icon; only its visibility changes per item.
        holder.iconView.setImageDrawable(
                this.host.getDrawable(R.drawable.ic_done_black_24dp)
        );
        // The primary listener goes to the tertiary button when the item is expanded and to the
        // primary button otherwise. This matches which of the two is made visible below.
        if (primaryClickListener != null) {
            if (expanded != null && expanded) {
                holder.tertiaryButton.setOnClickListener(primaryClickListener);
            } else {
                holder.primaryButton.setOnClickListener(primaryClickListener);
            }
        }
        if (secondaryClickListener != null) {
            holder.secondaryButton.setOnClickListener(secondaryClickListener);
        }
        Boolean enabled = item.enabled;
        // An enabled item shows only the done icon, whatever listeners it has.
        if (enabled != null && enabled) {
            holder.primaryButton.setVisibility(View.GONE);
            holder.tertiaryButton.setVisibility(View.GONE);
            holder.secondaryButton.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            // Worked case: enabled false, primary listener set and expanded true leaves only the
            // tertiary button visible. With no listeners at all, the row falls through to showing
            // the icon.
            if (primaryClickListener != null) {
                if (expanded != null && expanded) {
                    holder.primaryButton.setVisibility(View.GONE);
                    holder.tertiaryButton.setVisibility(View.VISIBLE);
                } else {
                    holder.primaryButton.setVisibility(View.VISIBLE);
                    holder.tertiaryButton.setVisibility(View.GONE);
                }
                holder.secondaryButton.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.GONE);
            } else if (secondaryClickListener != null) {
                holder.primaryButton.setVisibility(View.GONE);
                holder.tertiaryButton.setVisibility(View.GONE);
                holder.secondaryButton.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
            } else {
                holder.primaryButton.setVisibility(View.GONE);
                holder.tertiaryButton.setVisibility(View.GONE);
                holder.secondaryButton.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
            }
        }

        return currentView;
    }
}
