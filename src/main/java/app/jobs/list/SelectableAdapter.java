/*
 * Keeps selection state for a cursor-backed RecyclerView adapter. User-chosen positions live in a
 * SparseBooleanArray and ids of items pending removal in selectedIds, and a Handler plus a map of
 * runnables keyed by id hold delayed work that UndoClickListener can cancel. Item count and ids
 * come from cursorAdapter, which the constructor leaves null, so it must be assigned before the
 * RecyclerView asks for items.
 */
package app.jobs.list;

import android.os.Handler;
import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import com.synovia.mycartracks.activity.jobs.JobsActivity2;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SelectableAdapter extends RecyclerView.Adapter {

    public final JobsActivity2 activity;
    public final boolean selectable;
    public JobCursorAdapter cursorAdapter;
    public final SparseBooleanArray selectedPositions;
    /**
     * Set by JobsAdapter right before each bindView call; points at the holder currently being
     * filled.
     */
    public JobViewHolder lastHolder;
    public final ArrayList selectedIds;
    public final Handler handler = new Handler();
    public final HashMap pendingRunnables = new HashMap();

    public SelectableAdapter(JobsActivity2 jobsActivity2) {
        this.activity = jobsActivity2;
        this.selectedPositions = new SparseBooleanArray();
        this.selectedIds = new ArrayList();
        this.selectable = true;
    }

    public final void clearSelection() {
        // The positions are copied before clear, so each row that was selected can still be
        // notified and redrawn unselected.
        ArrayList selectedPositions = getSelectedPositions();
        this.selectedPositions.clear();
        int size = selectedPositions.size();
        for (int i = 0; i < size; i++) {
            notifyItemChanged(((Integer) selectedPositions.get(i)).intValue());
        }
    }

    public final ArrayList getSelectedPositions() {
        final SparseBooleanArray sparseBooleanArray = this.selectedPositions;
        final ArrayList emptyList = new ArrayList(sparseBooleanArray.size());
        for (int i = 0; i < sparseBooleanArray.size(); ++i) {
            emptyList.add(Integer.valueOf(sparseBooleanArray.keyAt(i)));
        }
        return emptyList;
    }

    @Override
    public final int getItemCount() {
        return this.cursorAdapter.getCount();
    }

    @Override
    public final long getItemId(final int n) {
        return this.cursorAdapter.getItemId(n);
    }

    public final void removeItem(final int n) {
        // Boxed as Long so that ArrayList.remove uses its object overload and removes the matching
        // id, not the element at index itemId; the id is read before notifyItemRemoved.
        Long itemId = this.cursorAdapter.getItemId(n);
        if (this.selectedIds.contains(itemId)) {
            selectedIds.remove(itemId);
        }
        ((JobsAdapter)this).notifyItemRemoved(n);
    }
}
