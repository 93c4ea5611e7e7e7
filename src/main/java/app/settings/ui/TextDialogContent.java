/*
 * Three-layer composable for a text input dialog, built like ConfirmDialogContent. The default
 * variant wraps variant 1 in AppTheme. Variant 1 draws an l5_2.a surface using the e shape from
 * g5.a and the p color from p0_2.a. Variant 0 shows TextInputDialog with the title and two
 * remembered callbacks built from text and listener. Each layer constructs the next inner instance
 * from the same three fields. Every branch composes only when the low two bits of changed differ
 * from 2 or E() returns false; otherwise it calls V().
 */
package app.settings.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;

import input.TextInputDialogKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import theme.ThemeKt;

import app.ui4.f5_2;
import app.ui4.g5;
import app.ui4.l5_2;
import app.ui4.o0_2;
import app.ui4.p0_2;

public final class TextDialogContent implements Function2 {

    /**
     * Picks the layer: 0 is the dialog, 1 is the surface, and any other value is the theme
     * wrapper.
     */
    public final int variant;

    public TextDialogContent(String title, String text, TextInputDialogFragment listener, int variant) {
        this.variant = variant;
        this.title = title;
        this.text = text;
        this.listener = listener;
    }
    public final String title;
    public final String text;
    public final TextInputDialogFragment listener;

    @Override
    public final Object invoke(Object rawComposer, Object changed) {
        switch (this.variant) {
        case 0:
            Composer dialogComposer = (Composer) rawComposer;
            // Skip when nothing changed and the composer allows skipping.
            if ((((Number) changed).intValue() & 3) != 2 || !((ComposerImpl) dialogComposer).E()) {
                ComposerImpl composerImpl = (ComposerImpl) dialogComposer;
                composerImpl.b0(-1633490746);
                // The non-short-circuit | makes both f and h run on every pass.
                boolean inputsChanged = composerImpl.f(this.text) | composerImpl.h(this.listener);
                Object onValueChange = composerImpl.P();
                androidx.compose.runtime.h empty = androidx.compose.runtime.q_2.a;
                // The remembered value-change callback is rebuilt when text or listener changed,
                // or on the first composition, when P() returns the empty marker.
                if (inputsChanged || onValueChange == empty) {
                    onValueChange = new v.s_2(14, this.text, this.listener);
                    composerImpl.l0(onValueChange);
                }
                Function1 valueChangeAction = (Function1) onValueChange;
                composerImpl.p(false);
                // This group reuses the same key as the first one. The two groups are told apart
                // by their position.
                composerImpl.b0(-1633490746);
                boolean inputsChanged2 = composerImpl.f(this.text) | composerImpl.h(this.listener);
                Object onDismiss = composerImpl.P();
                // The dismiss callback is keyed on the same two inputs, so both callbacks are
                // always rebuilt together.
                if (inputsChanged2 || onDismiss == empty) {
                    onDismiss = new androidx.compose.foundation.lazy.layout.j1_2(27, this.text, this.listener);
                    composerImpl.l0(onDismiss);
                }
                Function0 dismissAction = (Function0) onDismiss;
                composerImpl.p(false);
                // The title is passed to TextInputDialog as given. The text reaches the dialog
                // only through the two callbacks.
                TextInputDialogKt.TextInputDialog(this.title, valueChangeAction, dismissAction, composerImpl, 0);
            } else {
                ((ComposerImpl) dialogComposer).V();
            }
            return Unit.INSTANCE;
        case 1:
            Composer surfaceComposer = (Composer) rawComposer;
            if ((((Number) changed).intValue() & 3) != 2 || !((ComposerImpl) surfaceComposer).E()) {
                ComposerImpl composerImpl2 = (ComposerImpl) surfaceComposer;
                h0.a_2 shape = ((f5_2) composerImpl2.j(g5.a)).e;
                // Unlike ConfirmDialogContent's surface, this one passes an explicit color: the p
                // field of the value read from p0_2.a.
                long color = ((o0_2) composerImpl2.j(p0_2.a)).p;
                l5_2.a(null, shape, color, 0L, 6, 0.0f, f1.l_2.c(268964192, new TextDialogContent(this.title, this.text, this.listener, 0), surfaceComposer), surfaceComposer, 12607488, 105);
            } else {
                ((ComposerImpl) surfaceComposer).V();
            }
            return Unit.INSTANCE;
        default:
            Composer themeComposer = (Composer) rawComposer;
            if ((((Number) changed).intValue() & 3) != 2 || !((ComposerImpl) themeComposer).E()) {
                // The theme layer wraps variant 1 under key 1415285467, and variant 1 in turn
                // builds variant 0.
                ThemeKt.AppTheme(f1.l_2.c(1415285467, new TextDialogContent(this.title, this.text, this.listener, 1), themeComposer), themeComposer, 6);
            } else {
                ((ComposerImpl) themeComposer).V();
            }
            return Unit.INSTANCE;
        }
    }
}
