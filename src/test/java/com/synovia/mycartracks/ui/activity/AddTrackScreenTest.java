/*
 * Drives the add-trip screen through Compose semantics, using the node helpers from
 * WorkHoursScreensTest and a single StandInProcess server for the whole class. The first test
 * opens the screen through the main screen's tracks page and picks both addresses from
 * suggestions. It then waits for the route, saves, and reads the stored track back through
 * DatabaseProvider. The second test taps routing with no addresses and expects the
 * required-address message and no track; the third checks the date picker in two time zones.
 * tearDown closes every launched activity and drains the main looper.
 */
package com.synovia.mycartracks.ui.activity;

import static com.synovia.mycartracks.ui.activity.WorkHoursScreensTest.action;
import static com.synovia.mycartracks.ui.activity.WorkHoursScreensTest.click;
import static com.synovia.mycartracks.ui.activity.WorkHoursScreensTest.clickableAncestor;
import static com.synovia.mycartracks.ui.activity.WorkHoursScreensTest.find;
import static com.synovia.mycartracks.ui.activity.WorkHoursScreensTest.flatten;
import static com.synovia.mycartracks.ui.activity.WorkHoursScreensTest.idle;
import static com.synovia.mycartracks.ui.activity.WorkHoursScreensTest.root;
import static com.synovia.mycartracks.ui.activity.WorkHoursScreensTest.setText;
import static com.synovia.mycartracks.ui.activity.WorkHoursScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;

import app.addtrack.StateUpdater;
import app.database.DatabaseProvider;
import app.tracklist.TracksFragment;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import kotlin.jvm.functions.Function0;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import start.StartHost;
import stubs.server.StandInProcess;

