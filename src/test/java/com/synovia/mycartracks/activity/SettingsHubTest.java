/*
 * Opens the settings hub and single settings pages as real activities, works their preferences by
 * clicking, and checks where the change lands. The checks cover started screens and links, stored
 * preference values, text the main screen prints, and WorkManager's unique work. Each test first
 * creates the content providers and stores the required-steps value in the app's preference file
 * before any screen is built. Entries are collected in screen order by walking the preference tree
 * with entries. List preferences are changed through their real choice dialog, which is found by
 * the tag androidx.preference gives it.
 */
package com.synovia.mycartracks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.database.DatabaseProvider;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.TestWork;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartHost;

/**
 * The settings hub that the more-menu opens: each entry opens its settings screen, the links open
 * their pages; a unit chosen on the display page is the unit that the home page prints; the review
 * summary turned on in the category page is planned at the frequency chosen there.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    /**
     * Robolectric's application, shared by the providers, preferences and WorkManager that each
     * test uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StartHost.createProviders(context);
        // Stored in the same file the app reads, before any screen starts.
        context.getSharedPreferences("com.synovia.mycartracks", 0).edit().putInt("preference_required_steps", -1).commit();
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Lets the hub attach its preference fragment before it is looked up as the first
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) hub.getSupportFragmentManager().getFragments().get(0);

        List<String> opened = new ArrayList<>();
        // entries flattens nested categories, so every clickable leaf is clicked in the order the
        // hub lists it.
        for (Preference entry : entries(fragment.getPreferenceScreen(), new ArrayList<>())) {
            entry.performClick();
            Intent next = shadowOf(hub).getNextStartedActivity();
            // A click without a component is an implicit intent for a web page, so its data string
            // is recorded instead of building a screen.
            if (next.getComponent() == null) {
                opened.add(next.getDataString());
                continue;
            }
            // Starts the target screen with the very intent the hub built, so extras the hub adds
            // also reach it.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // A screen that finished during its own setup would still appear in the list, so this
            // catches one that refuses to open.
            assertFalse(screen.isFinishing());
            opened.add(screen.getClass().getSimpleName());
        }
        // The expected list fixes both the set of entries and their order: fourteen screens, then
        // two web pages.
        assertEquals(List.of("DisplaySettingsActivity", "CategorySettingsActivity", "RecordingSettingsActivity2",
                "AutoRecordingSettingsActivity", "JobSettingsActivity", "WorkHoursSettingsActivity", "GeofenceSettingsActivity",
                "GeofencesActivity", "BackupSettingsActivity", "ExportImportSettingsActivity", "OnlineTrackingSettingsActivity",
                "PasscodeSettingsActivity", "DeviceInfoSettingsActivity", "RemoveAccountActivity",
                "https://www.vehiclelog.example/privacy-policy#mobile", "https://www.vehiclelog.example/terms-and-conditions"), opened);
    }

    @Test
    public void theUnitsChosenOnTheDisplayPageAreThoseTheHomePagePrints() {
        SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", 0);
        Car car = new Car();
        car.brand = "Octavia";
        // The new row's id is parsed from the Uri the insert returns and then made the selected
        // car, which is what the home page shows.
        long carId = ContentUris.parseId(DatabaseProvider.getProviderUtils(context).insertCar(car));
        AppUtils.setSelectedCarId(carId, prefs);
        Track track = new Track();
        track.carId = carId;
        // The track ran from one hour ago to half an hour ago, so it is finished and the latest
        // for this car.
        track.stats.startTime = System.currentTimeMillis() - 3_600_000L;
        track.stats.stopTime = System.currentTimeMillis() - 1_800_000L;
        // 3218.688 m is exactly 2 international miles (2 × 1609.344 m), so the home page's
        // rounding cannot change the expected "2 mi".
        track.stats.totalDistance = 3218.688;
        DatabaseProvider.getProviderUtils(context).insertTrack(track);

        DisplaySettingsActivity page = Robolectric.buildActivity(DisplaySettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) page.getSupportFragmentManager().getFragments().get(0);
        CheckBoxPreference metric = fragment.findPreference("preference_metric_units");
        assertTrue(metric.isChecked());
        // Metric starts checked; one click unchecks it and writes false to the shared file, which
        // the next line reads back.
        metric.performClick();
        assertFalse(prefs.getBoolean("preference_metric_units", true));

        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The main screen is built after the change, so it reads imperial units on its first draw.
        assertEquals("2 mi", ((TextView) main.findViewById(R.id.a_recording_stats_details_last_distance)).getText().toString());
    }

    @Test
    public void theRecordingPageStoresTheModeThatRecordingReads() {
        SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", 0);
        RecordingSettingsActivity2 page = Robolectric.buildActivity(RecordingSettingsActivity2.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) page.getSupportFragmentManager().getFragments().get(0);
        ListPreference mode = fragment.findPreference("preference_auto_recording_action");
        // The page starts on whatever AppUtils currently reports, so both read the same key.
        assertEquals(AppUtils.getAutoRecordingAction(prefs), mode.getValue());

        mode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // androidx.preference shows list choices in a dialog fragment under this tag, on the
        // fragment's parent manager.
        DialogFragment dialog = (DialogFragment) fragment.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView choices = ((AlertDialog) dialog.getDialog()).getListView();
        // Row 2 is clicked with a real row view from the adapter, as a tap would; it maps to the
        // on-charger entry stored as "charger".
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.on_charger), mode.getEntry());
        assertEquals("charger", AppUtils.getAutoRecordingAction(prefs));
    }

    @Test
    public void theReviewSummaryTurnedOnInTheCategoryPageIsScheduled() throws Exception {
        // Starts the test WorkManager first, since checking the box plans work right away.
        TestWork.start(context);
        CategorySettingsActivity page = Robolectric.buildActivity(CategorySettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) page.getSupportFragmentManager().getFragments().get(0);
        ((CheckBoxPreference) fragment.findPreference("preference_manual_category_review")).performClick();
        // Checking the box alone plans the summary under the weekly unique name, so weekly is the
        // frequency it starts with.
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(context)
                .getWorkInfosForUniqueWork("unreviewed_tracks_summary_notification_weekly").get().get(0).getState());

        ListPreference frequency = fragment.findPreference("preference_unreviewed_tracks_summary_notification_frequency");
        frequency.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) fragment.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView choices = ((AlertDialog) dialog.getDialog()).getListView();
        // Row 0 of the frequency choices moves the plan to daily.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        WorkManager workManager = WorkManager.getInstance(context);
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork("unreviewed_tracks_summary_notification_daily").get().get(0).getState());
        // Changing frequency cancels the weekly plan rather than keeping two.
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork("unreviewed_tracks_summary_notification_weekly").get().get(0).getState());
        // Cancels everything so no periodic summary stays enqueued once the test ends.
        workManager.cancelAllWork().getResult().get();
    }

    /**
     * Depth-first walk that adds only leaf preferences, in their listed order; categories and
     * other groups are walked into but never added. The caller passes the list to fill and gets
     * the same list back.
     */
    private static List<Preference> entries(PreferenceGroup group, List<Preference> into) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                entries((PreferenceGroup) preference, into);
            } else {
                into.add(preference);
            }
        }
        return into;
    }
}
