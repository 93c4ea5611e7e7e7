/*
 * Handles swipe-to-delete for the cars list in mode 0 or the jobs list in any other mode, with the
 * stored activity cast to CarsActivity2 or JobsActivity2 to match. Drawing paints a red background
 * and a delete icon under the swiped row. A finished swipe either removes the row at once or, when
 * the adapter's enabled (cars) or selectable (jobs) flag is set, queues the item id, redraws the
 * row and posts a removal task 3000 ms later. Method m returns 0 for rows whose id is already
 * queued.
 */
package app.cars.list;

import app.tasks.EmptyEntry;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.m0_2;
import androidx.recyclerview.widget.p0_2;

import app.actionmode.ActionModeHolder;
import app.callbacks.CarsAdapter;

import app.jobs.list.JobsAdapter;
import app.jobs.list.SelectableAdapter;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.cars.CarsActivity2;
import com.synovia.mycartracks.activity.jobs.JobsActivity2;
import com.synovia.mycartracks.support.AppUtils;

import java.util.ArrayList;

public final class SwipeToDeleteCallback extends m0_2 {
    /**
     * These drawing resources are created together on the first draw call and reused, and
     * initialized guards that one-time setup.
     */
    public ColorDrawable background;
    public Drawable deleteIcon;
    public int iconMargin;
    public boolean initialized;
    public final int mode;
    public final AppCompatActivity activity;

    public SwipeToDeleteCallback(AppCompatActivity activity, int what) {
        super(4);
        this.mode = what;
        this.activity = activity;
    }

