/*
 * Maps a duration to its formatted text, except the single value 16, which becomes false. The
 * scope argument is not read.
 */
package functions;

import kotlin.jvm.functions.Function2;

import units.Duration;
import units.DurationFormat;

public final class ValueFormatter2 implements Function2 {
    public static final ValueFormatter2 INSTANCE = new ValueFormatter2();

    @Override
    public final Object invoke(Object scope, Object each) {
        long dur = ((Duration) each).value;

        // a value of 16 is saved as false
        return dur != 16L ? DurationFormat.format(dur) : Boolean.FALSE;
    }
}
