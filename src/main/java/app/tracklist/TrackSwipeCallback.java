/*
 * Drives swipe-to-classify on the track rows of TracksFragment. Only TrackMapKey rows can be
 * swiped, and not while the context toolbar is showing. During a swipe a rounded band with an icon
 * is painted behind the row: green with a home icon to the right, gold with a business icon to the
 * left. On release the track and direction are stored on the fragment as a pending change, the
 * track is pinned and a runnable is posted 450 ms later. clearView applies any pending change when
 * the interaction ends.
 */
package app.tracklist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.ItemTouchUIUtil;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.support.AppUtils;

import logging.AppLog;

import java.util.List;

/**
 * Swipe handling for two lists. The owner is cast by kind: TracksFragment for kind 0,
 * TracksActivity2 otherwise. A mismatched owner throws ClassCastException.
 * The drawing and swipe branches of the TracksActivity2 list (any kind but 0) were dropped: only
 * the old TracksActivity2, which stays out of the build, creates them.
 */
public final class TrackSwipeCallback extends ItemTouchHelper.SimpleCallback {
    public final int kind;
    public final Object owner;

    // 0 = list of TracksFragment, otherwise list of TracksActivity2
    public TrackSwipeCallback(Object obj, int i) {
        // Drag directions are 0 and swipe directions are 12, which is ItemTouchHelper.LEFT (4)
        // plus RIGHT (8), so rows swipe either way and never drag.
        super(0, 12);
        this.kind = i;
        this.owner = obj;
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        switch (this.kind) {
            case 0:
                return false;
            default:
                return false;
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        switch (this.kind) {
            case 0:
                super.clearView(recyclerView, viewHolder);
                // Translation and alpha are reset before any pending change is applied, so the row
                // view does not keep the swiped offset or fade.
                viewHolder.itemView.setTranslationX(0f);
                viewHolder.itemView.setTranslationY(0f);
                viewHolder.itemView.setAlpha(1f);
                TracksFragment fragment = (TracksFragment) this.owner;
                // A pending track set by onSwiped is applied with the current requestId; with none
                // pending, nothing more happens.
                if (fragment.pendingTrack != null) {
                    TracksFragment.applyPendingTrackChange(fragment, fragment.requestId);
                    return;
                }
                return;
            default:
                super.clearView(recyclerView, viewHolder);
                return;
        }
    }

    @Override
    public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        switch (this.kind) {
            case 0:
                TracksFragment fragment = (TracksFragment) this.owner;
                int adapterPosition = viewHolder.getBindingAdapterPosition();
                ItemTouchUIUtil uiUtil = getDefaultUIUtil();
                // Position -1 is RecyclerView.NO_POSITION; such rows get only the default drawing
                // at the end.
                if (adapterPosition != -1) {
                    List<Object> currentList = fragment.tracksAdapter.getCurrentList();
                    // Out-of-range positions and rows other than TrackMapKey get the default
                    // translation with no background.
                    if (adapterPosition < 0 || adapterPosition >= currentList.size() || !(currentList.get(adapterPosition) instanceof TrackMapKey)) {
                        uiUtil.onDraw(canvas, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive);
                        return;
                    }
                    // Action state 1 is ItemTouchHelper.ACTION_STATE_SWIPE. The band is painted
                    // only during a swipe with a nonzero offset, and the sign of dX picks its
                    // colour and icon.
                    if (actionState == 1 && dX != 0.0f) {
                        View itemView = viewHolder.itemView;
                        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        backgroundPaint.setStyle(Paint.Style.FILL);
                        if (dX > 0.0f) {
                            backgroundPaint.setColor(fragment.requireContext().getColor(R.color.personal_green_100));
                        } else {
                            backgroundPaint.setColor(fragment.requireContext().getColor(R.color.business_gold_100));
                        }
                        // Sizes are in dp scaled by screen density; at density 3 the paddings are
                        // 48 and 24 px and the corner radius is 96 px.
                        float density = itemView.getResources().getDisplayMetrics().density;
                        float horizontalPadding = 16 * density;
                        float verticalPadding = 8 * density;
                        float cornerRadius = 32 * density;
                        float top = ((float) itemView.getTop()) + verticalPadding;
                        float bottom = ((float) itemView.getBottom()) - verticalPadding;
                        float width = ((float) itemView.getWidth()) - (2 * horizontalPadding);
                        // The offset is held within plus or minus the padded width. Example: a
                        // 1080 px row at density 3 gives 984, so a dX of 1200 draws a band 984 px
                        // wide, starting 48 px in from the left edge.
                        float clampedDx = Math.min(Math.max(dX, -width), ((float) itemView.getWidth()) - (2 * horizontalPadding));
                        float left;
                        float right;
                        if (clampedDx > 0.0f) {
                            left = ((float) itemView.getLeft()) + horizontalPadding;
                            right = ((float) itemView.getLeft()) + horizontalPadding + clampedDx;
                        } else {
                            // A left swipe grows the band inward from the padded right edge;
                            // clampedDx, being negative, sets its left side.
                            left = ((float) itemView.getRight()) - horizontalPadding + clampedDx;
                            right = ((float) itemView.getRight()) - horizontalPadding;
                        }
                        canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, backgroundPaint);
                        Context context = recyclerView.getContext();
                        Drawable drawable = context.getDrawable(dX > 0.0f ? R.drawable.ic_home_white_24dp : R.drawable.ic_business_center_white_24dp);
                        if (drawable != null) {
                            int iconWidth = drawable.getIntrinsicWidth();
                            int iconHeight = drawable.getIntrinsicHeight();
                            int margin = (int) (20 * density);
                            // Despite its name this is the icon's top, chosen to centre it in the
                            // band. A top of 100, a bottom of 300 and a 72 px icon give 100 + (200
                            // - 72) / 2 = 164.
                            int centerY = (int) (top + ((bottom - top) - iconHeight) / 2);
                            // The icon sits 20 dp inside the padded edge on the side where the
                            // band starts.
                            int iconLeft = clampedDx > 0.0f
                                    ? (int) (((float) itemView.getLeft()) + horizontalPadding + margin)
                                    : (int) (((float) itemView.getRight()) - horizontalPadding - margin - iconWidth);
                            drawable.setBounds(iconLeft, centerY, iconLeft + iconWidth, centerY + iconHeight);
                            drawable.draw(canvas);
                        }
                    }
                    // The default drawing runs after the band, so the translated row is drawn over
                    // it.
                    uiUtil.onDraw(canvas, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive);
                    return;
                }
                uiUtil.onDraw(canvas, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        switch (this.kind) {
            case 0:
                TracksFragment fragment = (TracksFragment) this.owner;
                int pos = viewHolder.getBindingAdapterPosition();
                // A position of -1, or one outside the current list, ends the method without any
                // change.
                if (pos != -1) {
                    List<Object> currentList = fragment.tracksAdapter.getCurrentList();
                    if (pos < 0 || pos >= currentList.size()) {
                        return;
                    }
                    // Every item in the current list must be a TrackListItem here, or the cast
                    // throws ClassCastException.
                    TrackListItem item = (TrackListItem) currentList.get(pos);
                    if (!(item instanceof TrackMapKey)) {
                        // A non-track row is only rebound at its position, and no pending change
                        // is stored.
                        fragment.tracksAdapter.notifyItemChanged(pos);
                        return;
                    }
                    // The track and swipe direction are stored on the fragment, where clearView
                    // reads them. requestId is raised first, so the captured localRequestId is new
                    // for this swipe.
                    fragment.pendingTrack = (TrackMapKey) item;
                    fragment.pendingAction = i;
                    fragment.requestId++;
                    int localRequestId = fragment.requestId;
                    // The track is pinned in the view model and its row rebound. Then the runnable
                    // is posted 450 ms later with localRequestId.
                    fragment.tracksViewModel.setTrackPinned(fragment.pendingTrack.trackId, true);
                    fragment.tracksAdapter.notifyItemChanged(pos);
                    fragment.recyclerView.postDelayed(new com.google.android.material.button.a_2(localRequestId, 2, this), 450L);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // For kind 0, swiping is allowed only when the context toolbar is hidden and the row is an
        // in-range TrackMapKey. Every other case returns 0, which disables swiping for that row.
        if (this.kind == 0) {
            TracksFragment fragment = (TracksFragment) this.owner;
            boolean z = ((MainActivity3) fragment.requireActivity()).contextToolbarHelper.isToolbarVisible();
            if (!z) {
                int adapterPosition = viewHolder.getBindingAdapterPosition();
                List<Object> currentList = fragment.tracksAdapter.getCurrentList();
                if (adapterPosition != -1 && adapterPosition >= 0 && adapterPosition < currentList.size() && (TrackListItem) currentList.get(adapterPosition) instanceof TrackMapKey) {
                    return super.getSwipeDirs(recyclerView, viewHolder);
                }
            }
        } else {
            return super.getSwipeDirs(recyclerView, viewHolder);
        }
        return 0;
    }
}
