package app.tracklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ChartStatsFragment;
import app.database.DatabaseProvider;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.github.mikephil.charting.data.DataSet;
import com.google.android.material.chip.Chip;
import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.activity.SummaryActivity;
import com.synovia.mycartracks.activity.TrackDetailActivity;
import com.synovia.mycartracks.activity.TrackStatsActivity;
import com.synovia.mycartracks.activity.TracksMonthStatsActivity;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import start.StartHost;

/**
 * The tracks, as the main screen shows them, on three trips of today stored through the provider: the
 * tracks page lists them under their month and day totals (and, while open, a trip saved or renamed
 * meanwhile), narrows them by its filter chips (day,
 * personal or business, needs review, selected vehicle) and marks the trips that need review, marks a swiped trip personal (right) or
 * business (left), loads older months at the list's end (a paging footer while it loads, the
 * server-history button once nothing older is left) and opens a trip's statistics, where its
 * chart opens and its details are edited (a details screen with no track closes); the summary and
 * the month's bar chart sum them; the drive screen (StatsActivity3, the more-menu's HUD) shows the
 * selected trip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TracksPageTest {
    private Context context;
    private SharedPreferences prefs;
    private MyTracksProviderUtilsImpl utils;
    private final long[] ids = new long[3];

    @Before
    public void storeTracks() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StartHost.createProviders(context);
        prefs = context.getSharedPreferences("com.synovia.mycartracks", 0);
        prefs.edit().putInt("preference_required_steps", -1).commit();
        utils = DatabaseProvider.getProviderUtils(context);
        // The trips lie wholly within today (one that crosses midnight counts on two days).
        Calendar midnight = Calendar.getInstance();
        long now = midnight.getTimeInMillis();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        long startOfDay = midnight.getTimeInMillis();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        now = Math.max(startOfDay + 240_000L, Math.min(now, midnight.getTimeInMillis() - 1_800_000L));
        for (int i = 0; i < 3; i++) {
            Track track = new Track();
            track.carId = 9999;
            track.name = "Trip " + i;
            track.stats.startTime = now - 60_000L * (i + 1);
            track.stats.stopTime = track.stats.startTime + 1_800_000L;
            track.stats.totalTime = 1_800_000L;
            track.stats.totalDistance = 12_000 + i * 1_000;
            ids[i] = ContentUris.parseId(utils.insertTrack(track));
        }
    }

    @Test
    public void theTracksPageListsTheTripsAndOpensOnesStatisticsWhereItsDetailsAreEdited() throws Exception {
        TracksFragment page = openTracksPage();
        MainActivity3 main = (MainActivity3) page.requireActivity();
        String shown = rows(page, s -> s.contains("|Trip 2|"));
        RecyclerView list = page.recyclerView;
        assertTrue(shown, shown.contains("| • 3 • 39 km • 1h:30m|"));
        assertTrue(shown, shown.contains("|Trip 0|") && shown.contains("|Trip 1|") && shown.contains("|Trip 2|"));
        assertTrue(shown, shown.contains("|12.00 km|"));

        RecyclerView.ViewHolder row = list.findViewHolderForItemId(ids[1]);
        shadowOf(main).clearNextStartedActivities();
        row.itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackStatsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ids[1], prefs.getLong("preference_selected_track_id", -1));
        TrackStatsActivity trackStats = launch(TrackStatsActivity.class, next);
        String stats = texts(trackStats.getWindow().getDecorView());
        assertTrue(stats, stats.contains("|Total distance 13 km|") && stats.contains("|Total time 30:00|"));
        assertTrue(stats, stats.contains("|Average speed 26 km/h|"));
        trackStats.findViewById(R.id.a_track_stats_chart).performClick();
        idle();
        assertTrue(trackStats.getSupportFragmentManager().getFragments().get(0) instanceof ChartStatsFragment);
        assertEquals(1, ((ViewGroup) trackStats.findViewById(R.id.f_chart_stats_view_layout)).getChildCount());

        TrackDetailActivity detail = launch(TrackDetailActivity.class, new Intent(context, TrackDetailActivity.class).putExtra("trackid", ids[1]));
        ((TextView) detail.findViewById(R.id.a_track_detail_name)).setText("To the depot");
        ((TextView) detail.findViewById(R.id.a_track_detail_start_address)).setText("Depot road 1");
        ((Toolbar) detail.findViewById(R.id.a_track_detail_toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        assertTrue(detail.isFinishing());
        Track edited = utils.getTrackById(ids[1]);
        assertEquals("To the depot", edited.name);
        assertEquals("Depot road 1", edited.addressFrom);
    }

    @Test
    public void anOpenTracksPageListsATripSavedAndOneRenamedWhileItIsOpen() throws Exception {
        TracksFragment page = openTracksPage();
        rows(page, s -> s.contains("|Trip 2|"));
        Track saved = new Track();
        saved.carId = 9999;
        saved.name = "Saved meanwhile";
        saved.stats.startTime = System.currentTimeMillis() - 10_000L;
        saved.stats.stopTime = saved.stats.startTime + 5_000L;
        saved.stats.totalDistance = 1405.58;
        utils.insertTrack(saved);
        rows(page, s -> s.contains("|Saved meanwhile|") && s.contains("|1.41 km|"));

        Track renamed = utils.getTrackById(ids[0]);
        renamed.name = "To the depot";
        utils.updateTrack(renamed);
        rows(page, s -> s.contains("|To the depot|") && !s.contains("|Trip 0|") && s.contains("|Saved meanwhile|"));
    }

    @Test
    public void theFilterChipsNarrowTheListToTheirDayTypeOrVehicle() throws Exception {
        Car car = new Car();
        car.brand = "Fabia";
        long carId = ContentUris.parseId(utils.insertCar(car));
        AppUtils.setSelectedCarId(carId, prefs);
        Track personal = new Track();
        personal.carId = carId;
        personal.name = "Yesterday's trip";
        personal.trackCategory = 1;
        personal.reviewed = 1;
        personal.stats.startTime = System.currentTimeMillis() - 86_400_000L;
        personal.stats.stopTime = personal.stats.startTime + 600_000L;
        long personalId = ContentUris.parseId(utils.insertTrack(personal));
        prefs.edit().putBoolean("preference_manual_category_review", true).commit();
        TracksFragment page = openTracksPage();
        rows(page, s -> s.contains("|Yesterday's trip|") && s.contains("|Trip 0|"));
        // A trip that needs review shows its mark, one reviewed does not.
        View mark = page.recyclerView.findViewHolderForItemId(ids[0]).itemView.findViewById(R.id.li_item_tracks_not_reviewed);
        assertTrue(mark.isShown() && mark.getHeight() > 0);
        page.recyclerView.scrollToPosition(page.tracksAdapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertFalse(page.recyclerView.findViewHolderForItemId(personalId).itemView.findViewById(R.id.li_item_tracks_not_reviewed).isShown());
        View root = page.requireView();

        // The chips stand in one row that scrolls sideways to the last of them.
        View yesterday = root.findViewById(R.id.f_tracks_filter_yesterday);
        ((View) yesterday.getParent().getParent()).scrollTo(yesterday.getLeft(), 0);
        assertTrue(yesterday.getGlobalVisibleRect(new Rect()));
        yesterday.performClick();
        // A list being loaded again may show neither for a moment, so each wait names both.
        rows(page, s -> !s.contains("|Trip 0|") && s.contains("|Yesterday's trip|"));
        // Today's chip takes the yesterday chip's place.
        root.findViewById(R.id.f_tracks_filter_today).performClick();
        rows(page, s -> s.contains("|Trip 0|") && !s.contains("|Yesterday's trip|") && s.contains("|Trip 2|"));
        assertFalse(((Chip) root.findViewById(R.id.f_tracks_filter_yesterday)).isChecked());
        root.findViewById(R.id.f_tracks_filter_today).performClick();
        rows(page, s -> s.contains("|Yesterday's trip|"));

        root.findViewById(R.id.f_tracks_filter_business).performClick();
        rows(page, s -> !s.contains("|Yesterday's trip|") && s.contains("|Trip 0|"));
        root.findViewById(R.id.f_tracks_filter_personal).performClick();
        rows(page, s -> !s.contains("|Trip 0|") && s.contains("|Yesterday's trip|"));
        root.findViewById(R.id.f_tracks_filter_personal).performClick();
        rows(page, s -> s.contains("|Trip 0|"));

        root.findViewById(R.id.f_tracks_filter_needs_review).performClick();
        rows(page, s -> !s.contains("|Yesterday's trip|") && s.contains("|Trip 0|"));
        root.findViewById(R.id.f_tracks_filter_needs_review).performClick();
        rows(page, s -> s.contains("|Yesterday's trip|"));

        root.findViewById(R.id.f_tracks_filter_selected_vehicle).performClick();
        rows(page, s -> !s.contains("|Trip 0|") && s.contains("|Yesterday's trip|"));
    }

    @Test
    public void swipingATripRightMarksItPersonalAndLeftMarksItBusinessAgain() throws Exception {
        TracksFragment page = openTracksPage();
        rows(page, s -> s.contains("|Trip 1|"));
        swipe(page, ids[1], 1);
        for (int i = 0; i < 50 && utils.getTrackById(ids[1]).trackCategory != 1; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(1, utils.getTrackById(ids[1]).trackCategory);
        assertEquals(0, utils.getTrackById(ids[0]).trackCategory);

        // The stored change reloads the open list, and a later one (the trip's sync) may reload it again; a
        // row swiped while its list is replaced goes back, so the swipe is made again on the new list.
        for (int attempt = 0; attempt < 3 && utils.getTrackById(ids[1]).trackCategory != 0; attempt++) {
            reloaded(page);
            rows(page, s -> s.contains("|Trip 1|"));
            swipe(page, ids[1], -1);
            for (int i = 0; i < 50 && utils.getTrackById(ids[1]).trackCategory != 0; i++) {
                Thread.sleep(100);
                idle();
            }
        }
        assertEquals(0, utils.getTrackById(ids[1]).trackCategory);
        String shown = rows(page, s -> s.contains("|Trip 1|"));
        assertTrue(shown, shown.contains("|Trip 0|") && shown.contains("|Trip 2|"));
    }

    @Test
    public void whileTripsAreSelectedASwipeChangesNothing() throws Exception {
        TracksFragment page = openTracksPage();
        rows(page, s -> s.contains("|Trip 1|"));
        page.recyclerView.findViewHolderForItemId(ids[0]).itemView.performLongClick();
        idle();
        assertTrue(((MainActivity3) page.requireActivity()).contextToolbarHelper.isToolbarVisible());
        rows(page, s -> s.contains("|Trip 1|"));
        swipe(page, ids[1], 1);
        assertEquals(null, page.pendingTrack);
        assertEquals(0, utils.getTrackById(ids[1]).trackCategory);
    }

    @Test
    public void theListsEndLoadsTheOlderMonthsAndThenOffersTheServersHistory() throws Exception {
        Calendar older = Calendar.getInstance();
        older.add(Calendar.MONTH, -4);
        Track track = new Track();
        track.carId = 9999;
        track.name = "Older trip";
        track.stats.startTime = older.getTimeInMillis();
        track.stats.stopTime = track.stats.startTime + 600_000L;
        utils.insertTrack(track);
        // Six trips of yesterday make the list longer than the screen, so its end is reached by scrolling.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        for (int i = 0; i < 6; i++) {
            track.name = "Yesterday's trip " + i;
            track.stats.startTime = yesterday.getTimeInMillis() - 60_000L * i;
            track.stats.stopTime = track.stats.startTime + 30_000L;
            utils.insertTrack(track);
        }
        TracksFragment page = openTracksPage();
        // The page loads this month and the one before; the next page waits behind this latch.
        CountDownLatch held = new CountDownLatch(1);
        page.tracksViewModel.executor.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        rows(page, s -> s.contains("|Trip 2|"));
        RecyclerView list = page.recyclerView;
        String shown = rows(page, s -> list.findViewHolderForAdapterPosition(page.tracksAdapter.getItemCount() - 1) instanceof PagingFooterViewHolder);
        assertFalse(shown, shown.contains("|Older trip|"));

        held.countDown();
        rows(page, s -> s.contains("|Older trip|"));
        rows(page, s -> page.tracksViewModel.reachedEnd && list.findViewHolderForAdapterPosition(page.tracksAdapter.getItemCount() - 1) instanceof DownloadFooterViewHolder);
    }

    /**
     * Lets the reload that a stored change starts run out: the page's observer hands it to the view
     * model's executor, whose rows the list diffs off the main thread and then animates in.
     */
    private static void reloaded(TracksFragment page) throws Exception {
        for (int i = 0; i < 3; i++) {
            idle();
            page.tracksViewModel.executor.submit(() -> { }).get();
        }
        for (int i = 0; i < 50 && !page.tracksAdapter.getCurrentList().equals(page.tracksViewModel.trackListData.getValue()); i++) {
            Thread.sleep(50);
            idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A finger drawn across the trip's row, to the right (direction 1) or to the left (-1). */
    private static void swipe(TracksFragment page, long trackId, int direction) {
        RecyclerView list = page.recyclerView;
        View row = list.findViewHolderForItemId(trackId).itemView;
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x + direction * i * row.getWidth() / 12f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 176, MotionEvent.ACTION_UP, x + direction * row.getWidth() * 10 / 12f, y, 0));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void theReportsSumTheTripsAndTheDriveScreenShowsTheSelectedOne() throws Exception {
        SummaryActivity report = launch(SummaryActivity.class, new Intent(context, SummaryActivity.class));
        String summary = texts(report.getWindow().getDecorView());
        // The sums are worked out off the main thread.
        for (int i = 0; i < 50 && !(summary.contains("|39|") && summary.contains("|1:30:00|")); i++) {
            Thread.sleep(100);
            idle();
            summary = texts(report.getWindow().getDecorView());
        }
        assertTrue(summary, summary.contains("|39|") && summary.contains("|1:30:00|"));
        TracksMonthStatsActivity month = launch(TracksMonthStatsActivity.class, new Intent(context, TracksMonthStatsActivity.class));
        for (int i = 0; i < 50 && month.chartView.getData() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        // One bar a day of the month: today's is the sum of the three trips, in km.
        DataSet<?> bars = month.chartView.getData().getDataSets().get(0);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        for (int i = 0; i < bars.getEntryCount(); i++) assertEquals(i == today ? 39f : 0f, bars.getEntryForIndex(i).getY(), 0.01f);

        AppUtils.setSelectedTrackId(ids[2], prefs);
        // The screen reads the track that the shared TrackDataProvider holds, which loads the selected
        // one in the background; the next resume shows it (an earlier test may have left another).
        ActivityController<StatsActivity3> drive3 = Robolectric.buildActivity(StatsActivity3.class, new Intent(context, StatsActivity3.class)).setup();
        StatsActivity3 current = drive3.get();
        for (int i = 0; i < 50 && !texts(current.getWindow().getDecorView()).contains("|Total distance 14 km|"); i++) {
            Thread.sleep(100);
            drive3.pause().resume();
            idle();
        }
        String drive = texts(current.getWindow().getDecorView());
        assertTrue(drive, drive.contains("|Total distance 14 km|") && drive.contains("|Average speed 28 km/h|"));
    }

    @Test
    public void theDriveScreensMapButtonsCanBeTappedItsHudShowsAndItsPanelOpens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        StatsActivity3 drive = launch(StatsActivity3.class, new Intent(context, StatsActivity3.class));
        Rect seen = new Rect();
        for (int id : new int[] {R.id.f_stats_map_fab, R.id.f_stats_map_my_location, R.id.f_stats_map_hud}) {
            assertTrue(drive.getResources().getResourceName(id), drive.findViewById(id).getGlobalVisibleRect(seen));
        }
        drive.findViewById(R.id.f_stats_map_hud).performClick();
        idle();
        assertTrue(drive.getSupportFragmentManager().findFragmentById(R.id.a_stats_layout_parent).getView().getGlobalVisibleRect(seen));

        drive.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // Each frame draws the window, which moves the panel on (SlidingUpPanelLayout.computeScroll).
        View window = drive.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(frame);
        }
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, drive.slidingPanel.getPanelState());
        assertEquals(View.INVISIBLE, drive.findViewById(R.id.a_stats3_parent).getVisibility());
        assertEquals(drive.slidingPanel.getHeight(), drive.findViewById(R.id.dragView).getHeight());
    }

    @Test
    public void theDetailsScreenOpenedWithoutATrackClosesAndStoresNothing() {
        TrackDetailActivity detail = launch(TrackDetailActivity.class, new Intent(context, TrackDetailActivity.class));
        assertTrue(detail.isFinishing());
        assertEquals("Trip 1", utils.getTrackById(ids[1]).name);
    }

    /** The main screen's tracks page, opened from its bottom bar (TracksPageSyncTest uses it too). */
    public static TracksFragment openTracksPage() {
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        idle();
        main.tracksButton.performClick();
        idle();
        return (TracksFragment) main.getSupportFragmentManager().findFragmentByTag("f1");
    }

    /**
     * What the page's list shows, scrolled through to its end, once it satisfies shown (the list loads and
     * diffs off the main thread); shown is tested at the end, and the list then goes back to its top.
     */
    public static String rows(TracksFragment page, Predicate<String> shown) throws InterruptedException {
        RecyclerView list = page.recyclerView;
        String texts = "";
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            texts = texts(list);
            while (list.canScrollVertically(1)) {
                list.scrollBy(0, list.getHeight() / 2);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                texts += texts(list);
            }
            boolean seen = shown.test(texts);
            list.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (seen) return texts;
            Thread.sleep(100);
        }
        throw new AssertionError(texts);
    }

    private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Turns the main looper until its work settles (TrackStatsRepairTest uses it too). */
    public static void idle() {
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text shown under view, each followed by '|'. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder("|");
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
