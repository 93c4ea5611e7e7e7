/*
 * Used by JobsAdapter as the undo button's listener on a row pending removal, acting only on state
 * held by that adapter.
 */
package app.jobs.list;

import android.view.View;

// Cancels the pending removal of a job and restores its row.
public final class UndoClickListener implements View.OnClickListener {
    public final JobsAdapter adapter;
    public final long itemId;
    public final int position;

    public UndoClickListener(final JobsAdapter adapter, final long itemId, final int position) {
        this.adapter = adapter;
        this.itemId = itemId;
        this.position = position;
    }

    @Override
    public final void onClick(final View view) {
        // Boxed once so the map lookup, the map removal and ArrayList.remove all match by value.
        // removeCallbacks cancels the stored runnable if it is still queued, and notifyItemChanged
        // makes onBindViewHolder run again with the id gone from selectedIds.
        final Long valueOf = Long.valueOf(this.itemId);
        final Runnable runnable = (Runnable) this.adapter.pendingRunnables.get(valueOf);
        this.adapter.pendingRunnables.remove(valueOf);
        if (runnable != null) {
            this.adapter.handler.removeCallbacks(runnable);
        }
        this.adapter.selectedIds.remove(valueOf);
        this.adapter.notifyItemChanged(this.position);
    }
}
