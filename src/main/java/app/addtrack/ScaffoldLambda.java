/*
 * Composes AppTopBar.host for the stored scaffold state. Both classId branches make the same call,
 * and each skips drawing and calls V() when the low two bits of changed equal 2 and E() returns
 * true.
 */
package app.addtrack;

import androidx.compose.runtime.r_2;
import androidx.compose.runtime.x_2;

import app.ui4.AppNavState;
import app.ui4.AppScaffoldState;
import app.ui4.AppTopBar;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ScaffoldLambda implements Function2 {
    // selects which branch of invoke() runs
    public final int classId;
    /**
     * Declared as AppScaffoldState but filled from the AppNavState constructor argument, so
     * AppNavState must be assignable to AppScaffoldState.
     */
    public final AppScaffoldState $scaffold;

    public ScaffoldLambda(AppNavState appNavState, int classId) {
        this.classId = classId;
        this.$scaffold = appNavState;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        // classId only picks between two branches with the same body, so its value does not change
        // the result.
        switch (this.classId) {
            case 0:
                r_2 composer = (r_2) composerArg;
                int changed = ((Number) changedArg).intValue();
                if ((changed & 3) != 2 || !((x_2) composer).E()) {
                    AppTopBar.host(this.$scaffold, null, null, 0, composer, 0);
                } else {
                    ((x_2) composer).V();
                }
                return Unit.INSTANCE;
            default:
                r_2 composer2 = (r_2) composerArg;
                int changed2 = ((Number) changedArg).intValue();
                if ((changed2 & 3) != 2 || !((x_2) composer2).E()) {
                    AppTopBar.host(this.$scaffold, null, null, 0, composer2, 0);
                } else {
                    ((x_2) composer2).V();
                }
                return Unit.INSTANCE;
        }
    }
}
