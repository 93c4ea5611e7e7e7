/*
 * Runs one UI change on a TrackMapHolder, picked by taskType: 0 hides the row view, 1 clears the
 * map and ignores any exception from it, 2 shows the placeholder only while the row is visible,
 * and other values call hidePlaceholder. Cases 0 to 2 do nothing when the view or map they need is
 * null.
 */
package app.tracklist;

import android.view.View;

/**
 * Runnable for TrackMapHolder's posted view tasks, selected by task type.
 */
public final class TrackListViewTask implements Runnable {

    public final int taskType;
    public final TrackMapHolder owner;

    public TrackListViewTask(TrackMapHolder owner, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0: {
                TrackMapHolder holder = this.owner;
                if (holder.rowView != null) holder.rowView.setVisibility(View.GONE);
                return;
            }
            case 1: {
                TrackMapHolder holder = this.owner;
                if (holder.googleMap != null) {
                    try {
                        holder.googleMap.clear();
                    } catch (Exception e) {
                    }
                }
                return;
            }
            case 2: {
                TrackMapHolder holder = this.owner;
                if (holder.placeholderView != null && holder.rowView != null
                        && holder.rowView.getVisibility() == View.VISIBLE) {
                    holder.placeholderView.setVisibility(View.VISIBLE);
                }
                return;
            }
            default: {
                this.owner.hidePlaceholder();
                return;
            }
        }
    }
}
