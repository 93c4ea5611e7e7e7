/*
 * Builds three nested levels of content for a RecordingModeDialog, picked by slotIndex. Any index
 * other than 0 or 1 passes a slot-1 instance to ka.h.a. Slot 1 passes a slot-0 instance to l5_2.a,
 * with 24-unit values and a colour taken from the colour scheme. Slot 0 calls the host's
 * ModeSettings. Each level wraps the next with f1.l_2.c under a fixed key, so invoking the
 * outermost level reaches the other two in turn.
 */
package app.settings.ui;

import androidx.compose.runtime.r3_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.ui4.l5_2;
import app.ui4.o0_2;
import app.ui4.p0_2;

public final class SettingsSlotContent implements Function2 {
    public final int slotIndex;
    public final RecordingModeDialog host;

    public SettingsSlotContent(RecordingModeDialog recordingModeDialog, int i) {
        this.slotIndex = i;
        this.host = recordingModeDialog;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.slotIndex) {
            case 0:
                androidx.compose.runtime.r_2 composer = (androidx.compose.runtime.r_2) obj;
                // In every slot, when the low two bits of the flags equal 2 and E() returns true,
                // only V() runs and no content is emitted.
                if ((((Number) obj2).intValue() & 3) == 2 && ((androidx.compose.runtime.x_2) composer).E()) {
                    ((androidx.compose.runtime.x_2) composer).V();
                } else {
                    this.host.ModeSettings(composer, 0);
                }
                return Unit.INSTANCE;
            case 1:
                androidx.compose.runtime.r_2 composer1 = (androidx.compose.runtime.r_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && ((androidx.compose.runtime.x_2) composer1).E()) {
                    ((androidx.compose.runtime.x_2) composer1).V();
                } else {
                    r3_2 localColorScheme = p0_2.a;
                    // The colour scheme's p colour goes to l5_2.a as the colour argument. Both 24
                    // values are passed to h0.g_2.b.
                    long color = ((o0_2) ((androidx.compose.runtime.x_2) composer1).j(localColorScheme)).p;
                    float f = 24;
                    // Surface wrapping the mode settings content
                    l5_2.a(null, h0.g_2.b(f, f), color, 0L, 0.0F, 0.0F, f1.l_2.c(476434658, new SettingsSlotContent(this.host, 0), composer1), composer1, 12582912, 121);
                }
                return Unit.INSTANCE;
            default:
                androidx.compose.runtime.r_2 composer2 = (androidx.compose.runtime.r_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && ((androidx.compose.runtime.x_2) composer2).E()) {
                    ((androidx.compose.runtime.x_2) composer2).V();
                } else {
                    // The host is passed on unchanged, so all three levels share the same
                    // RecordingModeDialog.
                    ka.h.a(f1.l_2.c(-320808931, new SettingsSlotContent(this.host, 1), composer2), composer2, 6);
                }
                return Unit.INSTANCE;
        }
    }
}
