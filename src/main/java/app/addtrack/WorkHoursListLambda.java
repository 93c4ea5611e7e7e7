/*
 * Deferred call that redraws LocationSettingsProvider.Items with a captured list, two ints and an
 * l1.p_2. Both kinds make the same call, so kind does not change the output.
 */
package app.addtrack;

import androidx.compose.runtime.l_2;
import androidx.compose.runtime.r_2;

import app.extension.LocationSettingsProvider;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class WorkHoursListLambda implements Function2 {

    public final int kind;
    public final List items;
    public final int flags;
    public final int flags2;
    public final l1.p_2 content;

    public WorkHoursListLambda(List items, int flags, int flags2, l1.p_2 content, int changed, int kind) {
        this.kind = kind;
        this.items = items;
        this.flags = flags;
        this.flags2 = flags2;
        this.content = content;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).intValue();
                // The boxed change argument is unboxed and dropped; the change value is always the
                // constant 3073 passed through l_2.v.
                LocationSettingsProvider.Items(this.items, this.flags, this.flags2, this.content, composer, l_2.v(3073));
                return Unit.INSTANCE;
            default:
                r_2 otherComposer = (r_2) composerArg;
                ((Integer) changedArg).intValue();
                LocationSettingsProvider.Items(this.items, this.flags, this.flags2, this.content, otherComposer, l_2.v(3073));
                return Unit.INSTANCE;
        }
    }
}
