/*
 * Grid item slot that also keeps its own reference to the h4_2 placeable it was built from. All
 * constructor arguments go straight to GridItemSlot.
 */
package app.lazylist;

import com.google.android.gms.internal.measurement.h4_2;

public final class LazyListPlaceableItem extends GridItemSlot {
    public final h4_2 placeable;

    public LazyListPlaceableItem(
            h4_2 placeable, int index, int row, LazyListItemMeasurer span, BuilderScope slot) {
        super(placeable, index, row, span, slot);
        this.placeable = placeable;
    }
}
