package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.database.DatabaseProvider;
import app.tracklist.DownloadFooterViewHolder;
import app.tracklist.TracksFragment;
import app.tracklist.TracksPageTest;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.TrackStatsActivity;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.receiver.SyncInTimeReceiver;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.SyncWorker2;
import com.synovia.mycartracks.worker.TestWork;

import androidx.work.WorkInfo;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import provider.TrackpointProviderContract;
import start.StartHost;
import stubs.server.StandInProcess;

/**
 * "Synchronize all" of the tracks page's menu, a trip's own sync on its statistics screen, the
 * page's history button at the list's end (the server's tracks come back to the list) and the scheduled sync (SyncInTimeReceiver, on the
 * days chosen in the account settings): SyncManager hands the unsynced tracks to SyncWorker2, which
 * sends each with its car to the server and keeps the server's ids; without an account nothing goes
 * up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TracksPageSyncTest {
    /**
     * Started in setUp and stopped in tearDown, so each test talks to its own server process.
     */
    private StandInProcess server;
    private Context context;
    private SharedPreferences prefs;
    private MyTracksProviderUtilsImpl utils;

    @Before
    public void setUp() throws Exception {
        // One EventBus serves the whole JVM: a sync event that an earlier test's worker posted just as
        // that test ended leaves the bus's main-thread poster waiting on a message the looper reset
        // dropped, and no later sync event reaches the tracks page.
        StartHost.freshEventBus();
        server = StandInProcess.start();
        context = RuntimeEnvironment.getApplication();
        StartHost.createProviders(context);
        TestWork.start(context);
        // Clears the static instance so the next sync goes through a manager built for this test
        // rather than one left over from an earlier test.
        SyncManager.instance = null;
        prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        prefs.edit().putInt("preference_required_steps", -1).commit();
        utils = DatabaseProvider.getProviderUtils(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void synchronizeAllSendsTheUnsyncedTrackWithItsCar() throws Exception {
        AppUtils.setUserEmail(prefs, "driver@example.org");
        long trackId = unsyncedTrackOfANewCar();
        synchronizeAllFromTheTracksPage();

        // Polls for up to 200 rounds of 50 ms, about ten seconds, and idles the main looper each
        // round so work posted to the main thread runs; it stops as soon as the track holds a
        // server id.
        for (int wait = 0; wait < 200 && utils.getTrackById(trackId).serverId <= 0; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Track sent = utils.getTrackById(trackId);
        assertTrue(sent.serverId > 0);
        // The car was stored with lastUpdate -1, so a positive value shows the car went up along
        // with its track.
        assertTrue(utils.getCarById(sent.carId).lastUpdate > 0);
    }

    @Test
    public void withoutAnAccountNothingGoesUp() throws Exception {
        long trackId = unsyncedTrackOfANewCar();
        synchronizeAllFromTheTracksPage();
        // The worker runs once and fails, and the track keeps no server id and a sync status of 0.
        assertEquals(WorkInfo.State.FAILED, TestWork.awaitRuns(context, SyncWorker2.class, 1).get(0).getState());
        assertTrue(utils.getTrackById(trackId).serverId <= 0);
        assertEquals(0, utils.getTrackById(trackId).syncStatus);
    }

    @Test
    public void theScheduledSyncSendsOnAChosenDayOnly() throws Exception {
        AppUtils.setUserEmail(prefs, "driver@example.org");
        long trackId = unsyncedTrackOfANewCar();
        // The days picker's order: Monday first.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // With Calendar's Sunday = 1 and Monday = 2, (2 + 5) % 7 = 0 puts Monday first and (1 + 5)
        // % 7 = 6 puts Sunday last.
        boolean[] days = new boolean[7];
        Arrays.fill(days, true);
        days[today] = false;
        // Every day but today is chosen, stored as "true;…;false;…" with today's slot false.
        prefs.edit().putString("preference_schedule_in_day", join(days)).commit();
        Intent alarm = new Intent("com.synovia.mycartracks.START_SYNC_ALL_TRACKS_BROADCAST").setClass(context, SyncInTimeReceiver.class);
        context.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Asking for zero runs returns an empty list when nothing was enqueued, and no next alarm
        // is set either.
        assertTrue(TestWork.awaitRuns(context, SyncWorker2.class, 0).isEmpty());
        assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        Arrays.fill(days, false);
        days[today] = true;
        prefs.edit().putString("preference_schedule_in_day", join(days)).commit();
        context.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Now only today is chosen, so the same broadcast runs the worker once, sends the track
        // and schedules the next alarm.
        assertEquals(WorkInfo.State.SUCCEEDED, TestWork.awaitRuns(context, SyncWorker2.class, 1).get(0).getState());
        assertTrue(utils.getTrackById(trackId).serverId > 0);
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void theHistoryButtonAtTheListsEndBringsBackTheServersTracks() throws Exception {
        AppUtils.setUserEmail(prefs, "driver@example.org");
        // The trip starts 7,200,000 ms, two hours, before now, whereas the default start lies
        // 1,000,000 ms after the epoch.
        long trackId = unsyncedTrackOfANewCar(System.currentTimeMillis() - 7_200_000L);
        synchronizeAllFromTheTracksPage();
        for (int wait = 0; wait < 200 && utils.getTrackById(trackId).serverId <= 0; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long serverId = utils.getTrackById(trackId).serverId;
        assertTrue(serverId > 0);
        // This phone no longer holds the trip; the server does.
        utils.deleteTrack(trackId);

        TracksFragment page = TracksPageTest.openTracksPage();
        RecyclerView list = page.recyclerView;
        // With the only local trip deleted, the list's first item is the download footer.
        TracksPageTest.rows(page, s -> list.findViewHolderForAdapterPosition(0) instanceof DownloadFooterViewHolder);
        ((DownloadFooterViewHolder) list.findViewHolderForAdapterPosition(0)).downloadButton.performClick();
        TracksPageTest.rows(page, s -> s.contains("|To work|"));
        // Exactly one local track carries the server's id, so the download brings the trip back
        // once, not twice.
        assertEquals(1, utils.queryTracks("serverId=?", new String[] {Long.toString(serverId)}, null).size());
    }

    @Test
    public void theTrackScreensSyncSendsThatTrack() throws Exception {
        AppUtils.setUserEmail(prefs, "driver@example.org");
        long trackId = unsyncedTrackOfANewCar();
        // Set before the screen is built, because the screen is created on the next line and picks
        // up the selected track.
        AppUtils.setSelectedTrackId(trackId, prefs);
        TrackStatsActivity screen = Robolectric.buildActivity(TrackStatsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(((Toolbar) screen.findViewById(R.id.a_track_stats_toolbar)).getMenu().performIdentifierAction(R.id.menu_synchronize, 0));

        assertEquals(WorkInfo.State.SUCCEEDED, TestWork.awaitRuns(context, SyncWorker2.class, 1).get(0).getState());
        Track sent = utils.getTrackById(trackId);
        assertTrue(sent.serverId > 0);
        // A sent track holds status 1, while a track left unsent in the no-account test keeps 0.
        assertEquals(1, sent.syncStatus);
        assertTrue(utils.getCarById(sent.carId).lastUpdate > 0);
    }

    @Test
    public void aFailedHistoryDownloadLeavesTheListUsableAgain() throws Exception {
        AppUtils.setUserEmail(prefs, "driver@example.org");
        // Stopped before the page opens, so the history download reaches no server and its worker
        // fails.
        server.stop();
        TracksFragment page = TracksPageTest.openTracksPage();
        RecyclerView list = page.recyclerView;
        TracksPageTest.rows(page, s -> list.findViewHolderForAdapterPosition(0) instanceof DownloadFooterViewHolder);
        ((DownloadFooterViewHolder) list.findViewHolderForAdapterPosition(0)).downloadButton.performClick();
        assertEquals(WorkInfo.State.FAILED, TestWork.awaitRuns(context, SyncWorker2.class, 1).get(0).getState());
        // The page hears of the work's end through its LiveData, a turn of the main looper later.
        for (int i = 0; i < 50 && page.loadingVisible; i++) {
            Thread.sleep(100);
            TracksPageTest.idle();
        }
        assertFalse(page.loadingVisible);
        assertTrue(list.isEnabled());
    }

    /**
     * Joins the flags with ';' and no leading separator, so {true, false} gives "true;false".
     */
    private static String join(boolean[] days) {
        StringBuilder joined = new StringBuilder();
        for (boolean day : days) {
            joined.append(joined.length() > 0 ? ";" : "").append(day);
        }
        return joined.toString();
    }

    private long unsyncedTrackOfANewCar() {
        // Starts 1,000,000 ms after the epoch.
        return unsyncedTrackOfANewCar(1_000_000L);
    }

    private long unsyncedTrackOfANewCar(long start) {
        Car car = new Car();
        car.brand = "Octavia";
        // A negative last update lets the tests tell a car the sync has touched from one it has
        // not.
        car.lastUpdate = -1L;
        long carId = ContentUris.parseId(utils.insertCar(car));
        // Selects the new car, as the worker sends each track with its car.
        AppUtils.setSelectedCarId(carId, prefs);
        Track track = new Track();
        track.name = "To work";
        track.carId = carId;
        // The stop time is 3,000 ms after the start, covering points at +0, +1,000 and +2,000 ms,
        // at latitudes 48.100, 48.101 and 48.102.
        track.stats.startTime = start;
        track.stats.stopTime = start + 3_000L;
        long trackId = ContentUris.parseId(utils.insertTrack(track));
        ContentValues[] points = new ContentValues[3];
        for (int i = 0; i < 3; i++) {
            Location location = new Location("gps");
            location.setLatitude(48.1 + i * 0.001);
            location.setLongitude(17.1);
            location.setTime(start + i * 1000);
            points[i] = MyTracksProviderUtilsImpl.locationToContentValues(location, trackId);
        }
        // The points go in through the content resolver in one bulk insert, keyed to the new
        // track's id.
        context.getContentResolver().bulkInsert(TrackpointProviderContract.CONTENT_URI, points);
        return trackId;
    }

    private static void synchronizeAllFromTheTracksPage() {
        // Each idle lets the activity and then the tracks page settle before the next step, so the
        // menu item exists when it is invoked.
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.tracksButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.toolbar.getMenu().performIdentifierAction(R.id.menu_synchronize_all, 0));
    }
}
