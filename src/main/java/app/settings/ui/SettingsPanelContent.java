/*
 * Composable body that forwards its stored fields, in constructor order, to
 * RecordingModeDialog.RecordingOptions together with the composer. It adds two values computed by
 * androidx.compose.runtime.l_2.v: one from the constant 1 and one from maxLines. It performs no
 * skip test of its own.
 */
package app.settings.ui;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SettingsPanelContent implements Function2 {
    public final RecordingModeDialog settings;
    public final String title;
    public final boolean checked;
    public final boolean enabled;
    public final Function1 onCheckedChange;
    public final Function1 onValueChange;
    public final Function1 onSelect;
    public final Function0 onClick;
    public final Function0 onLongClick;
    public final Function0 onDismiss;
    public final boolean showIcon;
    public final boolean showSummary;
    public final boolean highlighted;
    /**
     * maxLines is used only as the input to l_2.v for the last argument of RecordingOptions.
     */
    public final int maxLines;

    /**
     * The arguments are positional and several share a type: three Function1, three Function0 and
     * the trailing booleans. Swapping two of the same type compiles but changes behavior.
     */
    public SettingsPanelContent(RecordingModeDialog settings, String title, boolean checked, boolean enabled, Function1 onCheckedChange, Function1 onValueChange, Function1 onSelect, Function0 onClick, Function0 onLongClick, Function0 onDismiss, boolean showIcon, boolean showSummary, boolean highlighted, int flags, int maxLines) {
        this.settings = settings;
        this.title = title;
        this.checked = checked;
        this.enabled = enabled;
        this.onCheckedChange = onCheckedChange;
        this.onValueChange = onValueChange;
        this.onSelect = onSelect;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.onDismiss = onDismiss;
        this.showIcon = showIcon;
        this.showSummary = showSummary;
        this.highlighted = highlighted;
        this.maxLines = maxLines;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object rawComposer, Object changed) {
        Composer composer = (Composer) rawComposer;
        ((Number) changed).intValue();
        // l_2.v(1) and l_2.v(this.maxLines) are computed fresh on each call.
        this.settings.RecordingOptions(this.title, this.checked, this.enabled, this.onCheckedChange, this.onValueChange, this.onSelect, this.onClick, this.onLongClick, this.onDismiss, this.showIcon, this.showSummary, this.highlighted, composer, androidx.compose.runtime.l_2.v(1), androidx.compose.runtime.l_2.v(this.maxLines));
        return Unit.INSTANCE;
    }
}
