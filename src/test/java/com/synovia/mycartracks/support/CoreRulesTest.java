/*
 * Pins two shared rules. Time spent is written as hours:minutes and read back as seconds.
 * TripStatistics averages divide distance by time in seconds and give zero before any time is
 * recorded.
 */
package com.synovia.mycartracks.support;

import static org.junit.Assert.assertEquals;

import com.google.android.apps.mytracks.stats.TripStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules that the shared core classes carry for the whole app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreRulesTest {

    @Test
    public void timeSpentIsWrittenAndReadAsHoursAndMinutes() {
        // 3,723 s is 1 h 2 min 3 s; formatTimeSpent drops the seconds, while formatDuration keeps
        // them.
        assertEquals("1:02", AppUtils.formatTimeSpent(3_723));
        // Reading "1:02" back gives 3,720, so the 3 dropped seconds do not return.
        assertEquals(3_720, AppUtils.parseTimeSpent("1:02"));
        // A lone number, with its spaces trimmed, counts as minutes: 45 × 60 = 2,700.
        assertEquals(2_700, AppUtils.parseTimeSpent(" 45 "));
        assertEquals("1:02:03", AppUtils.formatDuration(3_723L));
    }

    @Test
    public void averagesAreDistanceOverTimeAndZeroBeforeAnyTime() {
        TripStatistics statistics = new TripStatistics();
        // A new object has no time yet, and its average is 0 rather than a division by zero.
        assertEquals(0.0, statistics.getAverageSpeed(), 0.0);
        statistics.totalDistance = 1_000;
        statistics.totalTime = 100_000;
        statistics.movingTime = 50_000;
        // The times count thousandths of a second: 1,000 / 100 s = 10, and 1,000 over the 50 s of
        // moving time = 20.
        assertEquals(10.0, statistics.getAverageSpeed(), 1e-9);
        assertEquals(20.0, statistics.getAverageMovingSpeed(), 1e-9);
    }
}
