/*
 * Tracks one float animation of a TransitionOwner: initial and target values, an observable value
 * state seeded with the initial value, and a MileageRatePrefs built from the spec with the float
 * converter. getValue reads that observable state, so it returns whatever was last written to it,
 * not the animation's own fields.
 */
package app.multi;

import androidx.compose.runtime.k3_2;
import androidx.compose.runtime.q3_2;

public final class WorkTags implements q3_2 {
    public boolean started;
    public boolean finished;
    public long startTimeNanos;
    public final TransitionOwner owner;
    public Float initialValue;
    public Float targetValue;
    public final androidx.compose.runtime.m1_2 valueState;
    public MileageRatePrefs animation;

    public WorkTags(TransitionOwner owner, Float initialValue, Float targetValue, CardFragmentState spec) {
        TypeConverter converter = AnimationUtils.floatConverter;
        this.owner = owner;
        this.initialValue = initialValue;
        this.targetValue = targetValue;
        this.valueState = androidx.compose.runtime.l_2.n(initialValue);
        this.animation = new MileageRatePrefs(spec, converter, this.initialValue, this.targetValue, null);
    }

    @Override
    public final Object getValue() {
        return ((k3_2) this.valueState).getValue();
    }
}
