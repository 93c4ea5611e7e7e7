/*
 * Exposes the grid state's latest layout info through the r_2 interface. It reports the total item
 * count, whether anything is visible, the index of the last visible item and the scroll position's
 * first index. c() estimates how many lines fit in the viewport. Every method reads
 * state.getLayoutInfo() afresh, so results follow the most recent layout.
 */
package app.lazylist;

import collections.CollectionHelpers;

import gridsupport.LineMath;

import java.util.List;

import gestures.Orientation;

public final class LazyListLayoutInfoAdapter implements androidx.compose.foundation.lazy.layout.r_2 {
    public final AddTrackState state;

    public LazyListLayoutInfoAdapter(AddTrackState state) {
        this.state = state;
    }

    @Override
    public final int a() {
        return state.getLayoutInfo().totalItemsCount;
    }

    @Override
    public final int c() {
        if (state.getLayoutInfo().visibleItems.isEmpty()) return 0;

        GridLayoutResult layoutInfo = state.getLayoutInfo();
        // The viewport size is a packed long. Vertical grids take its low 32 bits as the main-axis
        // extent, and horizontal grids take the high 32 bits.
        int viewportExtent = (int) (layoutInfo.orientation == Orientation.Vertical
                ? (layoutInfo.getViewportSize() & 0xFFFFFFFFL)
                : (layoutInfo.getViewportSize() >> 32));

        int mainAxisAverageItemSize = 0;
        GridLayoutResult layoutInfo2 = state.getLayoutInfo();
        boolean isVertical = layoutInfo2.orientation == Orientation.Vertical;
        List visibleItems = layoutInfo2.visibleItems;

        // calculate average line size
        if (!visibleItems.isEmpty()) {
            int index = 0;
            int lineSizeSum = 0;
            int lineCount = 0;
            // Items are walked in order, and each run of consecutive items on the same line forms
            // one line whose size is its largest item. An item whose line index is -1 is skipped
            // and starts no line.
            while (index < visibleItems.size()) {
                int lineOfIndex = LineMath.lineIndexOf(isVertical, layoutInfo2, index);
                if (lineOfIndex == -1) {
                    ++index;
                    continue;
                }
                int maxSize = 0;
                while (index < visibleItems.size() && LineMath.lineIndexOf(isVertical, layoutInfo2, index)
                        == lineOfIndex
                ) {
                    int mainAxisSize = isVertical ? (int) (((TrackListEntry) visibleItems.get(index)).size & 0xFFFFFFFFL)
                            : (int) (((TrackListEntry) visibleItems.get(index)).size >> 32);
                    maxSize = Math.max(maxSize, mainAxisSize);
                    index++;
                }
                lineSizeSum += maxSize;
                lineCount++;
            }
            // Example: lines with item sizes 100 and 120, then 80, give 120 + 80 = 200 over 2
            // lines. That is an average of 100, plus spacing 10 gives 110, and a 1000-pixel
            // viewport then yields 1000 / 110 = 9 lines.
            mainAxisAverageItemSize =
                    lineSizeSum / lineCount + layoutInfo2.mainAxisSpacing;
        }

        // A zero average, from zero-sized items with no spacing, returns 1 instead of dividing by
        // zero.
        if (mainAxisAverageItemSize == 0) return 1;

        int maxLines = viewportExtent / mainAxisAverageItemSize;
        // A viewport shorter than one average line still reports one line.
        if (maxLines < 1) return 1;

        return maxLines;
    }

    @Override
    public final int b() {
        return ((TrackListEntry) CollectionHelpers.last(state.getLayoutInfo().visibleItems)).index;
    }

    @Override
    public final boolean d() {
        return !state.getLayoutInfo().visibleItems.isEmpty();
    }

    @Override
    public final int e() {
        return state.scrollPosition.getIndex();
    }
}
