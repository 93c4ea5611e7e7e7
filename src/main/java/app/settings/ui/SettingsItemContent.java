/*
 * Composable body for one settings item. It emits a layout node built from an 8f modifier on
 * l1.m_2.a and a measure policy from b0.r_2.a. It then calls RecordingModeDialog.ModeOptionList
 * inside that node with the stored label, click callback and two flags. It composes only when the
 * low two bits of changed differ from 2 or E() returns false; otherwise it calls V().
 */
package app.settings.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.a2_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SettingsItemContent implements Function2 {
    public final RecordingModeDialog settings;
    public final String label;
    public final Function1 onClick;
    public final boolean enabled;
    public final boolean selected;

    public SettingsItemContent(RecordingModeDialog settings, String label, Function1 onClick, boolean enabled, boolean selected) {
        this.settings = settings;
        this.label = label;
        this.onClick = onClick;
        this.enabled = enabled;
        this.selected = selected;
    }

    @Override
    public final Object invoke(Object rawComposer, Object changed) {
        Composer composer = (Composer) rawComposer;
        if ((((Number) changed).intValue() & 3) != 2 || !((ComposerImpl) composer).E()) {
            l1.p_2 paddedModifier = b0.b_2.k(l1.m_2.a, 8f);
            b0.t_2 measurePolicy = b0.r_2.a(b0.h.c, l1.c_2.m, composer, 0);
            ComposerImpl composerImpl = (ComposerImpl) composer;
            // The composer's T value, hashed with Long.hashCode, is written into the node through
            // k2.h.g below.
            int keyHash = Long.hashCode(composerImpl.T);
            a2_2 localMap = composerImpl.l();
            l1.p_2 modifier = l1.a_2.c(composer, paddedModifier);
            k2.g_2 nodeFactory = k2.h.b;
            // Emit the layout node that hosts the option list.
            composerImpl.e0();
            // When S is set, a new node is made from nodeFactory; otherwise o0() is called. The
            // setters that follow run on both paths.
            if (composerImpl.S) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.o0();
            }
            // The measure policy, local map, key hash and modifier are written into the node
            // through the k2.h setters before the children are composed.
            androidx.compose.runtime.l_2.s(composer, measurePolicy, k2.h.f);
            androidx.compose.runtime.l_2.s(composer, localMap, k2.h.e);
            androidx.compose.runtime.l_2.i(composer, keyHash, k2.h.g);
            androidx.compose.runtime.l_2.p(composer, k2.h.h);
            androidx.compose.runtime.l_2.s(composer, modifier, k2.h.d);
            // Children composed here become part of the node opened by e0 above.
            this.settings.ModeOptionList(this.label, this.onClick, this.enabled, this.selected, composer, 0);
            // p(true) closes the node started by e0. Calling ModeOptionList after this point would
            // place its content outside the node.
            composerImpl.p(true);
        } else {
            ((ComposerImpl) composer).V();
        }
        return Unit.INSTANCE;
    }
}
