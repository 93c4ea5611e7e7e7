/*
 * Holds a transition's WorkTags in a ValueBox backed by a 16-slot array, observable isSeeking and
 * isIdle flags seeded false and true, and a start time seeded with Long.MIN_VALUE. Content keeps
 * one l_2.n(null) holder, made the first time the composer hands back q_2.a. While the owner is
 * idle or seeking, it builds a TrackListFragment from that holder and this owner, rebuilds it when
 * h reports a change, and passes it to t0_2.c. At the end it stores on g2 a z_2 built from the
 * same int, 15 and this owner.
 */
package app.multi;

import androidx.compose.runtime.g2;
import androidx.compose.runtime.k3_2;

import kotlin.jvm.functions.Function2;

import containers.ValueBox;

public final class TransitionOwner {
    public final ValueBox animations = new ValueBox(new WorkTags[16]);
    public final androidx.compose.runtime.m1_2 isSeeking = androidx.compose.runtime.l_2.n(Boolean.FALSE);
    public long startTimeNanos = Long.MIN_VALUE;
    public final androidx.compose.runtime.m1_2 isIdle = androidx.compose.runtime.l_2.n(Boolean.TRUE);

    public final void Content(androidx.compose.runtime.r_2 composer, final int pixelsYDiff) {
        androidx.compose.runtime.x_2 composerImpl = (androidx.compose.runtime.x_2) composer;
        composerImpl.c0(-318043801);
        // Combines 4 or 2, depending on h for this owner, with the incoming int; e.g. an int of 0
        // and h true gives 4, so flags & 3 is not 2 and S gets true.
        int flags = (composerImpl.h(this) ? 4 : 2) | pixelsYDiff;
        if (composerImpl.S(flags & 1, (flags & 3) != 2)) {
            Object cached = composerImpl.P();
            androidx.compose.runtime.h empty = androidx.compose.runtime.q_2.a;
            if (cached == empty) {
                cached = androidx.compose.runtime.l_2.n(null);
                composerImpl.l0(cached);
            }
            androidx.compose.runtime.m1_2 state = (androidx.compose.runtime.m1_2) cached;
            if (((Boolean) ((k3_2) this.isIdle).getValue()).booleanValue() || ((Boolean) ((k3_2) this.isSeeking).getValue()).booleanValue()) {
                composerImpl.b0(-144841960);
                boolean changed = composerImpl.h(this);
                Object effect = composerImpl.P();
                if (changed || effect == empty) {
                    effect = new TrackListFragment(state, this, null);
                    composerImpl.l0(effect);
                }
                androidx.compose.runtime.t0_2.c(composerImpl, this, (Function2) effect);
            } else {
                composerImpl.b0(-151918981);
            }
            composerImpl.p(false);
        } else {
            composerImpl.V();
        }
        g2 scope = composerImpl.t();
        if (scope != null) {
            scope.d = new androidx.compose.runtime.z_2(pixelsYDiff, 15, this);
        }
    }
}
