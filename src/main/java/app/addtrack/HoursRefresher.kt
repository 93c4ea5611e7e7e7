/*
 * Refreshes two work-hour values after a callback has run: it passes the id to the callback, then
 * reads the day's start and end times from preferences into two Compose states and clears the
 * loading flag. Both source values follow the same steps, so the order is fixed: callback first,
 * so the preference reads see whatever the callback changed, then the two reads, then loading off.
 */
package app.addtrack

import androidx.compose.runtime.MutableState
import com.synovia.mycartracks.support.PreferenceStore
import com.synovia.mycartracks.ui.activity.WorkHoursDetailActivity2

class HoursRefresher(
    private val callback: (Long) -> Unit,
    private val activity: WorkHoursDetailActivity2,
    private val dailyHoursState: MutableState<Long>,
    private val weeklyHoursState: MutableState<Long>,
    private val loadingState: MutableState<Boolean>,
    private val source: Int
) : Function1<Long, Unit> {
    override fun invoke(id: Long) {
        // Both branches are identical, so source currently has no effect on the result.
        when (source) {
            0 -> {
                callback(id)
                // Despite the state names, the first value is the stored start time and the second
                // the stored end time for activity.day.
                dailyHoursState.value = PreferenceStore.getWorkHoursStartTime(
                    activity.day,
                    activity.sharedPreferences
                )
                weeklyHoursState.value = PreferenceStore.getWorkHoursEndTime(
                    activity.day,
                    activity.sharedPreferences
                )
                loadingState.value = false
            }
            else -> {
                callback(id)
                dailyHoursState.value = PreferenceStore.getWorkHoursStartTime(
                    activity.day,
                    activity.sharedPreferences
                )
                weeklyHoursState.value = PreferenceStore.getWorkHoursEndTime(
                    activity.day,
                    activity.sharedPreferences
                )
                loadingState.value = false
            }
        }
    }
}
