/*
 * Deferred call that reruns a drawing function with captured arguments. The first constructor sets
 * kind 0 and forwards to WorkHoursDetailActivity2.TimeRow; the second sets kind 1 and forwards to
 * o3_2.a. The boxed change argument is unboxed, so it must be an Integer, but its value is not
 * used; the change bits come from the captured ints.
 */
package app.addtrack;

import androidx.compose.runtime.l_2;
import androidx.compose.runtime.r_2;

import com.synovia.mycartracks.ui.activity.WorkHoursDetailActivity2;

import java.text.SimpleDateFormat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.ui4.o3_2;

public final class WorkHoursContentLambda implements Function2 {

    public final int kind;
    public final Object target;
    /**
     * The roles of flags and changed swap with kind. Kind 0 passes flags as a plain argument and
     * changed | 1 through l_2.v. Kind 1 passes flags | 1 through l_2.v and changed as the plain
     * last argument; for example, flags 4 gives l_2.v(5).
     */
    public final int flags;
    public final long millis;
    /**
     * For kind 0, payload holds the Function1 callback and extra the Function0 callback. For kind
     * 1, payload holds the text and extra the l1.p_2.
     */
    public final Object payload;
    public final Object extra;
    public final int changed;

    public WorkHoursContentLambda(WorkHoursDetailActivity2 target, int flags, long millis, Function1 onChange, Function0 onClick, int changed) {
        this.kind = 0;
        this.target = target;
        this.flags = flags;
        this.millis = millis;
        this.payload = onChange;
        this.extra = onClick;
        this.changed = changed;
    }

    public WorkHoursContentLambda(w1.b_2 target, String text, l1.p_2 painter, long millis, int flags, int changed) {
        this.kind = 1;
        this.target = target;
        this.payload = text;
        this.extra = painter;
        this.millis = millis;
        this.flags = flags;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        Object extra = this.extra;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                WorkHoursDetailActivity2 activity = (WorkHoursDetailActivity2) target;
                Function1 onChange = (Function1) payload;
                Function0 onClick = (Function0) extra;
                r_2 composer = (r_2) composerArg;
                ((Integer) changedArg).intValue();
                SimpleDateFormat timeFormat = WorkHoursDetailActivity2.TIME_FORMAT;
                // OR-ing with 1 sets bit 0 before the value goes through l_2.v, so 6 becomes 7 and
                // 7 stays 7.
                activity.TimeRow(this.flags, this.millis, onChange, onClick, composer, l_2.v(this.changed | 1));
                return Unit.INSTANCE;
            default:
                w1.b_2 modifier = (w1.b_2) target;
                String text = (String) payload;
                l1.p_2 painter = (l1.p_2) extra;
                r_2 iconComposer = (r_2) composerArg;
                ((Integer) changedArg).intValue();
                o3_2.a(modifier, text, painter, this.millis, iconComposer, l_2.v(this.flags | 1), this.changed);
                return Unit.INSTANCE;
        }
    }
}
