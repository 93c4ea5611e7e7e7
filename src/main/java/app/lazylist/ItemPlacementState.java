/*
 * Mutable per-item holder that pairs a compose state object with a placeable and an offset. Its
 * packed constraints start as the value of ConstraintsFactory.create(0, 0, 15).
 */
package app.lazylist;

import com.google.android.gms.internal.measurement.h4_2;

import unit.ConstraintsFactory;

public final class ItemPlacementState {

    public final androidx.compose.runtime.z_2 state;
    public h4_2 placeable;
    public float offset;
    public long constraints;
    public ItemPlacementState(androidx.compose.runtime.z_2 state) {
        this.state = state;
        this.constraints = ConstraintsFactory.create(0, 0, 15);
    }
}
