/*
 * Measured layout of zero width and height, with no alignment lines and nothing to place.
 * LazyListStates uses it as the measure result of its default grid layout state.
 */
package app.lazylist;

import collections.NoEntriesMap;

import layout.MeasuredLayout;

import java.util.Map;

public final class EmptyMeasureResult implements MeasuredLayout {
    @Override
    public final Map getAlignmentLines() {
        return NoEntriesMap.INSTANCE;
    }

    @Override
    public final int getHeight() {
        return 0;
    }

    @Override
    public final int getWidth() {
        return 0;
    }

    @Override
    public final void placeChildren() {
    }
}
