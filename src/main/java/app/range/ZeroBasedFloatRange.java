/*
 * A closed float range that always starts at 0.0 and ends at a given inclusive bound, for Kotlin
 * code that expects ClosedFloatingPointRange; comparisons unbox both values to float.
 */
package app.range;

import kotlin.ranges.ClosedFloatingPointRange;

public final class ZeroBasedFloatRange implements ClosedFloatingPointRange {
	public final float end;

	public ZeroBasedFloatRange(final float end) {
		this.end = end;
	}

	@Override
	public Float getEndInclusive() {
		return this.end;
	}

	@Override
	public boolean lessThanOrEquals(Comparable a, Comparable b) {
		return ((Number)a).floatValue() <= ((Number)b).floatValue();
	}

	@Override
	public Float getStart() {
		return 0.0f;
	}

	@Override
	public boolean isEmpty() {
		// Written as a negated <= so a NaN end also counts as empty, because 0.0f <= NaN is false.
		return !(0.0f <= this.end);
	}


	@Override
	public boolean equals(final Object other) {
		if (other instanceof final ZeroBasedFloatRange otherRange) {
			// Any two empty ranges are equal whatever their ends, for example ends -1 and -5.
			return isEmpty() && otherRange.isEmpty() || this.end == otherRange.end;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Every empty range hashes to -1, which keeps hashCode consistent with equals treating all
		// empty ranges as equal.
		return isEmpty() ? -1 : 31 * Float.hashCode(0.0f) + Float.hashCode(this.end);
	}

	@Override
	public String toString() {
		return "0.0.." + this.end;
	}
}
