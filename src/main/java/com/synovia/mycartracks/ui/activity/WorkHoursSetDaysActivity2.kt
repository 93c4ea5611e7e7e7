/*
 * Shows the seven weekdays in a scrollable list, each with a checkbox for whether working hours
 * are tracked that day and its stored start–end time range. The activity builds a read-only list
 * of DayState values from shared preferences and holds it in a Compose state. The composables only
 * draw that list and pass clicks back up. A checkbox change is written through PreferenceStore,
 * after which the whole list is rebuilt. Tapping a row opens the detail screen for that day's
 * Calendar number, and the list is rebuilt again in onResume so edits made there show on return.
 */
package com.synovia.mycartracks.ui.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.synovia.mycartracks.R
import com.synovia.mycartracks.support.MileageRatePrefs
import com.synovia.mycartracks.support.PreferenceStore
import app.addtrack.DayInfo
import app.addtrack.DayState
import java.text.SimpleDateFormat
import java.util.Calendar

class WorkHoursSetDaysActivity2 : ComponentActivity() {

    /**
     * Set in onCreate before the first buildDayItems call, and every PreferenceStore read and
     * write here goes through it, so nothing may build the list before onCreate has run.
     */
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Starts empty and is always replaced as a whole, never changed in place; each new assignment
     * is what makes Compose redraw the rows.
     */
    private val dayItemsState = mutableStateOf<List<DayState>>(emptyList())

    companion object {
        // Uses a 12-hour clock with an AM/PM marker in the default locale, so a stored 17:30
        // prints as "05:30 PM"; one instance is shared by every row.
        private val timeFormat = SimpleDateFormat("hh:mm a")

        // Fixes the row order, Monday first and Sunday last even though Calendar.SUNDAY has the
        // lowest value. It also fixes the Calendar day constants used as preference keys and as
        // the "day" extra.
        private val dayItems = listOf(
            DayInfo(Calendar.MONDAY, R.string.monday),
            DayInfo(Calendar.TUESDAY, R.string.tuesday),
            DayInfo(Calendar.WEDNESDAY, R.string.wednesday),
            DayInfo(Calendar.THURSDAY, R.string.thursday),
            DayInfo(Calendar.FRIDAY, R.string.friday),
            DayInfo(Calendar.SATURDAY, R.string.saturday),
            DayInfo(Calendar.SUNDAY, R.string.sunday)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to the window the activity
        // creates.
        setTheme(R.style.MainTheme)
        super.onCreate(savedInstanceState)

        // Uses the same preference file as the mileage fragment and the event worker.
        sharedPreferences = getSharedPreferences("com.synovia.mycartracks", MODE_PRIVATE)

        dayItemsState.value = buildDayItems(); // set the list

        // Reading dayItemsState.value inside the content makes Compose recompose whenever the list
        // is replaced. A checkbox change is stored first and the list is then rebuilt from
        // preferences, so the row shows the stored value. A row click opens that day's detail screen
        // (as app.callbacks2.MenuItemClickListener branch 2 of the compiled screen does).
        setContent {
            // state hoisting
            composeDayList(
                dayItems = dayItemsState.value,
                onDoneClicked = { finish() },
                onDayClicked = { day ->
                    startActivity(Intent(this, WorkHoursDetailActivity2::class.java).putExtra("day", day))
                },
                onDayCheckChanged = { number, checked ->
                    PreferenceStore.setWorkHoursDayEnabled(number, checked, sharedPreferences)
                    // refresh list so it updates UI
                    dayItemsState.value = buildDayItems()
                }
            )
        }
    }

    /**
     * Runs after returning from WorkHoursDetailActivity2, so times changed there appear in the
     * labels. Because onCreate also fills the list, the first resume simply rebuilds it once more.
     */
    override fun onResume() {
        super.onResume()

        dayItemsState.value = this.buildDayItems() // update the list
    }

    @Composable
    private fun composeDayRow(
        dayState: DayState,
        onClick: () -> Unit,
        onCheckChanged: (Boolean) -> Unit
    ) {
        // The whole row is the target for opening the day. Padding comes after clickable, so the
        // padded area responds to taps too.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onClick() }
                .padding(start = 8.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Controlled checkbox: it shows dayState.enabled and keeps no state of its own, so a
            // tap only shows as checked once the caller has stored the value and supplied a
            // rebuilt list.
            Checkbox(
                checked = dayState.enabled,
                onCheckedChange = { onCheckChanged(it) }
            )

            // day name label
            Text(
                text = stringResource(dayState.nameRes),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium
            )

            // time text
            Text(
                text = dayState.timeLabel,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun composeDayList(
        dayItems: List<DayState>,
        onDoneClicked: () -> Unit,
        onDayClicked: (Int) -> Unit,
        onDayCheckChanged: (Int, Boolean) -> Unit
    )  {
        // The top bar title is a fixed English string, while the day names come from string
        // resources.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(text = "Track working hours")
                    },
                    navigationIcon = {
                        IconButton(onClick = { onDoneClicked() }) {
                            // The back arrow only finishes the activity; nothing needs saving here
                            // because each check change was stored when it happened.
                            Icon(Icons.Filled.ArrowBack, "backIcon")
                        }
                    },
                )
            }
        ) { innerPadding ->
            val scrollState = rememberScrollState()

            // Scrolling sits on the outer Box, padded by the Scaffold's innerPadding so the rows
            // stay below the top bar.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(scrollState)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp)
                ) {
                    // Each row passes its dayState.day Calendar constant upward, not its list
                    // index, so the callbacks do not depend on row order.
                    dayItems.forEach { dayState ->
                        composeDayRow(
                            dayState = dayState,
                            onClick = {
                                onDayClicked(dayState.day)
                            },
                            onCheckChanged = { isChecked ->
                                onDayCheckChanged(dayState.day, isChecked)
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Reads three preferences per day; for example, a start of 9:00 and an end of 17:00 give the
     * label "09:00 AM - 05:00 PM". The result always has seven entries, in the order of dayItems.
     */
    private fun buildDayItems(): List<DayState> = dayItems.map { dayInfo ->
        DayState(
            dayInfo.day,
            dayInfo.nameRes,
            timeLabel = "${timeFormat.format(PreferenceStore.getWorkHoursStartTime(dayInfo.day, sharedPreferences))
                    } - ${timeFormat.format(PreferenceStore.getWorkHoursEndTime(dayInfo.day, sharedPreferences))}",
            enabled = PreferenceStore.isWorkHoursDayEnabled(dayInfo.day, sharedPreferences))
    }

}
