/*
 * Checks a picked time against the stored opposite end before anything is written. Both ends are
 * read from and written to sharedPreferences under activity.day. When isStartBeforeEnd rejects the
 * pair, the start_time_before_end_time message is shown and the stored value stays unchanged.
 */
package app.addtrack

import com.synovia.mycartracks.R
import com.synovia.mycartracks.support.AppUtils
import com.synovia.mycartracks.support.DateFormats
import com.synovia.mycartracks.support.PreferenceStore
import com.synovia.mycartracks.ui.activity.WorkHoursDetailActivity2

/**
 * Saves a picked start time (case 0) or end time (other cases) when the start stays before the end.
 */
class WorkHoursSaveAction(
    private val activity: WorkHoursDetailActivity2,
    private val caseIndex: Int,
) : (Long) -> Unit {
    override fun invoke(value: Long) {
        when (caseIndex) {
            0 -> {
                val time: Long = value
                val prevEndTime = PreferenceStore.getWorkHoursEndTime(activity.day, activity.sharedPreferences)
                // Logging happens before validation, so rejected picks are logged too.
                ej.d_2.a.a("formattedDatetime: ${DateFormats.DATE_TIME_FORMAT.format(time)}")

                if (!WorkHoursDetailActivity2.isStartBeforeEnd(activity, time, prevEndTime)) {
                    AppUtils.showMessage(activity, activity.getString(R.string.start_time_before_end_time))
                } else {
                    PreferenceStore.setWorkHoursStartTime(activity.day, time, activity.sharedPreferences)
                    // initWorkHours runs only after the new start time has been written.
                    AppUtils.initWorkHours(activity)
                }
            }
            else -> {
                val time: Long = value
                val prevStartTime = PreferenceStore.getWorkHoursStartTime(activity.day, activity.sharedPreferences)
                ej.d_2.a.a("formattedDatetime: ${DateFormats.DATE_TIME_FORMAT.format(time)}")

                // The stored start goes first and the picked end second, the same order case 0
                // uses with the picked start first.
                if (!WorkHoursDetailActivity2.isStartBeforeEnd(activity, prevStartTime, time)) {
                    AppUtils.showMessage(activity, activity.getString(R.string.start_time_before_end_time))
                } else {
                    PreferenceStore.setWorkHoursEndTime(activity.day, time, activity.sharedPreferences)
                    AppUtils.initWorkHours(activity)
                }
            }
        }
    }
}
