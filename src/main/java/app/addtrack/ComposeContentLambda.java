/*
 * Two-argument drawing function with two forms chosen by kind. Kind 0 draws a clickable element
 * through v0.q0_2.l, using a j1_2 click action built from the captured t6_2 and Function1. That
 * action is rebuilt only when h or f is true or P() returns q_2.a. Any other kind builds a bar
 * through v0.p_2.b, with a kind-2 AddTrackScreenLambda showing the text and a kind-4
 * ThemedContentLambda around the captured Function0.
 */
package app.addtrack;

import androidx.compose.foundation.lazy.layout.j1_2;
import androidx.compose.runtime.q_2;
import androidx.compose.runtime.r_2;
import androidx.compose.runtime.x_2;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.ui4.t6_2;

public final class ComposeContentLambda implements Function2 {

    public final int kind;
    public final Object text;
    /**
     * Typed as the base Function: kind 0 needs a Function1 and the other kind a Function0, so the
     * wrong shape fails at the cast in invoke.
     */
    public final Function onClick;

    public ComposeContentLambda(Object text, Function onClick, int kind) {
        this.kind = kind;
        this.text = text;
        this.onClick = onClick;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        Function function = this.onClick;
        Object target = this.text;
        switch (kind) {
            case 0:
                r_2 composer = (r_2) composerArg;
                int changed = ((Number) changedArg).intValue();
                Function1 onSelect = (Function1) function;
                t6_2 clickState = (t6_2) target;
                if ((changed & 3) == 2) {
                    x_2 skippingComposer = (x_2) composer;
                    if (skippingComposer.E()) {
                        skippingComposer.V();
                        return Unit.INSTANCE;
                    }
                }
                x_2 composerImpl = (x_2) composer;
                composerImpl.b0(-1633490746);
                // The non-short-circuit | runs both h and f even when the first one is already
                // true.
                boolean invalid = composerImpl.h(clickState) | composerImpl.f(onSelect);
                Object remembered = composerImpl.P();
                if (invalid || remembered == q_2.a) {
                    remembered = new j1_2(18, onSelect, clickState);
                    composerImpl.l0(remembered);
                }
                Function0 clickAction = (Function0) remembered;
                composerImpl.p(false);
                v0.x_2 colors = v0.r_2.e(composerImpl);
                f1.g_2 headerContent = ThemeTokensB.headerColorKey;
                // The remembered click action and the colors from v0.r_2.e are the only
                // non-default inputs; the trailing int is passed as is.
                v0.q0_2.l(clickAction, colors, null, false, null, null, composerImpl, 805306368);
                return Unit.INSTANCE;
            default:
                r_2 barComposer = (r_2) composerArg;
                if ((((Number) changedArg).intValue() & 3) == 2) {
                    x_2 skippingBarComposer = (x_2) barComposer;
                    if (skippingBarComposer.E()) {
                        skippingBarComposer.V();
                        return Unit.INSTANCE;
                    }
                }
                // Both slot lambdas are wrapped by f1.l_2.c with fixed keys; the target must be a
                // String here, or the cast throws.
                v0.p_2.b(f1.l_2.c(-91239047, new AddTrackScreenLambda((String) target, 2), barComposer), null, f1.l_2.c(291434423, new ThemedContentLambda(4, (Function0) function), barComposer), null, 0.0f, null, null, null, barComposer, 390, 506);
                return Unit.INSTANCE;
        }
    }
}
