/*
 * Robolectric tests that open the home screen's recording-mode bottom sheet and drive its Compose
 * content through the semantics tree. Each test creates the providers, stores
 * preference_required_steps as -1, builds MainActivity3 and opens the sheet. The helpers walk the
 * unmerged semantics nodes depth-first to find a text, a switch, or the clickable node after a
 * title, and they invoke its click action directly. After each click the main looper is idled, so
 * posted work, preference writes and activity starts have happened before the assertions run.
 */
package app.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.state.ToggleableState;
import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.callbacks.MainFragment;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.CategorySettingsActivity;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.RecordingSettingsActivity2;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.worker.TestWork;

import java.util.List;

import kotlin.jvm.functions.Function0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartHost;

/**
 * The home page's recording-mode sheet stores the chosen mode where the recording code reads it, and
 * its auto-category switch is the category settings page's box.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingModeDialogTest {

    @Test
    public void theChosenModeIsTheRecordingMode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartHost.createProviders(context);
        SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", 0);
        // commit returns only after the value is stored, so the activity built next reads it.
        prefs.edit().putInt("preference_required_steps", -1).commit();
        SemanticsNode manual = withText(openSheet(Robolectric.buildActivity(MainActivity3.class).setup().get()),
                context.getString(R.string.manual));
        // The text node itself may carry no OnClick action, so the loop climbs to the nearest
        // ancestor that has one.
        while (SemanticsConfigurationKt.getOrNull(manual.getConfig(), SemanticsActions.INSTANCE.getOnClick()) == null) {
            manual = manual.getParent();
        }
        AccessibilityAction<Function0<Boolean>> click = SemanticsConfigurationKt.getOrNull(manual.getConfig(), SemanticsActions.INSTANCE.getOnClick());
        // The action is invoked directly instead of sending a touch event, and idling the looper
        // lets its effects finish before the preference is read.
        click.getAction().invoke();
        shadowOf(Looper.getMainLooper()).idle();

        // The click must leave the string "manual" as the auto-recording action that AppUtils
        // reads from the same preferences.
        assertEquals("manual", AppUtils.getAutoRecordingAction(prefs));
    }

    /** The info buttons beside the recording-mode and auto-category titles open the recording and the category settings. */
    @Test
    public void theInfoButtonsOpenTheirSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartHost.createProviders(context);
        context.getSharedPreferences("com.synovia.mycartracks", 0).edit().putInt("preference_required_steps", -1).commit();
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        SemanticsNode top = openSheet(main);
        // Drains every activity started while the sheet opened, so the next getNextStartedActivity
        // returns only what the info-button click started.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }

        // A fresh one-element array per call, because clickAfter sets it once the title is passed
        // and never clears it.
        clickAfter(top, context.getString(R.string.recording_mode), new boolean[1]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RecordingSettingsActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        clickAfter(top, context.getString(R.string.auto_category_title), new boolean[1]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CategorySettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Clicks the first clickable node that follows the text title in the sheet's order; seen tells whether the title was passed. */
    private static boolean clickAfter(SemanticsNode node, String title, boolean[] seen) {
        // The click check comes before the title check, so the title node itself is never clicked;
        // only a clickable node reached after it in pre-order counts. For example, with a title
        // text followed by an info button, the title sets seen and the button is the next
        // clickable node, so it is clicked.
        AccessibilityAction<Function0<Boolean>> click = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick());
        if (seen[0] && click != null) {
            // The action's Boolean result must be true, meaning the click was handled.
            assertTrue(click.getAction().invoke());
            return true;
        }
        List<AnnotatedString> text = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        // Only a node's first text entry is compared, and it must match exactly.
        if (text != null && !text.isEmpty() && title.equals(text.get(0).getText())) {
            seen[0] = true;
        }
        // A true result from a child stops the whole walk, so at most one node is clicked per
        // call.
        for (SemanticsNode child : node.getChildren()) {
            if (clickAfter(child, title, seen)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theAutoCategorySwitchAndTheCategoryPageAgree() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartHost.createProviders(context);
        SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", 0);
        prefs.edit().putInt("preference_required_steps", -1).commit();
        TestWork.start(context);
        // The category settings page is built on its own, and its box toggles when clicked, so the
        // box is checked afterwards only if it started unchecked.
        CheckBoxPreference onPage = autoCategoryBox();
        onPage.performClick();
        assertTrue(onPage.isChecked());

        // The sheet's first node that has a toggleable state is taken as the auto-category switch;
        // it must show On because the page has just turned the preference on.
        SemanticsNode autoCategory = firstSwitch(openSheet(Robolectric.buildActivity(MainActivity3.class).setup().get()));
        assertEquals(ToggleableState.On, SemanticsConfigurationKt.getOrNull(autoCategory.getConfig(), SemanticsProperties.INSTANCE.getToggleableState()));

        AccessibilityAction<Function0<Boolean>> click = SemanticsConfigurationKt.getOrNull(autoCategory.getConfig(), SemanticsActions.INSTANCE.getOnClick());
        // Clicking the switch must turn the preference off, so both a newly built category page
        // and PreferenceStore read false.
        click.getAction().invoke();
        shadowOf(Looper.getMainLooper()).idle();
        // autoCategoryBox builds a new activity on each call, so this reads the stored value
        // rather than the earlier page's state.
        assertFalse(autoCategoryBox().isChecked());
        assertFalse(PreferenceStore.isAutoCategoryEnabled(prefs));
    }

    private static CheckBoxPreference autoCategoryBox() {
        CategorySettingsActivity page = Robolectric.buildActivity(CategorySettingsActivity.class).setup().get();
        // The page's first fragment is cast to PreferenceFragmentCompat; findPreference gives null
        // when no preference has that key.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) page.getSupportFragmentManager().getFragments().get(0);
        return fragment.findPreference("preference_auto_category_enabled");
    }

    private static SemanticsNode firstSwitch(SemanticsNode node) {
        // Any toggleable state counts as a switch, and the pre-order search returns the first such
        // node or null.
        if (SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getToggleableState()) != null) return node;
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = firstSwitch(child);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the home screen's recording-mode sheet and returns its root semantics node. */
    private static SemanticsNode openSheet(MainActivity3 main) {
        shadowOf(Looper.getMainLooper()).idle();
        // The home fragment is found by tag "f0"; the idle after the button click lets the sheet's
        // fragment transaction run before the lookup by its tag.
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("f0");
        home.recordingModeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) home.getParentFragmentManager().findFragmentByTag("MainSettingsBottomSheetDialog");
        // The sheet's Compose content sits inside the dialog's own window, so that window's decor
        // view is searched for the Compose root that owns the semantics tree.
        return root(sheet.getDialog().getWindow().getDecorView()).getSemanticsOwner().getUnmergedRootSemanticsNode();
    }

    private static ViewRootForTest root(View view) {
        // Searches the view hierarchy depth-first and returns the first ViewRootForTest, or null
        // when there is none.
        if (view instanceof ViewRootForTest) return (ViewRootForTest) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewRootForTest found = root(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static SemanticsNode withText(SemanticsNode node, String wanted) {
        List<AnnotatedString> text = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        // Uses the same pre-order, exact first-text match as clickAfter, and returns null when no
        // node shows the text.
        if (text != null && !text.isEmpty() && wanted.equals(text.get(0).getText())) return node;
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = withText(child, wanted);
            if (found != null) return found;
        }
        return null;
    }
}
