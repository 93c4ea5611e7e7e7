/*
 * Per-frame callback that turns a frame time into a transition play time and does nothing while
 * the transition is seeking. On the first frame with no start time yet, it passes the frame time
 * to startTimeState and marks the controller running. Each frame then subtracts the start, divides
 * by the scale and hands the result to onFrame.
 */
package app.multi;

import androidx.compose.runtime.f3_2;
import androidx.compose.runtime.i3_2;
import androidx.compose.runtime.k3_2;

import app.notifications.GlobalListeners;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MainActivityProvider implements Function1 {
    public final TransitionState state;
    public final float scale;

    public MainActivityProvider(TransitionState state, float scale) {
        this.state = state;
        this.scale = scale;
    }

    @Override
    public final Object invoke(Object obj) {
        long longValue = (Long) obj;
        TransitionState state = this.state;
        boolean seeking = state.isSeeking();
        f3_2 startTime = state.startTimeState;
        if (!seeking) {
            // Long.MIN_VALUE marks an unset start time, so only the first frame after a reset
            // takes this branch.
            if (((i3_2) GlobalListeners.currentRecord((i3_2) startTime.u, startTime)).c == Long.MIN_VALUE) {
                startTime.m(longValue);
                androidx.compose.runtime.m1_2 running = state.controller.isRunning;
                ((k3_2) running).setValue(Boolean.TRUE);
            }
            long playTime = longValue - ((i3_2) GlobalListeners.currentRecord((i3_2) startTime.u, startTime)).c;
            float scale = this.scale;
            // A zero scale skips the division and is passed to onFrame as a flag; otherwise, for
            // example, an elapsed 1000 with scale 2.0 becomes 500.
            if (scale != 0.0f) {
                double scaled = (double) playTime / scale;
                if (Double.isNaN(scaled)) {
                    throw new IllegalArgumentException("Cannot round NaN value.");
                }
                playTime = Math.round(scaled);
            }
            // Only a transition without a parent writes its own play time state here.
            if (state.parent == null) {
                state.playTimeState.m(playTime);
            }
            state.onFrame(playTime, scale == 0.0f);
        }
        return Unit.INSTANCE;
    }
}
