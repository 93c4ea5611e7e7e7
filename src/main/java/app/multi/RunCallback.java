/*
 * Holds one running animation: its converter, target, duration and completion callback, plus
 * observable value and running flags seeded with the initial value and true. finish sets the
 * running flag to false before invoking the callback, so the flag already reads false while the
 * callback runs.
 */
package app.multi;

import androidx.compose.runtime.k3_2;

import kotlin.jvm.functions.Function0;

public final class RunCallback {
    public final TypeConverter typeConverter;
    public final Object targetValue;
    public final long durationNanos;
    public final Function0 onFinished;
    public final androidx.compose.runtime.m1_2 valueState;
    public AndroidViewHost velocityVector;
    public long startTimeNanos;
    public long playTimeNanos;
    public final androidx.compose.runtime.m1_2 isRunning;

    public RunCallback(Object initialValue, TypeConverter typeConverter, AndroidViewHost initialVelocityVector, long startTimeNanos, Object targetValue, long durationNanos, Function0 onFinished) {
        this.typeConverter = typeConverter;
        this.targetValue = targetValue;
        this.durationNanos = durationNanos;
        this.onFinished = onFinished;
        this.valueState = androidx.compose.runtime.l_2.n(initialValue);
        this.velocityVector = AnimationUtils.copy(initialVelocityVector);
        this.startTimeNanos = startTimeNanos;
        // Starts at Long.MIN_VALUE, which is distinct from any play time a frame could produce,
        // such as zero.
        this.playTimeNanos = Long.MIN_VALUE;
        this.isRunning = androidx.compose.runtime.l_2.n(Boolean.TRUE);
    }

    public final void finish() {
        ((k3_2) this.isRunning).setValue(Boolean.FALSE);
        this.onFinished.invoke();
    }
}
