/*
 * Base RecyclerView adapter that keeps the list of sharings and a set of selected positions for
 * its subclasses.
 */
package sharelocation;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import com.synovia.mycartracks.activity.share.ShareLocationActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter
        extends RecyclerView.Adapter {

    public SelectableAdapter(
            ShareLocationActivity activity,
            ArrayList sharings) {

        this.activity = activity;
        selectedPositions = new SparseBooleanArray();
        this.sharings = sharings;
    }

    public final void clearSelection() {
        // The positions are copied before clearing, so that each formerly selected row can be told
        // to rebind once the set is empty.
        final ArrayList positions = getSelectedPositions();
        selectedPositions.clear();
        int i = 0;
        for (int size = positions.size(); i < size; i++) {
            notifyItemChanged(((Integer) positions.get(i)).intValue());
        }
    }

    public final ShareLocationActivity activity;
    public final SparseBooleanArray selectedPositions;
    public List sharings;

    /**
     * Returns every key of the sparse array in ascending order, whether its stored value is true
     * or false; an empty selection gives an empty list.
     */
    public final ArrayList getSelectedPositions() {
        final ArrayList list;
        list = new ArrayList(selectedPositions.size());
        for (int i = 0; i < selectedPositions.size(); ++i) {
            list.add(selectedPositions.keyAt(i));
        }

        return list;
    }
}