    /**
     * A holder whose adapter position is -1 (RecyclerView.NO_POSITION) is not bound to a position,
     * so nothing is drawn for it.
     */
    @Override
    public final void i(Canvas c, RecyclerView rv, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;
        if (viewHolder.getAdapterPosition() == -1) {
            return;
        }

        // The modes differ only in the activity cast; color filter -1 is opaque white as an ARGB
        // int, and the 16 dp margin is converted to pixels once.
        if (!this.initialized) {
            switch (this.mode) {
                case 0: {
                    CarsActivity2 carsActivity = (CarsActivity2) this.activity;
                    this.background = new ColorDrawable(carsActivity.getResources().getColor(R.color.material_red_a400));
                    deleteIcon = carsActivity.getDrawable(R.drawable.ic_delete_white_24dp);
                    deleteIcon.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
                    iconMargin = AppUtils.dpToPx(16, carsActivity);
                    break;
                }
                default: {
                    JobsActivity2 jobsActivity = (JobsActivity2) this.activity;
                    this.background = new ColorDrawable(jobsActivity.getResources().getColor(R.color.material_red_a400));
                    deleteIcon = jobsActivity.getDrawable(R.drawable.ic_delete_white_24dp);
                    deleteIcon.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
                    iconMargin = AppUtils.dpToPx(16, jobsActivity);
                    break;
                }
            }
            initialized = true;
        }

        // Red background behind the part of the row swiped away, with the delete icon at its right end.
        this.background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(),
                itemView.getBottom());
        this.background.draw(c);
        // The icon sits at the right edge minus the margin and is centered vertically: margin 48,
        // icon 72 and right 1080 give 960 to 1032, and a 200 px row at top 400 gives an icon top
        // of 400 + (200 - 72) / 2 = 464.
        int itemHeight = itemView.getBottom() - itemView.getTop();
        int iconWidth = deleteIcon.getIntrinsicWidth();
        int iconSize = deleteIcon.getIntrinsicWidth();
        int iconLeft = itemView.getRight() - this.iconMargin - iconWidth;
        int iconRight = itemView.getRight() - this.iconMargin;
        int iconTop = (itemHeight - iconSize) / 2 + itemView.getTop();
        deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconSize + iconTop);
        deleteIcon.draw(c);
        p0_2.a.a(rv, viewHolder.itemView, dX, dY, isCurrentlyActive);
    }

    @Override
    public final boolean j(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        switch (this.mode) {
            case 0:
                return false;
            default:
                return false;
        }
    }

    /**
     * Each id is queued at most once because the contains check ignores an id already listed, and
     * the delayed EmptyEntry is stored in pendingRunnables under that id. Both branches then
     * finish any action mode the activity holds.
     */
    @Override
    public final void l(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        switch (this.mode) {
            case 0: {
                int position = viewHolder.getAdapterPosition();
                CarsActivity2 carsActivity = (CarsActivity2) this.activity;
                CarsAdapter adapter = (CarsAdapter) carsActivity.recyclerView.getAdapter();
                if (adapter.enabled) {
                    ArrayList deletedIds = adapter.deletedIds;
                    // Positions outside 0 to count - 1, such as -1 from an unbound holder, queue
                    // nothing in this mode.
                    if (position >= 0 && position < adapter.count) {
                        long itemId = adapter.cursorHelper.getItemId(position);
                        if (!deletedIds.contains(itemId)) {
                            deletedIds.add(Long.valueOf(itemId));
                            adapter.notifyItemChanged(position);
                            EmptyEntry removeRunnable = new EmptyEntry(position, 8, adapter);
                            adapter.handler.postDelayed(removeRunnable, 3000L);
                            adapter.pendingRunnables.put(itemId, removeRunnable);
                        }
                    }
                } else {
                    // onDeleteClicked gets the position at once, with no range check here.
                    adapter.onDeleteClicked(position);
                }

                ActionModeHolder actionMode = carsActivity.actionCallback;
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }
            default: {
                int position = viewHolder.getAdapterPosition();
                JobsActivity2 jobsActivity = (JobsActivity2) this.activity;
                JobsAdapter adapter = (JobsAdapter) jobsActivity.recyclerView.getAdapter();
                // This branch has no range check, so the position goes straight to the cursor
                // adapter.
                if (adapter.selectable) {
                    adapter.cursorAdapter.getItemId(position);
                    Long itemId = adapter.cursorAdapter.getItemId(position);
                    ArrayList selectedIds = adapter.selectedIds;
                    if (!selectedIds.contains(itemId)) {
                        selectedIds.add(itemId);
                        adapter.notifyItemChanged(position);
                        EmptyEntry removeRunnable = new EmptyEntry(position, 9, adapter);
                        adapter.handler.postDelayed(removeRunnable, 3000L);
                        adapter.pendingRunnables.put(itemId, removeRunnable);
                    }
                } else {
                    // removeItem runs immediately, with no queue or delay.
                    adapter.removeItem(position);
                }

                ActionModeHolder actionMode = jobsActivity.loadingTask;
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        }

    }

    /**
     * Returns 0 for a row whose id is already queued and d for every other row. In mode 0 that
     * includes a cleared enabled flag and out-of-range positions, where no id is looked up.
     */
    @Override
    public final int m(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int swipeFlags;
        switch (this.mode) {
            case 0: {
                int position = viewHolder.getAdapterPosition();
                CarsAdapter adapter = (CarsAdapter) recyclerView.getAdapter();
                if (adapter.enabled) {
                    boolean pendingDelete;
                    if (position >= 0 && position < adapter.count) {
                        long itemId = adapter.cursorHelper.getItemId(position);
                        pendingDelete = adapter.deletedIds.contains(itemId);
                    } else {
                        pendingDelete = false;
                    }

                    if (pendingDelete) {
                        swipeFlags = 0;
                    } else {
                        swipeFlags = d;
                    }
                } else {
                    swipeFlags = d;
                }
                break;
            }
            default: {
                int position = viewHolder.getAdapterPosition();
                SelectableAdapter adapter = (JobsAdapter) recyclerView.getAdapter();
                if (adapter.selectable) {
                    Long itemId = adapter.cursorAdapter.getItemId(position);
                    if (adapter.selectedIds.contains(itemId)) {
                        swipeFlags = 0;
                    } else {
                        swipeFlags = d;
                    }
                } else {
                    swipeFlags = d;
                }
            }
        }

        return swipeFlags;
    }
}
