/*
 * Deferred call that reruns WorkHoursDetailActivity2.TimeRangeEditor with a title, start and end
 * times in milliseconds, and five callbacks captured at construction. The arguments are
 * positional, so the callback order must match TimeRangeEditor: onConfirm, the two Function1
 * change handlers, then onDismiss and onDelete.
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

public final class WorkHoursDetailLambda implements Function2 {

    public final WorkHoursDetailActivity2 activity;
    public final String title;
    public final long startMillis;
    public final long endMillis;
    public final Function0 onConfirm;
    public final Function1 onStartChanged;
    public final Function1 onEndChanged;
    public final Function0 onDismiss;
    public final Function0 onDelete;

    public WorkHoursDetailLambda(WorkHoursDetailActivity2 activity, String title, long startMillis, long endMillis, Function0 onConfirm, Function1 onStartChanged, Function1 onEndChanged, Function0 onDismiss, Function0 onDelete, int defaults) {
        this.activity = activity;
        this.title = title;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.onConfirm = onConfirm;
        this.onStartChanged = onStartChanged;
        this.onEndChanged = onEndChanged;
        this.onDismiss = onDismiss;
        this.onDelete = onDelete;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        r_2 composer = (r_2) composerArg;
        ((Integer) changedArg).intValue();
        SimpleDateFormat timeFormat = WorkHoursDetailActivity2.TIME_FORMAT;
        // The change value is fixed at l_2.v(1), whatever changedArg holds. changedArg is only
        // unboxed, so a value that is not an Integer throws ClassCastException.
        this.activity.TimeRangeEditor(this.title, this.startMillis, this.endMillis, this.onConfirm, this.onStartChanged, this.onEndChanged, this.onDismiss, this.onDelete, composer, l_2.v(1));
        return Unit.INSTANCE;
    }
}
