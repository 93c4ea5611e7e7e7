/*
 * Binds rows of a car cursor into CarViewHolder items and routes taps, long presses and delete
 * requests to its host. swapCursor hands a new cursor to the CarCursorAdapter helper and updates
 * count, which getItemCount, deleteItem and the delete guard read; onBindViewHolder then moves
 * that cursor to each position. How a row looks depends on two shared sets: selectedPositions,
 * keyed by adapter position, and deletedIds, holding Long row ids that are drawn as deleted.
 * Clicks and long clicks reach the ItemClickListener by reading the holder from the clicked view's
 * tag, and in mode 0 deletes go to a CarsFragment host.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cars.list.CarCursorAdapter;
import app.cars.list.CarViewHolder;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.ItemClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * RecyclerView adapter over a cursor of cars. In mode 0 the host is a CarsFragment.
 * The other mode, whose host was the old CarsActivity2 that stays out of the build, was dropped.
 */
public final class CarsAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

    public final Context context;
    public final ItemClickListener listener;
    /**
     * Keys are adapter positions; refreshSelection and getSelectedPositions read only the keys,
     * never the boolean values.
     */
    public final SparseBooleanArray selectedPositions = new SparseBooleanArray();
    public final CarCursorAdapter cursorHelper;
    /**
     * Holds row ids as Long; onBindViewHolder autoboxes the long _id to Long for its contains
     * check, so entries must be Long, not Integer, to match.
     */
    public final ArrayList deletedIds = new ArrayList();
    public final Handler handler;
    /**
     * Maps Long row ids to Runnables posted on handler; cancelPendingRunnables removes them all.
     */
    public final HashMap pendingRunnables;
    public final int mode;
    public final Object host;
    public final int normalColor;
    public final int selectedColor;
    public final boolean enabled;
    /**
     * Mirrors the current cursor's row count as set in swapCursor, and is zero when there is no
     * cursor.
     */
    public int count;
    public boolean selectionMode;

    public CarsAdapter(final Object host, final Context context, final ItemClickListener listener, final int mode) {
        super();
        this.mode = mode;
        this.host = host;
        this.enabled = true;
        this.handler = new Handler(Looper.getMainLooper());
        this.pendingRunnables = new HashMap();
        this.count = 0;
        this.context = context;
        // Stable ids require getItemId to return the same unique value for a row across cursor
        // swaps, which here is the cursor helper's id.
        setHasStableIds(true);
        this.selectionMode = false;
        this.listener = listener;
        this.cursorHelper = new CarCursorAdapter(context);
        this.count = 0;
        // Resolved once here; outside selection mode, onBindViewHolder paints the indicator with
        // one of these two colors.
        this.selectedColor = context.getColor(R.color.list_item_selected_bg);
        this.normalColor = context.getColor(R.color.white2);
    }

    public final void refreshSelection() {
        // The positions are copied before clearing, since nothing would be left to notify
        // afterwards; for selected keys 2 and 5, both rows are rebound with the normal color.
        final ArrayList selected = getSelectedPositions();
        selectedPositions.clear();
        int i = 0;
        for (int size = selected.size(); i < size; i++) {
            super.notifyItemChanged(((Integer) selected.get(i)).intValue());
        }
    }

    public final ArrayList getSelectedPositions() {
        // Keys come back in ascending order, because SparseBooleanArray keeps them sorted.
        final ArrayList selected = new ArrayList(selectedPositions.size());
        final SparseBooleanArray selectedPositions = this.selectedPositions;
        for (int i = 0; i < selectedPositions.size(); i++) {
            selected.add(selectedPositions.keyAt(i));
        }
        return selected;
    }

    public final void onDeleteClicked(final int position) {
        switch (this.mode) {
            case 0: {
                final CarsFragment fragment = (CarsFragment) host;
                // With fewer than two cars, deleting would leave none, so a non-cancelable notice
                // is shown instead; its OK button uses listener code 0, which cancels the dialog.
                if (fragment.adapter.count < 2) {

                    final com.google.android.material.dialog.MaterialAlertDialogBuilder builder =
                    new com.google.android.material.dialog.MaterialAlertDialogBuilder(fragment.requireContext(), R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
                    builder.setMessage(R.string.unable_delete_car);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.ok, new DialogButtonListener2(0));
                    final Dialog dialog = builder.create();
                    // Showing a dialog on a finishing activity can fail with a bad window token,
                    // so the dialog is skipped then.
                    if (!fragment.getActivity().isFinishing()) {
                        dialog.show();
                    }
                } else {
                    deleteItem(position);
                    return;
                }
            }

        }

    }

    public final void deleteItem(final int position) {
        // Positions outside 0 to count-1, including the -1 no-position value, are ignored.
        if (position < 0 || position >= count) {
            return;
        }
        final long itemId = cursorHelper.getItemId(position);

        // Boxing selects ArrayList.remove(Object), so the id itself is removed rather than an
        // element at that index.
        deletedIds.remove(Long.valueOf(itemId));

        switch (mode) {
            case 0: {
                // Only mode 0 has a delete target; any other mode does nothing after the id is
                // removed.
                CarsFragment.deleteCar((CarsFragment) host, itemId);
            }
        }
    }

    public final void cancelPendingRunnables() {
        // Each mapped Runnable still queued on the main handler is removed before the map is
        // emptied, so none of them runs afterwards.
        final ArrayList savedKeys = new ArrayList(pendingRunnables.keySet());
        for (final Object id : savedKeys) {
            final Runnable existing = (Runnable) pendingRunnables.get((Long) id);
            if (existing != null) {
                handler.removeCallbacks(existing);
            }
        }
        pendingRunnables.clear();
    }

    public final void swapCursor(final Cursor cursor) {
        int oldCount = 0;
        Cursor previousCursor = cursorHelper.swapCursor(cursor);
        if (previousCursor != null) {
            oldCount = previousCursor.getCount();
        }
        // Set before notifying, so getItemCount already reports the new size when the RecyclerView
        // asks.
        count = cursor != null ? cursor.getCount() : 0;

        // A full refresh is used when either cursor is missing or the size changed; with equal
        // sizes, e.g. 3 rows before and after, only positions 0 to 2 are marked changed and the
        // existing holders are kept.
        if (previousCursor == null || cursor == null || oldCount != count) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(0, count);
        }
    }

    @Override
    public final int getItemCount() {
        return count;
    }

    @Override
    public final long getItemId(final int position) {
        return cursorHelper.getItemId(position);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final CarViewHolder carHolder = (CarViewHolder) holder;
        final Cursor cursor = cursorHelper.getCursor();

        // A null or closed cursor leaves the holder showing whatever it showed before.
        if (cursor == null || cursor.isClosed()) {
            return;
        }

        // bind reads the row the cursor currently points at, so the move must come first.
        if (cursor.moveToPosition(position)) {
            carHolder.bind(cursorHelper.getCursor());
            final View indicator = carHolder.indicator;
            final View cornerDot = carHolder.colorCircle;
            final View typeTitle = carHolder.ownerView;
            final View carInfo = carHolder.nameView;
            final long id =
            cursorHelper.getCursor().getLong(cursorHelper.getCursor().getColumnIndexOrThrow("_id"));
            // Holders are recycled, so every branch below must set visibility and clickability
            // again; a deleted row turns red, hides its texts and image, and takes no taps.
            if (deletedIds.contains(id)) {
                carHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.material_red_a400));
                carHolder.itemView.setClickable(false);
                carHolder.itemView.setLongClickable(false);
                carInfo.setVisibility(View.GONE);
                typeTitle.setVisibility(View.GONE);
                cornerDot.setVisibility(View.GONE);
            } else {
                // In selection mode the indicator color is left untouched and the row falls
                // through to the fully interactive state.
                if (!selectionMode) {
                    final ArrayList selectedPositions = getSelectedPositions();
                    if (selectedPositions.contains(Integer.valueOf(position))) {
                        indicator.setBackgroundColor(selectedColor);
                    } else {
                        indicator.setBackgroundColor(normalColor);
                    }
                    // Outside selection mode, a selected row stays long-clickable but not
                    // clickable, and it returns before the general state below is applied.
                    if (selectedPositions.contains(Integer.valueOf(position))) {
                        carInfo.setVisibility(View.VISIBLE);
                        typeTitle.setVisibility(View.VISIBLE);
                        cornerDot.setVisibility(View.VISIBLE);
                        carHolder.itemView.setClickable(false);
                        carHolder.itemView.setLongClickable(true);
                        return;
                    }
                }
                carInfo.setVisibility(View.VISIBLE);
                typeTitle.setVisibility(View.VISIBLE);
                cornerDot.setVisibility(View.VISIBLE);
                carHolder.itemView.setClickable(true);
                carHolder.itemView.setLongClickable(true);
            }
        }
    }

    @Override
    public final void onClick(final View view) {
        // The tag is the holder set on parentView in onCreateViewHolder; a position of -1 means
        // the holder has no adapter position, for example during removal, and the tap is skipped.
        final CarViewHolder holder = (CarViewHolder) view.getTag();
        final int position = holder.getAdapterPosition();

        if (position != -1) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final Cursor cursor = cursorHelper.getCursor();
        final Context context = this.context;
        final View view = cursorHelper.newView(context, cursorHelper.getCursor(), parent);
        final CarViewHolder carHolder = new CarViewHolder(view);
        carHolder.context = context;
        carHolder.preferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        carHolder.nameView = (TextView) carHolder.itemView.findViewById(R.id.li_item_cars_title);
        carHolder.ownerView = (TextView) carHolder.itemView.findViewById(R.id.li_item_cars_description);
        carHolder.colorCircle = (CircleImageView) carHolder.itemView.findViewById(R.id.li_item_cars_image);
        final TextView syncLabel = (TextView) carHolder.itemView.findViewById(R.id.li_item_cars_sync);
        carHolder.syncIcon = (ImageView) carHolder.itemView.findViewById(R.id.li_item_cars_sync_state);
        final TextView selectedLabel = (TextView) carHolder.itemView.findViewById(R.id.li_item_cars_selected);
        carHolder.selectedMark = carHolder.itemView.findViewById(R.id.li_item_cars_selected_state);
        final View parentView = carHolder.itemView.findViewById(R.id.li_item_cars_parent_view);
        carHolder.indicator = carHolder.itemView.findViewById(R.id.li_item_cars_view);
        // A single TypedValue is reused, so each data value is copied right after its
        // resolveAttribute call, before the next call overwrites it.
        final TypedValue colors = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorError, colors, true);
        carHolder.defaultTint = colors.data;
        context.getTheme().resolveAttribute(R.attr.colorOnBackground, colors, true);
        carHolder.pendingTint = colors.data;

        carHolder.itemView.setTag(carHolder);
        // The listeners sit on parentView, and its tag holds the holder so that onClick and
        // onLongClick can find the position.
        parentView.setOnClickListener(this);
        parentView.setOnLongClickListener(this);
        parentView.setTag(carHolder);

        return carHolder;
    }

    @Override
    public final void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Queued runnables are removed here so that none of them runs after the adapter leaves the
        // RecyclerView.
        cancelPendingRunnables();
    }

    @Override
    public final boolean onLongClick(final View view) {
        // Long presses are ignored in selection mode, but true is still returned, which consumes
        // the press so no click follows.
        if (!selectionMode) {
            final CarViewHolder holder = (CarViewHolder) view.getTag();
            final int position = holder.getAdapterPosition();

            if (position != -1) {
                if (listener != null) {
                    listener.onItemLongClick(position);
                }
            }
        }
        return true;
    }
}
