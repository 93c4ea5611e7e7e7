/*
 * Drives the mileage rate overview screen and its setup screen under Robolectric. A click on one
 * of the overview's cards starts the setup screen, and the test builds that started intent into a
 * real activity. What the setup saves through PreferenceStore is then read back directly and also
 * through a freshly built overview. One server process is shared by every test of the class, while
 * providers, TestWork and the stored user email are set up again before each test. The country
 * case waits on a MileageRatesWorker run and then on the setup screen's progress view, because the
 * standard rate arrives asynchronously.
 */
package com.synovia.mycartracks.activity.mileage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.synovia.mycartracks.R;
import androidx.work.WorkInfo;

import com.synovia.mycartracks.model.MileageRateCountryDetails;
import com.synovia.mycartracks.model.MileageRateCustomDetails;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.worker.MileageRatesWorker;
import com.synovia.mycartracks.worker.TestWork;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import start.StartHost;
import stubs.server.StandInProcess;

/** The mileage rates screen (MileageRatesActivity, from the more-menu) and its setup (MileageRatesConfigActivity). */
@RunWith(RobolectricTestRunner.class)
public class MileageRatesScreensTest {

    /**
     * Started once before the first test and stopped after the last, so every test of the class
     * talks to the same process.
     */
    private static StandInProcess server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preference file that PreferenceStore reads and writes in the tests below, fetched
     * again in setUp before each test.
     */
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInProcess.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the activities built below find their providers, started work
        // setup and a stored user email.
        StartHost.createProviders(context);
        TestWork.start(context);
        prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        AppUtils.setUserEmail(prefs, "driver@example.org");
    }

    /**
     * Runs the main looper's queue five times over, because a task run in one pass can post more
     * work that a single idle would leave pending.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reads the current text of the view with this id; the cast throws if that view is not a
     * TextView.
     */
    private static String text(MileageRatesActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aCustomRateIsSetUpAndShownAndRefusedWithoutAValue() {
        // With nothing stored, the overview starts in the rate_disabled2 state, and the second
        // card starts the setup screen in CUSTOM_RATE mode.
        MileageRatesActivity rates = Robolectric.buildActivity(MileageRatesActivity.class).setup().get();
        assertEquals(context.getString(R.string.rate_disabled2), text(rates, R.id.a_mileage_rates_status));
        rates.findViewById(R.id.card_rate2).performClick();
        Intent setup = shadowOf(rates).getNextStartedActivity();
        assertEquals("CUSTOM_RATE", setup.getStringExtra("mode"));

        // The started intent is built into a real activity so that its mode extra drives what the
        // setup screen shows.
        MileageRatesConfigActivity config = Robolectric.buildActivity(MileageRatesConfigActivity.class, setup).setup().get();
        idle();
        ((AutoCompleteTextView) config.findViewById(R.id.custom_currency)).setText("EUR", false);
        // A currency alone keeps Done disabled, and a click on it neither finishes the screen nor
        // stores any custom details.
        assertFalse(config.btnDone.isEnabled());
        config.btnDone.performClick();
        assertFalse(config.isFinishing());
        assertNull(PreferenceStore.getMileageRateCustomDetails(prefs));

        ((TextView) config.findViewById(R.id.custom_rate)).setText("0,42");
        // With the rate typed as "0,42", Done is enabled and the stored rate is 0.42, so a comma
        // is accepted as the decimal separator.
        assertTrue(config.btnDone.isEnabled());
        config.btnDone.performClick();
        assertTrue(config.isFinishing());
        MileageRateCustomDetails saved = PreferenceStore.getMileageRateCustomDetails(prefs);
        assertEquals(0.42, saved.getDefaultRate(), 1e-9);
        assertEquals("EUR", saved.getDefaultCurrency());

        // A freshly built overview reads the saved details: it shows the finished status, a
        // visible custom line formatted with three decimals, and the switch checked.
        rates = Robolectric.buildActivity(MileageRatesActivity.class).setup().get();
        assertEquals(context.getString(R.string.rate_setup_finished), text(rates, R.id.a_mileage_rates_status));
        assertEquals(View.VISIBLE, rates.findViewById(R.id.tv_rate_custom_status).getVisibility());
        assertEquals(String.format("%.3f %s", 0.42, "EUR"), text(rates, R.id.tv_rate_custom_status));
        assertTrue(((CompoundButton) rates.findViewById(R.id.a_mileage_rates_enabled)).isChecked());
    }

    @Test
    public void disablingClearsTheRateAndTellsTheServer() throws Exception {
        // Stores an enabled custom rate directly, so the overview opens in the finished state
        // without going through setup.
        MileageRateCustomDetails custom = new MileageRateCustomDetails();
        custom.setDefaultRate(0.3);
        custom.setDefaultCurrency("EUR");
        PreferenceStore.setMileageRateCustomDetails(custom, prefs);
        PreferenceStore.setMileageRatesEnabled(true, prefs);
        MileageRatesActivity rates = Robolectric.buildActivity(MileageRatesActivity.class).setup().get();
        assertEquals(context.getString(R.string.rate_setup_finished), text(rates, R.id.a_mileage_rates_status));

        // The third card turns rates off at once, with no setup screen. It removes the custom
        // details, unchecks the switch, resets the status, hides the custom line, shows a toast
        // and needs one MileageRatesWorker run that succeeds.
        rates.findViewById(R.id.card_rate3).performClick();
        assertNull(PreferenceStore.getMileageRateCustomDetails(prefs));
        assertFalse(((CompoundButton) rates.findViewById(R.id.a_mileage_rates_enabled)).isChecked());
        assertEquals(context.getString(R.string.rate_disabled2), text(rates, R.id.a_mileage_rates_status));
        assertEquals(View.GONE, rates.findViewById(R.id.tv_rate_custom_status).getVisibility());
        assertEquals(context.getString(R.string.rate_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(WorkInfo.State.SUCCEEDED, TestWork.awaitRuns(context, MileageRatesWorker.class, 1).get(0).getState());
    }

    @Test
    public void aCountryRateWithoutItsCodeIsClearedAndTheCustomRateKept() {
        MileageRateCustomDetails custom = new MileageRateCustomDetails();
        custom.setDefaultRate(0.3);
        custom.setDefaultCurrency("EUR");
        PreferenceStore.setMileageRateCustomDetails(custom, prefs);
        // A country entry with none of its fields set, stored next to a valid custom rate.
        PreferenceStore.setMileageRateDetails(new MileageRateCountryDetails(), prefs);
        PreferenceStore.setMileageRatesEnabled(true, prefs);
        MileageRatesActivity rates = Robolectric.buildActivity(MileageRatesActivity.class).setup().get();
        // The first build reports setup not finished and removes the incomplete country details
        // from the preferences.
        assertEquals(context.getString(R.string.rate_setup_not_finished), text(rates, R.id.a_mileage_rates_status));
        assertNull(PreferenceStore.getMileageRateDetails(prefs));

        // The second build, with only the custom rate left, reports finished and shows that rate.
        rates = Robolectric.buildActivity(MileageRatesActivity.class).setup().get();
        assertEquals(context.getString(R.string.rate_setup_finished), text(rates, R.id.a_mileage_rates_status));
        assertEquals(String.format("%.3f %s", 0.3, "EUR"), text(rates, R.id.tv_rate_custom_status));
    }

    @Test
    public void aCountrysStandardRateIsFetchedFromTheServerAndBecomesTheRateInUse() throws Exception {
        MileageRatesActivity rates = Robolectric.buildActivity(MileageRatesActivity.class).setup().get();
        // The first card opens setup for a country rate, where Next stays disabled until a country
        // is picked.
        rates.findViewById(R.id.card_rate1).performClick();
        MileageRatesConfigActivity config = Robolectric.buildActivity(MileageRatesConfigActivity.class,
                shadowOf(rates).getNextStartedActivity()).setup().get();
        idle();
        assertFalse(config.btnNext.isEnabled());
        AutoCompleteTextView country = config.findViewById(R.id.ac_country);
        ListAdapter countries = country.getAdapter();
        // Finds the adapter position of the country by its display text; it stays -1 if the
        // country is absent, and the last match wins if the name appears twice.
        int uk = -1;
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItem(i).toString().equals("United Kingdom")) {
                uk = i;
            }
        }
        // The drop-down is shown and the looper idled before selecting, so the popup list exists
        // when the selection and completion are applied.
        country.showDropDown();
        idle();
        country.setListSelection(uk);
        country.performCompletion();
        assertTrue(config.btnNext.isEnabled());

        // Next asks the server for the country's standard rate through a MileageRatesWorker run,
        // which must succeed.
        config.btnNext.performClick();
        idle();
        assertEquals(WorkInfo.State.SUCCEEDED, TestWork.awaitRuns(context, MileageRatesWorker.class, 1).get(0).getState());
        // The worker's result reaches the screen later, so this polls up to 100 times at 50 ms,
        // five seconds in all, while the progress view is still visible.
        for (int wait = 0; wait < 100 && config.findViewById(R.id.standard_progress).getVisibility() == View.VISIBLE; wait++) {
            idle();
            Thread.sleep(50);
        }
        // Once loading ends, the standard section is shown and Done is enabled.
        assertEquals(View.VISIBLE, config.findViewById(R.id.standard_section).getVisibility());
        assertTrue(config.btnDone.isEnabled());
        config.btnDone.performClick();
        assertTrue(config.isFinishing());

        // A new overview shows the country line as the name, then the rate with three decimals,
        // then the currency per km: 0.45 GBP here.
        rates = Robolectric.buildActivity(MileageRatesActivity.class).setup().get();
        assertEquals(context.getString(R.string.rate_setup_finished), text(rates, R.id.a_mileage_rates_status));
        assertEquals(String.format("United Kingdom - %.3f GBP/km", 0.45), text(rates, R.id.tv_rate_country_status));
    }
}
