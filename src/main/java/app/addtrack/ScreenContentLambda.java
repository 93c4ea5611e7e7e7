/*
 * Draws one text button styled with labelTextKey, whose click handler is a ListContentLambda built
 * in mode 2 from the menu host, the add-track state, the dismiss callback and the sections state.
 * The handler is stored through l0 and reused. It is rebuilt only when the host, state or dismiss
 * callback reports a change, or P() returns the q_2.a marker. Drawing is skipped and V() called
 * when the low two bits of changed equal 2 and E() returns true.
 */
package app.addtrack;

import androidx.compose.runtime.m1_2;
import androidx.compose.runtime.q_2;
import androidx.compose.runtime.r_2;
import androidx.compose.runtime.x_2;

import app.lists.ListContentLambda;
import app.ui4.AppButton;
import app.ui4.AppMenuState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ScreenContentLambda implements Function2 {
    public final AppMenuState $host;
    public final Function1 $onDismiss;
    public final m1_2 $sections$delegate;
    public final AddTrackUiState $state;

    public ScreenContentLambda(AppMenuState appMenuState, AddTrackUiState addTrackUiState, Function1 function1, m1_2 sectionsState) {
        this.$host = appMenuState;
        this.$state = addTrackUiState;
        this.$onDismiss = function1;
        this.$sections$delegate = sectionsState;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        r_2 composer = (r_2) composerArg;
        if ((((Number) changedArg).intValue() & 3) != 2 || !((x_2) composer).E()) {
            x_2 composerImpl = (x_2) composer;
            composerImpl.b0(-1224400529);
            // The | operator evaluates all three checks on every pass instead of stopping at the
            // first true; sectionsState is left out, so a new sections holder alone keeps the old
            // handler.
            boolean invalid = composerImpl.f(this.$host) | composerImpl.h(this.$state) | composerImpl.f(this.$onDismiss);
            AppMenuState appMenuState = this.$host;
            AddTrackUiState addTrackUiState = this.$state;
            Function1 function1 = this.$onDismiss;
            m1_2 sectionsState = this.$sections$delegate;
            Object remembered = composerImpl.P();
            if (invalid || remembered == q_2.a) {
                // The handler receives all four captured values, including sectionsState, even
                // though only three of them decide a rebuild.
                remembered = new ListContentLambda(appMenuState, addTrackUiState, function1, sectionsState, 2);
                composerImpl.l0(remembered);
            }
            Function0 function0 = (Function0) remembered;
            composerImpl.p(false);
            AppButton.textButton(function0, null, false, null, null, null, ThemeTokensA.labelTextKey, composerImpl, 805306368, 510);
        } else {
            ((x_2) composer).V();
        }
        return Unit.INSTANCE;
    }
}