/**
 * Manual trip entry from the tracks page's add button, against the stand-in server's Geoapify paths:
 * the start and end addresses are typed and picked from the suggestions, the route gives the distance,
 * and saving stores the trip through the provider; without the addresses the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
public class AddTrackScreenTest {
    /**
     * Started once in startServer and stopped once in stopServer, so all the tests in this class
     * share one process.
     */
    private static StandInProcess server;
    private Context context;
    /**
     * Holds each controller opened by launch; tearDown closes them in launch order.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();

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
        context = RuntimeEnvironment.getApplication();
        // Providers are set up before any screen starts, since the tests read tracks through
        // DatabaseProvider.
        StartHost.createProviders(context);
        // The same -1 for preference_required_steps is stored before the main screen starts in
        // MileageRateCardTest.
        context.getSharedPreferences("com.synovia.mycartracks", 0).edit().putInt("preference_required_steps", -1).commit();
    }

    /** Compose's main-thread dispatcher outlives a test; the screens are closed so that nothing of it stays queued. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : launched) controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void aTripTypedFromTheTracksPageIsRoutedAndStored() throws Exception {
        AddTrackActivity screen = launch(openFromTracksPage());
        idle();
        // Field 0 is the start address and field 1 the end, in the order their settable-text nodes
        // appear in the tree.
        pick(screen, 0, "Brandenburg", "Brandenburg Gate, Pariser Platz, 10117 Berlin, Germany");
        pick(screen, 1, "Marienpl", "Marienplatz, Marienplatz, 80331 Munich, Germany");
        click(clickableAncestor(find(root(screen), context.getString(R.string.add_track_start_button))));
        // Up to 50 waits of 100 ms, about five seconds, for the route-ready text, idling after
        // each so server answers reach the screen.
        for (int i = 0; i < 50 && !text(root(screen)).contains(context.getString(R.string.add_track_route_ready)); i++) {
            Thread.sleep(100);
            idle();
        }
        // text() joins node texts with '|', so the bars require "503.42 km" to be one whole text
        // part; the full screen text is the failure message.
        assertTrue(text(root(screen)), text(root(screen)).contains("|503.42 km|"));

        // The save shows an endless progress circle, so the looper is run task by task until the screen closes.
        Function0<Boolean> save = action(clickableAncestor(node(screen, R.string.add_track_create_button)), SemanticsActions.INSTANCE.getOnClick()).getAction();
        save.invoke();
        // At most 5,000 single tasks; every 100th step sleeps 20 ms so work off the main thread
        // can post its result.
        for (int i = 0; i < 5000 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (i % 100 == 0) Thread.sleep(20);
        }
        assertTrue(screen.isFinishing());
        List<Track> tracks = DatabaseProvider.getProviderUtils(context).getAllTracks();
        assertEquals(1, tracks.size());
        Track stored = tracks.get(0);
        assertEquals("Brandenburg Gate, Pariser Platz, 10117 Berlin, Germany", stored.addressFrom);
        assertEquals("Marienplatz, Marienplatz, 80331 Munich, Germany", stored.addressTo);
        // The 503.42 km shown is expected as 503,420 in the stored distance, give or take 1,000.
        assertEquals(503_420, stored.stats.totalDistance, 1000);
        // 36,246,000 ms is 36,246 s, which is 10 h 4 min 6 s, checked exactly.
        assertEquals(36_246_000L, stored.stats.totalTime);
    }

    @Test
    public void routingWithoutTheAddressesShowsThatTheyAreNeeded() {
        // Started with a plain intent, so both address fields stay empty.
        AddTrackActivity screen = launch(new Intent(context, AddTrackActivity.class));
        idle();
        click(clickableAncestor(find(root(screen), context.getString(R.string.add_track_start_button))));
        // find throws when the text is missing, so this line is itself the check for the message.
        find(root(screen), context.getString(R.string.add_track_address_required));
        assertFalse(text(root(screen)).contains(context.getString(R.string.add_track_route_ready)));
        assertTrue(DatabaseProvider.getProviderUtils(context).getAllTracks().isEmpty());
    }

    /** The date picker opens on the day that its button shows, and OK keeps that day, in zones ahead of UTC and behind it. */
    @Test
    public void theDatePickerKeepsTheShownDayAheadOfAndBehindUtc() {
        // The default zone is restored in finally, since TimeZone.setDefault changes it for the
        // whole JVM and later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Tokyo is ahead of UTC and New York behind it, so the picker is tried on both sides.
            for (String id : new String[] {"Asia/Tokyo", "America/New_York"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                AddTrackActivity screen = launch(new Intent(context, AddTrackActivity.class));
                Calendar start = Calendar.getInstance();
                // 1:30 AM on 14 March in Tokyo is still 13 March in UTC, so any day taken through
                // UTC there would land a day early.
                start.set(2026, Calendar.MARCH, 14, 1, 30);
                // The start time is put into the screen's state directly rather than picked.
                screen.updateState(new StateUpdater(1, start, true));
                idle();
                // The date button is found by the text that the system date format gives for
                // start, so the search follows the test's locale.
                click(clickableAncestor(find(root(screen), android.text.format.DateFormat.getDateFormat(context).format(start.getTime()))));
                idle();
                Dialog picker = ShadowDialog.getLatestDialog();
                // OK is pressed without changing anything, so the start must keep both the 14th
                // and the 1 o'clock hour.
                click(clickableAncestor(find(root(picker.getWindow().getDecorView()), context.getString(android.R.string.ok))));
                idle();
                Calendar picked = Calendar.getInstance();
                picked.setTimeInMillis(screen.getState().getStartTimeMillis());
                assertEquals(id, 14, picked.get(Calendar.DAY_OF_MONTH));
                assertEquals(id, 1, picked.get(Calendar.HOUR_OF_DAY));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private AddTrackActivity launch(Intent intent) {
        // setup() runs create through resume, and the controller is recorded so tearDown closes
        // it.
        ActivityController<AddTrackActivity> controller = Robolectric.buildActivity(AddTrackActivity.class, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** The main screen's tracks page, its add button, and the screen that it starts. */
    private Intent openFromTracksPage() {
        // The main screen runs only to capture the intent that its add button sends; it is closed
        // before that intent starts the add screen.
        ActivityController<MainActivity3> main = Robolectric.buildActivity(MainActivity3.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().tracksButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tracks page is looked up by the tag f1 after the tracks button is tapped.
        TracksFragment page = (TracksFragment) main.get().getSupportFragmentManager().findFragmentByTag("f1");
        // Intents started so far are cleared, so the next one read is the add button's.
        shadowOf(main.get()).clearNextStartedActivities();
        page.addTrackButton.performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AddTrackActivity.class.getName(), next.getComponent().getClassName());
        main.pause().stop().destroy();
        return next;
    }

    /** Types into the field'th address field and picks the suggestion that the stand-in answers. */
    private static void pick(AddTrackActivity screen, int field, String typed, String suggestion) throws Exception {
        List<SemanticsNode> fields = new ArrayList<>();
        // Text fields are the nodes with a SetText action, in tree order.
        for (SemanticsNode node : flatten(root(screen))) {
            if (action(node, SemanticsActions.INSTANCE.getSetText()) != null) fields.add(node);
        }
        setText(fields.get(field), typed);
        // Up to 50 waits of 100 ms for the suggestion text to appear before it is clicked.
        for (int i = 0; i < 50 && !text(root(screen)).contains(suggestion); i++) {
            Thread.sleep(100);
            idle();
        }
        click(clickableAncestor(find(root(screen), suggestion)));
    }

    /**
     * Returns the first node whose content descriptions include the string, for controls such as
     * the save button that carry a description rather than text.
     */
    private SemanticsNode node(AddTrackActivity screen, int description) {
        for (SemanticsNode node : flatten(root(screen))) {
            List<String> said = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getContentDescription());
            if (said != null && said.contains(context.getString(description))) return node;
        }
        throw new AssertionError("nothing described as " + context.getString(description));
    }
}
