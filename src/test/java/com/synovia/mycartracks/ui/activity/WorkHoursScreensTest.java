/*
 * Tests the work-hours list and day screens by walking Compose semantics trees by hand, and
 * provides the static helpers that AddTrackScreenTest imports. root takes the first
 * ViewRootForTest under a window's views and returns its unmerged semantics root. flatten lists a
 * subtree in pre-order, and find, text, findToggleable and dump all search that list. click and
 * setText invoke a node's semantics action, assert that it returned true, and idle the looper.
 * Stored values are read through PreferenceStore and the shared preferences file, and refusals are
 * seen as toasts through ShadowToast.
 */
package com.synovia.mycartracks.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.state.ToggleableState;
import androidx.compose.ui.text.AnnotatedString;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.PreferenceStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The work-hours week screens, driven through Compose semantics: the week list stores a day's
 * on/off switch and opens that day's screen; the day screen's time pickers store a new start or end
 * time, which the list then shows, and refuse (with a message, writing nothing) a start at or after
 * the stored end or an end at or before the stored start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkHoursScreensTest {
    private Context context;
    private SharedPreferences prefs;
    /**
     * Holds every controller started by a test, so tearDown can close it.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        // 24-hour clock, so the picker's hour field takes 0-23 with no AM/PM toggle.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
    }

    /** Compose's main-thread dispatcher outlives a test; nothing of it may stay queued when the looper is reset. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : launched) controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void weekListTogglesADayOpensItAndShowsTheTimePickedThere() {
        // With nothing stored, Tuesday's row shows 08:00 AM - 04:00 PM and its box is on.
        ActivityController<WorkHoursSetDaysActivity2> list = Robolectric.buildActivity(WorkHoursSetDaysActivity2.class).setup();
        launched.add(list);
        idle();
        SemanticsNode row = clickableAncestor(find(root(list.get()), "Tuesday"));
        assertTrue(text(row).contains("08:00 AM - 04:00 PM"));
        // The box is searched inside Tuesday's row, so it is Tuesday's box and not the first one
        // on the screen.
        SemanticsNode checkbox = findToggleable(row);
        assertEquals(ToggleableState.On, SemanticsConfigurationKt.getOrNull(checkbox.getConfig(), SemanticsProperties.INSTANCE.getToggleableState()));

        click(checkbox);
        // Only Tuesday is switched off; Monday stays enabled.
        assertFalse(PreferenceStore.isWorkHoursDayEnabled(Calendar.TUESDAY, prefs));
        assertTrue(PreferenceStore.isWorkHoursDayEnabled(Calendar.MONDAY, prefs));
        // Looked up again from a new root after the click, so the state read is the one shown now.
        checkbox = findToggleable(clickableAncestor(find(root(list.get()), "Tuesday")));
        assertEquals(ToggleableState.Off, SemanticsConfigurationKt.getOrNull(checkbox.getConfig(), SemanticsProperties.INSTANCE.getToggleableState()));

        // Tapping the row, not its box, opens the day screen; Robolectric records the intent
        // instead of starting it.
        click(clickableAncestor(find(root(list.get()), "Tuesday")));
        Intent next = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(WorkHoursDetailActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(Calendar.TUESDAY, next.getIntExtra("day", -1));
        // The list is paused and stopped while the day screen runs, then resumed further down to
        // show the new times.
        list.pause().stop();

        WorkHoursDetailActivity2 detail = launchDetail(next);
        pickTime(detail, R.string.start_time, 7, 30);
        // hourMinute reads the stored millis in the default zone, so 07:30 is checked as a local
        // time.
        assertEquals("07:30", hourMinute(PreferenceStore.getWorkHoursStartTime(Calendar.TUESDAY, prefs)));
        pickTime(detail, R.string.end_time, 17, 45);
        assertEquals("17:45", hourMinute(PreferenceStore.getWorkHoursEndTime(Calendar.TUESDAY, prefs)));
        // No toast: a 07:30 start before the 16:00 end and a 17:45 end after the 07:30 start are
        // both accepted.
        assertEquals(0, ShadowToast.shownToastCount());

        // Restarted so the list reads the stored times again: Tuesday shows 07:30 AM - 05:45 PM
        // while Monday keeps the default.
        list.restart().start().resume();
        idle();
        assertTrue(text(clickableAncestor(find(root(list.get()), "Tuesday"))).contains("07:30 AM - 05:45 PM"));
        assertTrue(text(clickableAncestor(find(root(list.get()), "Monday"))).contains("08:00 AM - 04:00 PM"));
    }

    @Test
    public void dayScreenRefusesAnEndBeforeTheStartAndAStartAfterTheEnd() {
        Intent intent = new Intent(context, WorkHoursDetailActivity2.class).putExtra("day", Calendar.WEDNESDAY);
        WorkHoursDetailActivity2 detail = launchDetail(intent);
        String refused = context.getString(R.string.start_time_before_end_time);

        // 07:15 is before the default 08:00 start, so the end is refused: no key is written, 16:00
        // stays, and one toast shows.
        pickTime(detail, R.string.end_time, 7, 15);
        assertFalse(prefs.contains("preference_work_hours_end_time_" + Calendar.WEDNESDAY));
        assertEquals("16:00", hourMinute(PreferenceStore.getWorkHoursEndTime(Calendar.WEDNESDAY, prefs)));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(refused, ShadowToast.getTextOfLatestToast());

        // 16:00 equals the stored end, and a start at the end is refused as well, which makes the
        // second toast.
        pickTime(detail, R.string.start_time, 16, 0);
        assertFalse(prefs.contains("preference_work_hours_start_time_" + Calendar.WEDNESDAY));
        assertEquals("08:00", hourMinute(PreferenceStore.getWorkHoursStartTime(Calendar.WEDNESDAY, prefs)));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
    }

    private WorkHoursDetailActivity2 launchDetail(Intent intent) {
        ActivityController<WorkHoursDetailActivity2> controller = Robolectric.buildActivity(WorkHoursDetailActivity2.class, intent).setup();
        launched.add(controller);
        // Idled after setup so the Compose tree exists before it is searched.
        idle();
        return controller.get();
    }

    /** Taps the pencil after the header labelRes, types hour and minute into the TimeInput, presses Done. */
    private void pickTime(Activity activity, int labelRes, int hour, int minute) {
        // The pencil is the first clickable node that comes after the node whose text starts with
        // the label followed by '|'.
        List<SemanticsNode> screen = flatten(root(activity));
        SemanticsNode pencil = null;
        boolean afterLabel = false;
        for (SemanticsNode node : screen) {
            if (afterLabel && action(node, SemanticsActions.INSTANCE.getOnClick()) != null) {
                pencil = node;
                break;
            }
            // afterLabel is set only after the check, so the label node itself is never taken as
            // the pencil.
            afterLabel |= text(node).startsWith(context.getString(labelRes) + "|");
        }
        // If no label matched, pencil stays null and click fails with "nothing to click".
        click(pencil);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no time picker dialog", dialog);
        SemanticsNode picker = root(dialog.getWindow().getDecorView());
        List<SemanticsNode> fields = new ArrayList<>();
        for (SemanticsNode node : flatten(picker)) {
            if (action(node, SemanticsActions.INSTANCE.getSetText()) != null) fields.add(node);
        }
        // Exactly two settable fields, hour then minute, are expected, with the tree dump as the
        // failure message.
        assertEquals(dump(picker), 2, fields.size());
        // Two digits each, so 7 is typed as 07, in the 0-23 range that setUp's 24-hour setting
        // gives.
        setText(fields.get(0), String.format("%02d", hour));
        setText(fields.get(1), String.format("%02d", minute));
        click(clickableAncestor(find(root(dialog.getWindow().getDecorView()), context.getString(R.string.done))));
    }

    private static String hourMinute(long millis) {
        // Hours and minutes are read in the JVM's default zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    static void idle() {
        // Five rounds of 50 ms move the main looper's clock 250 ms in all, running tasks as they
        // come due.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static SemanticsNode root(Activity activity) {
        return root(activity.getWindow().getDecorView());
    }

    static SemanticsNode root(View view) {
        // The depth-first search returns the first Compose root it meets, so only that root of a
        // window is searched.
        ViewRootForTest compose = composeView(view);
        assertNotNull("no Compose view under " + view, compose);
        // In the unmerged tree a label stays its own node below the clickable one, which
        // clickableAncestor depends on.
        return compose.getSemanticsOwner().getUnmergedRootSemanticsNode();
    }

    static ViewRootForTest composeView(View view) {
        if (view instanceof ViewRootForTest) return (ViewRootForTest) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewRootForTest found = composeView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<SemanticsNode> flatten(SemanticsNode node) {
        List<SemanticsNode> all = new ArrayList<>();
        all.add(node);
        // Pre-order: each node comes before its children, which pickTime's scan past the label
        // depends on.
        for (SemanticsNode child : node.getChildren()) all.addAll(flatten(child));
        return all;
    }

    static String text(SemanticsNode node) {
        StringBuilder text = new StringBuilder();
        for (SemanticsNode each : flatten(node)) {
            List<AnnotatedString> parts = SemanticsConfigurationKt.getOrNull(each.getConfig(), SemanticsProperties.INSTANCE.getText());
            // Each text part ends in '|', so parts "A" and "B" read "A|B|" and nodes without text
            // add nothing.
            if (parts != null) for (AnnotatedString part : parts) text.append(part.getText()).append('|');
        }
        return text.toString();
    }

    /** The first node (document order) whose own text is exactly the given one. */
    static SemanticsNode find(SemanticsNode root, String wanted) {
        for (SemanticsNode node : flatten(root)) {
            List<AnnotatedString> parts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
            // Only a whole part matches; a part that merely contains the wanted text does not.
            if (parts != null) for (AnnotatedString part : parts) if (wanted.equals(part.getText())) return node;
        }
        // The tree dump goes into the failure, so the texts that are present can be seen.
        throw new AssertionError("no node with text " + wanted + " in\n" + dump(root));
    }

    static SemanticsNode findToggleable(SemanticsNode root) {
        for (SemanticsNode node : flatten(root)) {
            // Returns the first node with any toggle state, whether on or off.
            if (SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getToggleableState()) != null) return node;
        }
        throw new AssertionError("no checkbox in\n" + dump(root));
    }

    static SemanticsNode clickableAncestor(SemanticsNode node) {
        // The walk starts at the node itself, so a node that is clickable itself is returned as it
        // is.
        for (SemanticsNode at = node; at != null; at = at.getParent()) {
            if (action(at, SemanticsActions.INSTANCE.getOnClick()) != null) return at;
        }
        throw new AssertionError("nothing clickable around " + node.getConfig());
    }

    static <T extends kotlin.Function<? extends Boolean>> AccessibilityAction<T> action(
            SemanticsNode node, SemanticsPropertyKey<AccessibilityAction<T>> key) {
        // Returns null when the node has no action under that key.
        return SemanticsConfigurationKt.getOrNull(node.getConfig(), key);
    }

    static void click(SemanticsNode node) {
        assertNotNull("nothing to click", node);
        AccessibilityAction<Function0<Boolean>> onClick = action(node, SemanticsActions.INSTANCE.getOnClick());
        // The action must report that it handled the click.
        assertTrue(onClick.getAction().invoke());
        idle();
    }

    static void setText(SemanticsNode node, String value) {
        AccessibilityAction<Function1<AnnotatedString, Boolean>> set = action(node, SemanticsActions.INSTANCE.getSetText());
        // The value is wrapped with empty style and paragraph lists.
        assertTrue(set.getAction().invoke(new AnnotatedString(value, Collections.emptyList(), Collections.emptyList())));
        idle();
    }

    static String dump(SemanticsNode root) {
        StringBuilder out = new StringBuilder();
        // Prints one line per node: its id and its configuration.
        for (SemanticsNode node : flatten(root)) out.append(node.getId()).append(' ').append(node.getConfig()).append('\n');
        return out.toString();
    }
}
