/*
 * Checks that the year report's bar chart sums trip distances per month of the chosen year. Four
 * trips are stored across two months and two years, the report is opened, and its chart is checked
 * after the load task ends. The "last year" chip is then clicked, and the chart is checked again.
 * assertBars waits for the load task and idles the main looper before it reads the chart's first
 * data set.
 */
package com.synovia.mycartracks.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import app.database.DatabaseProvider;

import com.github.mikephil.charting.data.DataSet;
import com.google.android.apps.mytracks.content.Track;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartHost;

/** The year report (the summary's monthly totals) draws one bar a month, for this year or the last. */
@RunWith(RobolectricTestRunner.class)
public class TracksYearStatsTest {

    @Test
    public void eachMonthsBarSumsItsTripsOfTheChosenYear() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartHost.createProviders(context);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The two February trips have different categories, and their 12 km and 3 km add up to one
        // 15 km bar, so every category counts.
        store(context, year, Calendar.FEBRUARY, 0, 12_000);
        store(context, year, Calendar.FEBRUARY, 1, 3_000);
        store(context, year, Calendar.MARCH, 0, 5_000);
        // A 7 km trip in March of last year must stay out of this year's March bar.
        store(context, year - 1, Calendar.MARCH, 1, 7_000);

        TracksYearStatsActivity report = Robolectric.buildActivity(TracksYearStatsActivity.class).setup().get();
        // This year shows January 0, February 15 and March 5, all in km.
        assertBars(report, 0, 15f, 5f);

        report.lastYearChip.performClick();
        // Last year shows only the 7 km March trip.
        assertBars(report, 0, 0f, 7f);
    }

    private static void store(Context context, int year, int month, int category, double metres) {
        Calendar start = Calendar.getInstance();
        // Each trip starts on the 10th at noon, well inside its month.
        start.set(year, month, 10, 12, 0);
        Track track = new Track();
        track.trackCategory = category;
        track.stats.startTime = start.getTimeInMillis();
        track.stats.totalTime = 1_800_000L;
        track.stats.stopTime = track.stats.startTime + track.stats.totalTime;
        track.stats.totalDistance = metres;
        DatabaseProvider.getProviderUtils(context).insertTrack(track);
    }

    private static void assertBars(TracksYearStatsActivity report, float january, float february, float march) throws Exception {
        // Polls up to 100 times at 50 ms for the load task to finish, then idles once more so that
        // the chart update it posted runs before the chart is read.
        for (int i = 0; i < 100 && report.loadTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        DataSet<?> bars = report.chartView.getData().getDataSets().get(0);
        // There are twelve bars, one for each month, with January at index 0.
        assertEquals(12, bars.getEntryCount());
        assertEquals(january, bars.getEntryForIndex(0).getY(), 0.01f);
        assertEquals(february, bars.getEntryForIndex(1).getY(), 0.01f);
        assertEquals(march, bars.getEntryForIndex(2).getY(), 0.01f);
    }
}
