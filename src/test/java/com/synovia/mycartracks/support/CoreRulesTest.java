package com.synovia.mycartracks.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.apps.mytracks.stats.TripStatistics;

import java.util.ArrayList;
import java.util.List;

import logging.AppLog;
import logging.LogTree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules that the shared core classes carry for the whole app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreRulesTest {

    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

    @Test
    public void aFreshInstallStartsWithTheTourAndKeepsTheStepItIsGiven() {
        assertEquals(0, AppUtils.getRequiredSteps(preferences));
        AppUtils.setRequiredSteps(-1, preferences);
        assertEquals(-1, AppUtils.getRequiredSteps(preferences));
    }

    @Test
    public void timeSpentIsWrittenAndReadAsHoursAndMinutes() {
        assertEquals("1:02", AppUtils.formatTimeSpent(3_723));
        assertEquals(3_720, AppUtils.parseTimeSpent("1:02"));
        assertEquals(2_700, AppUtils.parseTimeSpent(" 45 "));
        assertEquals("1:02:03", AppUtils.formatDuration(3_723L));
    }

    @Test
    public void averagesAreDistanceOverTimeAndZeroBeforeAnyTime() {
        TripStatistics statistics = new TripStatistics();
        assertEquals(0.0, statistics.getAverageSpeed(), 0.0);
        statistics.totalDistance = 1_000;
        statistics.totalTime = 100_000;
        statistics.movingTime = 50_000;
        assertEquals(10.0, statistics.getAverageSpeed(), 1e-9);
        assertEquals(20.0, statistics.getAverageMovingSpeed(), 1e-9);
    }

    @Test
    public void theLoggerHandsFormattedEntriesToEachPlantedTree() {
        List<String> entries = new ArrayList<>();
        LogTree tree = new LogTree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                entries.add(priority + " " + tag + " " + message);
            }
        };
        AppLog.plant(tree);
        try {
            AppLog.logger.debug("speed %d km/h", 50);
            AppLog.logger.warn("100% done");
        } finally {
            AppLog.uproot(tree);
        }
        AppLog.logger.info("after uproot");
        assertEquals(List.of("3 CoreRulesTest speed 50 km/h", "5 CoreRulesTest 100% done"), entries);
    }
}
