/*
 * Starts the app as a user would: before each test every content provider in the manifest is
 * created (StartHost). MainActivity3 is then built with Robolectric, and the screens it launches
 * are followed through the intents that the shadow activity records. Which path the start takes
 * depends on a stored preference: with none it is the first-run tour, and laterStart stores the
 * value that leads to the main screen. The tests then click the pager button, the more menu's
 * items, the help and account icons and a home card's sheet, and check the class of each started
 * screen. getNextStartedActivity pops the most recent intent, so a test clears the recorded
 * intents first when it needs only the starts of its own clicks.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.callbacks.MainFragment;
import app.database.DatabaseProvider;
import app.tracklist.TracksFragment;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.activity.AboutActivity;
import com.synovia.mycartracks.activity.BTModuleActivity;
import com.synovia.mycartracks.activity.CarsActivity3;
import com.synovia.mycartracks.activity.DefaultAccountActivity;
import com.synovia.mycartracks.activity.FeedbackActivity;
import com.synovia.mycartracks.activity.JobsActivity;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.OnlineTrackingSettingsActivity;
import com.synovia.mycartracks.activity.PlanUpgradeActivity;
import com.synovia.mycartracks.activity.SettingsActivity;
import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.activity.SummaryActivity;
import com.synovia.mycartracks.activity.TourActivity;
import com.synovia.mycartracks.activity.TourActivity2;
import com.synovia.mycartracks.activity.TrackingChecklistActivity;
import com.synovia.mycartracks.activity.TracksMonthStatsActivity;
import com.synovia.mycartracks.activity.WebViewActivity;
import com.synovia.mycartracks.activity.mileage.MileageRatesActivity;
import com.synovia.mycartracks.activity.share.ShareLocationActivity;
import com.synovia.mycartracks.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The app's start: MainApplication, then the launcher MainActivity3. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void createProviders() throws Exception {
        // Robolectric creates providers only on first use, and the start path queries them, so
        // they are created up front as the platform would.
        StartHost.createProviders(context);
    }

    @Test
    public void aFirstStartOpensTheTourAndThenTheAccountStep() {
        // setup drives the activity through create, start and resume before the assertions.
        MainActivity3 activity = Robolectric.buildActivity(MainActivity3.class).setup().get();

        // With no preferences stored, the launcher hands off to the tour and finishes itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TourActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Building the tour from the recorded intent gives it the same extras the launcher sent.
        TourActivity2 tour = Robolectric.buildActivity(TourActivity2.class, next).setup().get();
        tour.findViewById(R.id.intro_btn_skip).performClick();
        assertEquals(DefaultAccountActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLaterStartShowsTheMainScreenItsPagesAndTheMoreMenusScreens() {
        MainActivity3 activity = laterStart();

        assertTrue(page(activity, 0) instanceof MainFragment);
        activity.tracksButton.performClick();
        // The page change and the new page's fragment are posted to the main looper, so it is
        // drained before the current item is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(page(activity, 1) instanceof TracksFragment);

        // Parallel to screens: the item at index i must open screens[i], so a menu change needs
        // both arrays edited at the same position.
        int[] items = {R.id.menu_cars, R.id.menu_jobs, R.id.menu_sharings, R.id.menu_reports, R.id.menu_mileage_rates,
                R.id.menu_mileage_report_settings, R.id.menu_settings, R.id.menu_hud, R.id.menu_bt_extensions,
                R.id.menu_tracking_checklist, R.id.menu_upgrade, R.id.menu_tour, R.id.menu_feedback, R.id.menu_about};
        Class<?>[] screens = {CarsActivity3.class, JobsActivity.class, ShareLocationActivity.class, SummaryActivity.class,
                MileageRatesActivity.class, WebViewActivity.class, SettingsActivity.class, StatsActivity3.class,
                BTModuleActivity.class, TrackingChecklistActivity.class, PlanUpgradeActivity.class, TourActivity.class,
                FeedbackActivity.class, AboutActivity.class};
        // Drops the intents recorded during start-up, so each pop in the loop returns the start
        // caused by that round's click.
        shadowOf(activity).clearNextStartedActivities();
        for (int i = 0; i < items.length; i++) {
            // The menu is reopened every round, and its listener is called directly through the
            // shadow instead of clicking a row view.
            activity.moreButton.performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            Menu entries = menu.getMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(entries.findItem(items[i]));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void theHelpTourFromTheMoreMenuLoadsAPageWithText() throws Exception {
        MainActivity3 activity = laterStart();
        activity.moreButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_tour));

        TourActivity tour = Robolectric.buildActivity(TourActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The WebView shadow records the last URL passed to it, which stands in for loading the
        // page.
        String url = shadowOf((WebView) tour.findViewById(R.id.welcome_web)).getLastLoadedUrl();
        assertEquals("file:///android_asset/tour.html", url);
        // Strips the asset prefix to get the path that AssetManager opens.
        try (InputStream page = tour.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // Tags are replaced by spaces so the check looks only at visible words.
            String text = new String(page.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]*>", " ");
            assertTrue(text, text.contains("Tracks") && text.contains("recording"));
        }
    }

    @Test
    public void theMainScreensHelpAndAccountIconsShowAndOpenTheirScreens() {
        MainActivity3 activity = laterStart();
        shadowOf(activity).clearNextStartedActivities();
        for (int id : new int[] {R.id.a_main_help, R.id.a_main_account}) {
            ImageView icon = activity.findViewById(id);
            // Shown, laid out with a height and carrying a drawable with a size, so the icon is
            // really visible and not an empty view.
            assertTrue(icon.isShown() && icon.getHeight() > 0 && icon.getDrawable().getIntrinsicHeight() > 0);
            icon.performClick();
        }
        // The latest started comes first.
        Intent account = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnlineTrackingSettingsActivity.class.getName(), account.getComponent().getClassName());
        // The account icon opens the settings screen with show_only_account set to true.
        assertTrue(account.getBooleanExtra("show_only_account", false));
        // The second pop is the help icon's start, whose intent carries the help address as its
        // data.
        assertEquals(Uri.parse("https://help.vehicle-log.example/"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aHomeCardsMoreShowsASheetWhoseItemsSayWhatTheyOpen() throws Exception {
        // The stats card shows once there is a trip.
        Track trip = new Track();
        // A trip that started ten minutes ago and lasted five minutes: 600000 ms before now, plus
        // 300000 ms.
        trip.stats.startTime = System.currentTimeMillis() - 600_000L;
        trip.stats.stopTime = trip.stats.startTime + 300_000L;
        // Inserted before the main screen is built, so the card finds the trip when it first
        // loads.
        DatabaseProvider.getProviderUtils(context).insertTrack(trip);
        MainActivity3 activity = laterStart();
        // The card is a child fragment of page 0, not a fragment of the activity.
        View card = page(activity, 0).getChildFragmentManager().findFragmentById(R.id.f_main_card_recording_stats_details).requireView();
        ImageView more = card.findViewById(R.id.a_recording_stats_details_month_mileage_more);
        // Waits in real time, up to 50 rounds of 100 ms (about 5 s), draining the looper each
        // round, for work outside the main looper to make the icon shown.
        for (int i = 0; i < 50 && !more.isShown(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advances the looper clock by 100 ms so that posts delayed by that much also run before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(more.isShown() && more.getHeight() > 0 && more.getDrawable().getIntrinsicHeight() > 0);
        more.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        int[] items = {R.id.menuItem1, R.id.menuItem2, R.id.menuItem3};
        String[] words = {"Distance per month", "Mileage report settings", "Summary"};
        // Parallel arrays: items[i] must show words[i].
        for (int i = 0; i < items.length; i++) assertEquals(words[i], ((TextView) sheet.findViewById(items[i])).getText().toString());
        shadowOf(activity).clearNextStartedActivities();
        sheet.findViewById(R.id.menuItem1).performClick();
        assertEquals(TracksMonthStatsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Choosing an item starts its screen and also closes the sheet.
        assertFalse(sheet.isShowing());
    }

    /** A start after the first-run steps are done: the main screen with its pages. */
    private MainActivity3 laterStart() {
        // Storing -1 under preference_required_steps is what these tests take as the first-run
        // steps being done, so the launcher stays on the main screen.
        context.getSharedPreferences("com.synovia.mycartracks", 0).edit().putInt("preference_required_steps", -1).commit();
        MainActivity3 activity = Robolectric.buildActivity(MainActivity3.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Finds the page fragment by the tag "f" followed by its position, and gives null if that page
     * has not been created yet.
     */
    private static Fragment page(MainActivity3 activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }
}
