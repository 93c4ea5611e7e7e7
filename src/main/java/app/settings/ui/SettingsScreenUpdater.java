/*
 * Holds every argument of the host's SettingsSections call so that the call can be replayed later
 * as a two-argument function. The first argument is the composer; the second is ignored. Each
 * invoke repeats the same call with the stored values and a flags value derived from changedBits.
 */
package app.settings.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SettingsScreenUpdater implements Function2 {
    public final SettingsDialogFragment host;
    public final boolean useWorkHours;
    public final boolean autoCategorize;
    public final boolean autoCategoryEnabled;
    public final Function1 onAutoCategoryChanged;
    public final Function1 onWorkHoursChanged;
    public final Function1 onPreviewClick;
    public final Function0 onDismiss;
    public final Function0 onConfirm;
    public final boolean showPreview;
    /**
     * These are the flags given with the original call. Bit 0 is forced on before each replay, so
     * the stored value itself never changes.
     */
    public final int changedBits;

    public SettingsScreenUpdater(SettingsDialogFragment settingsDialogFragment, boolean z, boolean z2, boolean z3, Function1 function1, Function1 function12, Function1 function13, Function0 function0, Function0 function02, boolean z4, int i) {
        this.host = settingsDialogFragment;
        this.useWorkHours = z;
        this.autoCategorize = z2;
        this.autoCategoryEnabled = z3;
        this.onAutoCategoryChanged = function1;
        this.onWorkHoursChanged = function12;
        this.onPreviewClick = function13;
        this.onDismiss = function0;
        this.onConfirm = function02;
        this.showPreview = z4;
        this.changedBits = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Recompose the sections with the stored changed flags
        int updatedFlags = androidx.compose.runtime.l_2.v(this.changedBits | 1);
        // OR-ing in 1 sets bit 0 whatever changedBits held, so 6 becomes 7 before l_2.v derives
        // the flags. obj2 is never read, and obj must be a composer or the cast throws.
        this.host.SettingsSections(this.useWorkHours, this.autoCategorize, this.autoCategoryEnabled, this.onAutoCategoryChanged, this.onWorkHoursChanged, this.onPreviewClick, this.onDismiss, this.onConfirm, this.showPreview, (androidx.compose.runtime.r_2) obj, updatedFlags);
        return Unit.INSTANCE;
    }
}
