/*
 * Checks how Units formats distances, speeds and durations through the app's string resources
 * under Robolectric. It covers metric and imperial units, the switch between large and small
 * units, and the fallbacks for NaN and negative input.
 */
package app.ui3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Distances and speeds as the track screens print them, read through the app's own resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UnitsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void distanceSwitchesUnitAtItsThreshold() {
        // At 1500 m, metric output is in kilometres with two decimals. At 400 m it stays in whole
        // metres, so the unit switch lies between the two.
        assertEquals("1.50 km", Units.formatDistance(context, 1500, true));
        assertEquals("400 m", Units.formatDistance(context, 400, true));
        // 3000 m / 1609.344 ≈ 1.864 gives 1.86 mi, and 200 m × 3.2808 ≈ 656 ft.
        assertEquals("1.86 mi", Units.formatDistance(context, 3000, false));
        assertEquals("656 ft", Units.formatDistance(context, 200, false));
        assertEquals("Unknown", Units.formatDistance(context, Double.NaN, true));
    }

    @Test
    public void partsAndDurations() {
        // distanceParts drops the trailing zero that formatDistance keeps: 1.5 here against 1.50
        // above.
        assertArrayEquals(new String[]{"1.5", "km"}, Units.distanceParts(context, 1500, true));
        // 10 m/s × 3.6 = 36 km/h.
        assertArrayEquals(new String[]{"36", "km/h"}, Units.speedParts(context, 10, true));
        // 3,723,999 ms is 3723 s once the partial second is dropped: 1 h, 2 min, 3 s.
        assertEquals("1:02:03", Units.formatDuration(3_723_999));
        assertEquals("-", Units.formatDuration(-1));
    }
}
