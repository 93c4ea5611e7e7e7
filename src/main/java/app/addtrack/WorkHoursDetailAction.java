/*
 * Zero-argument actions bound to WorkHoursDetailActivity2: classId 0 calls finish() on the
 * activity, classId 1 passes the five values 2 to 6 to applyToOtherDays, and any other classId
 * passes seven values, 2 to 7 and then 1.
 */
package app.addtrack;

import com.synovia.mycartracks.ui.activity.WorkHoursDetailActivity2;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WorkHoursDetailAction implements Function0 {
    // selects which branch of invoke() runs
    public final int classId;
    public final WorkHoursDetailActivity2 $this_WorkHoursDetailScreen;

    public WorkHoursDetailAction(WorkHoursDetailActivity2 workHoursDetailActivity2, int classId) {
        this.classId = classId;
        this.$this_WorkHoursDetailScreen = workHoursDetailActivity2;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                this.$this_WorkHoursDetailScreen.finish();
                return Unit.INSTANCE;
            case 1:
                // The list holds exactly these five values in ascending order and is handed to the
                // static applyToOtherDays together with the activity.
                List weekdays = CollectionsKt.listOf(new Integer[]{2, 3, 4, 5, 6});
                WorkHoursDetailActivity2.applyToOtherDays(this.$this_WorkHoursDetailScreen, weekdays);
                return Unit.INSTANCE;
            default:
                // Same as case 1 but appends 7 and 1, with 1 placed last rather than first.
                List allDays = CollectionsKt.listOf(new Integer[]{2, 3, 4, 5, 6, 7, 1});
                WorkHoursDetailActivity2.applyToOtherDays(this.$this_WorkHoursDetailScreen, allDays);
                return Unit.INSTANCE;
        }
    }
}
