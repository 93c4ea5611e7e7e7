/*
 * Edits the work hours of one day. onCreate reads the day index from the intent and opens the
 * shared preferences, then hands the activity to WorkHoursDayContent for its content.
 * applyToOtherDays copies this day's stored start and end times to the chosen days, then
 * reinitialises work hours and shows a message. isStartBeforeEnd compares two stored times by
 * weekday, hour and minute. In the composables, TimeRangeEditor holds local copies of both times
 * plus a flag for each picker; it shows two DayHeader rows and opens a TimeRow dialog for
 * whichever row was tapped. That dialog's confirm button passes the new time up and closes it.
 */
package com.synovia.mycartracks.ui.activity

import android.content.SharedPreferences
import android.os.Bundle
import android.text.format.DateFormat
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.addtrack.WorkHoursDayContent
import com.synovia.mycartracks.R
import com.synovia.mycartracks.support.AppUtils
import com.synovia.mycartracks.support.MileageRatePrefs
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class WorkHoursDetailActivity2 : ComponentActivity() {
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Stays -1 until onCreate runs, and also when the intent carries no "day" extra; the companion
     * helpers read the preferences for this index.
     */
    var day: Int = -1

    companion object {
        /**
         * The "hh" and "a" pattern always gives 12-hour text with an am/pm marker in the default
         * locale, whatever the device's 24-hour setting is; one instance is shared by every
         * DayHeader.
         */
        val TIME_FORMAT = SimpleDateFormat("hh:mm a")

        @JvmStatic
        fun applyToOtherDays(activity: WorkHoursDetailActivity2, selectedDays: List<Int>) {
            // Both times are read once before the loop, so every target day gets the same pair;
            // listing this day itself rewrites the same values.
            val startTime = MileageRatePrefs.getWorkHoursStartTime(activity.day, activity.sharedPreferences)
            val endTime = MileageRatePrefs.getWorkHoursEndTime(activity.day, activity.sharedPreferences)

            for (otherDay in selectedDays) {
                MileageRatePrefs.setWorkHoursStartTime(otherDay, startTime, activity.sharedPreferences)
                MileageRatePrefs.setWorkHoursEndTime(otherDay, endTime, activity.sharedPreferences)
            }

            // Runs after all writes, and also for an empty list, in which case nothing is copied
            // but the message is still shown.
            AppUtils.initWorkHours(activity)
            AppUtils.showMessage(activity, activity.getString(R.string.work_hours_used_on_other_days))
        }

        /**
         * Each time is projected onto the current week: a calendar at "now" takes the stored
         * weekday, hour and minute, with seconds set to zero. For example, Monday 09:00 against
         * Monday 17:30 gives true, and against Monday 08:00 gives false.
         */
        fun isStartBeforeEnd(activity: WorkHoursDetailActivity2, startTimeValue: Long, endTimeValue: Long): Boolean {
            // Both calendars start from this single reading, so their year, week and milliseconds
            // match and only weekday, hour and minute can differ.
            val now = System.currentTimeMillis()
            val startCalendar = java.util.Calendar.getInstance()
            startCalendar.timeInMillis = startTimeValue
            val tempStart = java.util.Calendar.getInstance()
            tempStart.timeInMillis = now
            tempStart.set(java.util.Calendar.DAY_OF_WEEK, startCalendar.get(java.util.Calendar.DAY_OF_WEEK))
            tempStart.set(java.util.Calendar.HOUR_OF_DAY, startCalendar.get(java.util.Calendar.HOUR_OF_DAY))
            tempStart.set(java.util.Calendar.MINUTE, startCalendar.get(java.util.Calendar.MINUTE))
            tempStart.set(java.util.Calendar.SECOND, 0)

            val endCalendar = java.util.Calendar.getInstance()
            endCalendar.timeInMillis = endTimeValue
            val tempEnd = java.util.Calendar.getInstance()
            tempEnd.timeInMillis = now
            tempEnd.set(java.util.Calendar.DAY_OF_WEEK, endCalendar.get(java.util.Calendar.DAY_OF_WEEK))
            tempEnd.set(java.util.Calendar.HOUR_OF_DAY, endCalendar.get(java.util.Calendar.HOUR_OF_DAY))
            tempEnd.set(java.util.Calendar.MINUTE, endCalendar.get(java.util.Calendar.MINUTE))
            tempEnd.set(java.util.Calendar.SECOND, 0)

            // The comparison is strict, so equal start and end times give false.
            return tempStart.before(tempEnd)
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.MainTheme)
        super.onCreate(savedInstanceState)
        // The default of -1 means a missing extra.
        day = intent.getIntExtra("day", -1)
        sharedPreferences = getSharedPreferences(
            "com.synovia.mycartracks",
            MODE_PRIVATE
        )
        // The value returned by WorkHoursDayContent(this, 1) is itself called inside setContent to
        // emit the UI.
        setContent { WorkHoursDayContent(this, 1)() }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun TimeRow(
        @StringRes labelRes: Int,
        timeMillis: Long,
        onTimeChanged: (Long) -> Unit,
        onPickerClick: () -> Unit
    ) {
        // The hour and minute of timeMillis, in the default time zone, only seed the remembered
        // picker state. The picker's 12- or 24-hour mode follows the device setting.
        val calendar = Calendar.getInstance().apply { timeInMillis = timeMillis }
        val timePickerState = rememberTimePickerState(
            initialHour = calendar.get(Calendar.HOUR_OF_DAY),
            initialMinute = calendar.get(Calendar.MINUTE),
            is24Hour = DateFormat.is24HourFormat(this@WorkHoursDetailActivity2)
        )

        // Tapping outside or pressing back closes the dialog the same way as Cancel, without
        // reporting a time.
        AlertDialog(
            onDismissRequest = onPickerClick,
            confirmButton = {
                TextButton(
                    onClick = {
                        val updatedCalendar = Calendar.getInstance().apply {
                            set(Calendar.HOUR_OF_DAY, timePickerState.hour)
                            set(Calendar.MINUTE, timePickerState.minute)
                            set(Calendar.SECOND, 0)
                            set(Calendar.MILLISECOND, 0)
                        }
                        onTimeChanged(updatedCalendar.timeInMillis)
                    }
                ) { Text(stringResource(R.string.done)) }
            },
            dismissButton = {
                TextButton(
                    onClick = onPickerClick
                ) { Text(stringResource(R.string.cancel)) }
            },
            title = { Text(stringResource(labelRes)) },
            text = {
                TimeInput(
                    state = timePickerState
                )
            }
        )
    }

    /**
     * Shows a label, the formatted time and a pencil button that calls onDayClick.
     */
    @Composable
    fun DayHeader(
        titleRes: Int,
        timeMillis: Long,
        onDayClick: () -> Unit
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = stringResource(id = titleRes),
                style = MaterialTheme.typography.labelSmall
            )

            val date = Date(timeMillis)
            // Because TIME_FORMAT is used, 14:05 shows as "02:05 PM", even where the picker itself
            // is in 24-hour mode.
            val timeText = TIME_FORMAT.format(date)
            Text(
                text = timeText,
                style = MaterialTheme.typography.bodyMedium
            )

            TextButton(
                onClick = onDayClick,
                shape = ButtonDefaults.textShape
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_pencil_24dp),
                    contentDescription = null
                )
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun TimeRangeEditor(
        title: String,
        startMillis: Long,
        endMillis: Long,
        onClick: () -> Unit,
        onStartChanged: (Long) -> Unit,
        onEndChanged: (Long) -> Unit,
        onPrimaryAction: () -> Unit,
        onSecondaryAction: () -> Unit,
    ) {
        // remember has no keys, so startMillis and endMillis only seed these values on first
        // composition; after that, only the pickers change them.
        var startTime by remember { mutableStateOf(startMillis) }
        var endTime by remember { mutableStateOf(endMillis) }
        var showStartPicker by remember { mutableStateOf(false) }
        var showEndPicker by remember { mutableStateOf(false) }
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(title) },
                    navigationIcon = {
                        IconButton(onClick = onClick) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                        }
                    }
                )
            },
        ) { padding ->
            Column(modifier = Modifier.padding(padding)) {
                // Tapping a row only sets its flag; the dialog itself is composed after the
                // Scaffold.
                DayHeader(titleRes = R.string.start_time, timeMillis = startTime, onDayClick = { showStartPicker = true })
                DayHeader(titleRes = R.string.end_time, timeMillis = endTime, onDayClick = { showEndPicker = true })
            }
        }

        // The local copy is updated first so the header shows the new time at once, then the
        // caller is told and the dialog is closed.
        if (showStartPicker) TimeRow(
            labelRes = R.string.start_time,
            timeMillis = startTime,
            onTimeChanged = { newTime ->
                startTime = newTime
                onStartChanged(newTime)
                showStartPicker = false
            },
            onPickerClick = {
                showStartPicker = false
            },
        )

        // The end picker follows the same steps with its own copy and flag, independent of the
        // start picker.
        if (showEndPicker) TimeRow(
            labelRes = R.string.end_time,
            timeMillis = endTime,
            onTimeChanged = { newTime ->
                endTime = newTime
                onEndChanged(newTime)
                showEndPicker = false
            },
            onPickerClick = {
                showEndPicker = false
            },
        )
    }

}
