package app.addtrack

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.synovia.mycartracks.R
import com.synovia.mycartracks.support.PreferenceStore
import com.synovia.mycartracks.ui.activity.WorkHoursDetailActivity2
import java.util.Calendar

/** Work hours day screen content (case 0) and the themed wrapper around it (other cases). */
class WorkHoursDayContent(
    private val activity: WorkHoursDetailActivity2,
    private val caseIndex: Int,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        when (caseIndex) {
            0 -> {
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

                    // Each handler is remembered and recreated only when the activity instance changes
                // WorkHoursDetailAction selectors 0, 1 and 2 give the back handler,
                        // secondAction and thirdAction, in that order.
                val onStartPickerClick = remember(activity) { WorkHoursDetailAction(activity, 0) } as () -> Unit
                // Case 0 saves a start time only if it is still before the stored end time.
                val onStartTimePicked = remember(activity) { WorkHoursSaveAction(activity, 0) }
                // Any non-zero selector takes WorkHoursSaveAction's end-time branch; 1 is used here.
                val onEndTimePicked = remember(activity) { WorkHoursSaveAction(activity, 1) }
                val secondAction = remember(activity) { WorkHoursDetailAction(activity, 1) } as () -> Unit
                val thirdAction = remember(activity) { WorkHoursDetailAction(activity, 2) } as () -> Unit

                    // Arguments are positional. Swapping the two (Long) -> Unit handlers would
                    // save start picks as end times, and the type checker would not catch it.
                activity.TimeRangeEditor(
                        name,
                        startTime,
                        endTime,
                        onStartPickerClick,
                        onStartTimePicked,
                        onEndTimePicked,
                        secondAction,
                        thirdAction,
                    )
                }
            else -> {
                // Other cases wrap a fresh case-0 instance in the theme. Only case 0
                    // builds the screen itself.
                MaterialTheme { WorkHoursDayContent(activity, 0)() }
            }
        }
    }
}
