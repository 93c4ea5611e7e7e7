/*
 * Wraps a duration-based spec and a delay into a repeating vectorized spec: create vectorizes the
 * spec with the given converter and pairs the result with the delay. Equality and hash depend on
 * the spec and the delay, and the hash also mixes in the hash of RepeatMode.Restart as a constant
 * term.
 */
package app.multi;

public final class CardFragmentState implements Callback {
    public final DurationSpec spec;
    public final long delay;

    public CardFragmentState(DurationSpec spec, long delay) {
        Object obj = RepeatMode.Restart;
        this.spec = spec;
        this.delay = delay;
    }

    @Override
    public final VectorizedSpec create(TypeConverter twoWayConverter) {
        VectorizedDurationSpec vectorized = this.spec.vectorize(twoWayConverter);
        Object obj = RepeatMode.Restart;
        return new RepeatingVectorizedSpec(vectorized, this.delay);
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof CardFragmentState) {
            CardFragmentState that = (CardFragmentState) other;
            if (that.spec.equals(this.spec)) {
                Object obj = RepeatMode.Restart;
                // The three-way sign test is 0 only when the two delays are equal.
                return (that.delay > this.delay ? 1 : (that.delay == this.delay ? 0 : -1)) == 0;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (((this.spec.hashCode() * 31) + RepeatMode.Restart.hashCode()) * 31) + Long.hashCode(this.delay);
    }
}
