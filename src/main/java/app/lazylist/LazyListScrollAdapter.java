/*
 * Adapts the grid state to the b1_2 scroll interface. It provides the viewport extent, an
 * estimated scroll offset and maximum, the content-padding offset, a suspending scroll to an
 * index, and collection info. Offsets are estimated rather than measured: each index before the
 * first visible one counts as 500 units.
 */
package app.lazylist;

import androidx.compose.foundation.lazy.layout.b1_2;
import androidx.compose.foundation.lazy.layout.f1_2;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import foundation.ScrollPriority;

import gestures.Orientation;

import saving.StateSaver;

import app.coroutines.DispatchingSuspendLambda;

import semantics.CollectionInfoData;

public final class LazyListScrollAdapter implements b1_2 {
    public final AddTrackState state;

    public LazyListScrollAdapter(AddTrackState state) {
        this.state = state;
    }

    @Override
    public final int a() {
        AddTrackState gridState = state;
        // As in the layout-info adapter, vertical grids use the low 32 bits of the packed viewport
        // size and horizontal grids the high 32 bits.
        return (int)(gridState.getLayoutInfo().orientation == Orientation.Vertical
                ? gridState.getLayoutInfo().getViewportSize() & 0xFFFFFFFFL
                : gridState.getLayoutInfo().getViewportSize() >> 32);
    }

    @Override
    public final float b() {
        // Example: index 3 with a scroll offset of 40 gives 3 * 500 + 40 = 1540.
        return state
                .scrollPosition
                .getIndex() * 500
                + state
                .scrollPosition
                .getScrollOffset();
    }

    @Override
    public final int c() {
        AddTrackState gridState = state;
        // Example: viewportStartOffset -20 with beforeContentPadding 16 gives 20 + 16 = 36.
        return -gridState.getLayoutInfo().viewportStartOffset + gridState.getLayoutInfo().beforeContentPadding;
    }

    @Override
    public final float d() {
        int firstVisibleLineIndex = state
                .scrollPosition
                .getIndex();
        int scrollOffset = state
                .scrollPosition
                .getScrollOffset();
        // While the state can still scroll forward, the maximum sits 100 above the current
        // estimate, so 1540 becomes 1640 and the position never reads as the end. Otherwise the
        // maximum equals the current estimate.
        if (state.canScrollForward()) {
            return (float) (firstVisibleLineIndex * 500 + scrollOffset) + 100;
        } else {
            return  firstVisibleLineIndex * 500 + scrollOffset;
        }
    }

    @Override
    public final Object e(int index, f1_2 fixAt) {
        AddTrackState state_ = state;
        StateSaver saver = AddTrackState.SAVER;
        AddTrackState gridState = state;
        gridState.getClass();
        // The suspend lambda captures the state and the target index and runs inside the state's
        // scroll at default priority.
        DispatchingSuspendLambda tiling = new DispatchingSuspendLambda(
                gridState, index, null
        );
        Object a = state_.scroll(
                ScrollPriority.Default,
                tiling,
                fixAt);
        // The COROUTINE_SUSPENDED marker is passed back unchanged so the caller suspends; any
        // other result completes as Unit.
        return a == CoroutineSingletons.COROUTINE_SUSPENDED ? a : Unit.INSTANCE;
    }

    @Override
    public final CollectionInfoData f() {
        return new CollectionInfoData(-1, -1);
    }
}
