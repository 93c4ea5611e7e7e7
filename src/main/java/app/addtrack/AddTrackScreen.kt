/*
 * Renders a form for planning a track from a start address, an end address, a start date and time,
 * notes, a category and a vehicle, and previews the fetched route beneath it. Every value shown
 * comes from the AddTrackUiState passed in, and every edit or tap is handed back through a
 * callback, so the composable keeps no form data of its own. The only state it writes is the two
 * MutableState flags that open the date and time dialogs. When route points exist and no route is
 * loading, a summary panel with estimated end time, distance and a map preview is added below the
 * form. Saving state disables most inputs and draws a spinner over the whole screen, and the
 * showBottomBar flag raises a discard confirmation dialog.
 */
package app.addtrack

import android.content.Context
import android.text.format.DateFormat
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.multi.StringResources
import app.routing.AddressSuggestion
import app.routing.ButtonStyle
import app.ui3.Units
import com.synovia.mycartracks.R
import com.synovia.mycartracks.support.AppUtils
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * The opt-in covers the experimental Material 3 date and time picker APIs used below. The screen
 * is stateless apart from the two picker flags, which the caller owns and which are set to true
 * here by the buttons and back to false by the dialogs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AddTrackScreen(
    padding: PaddingValues,
    track: AddTrackUiState,
    context: Context,
    showBottomBar: Boolean,
    onBottomAction: () -> Unit,
    useMetric: Boolean,
    onNameChange: (String) -> Unit,
    onDescriptionChange: (String) -> Unit,
    onVehicleChange: (String) -> Unit,
    onStopEdit: (AddressSuggestion) -> Unit,
    onRouteEdit: (AddressSuggestion) -> Unit,
    showStartDatePicker: MutableState<Boolean>,
    showStartTimePicker: MutableState<Boolean>,
    onCategoryClick: () -> Unit,
    vehicleSelection: ButtonStyle,
    onVehicleClick: () -> Unit,
    onStartClick: () -> Unit,
    onStopClick: () -> Unit,
    mapWidth: Int,
    mapHeight: Int,
    onRouteSelected: (Long) -> Unit,
    onTimeSelected: (Int, Int) -> Unit,
    onCancel: () -> Unit
) {
    // Children of this Box stack in declaration order, so the saving overlay and the dialogs
    // declared after the scrolling Column are drawn above the form.
    Box(modifier = Modifier.fillMaxSize().padding(padding)) {
        // The outer Column scrolls and has only vertical padding, so the route panel further down
        // can span the full width while the inner Column adds 16 dp side margins to the form
        // fields.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The start address field sends each edit to onNameChange. Both address fields are
                // disabled by isLocked instead of by isSaving.
                OutlinedTextField(
                    value = track.startAddress,
                    onValueChange = onNameChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !track.isLocked,
                    label = { Text(text = StringResources.get(R.string.add_track_start_address_label)) },
                )

                // The suggestion list takes no space when it is empty. Each suggestion is shown by
                // its label only.
                if (track.startSuggestions.isNotEmpty()) {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Tapping a start suggestion passes that AddressSuggestion object to
                        // onStopEdit. These buttons follow isLocked, like the address field above
                        // them.
                        track.startSuggestions.forEach { suggestion ->
                            TextButton(
                                onClick = { onStopEdit(suggestion) },
                                enabled = !track.isLocked,
                            ) {
                                Text(text = suggestion.label)
                            }
                        }
                    }
                }

                // The end address field sends each edit to onDescriptionChange.
                OutlinedTextField(
                    value = track.endAddress,
                    onValueChange = onDescriptionChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !track.isLocked,
                    label = { Text(text = StringResources.get(R.string.add_track_end_address_label)) },
                )

                if (track.endSuggestions.isNotEmpty()) {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Tapping an end suggestion passes it to onRouteEdit. Unlike the start
                        // list, these buttons are disabled only while saving, not by isLocked.
                        track.endSuggestions.forEach { suggestion ->
                            TextButton(
                                onClick = { onRouteEdit(suggestion) },
                                enabled = !track.isSaving(),
                            ) {
                                Text(text = suggestion.label)
                            }
                        }
                    }
                }

                // Setting spacing to 0 dp keeps the small label directly above its buttons instead
                // of using the 16 dp spacing of the parent column.
                Column(verticalArrangement = Arrangement.spacedBy(0.dp)) {
                    Text(
                        text = StringResources.get(R.string.add_track_start_time_label),
                        style = MaterialTheme.typography.labelSmall,
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // This button only raises the date dialog flag; the dialog itself is
                        // composed further down in the outer Box.
                        OutlinedButton(
                            onClick = { showStartDatePicker.value = true },
                            colors = ButtonDefaults.outlinedButtonColors(),
                            enabled = !track.isSaving(),
                        ) {
                            // Both buttons format the same startTimeMillis with the device's
                            // locale date and time formats, so changing either picker changes the
                            // single timestamp shown in both.
                            Text(text = DateFormat.getDateFormat(context).format(Date(track.startTimeMillis)))
                        }
                        OutlinedButton(
                            onClick = { showStartTimePicker.value = true },
                            colors = ButtonDefaults.outlinedButtonColors(),
                            enabled = !track.isSaving(),
                        ) {
                            Text(text = DateFormat.getTimeFormat(context).format(Date(track.startTimeMillis)))
                        }
                    }
                }

                // The notes field shows track.description and sends edits to onVehicleChange.
                // maxLines of 4 limits how tall it grows before its text scrolls inside the field.
                OutlinedTextField(
                    value = track.description,
                    onValueChange = onVehicleChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !track.isSaving(),
                    label = { Text(text = StringResources.get(R.string.add_track_notes_label)) },
                    maxLines = 4,
                )

                Column(verticalArrangement = Arrangement.spacedBy(0.dp)) {
                    Text(
                        text = StringResources.get(R.string.add_track_category_label),
                        style = MaterialTheme.typography.labelSmall,
                    )

                    // The category button shows vehicleSelection.categoryName and only reports the
                    // tap; choosing a category happens outside this composable.
                    TextButton(
                        onClick = onCategoryClick,
                        enabled = !track.isSaving(),
                    ) {
                        Text(text = vehicleSelection.categoryName)
                    }
                }

                Column(verticalArrangement = Arrangement.spacedBy(0.dp)) {
                    Text(
                        text = StringResources.get(R.string.add_track_vehicle_label),
                        style = MaterialTheme.typography.labelSmall,
                    )

                    TextButton(
                        onClick = onVehicleClick,
                        enabled = !track.isSaving(),
                    ) {
                        // The vehicle label comes from vehicleSelection.vehicleName applied to the
                        // current track state.
                        Text(text = vehicleSelection.vehicleName(track))
                    }
                }

                // Start and Stop share one enable rule: both turn off while saving or while a
                // route is loading, so neither can be pressed again until the pending work ends.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        onClick = onStartClick,
                        enabled = !track.isSaving() && !track.isRouteLoading,
                    ) {
                        Text(text = StringResources.get(R.string.add_track_start_button))
                    }
                    OutlinedButton(
                        onClick = onStopClick,
                        colors = ButtonDefaults.outlinedButtonColors(),
                        enabled = !track.isSaving() && !track.isRouteLoading,
                    ) {
                        Text(text = StringResources.get(R.string.add_track_stop_button))
                    }
                }

                // While a route is loading, a small inline spinner takes the place of the "route
                // ready" line, because the condition below excludes the loading state.
                if (track.isRouteLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = colorResource(R.color.material_500),
                        strokeWidth = 2.dp,
                    )
                }
                // This is the same condition that shows the route panel further down, so the ready
                // message and the preview appear and disappear together.
                if (track.routePoints.isNotEmpty() && !track.isRouteLoading) {
                    Text(
                        text = StringResources.get(R.string.add_track_route_ready),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                // A null or blank error message shows nothing. Otherwise it is shown in the error
                // colour as a status line below the form.
                track.errorMessage
                    ?.takeIf { it?.isBlank() != true }
                    ?.let { statusMessage ->
                        Text(
                            text = statusMessage,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
            }

            // The estimated end is the start time plus the route duration in milliseconds,
            // computed as a Long. For example, a 1,800 second route adds 1,800,000 ms, half an
            // hour after the chosen start.
            if (track.routePoints.isNotEmpty() && !track.isRouteLoading) {
                val endTimeMillis = track.startTimeMillis +
                        (track.routeDurationSeconds * 1_000L)
                // The distance is formatted from meters in metric or imperial units according to
                // useMetric. The result is indexed by position, and the distance rows are drawn
                // only when its first element is non-null.
                val distance = Units.distanceParts(
                    context,
                    track.routeDistanceMeters.toDouble(),
                    useMetric,
                )
                // The panel is tinted with surfaceDim across the full width. Its inner Column adds
                // side margins for the text, while the map below has none and runs edge to edge.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceDim)
                        .padding(vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(0.dp),
                ) {
                    Column(
                        modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text(
                            text = StringResources.get(R.string.add_track_route_preview),
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Text(
                            text = StringResources.get(R.string.add_track_estimated_end_time_label),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        Text(
                            text = AppUtils.formatDateTime(endTimeMillis, context),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // When the first part is null, both the distance label and its value are
                        // left out, so the panel shows only the end time.
                        if (distance[0] != null) {
                            Text(
                                text = StringResources.get(R.string.add_track_distance_label),
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.labelSmall,
                            )
                            // The first and second parts are joined with one space into a single
                            // line.
                            Text(
                                text = "${distance[0]} ${distance[1]}",
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }

                    // The map preview gets the raw route points plus the mapWidth and mapHeight
                    // from the caller; on screen it is drawn 220 dp tall and full width.
                    RouteMapPreview(
                        points = track.routePoints,
                        mapWidth = mapWidth,
                        mapHeight = mapHeight,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(220.dp)
                            .padding(horizontal = 0.dp),
                    )
                }
            }
        }

        // Full-screen progress overlay while the track is being saved
        if (track.isSaving()) {
            // The overlay is a full-size Box centred on a spinner. Because it is declared after
            // the form, it is drawn on top of the form fields.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    color = colorResource(R.color.material_500),
                    strokeWidth = 2.dp,
                )
            }
        }

        if (showStartDatePicker.value) {
            // The dialog leaves composition when it closes, so this remembered state is dropped
            // each time. Every opening reseeds the picker from the current startTimeMillis. The
            // picker reads its millis as a UTC day, so the zone offset is added to show the local day.
            val datePickerState = rememberDatePickerState(initialSelectedDateMillis = track.startTimeMillis + TimeZone.getDefault().getOffset(track.startTimeMillis))
            // On confirm, a null selection skips onRouteSelected but still closes the dialog. The
            // value that is passed on is the picker's UTC-day millis, with no zone offset taken
            // off here, so whoever receives onRouteSelected must read it as a UTC calendar day.
            // For example, at UTC+2 a start at 01:00 local is 23:00 UTC the day before; adding
            // 7,200,000 ms moves it onto the local day.
            DatePickerDialog(
                onDismissRequest = { showStartDatePicker.value = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            datePickerState.selectedDateMillis?.let(onRouteSelected)
                            showStartDatePicker.value = false
                        }
                    ) {
                        Text(text = StringResources.get(android.R.string.ok))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showStartDatePicker.value = false }) {
                        Text(text = StringResources.get(android.R.string.cancel))
                    }
                },
            ) {
                DatePicker(state = datePickerState)
            }
        }

        if (showStartTimePicker.value) {
            // The calendar uses the default time zone, so the picker opens at the local hour and
            // minute of startTimeMillis. It is rebuilt on every recomposition, but the remembered
            // picker state reads these initial values only on its first composition.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = track.startTimeMillis
            // The clock mode follows the device's 24-hour setting. The state is dropped when the
            // dialog closes, so each opening starts again from the current start time.
            val timePickerState = rememberTimePickerState(
                initialHour = calendar.get(Calendar.HOUR_OF_DAY),
                initialMinute = calendar.get(Calendar.MINUTE),
                is24Hour = DateFormat.is24HourFormat(context),
            )
            // Confirming sends the hour (0 to 23) and the minute to onTimeSelected, whatever clock
            // mode is shown, and then closes the dialog. Dismissing or cancelling closes it
            // without a callback.
            AlertDialog(
                onDismissRequest = { showStartTimePicker.value = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            onTimeSelected(timePickerState.hour, timePickerState.minute)
                            showStartTimePicker.value = false
                        }
                    ) {
                        Text(text = StringResources.get(android.R.string.ok))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showStartTimePicker.value = false }) {
                        Text(text = StringResources.get(android.R.string.cancel))
                    }
                },
                title = { Text(text = StringResources.get(R.string.add_track_start_time_label)) },
                text = { TimePicker(state = timePickerState) },
            )
        }

        // The discard dialog is visible for as long as showBottomBar is true, so the callbacks
        // have to clear that flag for it to close. OK calls onCancel, while Cancel, a tap outside
        // and back all call onBottomAction.
        if (showBottomBar) {
            AlertDialog(
                onDismissRequest = onBottomAction,
                confirmButton = {
                    TextButton(onClick = onCancel) {
                        Text(text = StringResources.get(android.R.string.ok))
                    }
                },
                dismissButton = {
                    TextButton(onClick = onBottomAction) {
                        Text(text = StringResources.get(android.R.string.cancel))
                    }
                },
                text = { Text(text = StringResources.get(R.string.add_track_discard_message)) },
            )
        }
    }
}
