/*
 * Measures one lazy-grid item at a time and wraps the result in a TrackListEntry. measureItem
 * looks up the item's key and content type from the interval item provider. It then asks the
 * inherited d method for the item's placeables under the given constraints and reads the main-axis
 * size from whichever dimension those constraints fix. Layout direction comes from the measure
 * scope. The state's item animator and the stored spacing, content padding and constraints are
 * copied into every entry it builds.
 */
package app.lazylist;

import androidx.compose.foundation.lazy.layout.k0_2;
import androidx.compose.foundation.lazy.layout.m0_2;

import checks.Failures;

import java.util.List;

import unit.ConstraintsMath;
import unit.LayoutDir;

public final class LazyListItemMeasurer extends m0_2 {
    public final IntervalItemProvider itemProvider;
    public final k0_2 itemsScope;
    public final int itemCount;
    public final k0_2 measureScope;
    public final AddTrackState state;
    public final int spacing;
    public final int contentPadding;
    public final long constraints;

    public LazyListItemMeasurer(
            IntervalItemProvider itemProvider,
            k0_2 itemsScope,
            int itemCount,
            AddTrackState state,
            int spacing,
            int contentPadding,
            long constraints) {
        super();
        // measureScope and itemsScope are both set from the itemsScope argument, so they always
        // refer to the same k0_2 object.
        this.measureScope = itemsScope;
        this.state = state;
        this.spacing = spacing;
        this.contentPadding = contentPadding;
        this.constraints = constraints;
        this.itemProvider = itemProvider;
        this.itemsScope = itemsScope;
        this.itemCount = itemCount;
    }

    /**
     * The per-call constraints drive both measurement and the size read below. lineIndex,
     * crossAxisSpacing and maxMainAxisSize go into the entry unchanged.
     */
    public final TrackListEntry measureItem(
            int index, int lineIndex, int maxMainAxisSize, int crossAxisSpacing,
            long constraints) {
        IntervalItemProvider itemProvider = this.itemProvider;
        Object key = itemProvider.keyAt(index);
        Object type = itemProvider.intervalContent.contentTypeAt(index);

        List placeables = d(
                this.itemsScope,
                index,
                constraints
        );

        int mainAxisSizeWithoutPlaceable;
        // Width is checked first. If the width is fixed, it is the size and the height is never
        // examined. Otherwise Failures.fail is called when the height is not fixed either, before
        // the fixed height is read.
        if (ConstraintsMath.hasFixedWidth(constraints)) {
            mainAxisSizeWithoutPlaceable = ConstraintsMath.fixedWidth(constraints);
        } else {
            if (!ConstraintsMath.hasFixedHeight(constraints)) {
                Failures.fail("does not have fixed height");
            }
            mainAxisSizeWithoutPlaceable = ConstraintsMath.fixedHeight(constraints);
        }

        LayoutDir layoutDirection = this.measureScope.t.getLayoutDirection();
        androidx.compose.foundation.lazy.layout.x_2 m = this.state.itemAnimator;
        int afterContentPadding = this.contentPadding;

        // The stored spacing fills the beforeContentPadding slot and contentPadding fills
        // afterContentPadding. The entry receives both the measurer's stored constraints and the
        // per-call constraints.
        long constraints1 = this.constraints;
        int beforeContentPadding = this.spacing;
        return new TrackListEntry(
                index,
                key,
                mainAxisSizeWithoutPlaceable,
                crossAxisSpacing,
                layoutDirection,
                beforeContentPadding,
                afterContentPadding,
                placeables,
                constraints1,
                type,
                m,
                constraints,
                lineIndex,
                maxMainAxisSize
        );
    }
}
