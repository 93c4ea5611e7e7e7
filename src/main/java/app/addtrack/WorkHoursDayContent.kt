package app.addtrack

import com.synovia.mycartracks.R
import com.synovia.mycartracks.support.PreferenceStore
import com.synovia.mycartracks.ui.activity.WorkHoursDetailActivity2
import java.util.Calendar

/** Work hours day screen content (case 0) and the themed wrapper around it (other cases). */
class WorkHoursDayContent(
    private val activity: WorkHoursDetailActivity2,
    private val caseIndex: Int,
) : (Any?, Any?) -> Unit {

    override fun invoke(composerValue: Any?, changed: Any?) {
        when (caseIndex) {
            0 -> {
                val composer = composerValue as androidx.compose.runtime.r_2
                // changed and 3 == 2 requires the low two bits to be exactly 2. For example, 2 and
                // 6 qualify, but 3 does not.
                if ((changed as Number).toInt() and 3 == 2 && (composer as androidx.compose.runtime.x_2).E()) {
                    composer.V()
                } else {
                    // Day values are the Calendar constants 1 (Sunday) to 7 (Saturday). Anything
                    // else, such as 0 or 8, shows Monday's name.
                    val name = when (activity.day) {
                        Calendar.SUNDAY -> activity.getString(R.string.sunday)
                        Calendar.MONDAY -> activity.getString(R.string.monday)
                        Calendar.TUESDAY -> activity.getString(R.string.tuesday)
                        Calendar.WEDNESDAY -> activity.getString(R.string.wednesday)
                        Calendar.THURSDAY -> activity.getString(R.string.thursday)
                        Calendar.FRIDAY -> activity.getString(R.string.friday)
                        Calendar.SATURDAY -> activity.getString(R.string.saturday)
                        else -> activity.getString(R.string.monday)
                    }
                    // Both times are read again from preferences on every run that is not skipped,
                    // so a saved change shows up on the next recomposition.
                    val startTime = PreferenceStore.getWorkHoursStartTime(activity.day, activity.sharedPreferences)
                    val endTime = PreferenceStore.getWorkHoursEndTime(activity.day, activity.sharedPreferences)
                    val composerImpl = composer as androidx.compose.runtime.x_2
                    val empty = androidx.compose.runtime.q_2.a

                    // Each handler is remembered and recreated only when the activity instance changes
                    composerImpl.b0(5004770)
                    val activityChanged1 = composerImpl.h(activity)
                    var rememberedStartPicker = composerImpl.P()
                    if (activityChanged1 || rememberedStartPicker === empty) {
                        // WorkHoursClickAction selectors 0, 1 and 2 give the start picker handler,
                        // secondAction and thirdAction, in that order.
                        rememberedStartPicker = WorkHoursClickAction(activity, 0)
                        composerImpl.l0(rememberedStartPicker)
                    }
                    val onStartPickerClick = rememberedStartPicker as () -> Unit
                    composerImpl.p(false)

                    composerImpl.b0(5004770)
                    val activityChanged2 = composerImpl.h(activity)
                    var rememberedStartSave = composerImpl.P()
                    if (activityChanged2 || rememberedStartSave === empty) {
                        // Case 0 saves a start time only if it is still before the stored end
                        // time.
                        rememberedStartSave = WorkHoursSaveAction(activity, 0)
                        composerImpl.l0(rememberedStartSave)
                    }
                    val onStartTimePicked = rememberedStartSave as (Long) -> Unit
                    composerImpl.p(false)

                    composerImpl.b0(5004770)
                    val activityChanged3 = composerImpl.h(activity)
                    var rememberedEndSave = composerImpl.P()
                    if (activityChanged3 || rememberedEndSave === empty) {
                        // Any non-zero selector takes WorkHoursSaveAction's end-time branch; 1 is
                        // used here.
                        rememberedEndSave = WorkHoursSaveAction(activity, 1)
                        composerImpl.l0(rememberedEndSave)
                    }
                    val onEndTimePicked = rememberedEndSave as (Long) -> Unit
                    composerImpl.p(false)

                    composerImpl.b0(5004770)
                    val activityChanged4 = composerImpl.h(activity)
                    var rememberedSecondAction = composerImpl.P()
                    if (activityChanged4 || rememberedSecondAction === empty) {
                        rememberedSecondAction = WorkHoursClickAction(activity, 1)
                        composerImpl.l0(rememberedSecondAction)
                    }
                    val secondAction = rememberedSecondAction as () -> Unit
                    composerImpl.p(false)

                    composerImpl.b0(5004770)
                    val activityChanged5 = composerImpl.h(activity)
                    var rememberedThirdAction = composerImpl.P()
                    if (activityChanged5 || rememberedThirdAction === empty) {
                        rememberedThirdAction = WorkHoursClickAction(activity, 2)
                        composerImpl.l0(rememberedThirdAction)
                    }
                    val thirdAction = rememberedThirdAction as () -> Unit
                    composerImpl.p(false)

                    // Arguments are positional. Swapping the two (Long) -> Unit handlers would
                    // save start picks as end times, and the type checker would not catch it.
                    activity.WorkHoursDayScreen(
                        name,
                        startTime,
                        endTime,
                        onStartPickerClick,
                        onStartTimePicked,
                        onEndTimePicked,
                        secondAction,
                        thirdAction,
                        composerImpl,
                        0,
                    )
                }
            }
            else -> {
                val composer = composerValue as androidx.compose.runtime.r_2
                // The skip test is the same as in case 0: the low two bits of changed must equal
                // 2.
                if ((changed as Number).toInt() and 3 == 2 && (composer as androidx.compose.runtime.x_2).E()) {
                    composer.V()
                } else {
                    // Other cases wrap a fresh case-0 instance with key 1010088711. Only case 0
                    // builds the screen itself.
                    ka.h.a(f1.l_2.c(1010088711, WorkHoursDayContent(activity, 0), composer), composer, 6)
                }
            }
        }
    }
}
