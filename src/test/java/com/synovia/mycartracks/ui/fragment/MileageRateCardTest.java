/*
 * Checks the home screen's mileage-rate card while no rate is set: tapping its setup button starts
 * MileageRatesConfigActivity in COUNTRY_RATE mode, turns mileage rates on and hides the card.
 * Before each test a fresh EventBus is made and the providers are created; the main screen that
 * the test starts is closed afterwards. The card is found by walking fragment managers depth
 * first, and its button by walking the card's own Compose semantics tree. Private copies of the
 * search helpers here return null rather than failing, so the button can be polled for.
 */
package com.synovia.mycartracks.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.mileage.MileageRatesConfigActivity;
import com.synovia.mycartracks.support.PreferenceStore;

import java.util.List;

import kotlin.jvm.functions.Function0;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import start.StartHost;

/** The home screen's mileage-rate card (MileageRateMessageFragmentCompose) while no rate is set up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MileageRateCardTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    /**
     * Set by start(), which each test must call, since closeMainScreen closes it.
     */
    private ActivityController<MainActivity3> started;

    @Before
    public void laterStart() throws Exception {
        // One EventBus serves the whole JVM: main screens of earlier tests must not take this one's card event.
        StartHost.freshEventBus();
        StartHost.createProviders(context);
        prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        // The same -1 for preference_required_steps is stored before AddTrackScreenTest opens the
        // main screen.
        prefs.edit().putInt("preference_required_steps", -1).commit();
    }

    /** A later start; the main screen is closed after the test, so that its card stops listening to the app's events. */
    private MainActivity3 start() {
        started = Robolectric.buildActivity(MainActivity3.class).setup();
        return started.get();
    }

    @After
    public void closeMainScreen() {
        // Pause, stop and destroy run in lifecycle order, ending the screen's card.
        started.pause().stop().destroy();
    }

    private static MileageRateMessageFragmentCompose card(FragmentManager manager) {
        // Each fragment is checked, then its child fragments, before the next one, so a card
        // nested inside a page is found too.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof MileageRateMessageFragmentCompose) {
                return (MileageRateMessageFragmentCompose) fragment;
            }
            MileageRateMessageFragmentCompose inner = card(fragment.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static ViewRootForTest composeView(View view) {
        if (view instanceof ViewRootForTest) return (ViewRootForTest) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewRootForTest found = composeView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Searches the node and then its children in order, returning the first whole-part match, or
     * null if none.
     */
    private static SemanticsNode find(SemanticsNode node, String wanted) {
        List<AnnotatedString> parts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        if (parts != null) for (AnnotatedString part : parts) if (wanted.equals(part.getText())) return node;
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, wanted);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the button around the text that the card shows, or returns false if it shows no such text. */
    private boolean clickCardButton(MileageRateMessageFragmentCompose card, int label) {
        SemanticsNode node = null;
        // Up to 40 rounds of 20 ms, 800 ms of looper time, for the card to show its button text.
        for (int frame = 0; frame < 40 && node == null; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // The search starts from the card's own view, so the same text elsewhere on the home
            // screen is not picked up.
            node = find(composeView(card.requireView()).getSemanticsOwner().getUnmergedRootSemanticsNode(), context.getString(label));
        }
        // false tells the caller the card never showed the label, which the test's assertTrue
        // turns into a failure.
        if (node == null) return false;
        // Walks up from the label to the first node that has a click action.
        for (SemanticsNode at = node; at != null; at = at.getParent()) {
            AccessibilityAction<Function0<Boolean>> onClick = SemanticsConfigurationKt.getOrNull(at.getConfig(), SemanticsActions.INSTANCE.getOnClick());
            if (onClick != null) {
                assertTrue(onClick.getAction().invoke());
                // Idling after the click lets the started intent and the card's change of
                // visibility happen before the checks.
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        throw new AssertionError("nothing clickable around " + context.getString(label));
    }

    @Test
    public void theCardOpensTheCountryRateSetup() {
        MainActivity3 main = start();
        // Idled so the home screen's fragments, the card among them, are attached before the
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        MileageRateMessageFragmentCompose card = card(main.getSupportFragmentManager());
        assertNotNull(card);
        // Intents started while the home screen came up are dropped, so the next one read is the
        // card's.
        shadowOf(main).clearNextStartedActivities();

        assertTrue(clickCardButton(card, R.string.setup_mileage_rates));
        Intent setup = shadowOf(main).getNextStartedActivity();
        assertEquals(MileageRatesConfigActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals("COUNTRY_RATE", setup.getStringExtra("mode"));
        // The click alone has switched mileage rates on, before the setup screen runs.
        assertTrue(PreferenceStore.isMileageRatesEnabled(prefs));
        // GONE, not INVISIBLE, so the card no longer takes up space in the layout.
        assertEquals(View.GONE, card.requireView().getVisibility());
    }
}
