/*
 * Fills the database with one selected car and tracks of two categories and two dates, then opens
 * the reports screen on interval 0 and checks its subtitle, its two-entry chart and its total
 * text. It then narrows the screen to the selected car with its chip and picks interval 5 in the
 * interval dialog. The screen loads each change in loadTask; assertShown polls that task and turns
 * the main looper before reading the views. The test also checks that both choices are written to
 * the app's preference file.
 */
package com.synovia.mycartracks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import app.database.DatabaseProvider;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.github.mikephil.charting.data.DataSet;
import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.component.SingleChoiceDialogFragment;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartHost;

/**
 * The reports screen splits a period's distance into personal and business, for all cars or the
 * selected one (its chip), and for the period picked in its interval dialog, which it keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryChoicesTest {

    @Test
    public void theSplitFollowsTheChosenCarAndInterval() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartHost.createProviders(context);
        SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", 0);
        MyTracksProviderUtilsImpl utils = DatabaseProvider.getProviderUtils(context);
        Car car = new Car();
        car.brand = "Skoda";
        car.model = "Octavia";
        long carId = ContentUris.parseId(utils.insertCar(car));
        AppUtils.setSelectedCarId(carId, prefs);

        Calendar today = Calendar.getInstance();
        // Tracks start at 00:10 and last 20 minutes, ending at 00:30, so each one falls wholly
        // inside one day.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 10);
        Calendar lastYear = (Calendar) today.clone();
        lastYear.add(Calendar.YEAR, -1);
        // The old track lies in June of the previous year, outside interval 0's range.
        lastYear.set(Calendar.MONTH, Calendar.JUNE);
        store(utils, carId, 0, today, 10_000);
        store(utils, carId, 1, today, 4_000);
        // carId + 1 gives a track of another car, counted only while all vehicles are shown.
        store(utils, carId + 1, 0, today, 6_000);
        store(utils, carId, 0, lastYear, 20_000);

        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class,
                new Intent(context, SummaryActivity.class).putExtra("extra_interval", 0)).setup().get();
        // Interval 0 sees today's three tracks: category 1's 4 000 m at index 0, and category 0's
        // 10 000 + 6 000 m at index 1, 20 km in all.
        assertShown(summary, "All vehicles", 4f, 16f, "20");

        summary.selectedVehicleChip.performClick();
        // With only the selected car, the other car's 6 000 m drops out: 4 and 10, total 14.
        assertShown(summary, "Skoda - Octavia", 4f, 10f, "14");
        assertFalse(prefs.getBoolean("preference_summary_all_vehicles", true));

        summary.selectedIntervalChip.performClick();
        idle();
        SingleChoiceDialogFragment intervals = (SingleChoiceDialogFragment) summary.getSupportFragmentManager().findFragmentByTag("alert_dialog_radio");
        // Picks row 5 by position; no row view is needed for the pick to register.
        intervals.dialog.getListView().performItemClick(null, 5, 5);
        // Interval 5 holds only last year's 20 000 m category-0 track, so index 0 is empty and the
        // total is 20.
        assertShown(summary, "Skoda - Octavia", 0f, 20f, "20");
        assertEquals(5, prefs.getInt("selected_summary_interval", -1));
    }

    private static void store(MyTracksProviderUtilsImpl utils, long carId, int category, Calendar start, double metres) {
        Track track = new Track();
        track.carId = carId;
        track.trackCategory = category;
        track.stats.startTime = start.getTimeInMillis();
        // Both stop time and total time are set, 1 200 000 ms or 20 minutes, so the track is
        // complete.
        track.stats.totalTime = 1_200_000L;
        track.stats.stopTime = track.stats.startTime + track.stats.totalTime;
        track.stats.totalDistance = metres;
        utils.insertTrack(track);
    }

    private static void assertShown(SummaryActivity summary, String cars, float personal, float business, String total) throws Exception {
        // Waits up to 100 × 50 ms, about 5 seconds, for the screen's load to finish, turning the
        // looper so its result is delivered.
        for (int i = 0; i < 100 && summary.loadTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
        assertEquals(cars, summary.subtitleText.getText().toString());
        // The chart's first data set holds the split: entry 0 is the first figure and entry 1 the
        // second, compared to within 0.01.
        DataSet<?> split = (DataSet<?>) summary.chart.getData().getDataSets().get(0);
        assertEquals(personal, split.getEntryForIndex(0).getY(), 0.01f);
        assertEquals(business, split.getEntryForIndex(1).getY(), 0.01f);
        assertEquals(total, summary.totalDistanceValue.getText().toString());
    }

    private static void idle() {
        // Several passes of the main looper, so work queued during one pass also runs before the
        // views are read.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }
}
