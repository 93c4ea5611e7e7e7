/*
 * Deferred call with two forms chosen by constructor. Kind 0 redraws
 * WorkHoursDetailActivity2.DayHeader with a captured int, a time in milliseconds and a click
 * callback. Kind 1 calls b on a captured d1_2 with an int, an l1.p_2 and a time. Each form passes
 * its own constant through l_2.v as the change value, 391 for kind 0 and 3121 for kind 1, and
 * drops changedArg after unboxing it.
 */
package app.addtrack;

import androidx.compose.runtime.l_2;
import androidx.compose.runtime.r_2;

import com.synovia.mycartracks.ui.activity.WorkHoursDetailActivity2;

import java.text.SimpleDateFormat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import app.ui4.d1_2;

public final class WorkHoursRowLambda implements Function2 {

    public final int kind;
    public final Object target;
    public final int flags;
    public final long millis;
    /**
     * Holds a Function0 for kind 0 but an l1.p_2 for kind 1, despite its name; invoke casts it
     * according to kind.
     */
    public final Object onClick;

    public WorkHoursRowLambda(WorkHoursDetailActivity2 target, int flags, long millis, Function0 onClick, int changed) {
        this.kind = 0;
        this.target = target;
        this.flags = flags;
        this.millis = millis;
        this.onClick = onClick;
    }

    /**
     * Here the painter comes before millis, unlike the first constructor; invoke passes flags, the
     * painter, then millis to b.
     */
    public WorkHoursRowLambda(d1_2 target, int flags, l1.p_2 painter, long millis, int changed) {
        this.kind = 1;
        this.target = target;
        this.flags = flags;
        this.onClick = painter;
        this.millis = millis;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        Object onClick = this.onClick;
        Object target = this.target;
        switch (kind) {
            case 0:
                WorkHoursDetailActivity2 activity = (WorkHoursDetailActivity2) target;
                Function0 clickAction = (Function0) onClick;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).intValue();
                SimpleDateFormat timeFormat = WorkHoursDetailActivity2.TIME_FORMAT;
                activity.DayHeader(this.flags, this.millis, clickAction, composer, l_2.v(391));
                return Unit.INSTANCE;
            default:
                d1_2 row = (d1_2) target;
                l1.p_2 painter = (l1.p_2) onClick;
                r_2 rowComposer = (r_2) composerArg;
                ((Integer) changedArg).intValue();
                row.b(this.flags, painter, this.millis, rowComposer, l_2.v(3121));
                return Unit.INSTANCE;
        }
    }
}
