/*
 * Builds a three-layer composable for a confirm dialog. The default variant wraps variant 1 in
 * AppTheme. Variant 1 draws an l5_2.a surface around variant 0. Variant 0 renders ConfirmDialog
 * with its text and two remembered callbacks. Each layer constructs the next inner instance with
 * the same six fields, so building the outer variant is enough to get the whole chain. Every
 * branch composes only when the low two bits of changed differ from 2 or E() returns false;
 * otherwise it calls V().
 */
package app.settings.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;

import dialogs.ConfirmDialogKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import tc.j1_2;

import theme.ThemeKt;

import app.ui4.f5_2;
import app.ui4.g5;
import app.ui4.l5_2;

import x.z0_2;

public final class ConfirmDialogContent implements Function2 {
    /**
     * Picks the layer: 0 is the dialog body, 1 is the surface, and any other value is the theme
     * wrapper.
     */
    public final int variant;

    public ConfirmDialogContent(String title, String message, String confirmText, String cancelText, String tag, MessageDialogFragment listener, int variant) {
        this.variant = variant;
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.tag = tag;
        this.listener = listener;
    }
    public final String title;
    public final String message;
    public final String confirmText;
    public final String cancelText;
    public final String tag;
    public final MessageDialogFragment listener;

    @Override
    public final Object invoke(Object rawComposer, Object changed) {
        switch (this.variant) {
        case 0:
            Composer dialogComposer = (Composer) rawComposer;
            // Skip when nothing changed and the composer allows skipping.
            if ((((Number) changed).intValue() & 3) != 2 || !((ComposerImpl) dialogComposer).E()) {
                ComposerImpl composerImpl = (ComposerImpl) dialogComposer;
                // Each b0 call is matched by a p(false) further down. Keeping them paired keeps
                // the group layout the same from one composition to the next.
                composerImpl.b0(920891382);
                String confirm = this.confirmText;
                // A null confirmText falls back to the platform android.R.string.ok text, and a
                // null cancelText to android.R.string.cancel, so callers may pass null for either.
                if (confirm == null) {
                    confirm = j1_2.H(composerImpl, android.R.string.ok);
                }
                composerImpl.p(false);
                composerImpl.b0(920894362);
                String cancel = this.cancelText;
                if (cancel == null) {
                    cancel = j1_2.H(composerImpl, android.R.string.cancel);
                }
                composerImpl.p(false);
                composerImpl.b0(-1633490746);
                // The non-short-circuit | makes both f and h run on every pass, even when the tag
                // has already changed.
                boolean inputsChanged = composerImpl.f(this.tag) | composerImpl.h(this.listener);
                Object onConfirm = composerImpl.P();
                androidx.compose.runtime.h empty = androidx.compose.runtime.q_2.a;
                // The callback stored by l0 is reused unless tag or listener changed. On the first
                // composition P() returns the empty marker, which also forces creation.
                if (inputsChanged || onConfirm == empty) {
                    onConfirm = new androidx.compose.foundation.lazy.layout.j1_2(26, this.tag, this.listener);
                    composerImpl.l0(onConfirm);
                }
                Function0 confirmAction = (Function0) onConfirm;
                composerImpl.p(false);
                composerImpl.b0(5004770);
                boolean listenerChanged = composerImpl.h(this.listener);
                Object onDismiss = composerImpl.P();
                // The dismiss callback depends only on the listener, so a changed tag alone does
                // not rebuild it.
                if (listenerChanged || onDismiss == empty) {
                    onDismiss = new z0_2(this.listener, 1);
                    composerImpl.l0(onDismiss);
                }
                Function0 dismissAction = (Function0) onDismiss;
                composerImpl.p(false);
                ConfirmDialogKt.ConfirmDialog(this.title, this.message, confirm, cancel, confirmAction, dismissAction, composerImpl, 0);
            } else {
                ((ComposerImpl) dialogComposer).V();
            }
            return Unit.INSTANCE;
        case 1:
            Composer surfaceComposer = (Composer) rawComposer;
            if ((((Number) changed).intValue() & 3) != 2 || !((ComposerImpl) surfaceComposer).E()) {
                // The surface shape is the e field of the value read from g5.a. This surface
                // passes no explicit color, unlike the one in TextDialogContent.
                f5_2 shapes = (f5_2) ((ComposerImpl) surfaceComposer).j(g5.a);
                h0.a_2 shape = shapes.e;
                // The inner content is variant 0, wrapped by f1.l_2.c under key -43734430 with the
                // same six fields.
                l5_2.a(null, shape, 0L, 0L, 6, 0.0f, f1.l_2.c(-43734430, new ConfirmDialogContent(this.title, this.message, this.confirmText, this.cancelText, this.tag, this.listener, 0), surfaceComposer), surfaceComposer, 12607488, 109);
            } else {
                ((ComposerImpl) surfaceComposer).V();
            }
            return Unit.INSTANCE;
        default:
            Composer themeComposer = (Composer) rawComposer;
            if ((((Number) changed).intValue() & 3) != 2 || !((ComposerImpl) themeComposer).E()) {
                // The theme layer wraps variant 1, which in turn builds variant 0.
                ThemeKt.AppTheme(f1.l_2.c(-1116644067, new ConfirmDialogContent(this.title, this.message, this.confirmText, this.cancelText, this.tag, this.listener, 1), themeComposer), themeComposer, 6);
            } else {
                ((ComposerImpl) themeComposer).V();
            }
            return Unit.INSTANCE;
        }
    }
}
