/*
 * Checks that the summary screen prices a trip's distance at the custom mileage rate for the
 * current year, not at the default rate or at another year's rate. The test stores a custom rate
 * table in the app's preferences and turns mileage rates on. It inserts one trip through the
 * provider utils, then opens SummaryActivity and idles its main looper until the amount's unit
 * view has text. Only then does it read the amount and currency views. The providers must exist
 * before any preference or database call, and the @Before method creates them.
 */
package com.synovia.mycartracks.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.database.DatabaseProvider;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.MileageRateCustomDetails;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartHost;

/** The amount that the reports screen (SummaryActivity, from the more-menu) prints comes from the mileage rate. */
@RunWith(RobolectricTestRunner.class)
public class SummaryMileageRateTest {

    /**
     * Robolectric's application, shared by the setup method and the test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void createProviders() throws Exception {
        // Runs before each test so that DatabaseProvider and the screen's own queries find their
        // content providers.
        StartHost.createProviders(context);
    }

    @Test
    public void theBusinessDistanceIsPaidAtThisYearsCustomRate() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        MileageRateCustomDetails custom = new MileageRateCustomDetails();
        // The default of 0.5 and next year's 0.9 both act as decoys: 20 km at either rate would
        // print 10 or 18 instead of 8.
        custom.setDefaultRate(0.5);
        custom.setDefaultCurrency("EUR");
        // Only this year's rate of 0.4 per km yields the expected 20 km × 0.4 = 8.
        custom.getYearRates().add(new MileageRateCustomDetails.YearRate(year, 0.4));
        custom.getYearRates().add(new MileageRateCustomDetails.YearRate(year + 1, 0.9));
        PreferenceStore.setMileageRateCustomDetails(custom, prefs);
        PreferenceStore.setMileageRatesEnabled(true, prefs);

        Track trip = new Track();
        // Category 0 is the category whose distance the test expects to be paid.
        trip.trackCategory = 0;
        // Ties the trip to whichever car is selected in the same preferences.
        trip.carId = AppUtils.getSelectedCarId(prefs);
        // The one-hour trip ends now, so it lies in the current year, whose rate is the one
        // expected.
        trip.stats.stopTime = System.currentTimeMillis();
        trip.stats.startTime = trip.stats.stopTime - 3_600_000L;
        trip.stats.totalTime = 3_600_000L;
        // 20,000 m is 20 km, the figure the rate is multiplied by.
        trip.stats.totalDistance = 20_000.0;
        DatabaseProvider.getProviderUtils(context).insertTrack(trip);

        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        // Polls at most 50 times with 50 ms sleeps, about 2.5 s, and stops as soon as the unit
        // view gets text, since that marks the loaded result. Idling the main looper runs whatever
        // the load posted back.
        for (int i = 0; i < 50 && ((TextView) summary.findViewById(R.id.a_summary_saved_unit)).getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, summary.findViewById(R.id.a_summary_saved_parent).getVisibility());
        // 20 km × 0.4 prints as "8", with no decimals.
        assertEquals("8", ((TextView) summary.findViewById(R.id.a_summary_saved_value)).getText().toString());
        assertEquals("EUR", ((TextView) summary.findViewById(R.id.a_summary_saved_unit)).getText().toString());
    }
}
