/*
 * Supplies one of two composable bodies, chosen by the constructor that built the object. With
 * classId 0 it draws a top bar: the navigation slot is an icon button from ThemedContentLambda
 * case 0, and the action slot is an ActionBarContent over the add-track UI state. With classId 1
 * it draws a text button whose click handler is kept across passes through the composer. The three
 * generic fields hold different types per branch, so each branch casts them back to what its
 * constructor stored.
 */
package app.addtrack;

import androidx.compose.runtime.m1_2;
import androidx.compose.runtime.q_2;
import androidx.compose.runtime.r_2;
import androidx.compose.runtime.s_2;
import androidx.compose.runtime.x_2;

import app.composition.ComposableLambdas;
import app.ui4.AppButton;
import app.ui4.AppNavState;
import app.ui4.AppScaffold;
import app.ui4.AppScaffoldState;
import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposeScreenLambda implements Function2 {
    // selects which branch of invoke() runs
    public final int classId;
    /**
     * Holds a Function0 click action when classId is 0 and a Function2 when classId is 1.
     */
    public final Function $this_AppMenu;
    /**
     * Holds the AddTrackUiState for classId 0 and an m1_2 state holder for classId 1.
     */
    public final Object $items$delegate;
    /**
     * Holds a Function0 for classId 0; for classId 1 it holds an AppNavState, which branch 1 casts
     * to AppScaffoldState.
     */
    public final Object $onSelect;

    public ComposeScreenLambda(Function0 function0, AddTrackUiState addTrackUiState, Function0 function02) {
        this.classId = 0;
        this.$this_AppMenu = function0;
        this.$items$delegate = addTrackUiState;
        this.$onSelect = function02;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.classId) {
            case 0:
                r_2 composer = (r_2) composerArg;
                int changed = ((Number) changedArg).intValue();
                // Drawing is skipped, and V() called instead, only when the low two bits of
                // changed equal 2 and E() returns true: changed 6 gives 6 & 3 = 2, so E() decides,
                // while changed 1 gives 1 and always draws.
                if ((changed & 3) != 2 || !((x_2) composer).E()) {
                    // Case 0 of ThemedContentLambda wraps the stored Function0 in an icon button,
                    // which becomes the top bar's navigation content.
                    Function2 navigationContent = ComposableLambdas.rememberLambda(-106224475, new ThemedContentLambda(0, (Function0) this.$this_AppMenu), composer);
                    AddTrackUiState addTrackUiState = (AddTrackUiState) this.$items$delegate;
                    Function0 function0 = (Function0) this.$onSelect;
                    AppScaffold.topBar(ThemeTokensA.primaryColorKey, null, navigationContent, ComposableLambdas.rememberLambda(-930785906, new ActionBarContent(addTrackUiState, function0, 0), composer), 0.0f, null, null, null, composer, 3462, 498);
                } else {
                    ((x_2) composer).V();
                }
                return Unit.INSTANCE;
            default:
                r_2 composer2 = (r_2) composerArg;
                int changed2 = ((Number) changedArg).intValue();
                AppScaffoldState appScaffoldState = (AppScaffoldState) this.$onSelect;
                Function2 function2 = (Function2) this.$this_AppMenu;
                if ((changed2 & 3) != 2 || !((x_2) composer2).E()) {
                    x_2 composerImpl = (x_2) composer2;
                    composerImpl.b0(-1746271574);
                    // Only function2 and the scaffold state feed the rebuild check, and | runs
                    // both checks every pass; stateHolder is not checked, so a new holder alone
                    // keeps the earlier s_2.
                    boolean invalid = composerImpl.f(function2) | composerImpl.h(appScaffoldState);
                    m1_2 stateHolder = (m1_2) this.$items$delegate;
                    Object remembered = composerImpl.P();
                    // A new s_2 is built and stored with l0 when a check reports a change or P()
                    // returns the q_2.a marker; otherwise the stored one is reused.
                    if (invalid || remembered == q_2.a) {
                        remembered = new s_2(function2, appScaffoldState, stateHolder, 5);
                        composerImpl.l0(remembered);
                    }
                    Function0 function02 = (Function0) remembered;
                    composerImpl.p(false);
                    AppButton.textButton(function02, null, false, null, null, null, ThemeTokensA.actionTextKey, composerImpl, 805306368, 510);
                } else {
                    ((x_2) composer2).V();
                }
                return Unit.INSTANCE;
        }
    }

    public ComposeScreenLambda(Function2 function2, AppNavState appNavState, m1_2 stateHolder) {
        this.classId = 1;
        this.$this_AppMenu = function2;
        this.$onSelect = appNavState;
        this.$items$delegate = stateHolder;
    }
}
