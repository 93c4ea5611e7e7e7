/*
 * Toggle callback that receives a Boolean and applies it in a fixed order. It first writes the
 * value into the shared m1_2 state holder, then logs the change through ej.d_2.a, then stores it
 * in SharedPreferences. The constructor's variant selects which of four preference keys is
 * written. The state holder and the preferences are supplied by the caller, so several handlers
 * can share them.
 */
package app.settings.ui;

import android.content.SharedPreferences;

import androidx.compose.runtime.m1_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import util.LogFormatter;

public final class PreferenceToggleHandler implements Function1 {
    /**
     * Maps to a key: 0 is preference_auto_category_enabled, 1 is
     * preference_manual_category_review, 2 is preference_manual_review_on_category_change, and any
     * other value is preference_track_map_in_list.
     */
    public final int variant;

    public PreferenceToggleHandler(m1_2 state, SharedPreferences preferences, int variant) {
        this.variant = variant;
        this.state = state;
        this.preferences = preferences;
    }
    public final m1_2 state;
    public final SharedPreferences preferences;

    @Override
    public final Object invoke(Object newValue) {
        // A non-Boolean argument fails here with ClassCastException. A null argument fails when it
        // is unboxed on the next assignment.
        Boolean checked = (Boolean) newValue;
        switch (this.variant) {
        case 0:
            boolean autoCategoryEnabled = checked;
            // The state is set before the preference write, so the UI sees the new value before it
            // is stored.
            this.state.setValue(checked);
            ej.d_2.a.a("setting auto category enabled: " + autoCategoryEnabled, new Object[0]);
            // For example, variant 0 invoked with true logs "setting auto category enabled: true"
            // and stores true under preference_auto_category_enabled.
            LogFormatter.putBoolean(this.preferences, "preference_auto_category_enabled", autoCategoryEnabled);
            break;
        case 1:
            boolean manualReviewEnabled = checked;
            this.state.setValue(checked);
            ej.d_2.a.a("setting manual category review enabled: " + manualReviewEnabled, new Object[0]);
            LogFormatter.putBoolean(this.preferences, "preference_manual_category_review", manualReviewEnabled);
            break;
        case 2:
            boolean reviewOnChangeEnabled = checked;
            this.state.setValue(checked);
            ej.d_2.a.a("setting manual review on category change enabled: " + reviewOnChangeEnabled, new Object[0]);
            LogFormatter.putBoolean(this.preferences, "preference_manual_review_on_category_change", reviewOnChangeEnabled);
            break;
        default:
            boolean trackMapEnabled = checked;
            this.state.setValue(checked);
            ej.d_2.a.a("setting trackMapInListEnabled: " + trackMapEnabled, new Object[0]);
            LogFormatter.putBoolean(this.preferences, "preference_track_map_in_list", trackMapEnabled);
            break;
        }
        return Unit.INSTANCE;
    }
}
