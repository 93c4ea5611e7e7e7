/*
 * Draws a single text button whose click handler is an h0_2 built over the shared m1_2 state.
 * classId 0 builds the handler with 11 and styles it with captionTextKey, and any other classId
 * builds it with 12 and uses outlineColorKey. The handler is created on a pass where P() returns
 * the q_2.a marker, stored with l0 and reused afterwards, since no input is checked for change.
 * Each branch skips drawing and calls V() when the low two bits of changed equal 2 and E() returns
 * true.
 */
package app.addtrack;

import androidx.compose.foundation.lazy.layout.h0_2;
import androidx.compose.runtime.m1_2;
import androidx.compose.runtime.r_2;
import androidx.compose.runtime.x_2;

import app.ui4.AppButton;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class LazyListLambda implements Function2 {
    // selects which branch of invoke() runs
    public final int classId;
    /**
     * State handed to every h0_2 this instance builds; the same object backs both branches.
     */
    public final m1_2 $contentAlpha$delegate;

    public LazyListLambda(m1_2 contentAlphaState, int classId) {
        this.classId = classId;
        this.$contentAlpha$delegate = contentAlphaState;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.classId) {
            case 0:
                r_2 composer = (r_2) composerArg;
                int changed = ((Number) changedArg).intValue();
                if ((changed & 3) != 2 || !((x_2) composer).E()) {
                    x_2 composerImpl = (x_2) composer;
                    composerImpl.b0(5004770);
                    Object remembered = composerImpl.P();
                    // No key is checked here, so the stored h0_2 is rebuilt only when P() returns
                    // q_2.a.
                    if (remembered == androidx.compose.runtime.q_2.a) {
                        remembered = new h0_2(this.$contentAlpha$delegate, 11);
                        composerImpl.l0(remembered);
                    }
                    Function0 function0 = (Function0) remembered;
                    composerImpl.p(false);
                    AppButton.textButton(function0, null, false, null, null, null, ThemeTokensA.captionTextKey, composerImpl, 805306374, 510);
                } else {
                    ((x_2) composer).V();
                }
                return Unit.INSTANCE;
            // Any classId other than 0 lands here.
            default:
                r_2 composer2 = (r_2) composerArg;
                int changed2 = ((Number) changedArg).intValue();
                if ((changed2 & 3) != 2 || !((x_2) composer2).E()) {
                    x_2 composerImpl2 = (x_2) composer2;
                    composerImpl2.b0(5004770);
                    Object remembered2 = composerImpl2.P();
                    if (remembered2 == androidx.compose.runtime.q_2.a) {
                        // Identical to case 0 except for the 12 given to h0_2 and the
                        // outlineColorKey style.
                        remembered2 = new h0_2(this.$contentAlpha$delegate, 12);
                        composerImpl2.l0(remembered2);
                    }
                    Function0 function02 = (Function0) remembered2;
                    composerImpl2.p(false);
                    AppButton.textButton(function02, null, false, null, null, null, ThemeTokensA.outlineColorKey, composerImpl2, 805306374, 510);
                } else {
                    ((x_2) composer2).V();
                }
                return Unit.INSTANCE;
        }
    }
}
