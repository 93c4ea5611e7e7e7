/*
 * Zero-argument callback that asks its host fragment to open one settings page, chosen by the
 * variant number given at construction, and returns Unit as a Kotlin Function0 must.
 */
package app.settings.ui;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OpenSettingCallback implements Function0 {
    public final int variant;
    public final SettingsDialogFragment host;
    public final Context context;

    public OpenSettingCallback(SettingsDialogFragment settingsDialogFragment, Context context, int i) {
        this.variant = i;
        this.host = settingsDialogFragment;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        // Variant 0 opens DISPLAY; every other value, negatives included, falls to the default
        // branch and opens CATEGORIZATION.
        switch (this.variant) {
            case 0:
                this.host.openSettingsPage(this.context, SettingsPage.DISPLAY);
                return Unit.INSTANCE;
            default:
                this.host.openSettingsPage(this.context, SettingsPage.CATEGORIZATION);
                return Unit.INSTANCE;
        }
    }
}
