/*
 * Builds the day-selection screen for WorkHoursSetDaysActivity2 in two layers. Any classId other
 * than 0 passes a remembered SetDaysScreenLambda with classId 0 to MapCameraFactory.wrap. classId
 * 0 reads the current day list from the activity's dayItemsState and calls composeDayList with it
 * and three callbacks. Each callback is created from the activity, stored with l0 and reused until
 * h() reports the activity changed or P() returns the q_2.a marker.
 */
package app.addtrack;

import androidx.compose.runtime.h;
import androidx.compose.runtime.k3_2;
import androidx.compose.runtime.q_2;
import androidx.compose.runtime.r_2;
import androidx.compose.runtime.x_2;

import com.synovia.mycartracks.ui.activity.WorkHoursSetDaysActivity2;

import java.util.List;

import app.callbacks2.MenuItemClickListener;
import app.composition.ComposableLambdas;
import app.maps.MapCameraFactory;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SetDaysScreenLambda implements Function2 {
    // selects which branch of invoke() runs
    public final int classId;
    public final WorkHoursSetDaysActivity2 $this_WorkHoursSetDaysScreen;

    public SetDaysScreenLambda(WorkHoursSetDaysActivity2 workHoursSetDaysActivity2, int classId) {
        this.classId = classId;
        this.$this_WorkHoursSetDaysScreen = workHoursSetDaysActivity2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.classId) {
            case 0:
                r_2 composer = (r_2) composerArg;
                int changed = ((Number) changedArg).intValue();
                if ((changed & 3) != 2 || !((x_2) composer).E()) {
                    WorkHoursSetDaysActivity2 workHoursSetDaysActivity2 = this.$this_WorkHoursSetDaysScreen;
                    // The list is read on each run of this branch; the casts assume dayItemsState
                    // is a k3_2 whose value is a List.
                    List list = (List) ((k3_2) workHoursSetDaysActivity2.dayItemsState).getValue();
                    x_2 composerImpl = (x_2) composer;
                    composerImpl.b0(5004770);
                    boolean invalid = composerImpl.h(workHoursSetDaysActivity2);
                    Object remembered = composerImpl.P();
                    // The marker is fetched once and compared by identity in all three remember
                    // blocks below.
                    h empty = q_2.a;
                    // d_2 built with 24 becomes the zero-argument callback, composeDayList's
                    // second argument.
                    if (invalid || remembered == empty) {
                        remembered = new androidx.activity.d_2(workHoursSetDaysActivity2, 24);
                        composerImpl.l0(remembered);
                    }
                    Function0 function0 = (Function0) remembered;
                    composerImpl.p(false);
                    composerImpl.b0(5004770);
                    boolean invalid2 = composerImpl.h(workHoursSetDaysActivity2);
                    Object remembered2 = composerImpl.P();
                    // MenuItemClickListener built with 2 becomes the one-argument callback.
                    if (invalid2 || remembered2 == empty) {
                        remembered2 = new MenuItemClickListener(workHoursSetDaysActivity2, 2);
                        composerImpl.l0(remembered2);
                    }
                    Function1 function1 = (Function1) remembered2;
                    composerImpl.p(false);
                    composerImpl.b0(5004770);
                    boolean invalid3 = composerImpl.h(workHoursSetDaysActivity2);
                    Object remembered3 = composerImpl.P();
                    // z_2 built with 18 becomes the two-argument callback; like the other two, it
                    // is keyed only on the activity.
                    if (invalid3 || remembered3 == empty) {
                        remembered3 = new androidx.compose.runtime.z_2(workHoursSetDaysActivity2, 18);
                        composerImpl.l0(remembered3);
                    }
                    Function2 function2 = (Function2) remembered3;
                    composerImpl.p(false);
                    // The list and all three callbacks come from the same activity instance that
                    // receives this call.
                    workHoursSetDaysActivity2.composeDayList(list, function0, function1, function2, composerImpl, 0);
                } else {
                    ((x_2) composer).V();
                }
                return Unit.INSTANCE;
            default:
                r_2 composer2 = (r_2) composerArg;
                int changed2 = ((Number) changedArg).intValue();
                if ((changed2 & 3) != 2 || !((x_2) composer2).E()) {
                    // The inner classId 0 lambda is wrapped by rememberLambda with a fixed key, so
                    // the day list runs as content of MapCameraFactory.wrap rather than directly.
                    MapCameraFactory.wrap(ComposableLambdas.rememberLambda(174843897, new SetDaysScreenLambda(this.$this_WorkHoursSetDaysScreen, 0), composer2), composer2, 6);
                } else {
                    ((x_2) composer2).V();
                }
                return Unit.INSTANCE;
        }
    }
}
