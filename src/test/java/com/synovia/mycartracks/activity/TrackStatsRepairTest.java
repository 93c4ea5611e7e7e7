/*
 * Checks the statistics screen of one recorded trip before and after its repair. The trip is
 * stored with hand-set totals (2 km, a top speed of 5 m/s, 20 minutes moving), and three
 * trackpoints are stored that disagree with those totals. The screen is opened and checked against
 * the stored figures. Then the repair menu item is confirmed, and the test waits until the
 * database holds the points' top speed. Finally the screen that the repair started is opened and
 * checked against figures derived from the points. The open helper polls the screen's texts, which
 * come from the TracksPageTest helpers, until an awaited fragment appears.
 */
package com.synovia.mycartracks.activity;

import static org.junit.Assert.assertTrue;
import static app.tracklist.TracksPageTest.idle;
import static app.tracklist.TracksPageTest.texts;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;

import androidx.appcompat.widget.Toolbar;

import app.database.DatabaseProvider;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import provider.TrackpointProviderContract;
import start.StartHost;

/**
 * A recorded trip's statistics screen shows its moving time and speeds; its repair (menu) takes
 * the distance and the top speed again from the trip's points and shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackStatsRepairTest {

    @Test
    public void theRepairTakesDistanceAndTopSpeedFromThePoints() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Providers are created first, so the provider utils and the content resolver inserts
        // below have somewhere to go.
        StartHost.createProviders(context);
        MyTracksProviderUtilsImpl utils = DatabaseProvider.getProviderUtils(context);
        Car car = new Car();
        car.brand = "Skoda";
        Track trip = new Track();
        // The trip points to a car that really exists in the database.
        trip.carId = ContentUris.parseId(utils.insertCar(car));
        trip.stats.startTime = System.currentTimeMillis() - 3_600_000L;
        trip.stats.totalTime = 1_800_000L;
        // The trip lasts 30 minutes, but only its 20 minutes of moving time appear on screen as
        // "20:00".
        trip.stats.stopTime = trip.stats.startTime + trip.stats.totalTime;
        trip.stats.movingTime = 1_200_000L;
        trip.stats.totalDistance = 2_000;
        // The stored values show as 2 km and 5 m/s × 3.6 = 18 km/h; the average moving speed is 2
        // km over 1/3 h = 6 km/h.
        trip.stats.maxSpeed = 5;
        long id = ContentUris.parseId(utils.insertTrack(trip));
        // Three points 0.09 degrees apart along a meridian (10,007.5 m each), at 10, 25 and 20 m/s.
        float[] speeds = {10, 25, 20};
        for (int i = 0; i < 3; i++) {
            Location point = new Location("gps");
            point.setLatitude(50 + 0.09 * i);
            point.setLongitude(14);
            // The points are 600,000 ms, or 10 minutes, apart, so the three of them span 20
            // minutes.
            point.setTime(trip.stats.startTime + 600_000L * i);
            point.setSpeed(speeds[i]);
            // Points are written straight through the trackpoint content URI, under the new trip's
            // id.
            context.getContentResolver().insert(TrackpointProviderContract.CONTENT_URI, MyTracksProviderUtilsImpl.locationToContentValues(point, id));
        }
        // The intent opened next carries no extras; the trip is marked as the selected track in
        // the app's preferences.
        AppUtils.setSelectedTrackId(id, context.getSharedPreferences("com.synovia.mycartracks", 0));

        // Waits until the moving time is shown, which means the screen has loaded the trip.
        TrackStatsActivity screen = open(new Intent(context, TrackStatsActivity.class), "|Moving time 20:00|");
        String before = texts(screen.getWindow().getDecorView());
        assertTrue(before, before.contains("|Total distance 2 km|") && before.contains("|Max speed 18 km/h|"));
        assertTrue(before, before.contains("|Average moving speed 6 km/h|"));

        ((Toolbar) screen.findViewById(R.id.a_track_stats_toolbar)).getMenu().performIdentifierAction(R.id.menu_repair_track, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The screen closes itself after the repair and starts another screen, which is read
        // below.
        assertTrue(screen.isFinishing());
        // Waits up to 100 × 50 ms for the stored top speed to become the points' highest speed, 25
        // m/s, since the repair does not finish synchronously.
        for (int i = 0; i < 100 && utils.getTrackById(id).stats.maxSpeed != 25; i++) {
            Thread.sleep(50);
            idle();
        }
        // Opens the screen from the intent that the finished screen started, and waits for 25 m/s
        // × 3.6 = 90 km/h.
        String after = texts(open(shadowOf(screen).getNextStartedActivity(), "|Max speed 90 km/h|").getWindow().getDecorView());
        // Two gaps of 10,007.5 m add up to 20,015 m, which shows as 20.02 km; the moving time
        // stays at 20:00.
        assertTrue(after, after.contains("|Total distance 20.02 km|") && after.contains("|Moving time 20:00|"));
        // 20.015 km over 1/3 h is 60.045 km/h, which shows as 60.05.
        assertTrue(after, after.contains("|Average moving speed 60.05 km/h|"));
    }

    /**
     * Builds the screen and polls its texts up to 100 times at 50 ms. It returns the screen even
     * if the awaited fragment never appears, so the caller's assertion fails and prints the full
     * text.
     */
    private static TrackStatsActivity open(Intent intent, String awaited) throws Exception {
        TrackStatsActivity screen = Robolectric.buildActivity(TrackStatsActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && !texts(screen.getWindow().getDecorView()).contains(awaited); i++) {
            Thread.sleep(50);
            idle();
        }
        return screen;
    }
}
