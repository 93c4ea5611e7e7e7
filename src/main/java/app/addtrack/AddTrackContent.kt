package app.addtrack

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.routing.ButtonStyle
import category.CategoryStyles
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.synovia.mycartracks.R
import com.synovia.mycartracks.support.PreferenceStore
import com.synovia.mycartracks.ui.activity.AddTrackActivity
import java.util.Calendar

/**
 * The add-track screen of [activity] in the app theme: a top bar with back and save, the form
 * (AddTrackScreen with the padding) and the dialog that asks before a cloned route is calculated
 * again. The handlers are the screen's AddTrackActions and AddTrackStateActions, remembered per
 * activity; the form reads the activity's state on every recomposition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddTrackScreen(activity: AddTrackActivity) {
    MaterialTheme {
        val state = activity.state
        // The numbers select the action: AddTrackActions 0 finish, 1 category, 2 pick a car,
        // 3 calculate the route, 4 reverse it, 5 save, 6 calculate again, 7 keep the route;
        // AddTrackStateActions 0 description, 1 date, 2 and 3 start and end text, 4 and 5 start
        // and end suggestion picked.
        val onBack = remember(activity) { AddTrackActions(activity, 0) }
        val onCategory = remember(activity) { AddTrackActions(activity, 1) }
        val onPickCar = remember(activity) { AddTrackActions(activity, 2) }
        val onCalculate = remember(activity) { AddTrackActions(activity, 3) }
        val onReverse = remember(activity) { AddTrackActions(activity, 4) }
        val onSave = remember(activity) { AddTrackActions(activity, 5) }
        val onRecalculate = remember(activity) { AddTrackActions(activity, 6) }
        val onKeepRoute = remember(activity) { AddTrackActions(activity, 7) }
        val onDescription = remember(activity) { AddTrackStateActions(activity, 0) }
        val onDate = remember(activity) { AddTrackStateActions(activity, 1) }
        val onStartText = remember(activity) { AddTrackStateActions(activity, 2) }
        val onEndText = remember(activity) { AddTrackStateActions(activity, 3) }
        val onStartPicked = remember(activity) { AddTrackStateActions(activity, 4) }
        val onEndPicked = remember(activity) { AddTrackStateActions(activity, 5) }
        // Hour and minute replace those of the start time; like a new date, a clone keeps its
        // route and any other track drops it (StateUpdater kind 0).
        val onTime = remember(activity) {
            { hour: Int, minute: Int ->
                val start = Calendar.getInstance()
                start.timeInMillis = activity.state.startTimeMillis
                start.set(Calendar.HOUR_OF_DAY, hour)
                start.set(Calendar.MINUTE, minute)
                activity.updateState(StateUpdater(0, start, activity.hasCloneTrack()))
            }
        }
        val showStartDatePicker = remember { mutableStateOf(false) }
        val showStartTimePicker = remember { mutableStateOf(false) }
        val useMetric = remember(activity) { PreferenceStore.isMetricUnits(activity) }

        // Back asks before the entered trip is discarded; the dialog's OK leaves the screen.
        BackHandler { activity.state = activity.state.copy(showDiscardDialog = true) }

        val carId = state.carSelection?.getCarId() ?: -1L
        val carName = remember(carId) {
            activity.provider.getCarById(carId)?.let { car ->
                if (car.model.isNullOrBlank()) car.brand else car.brand + " - " + car.model
            }
        }
        val buttonStyle = ButtonStyle(
            CategoryStyles.forCategory(state.trackCategoryId, activity).label,
            carName,
            stringResource(R.string.add_track_vehicle_loading),
        )
        // The route map is 220 dp high and as wide as the screen.
        val configuration: Configuration = LocalConfiguration.current
        val density = LocalDensity.current
        val mapWidth = with(density) { configuration.screenWidthDp.dp.roundToPx() }
        val mapHeight = with(density) { 220.dp.roundToPx() }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.add_track_title)) },
                    navigationIcon = {
                        IconButton(onClick = { activity.state = activity.state.copy(showDiscardDialog = true) }) {
                            Icon(
                                painterResource(R.drawable.ic_arrow_back_white_24dp),
                                stringResource(R.string.back),
                            )
                        }
                    },
                    actions = {
                        // Save needs a route and is off while a save or a route request runs.
                        IconButton(
                            onClick = onSave,
                            enabled = state.routePoints.isNotEmpty() && !state.isSaving && !state.isRouteLoading,
                        ) {
                            Icon(
                                painterResource(R.drawable.ic_done_white_24dp),
                                stringResource(R.string.add_track_create_button),
                            )
                        }
                    },
                )
            },
        ) { padding ->
            AddTrackScreen(
                padding,
                state,
                activity,
                state.showDiscardDialog,
                { activity.state = activity.state.copy(showDiscardDialog = false) },
                useMetric,
                onStartText,
                onEndText,
                onDescription,
                onStartPicked,
                onEndPicked,
                showStartDatePicker,
                showStartTimePicker,
                onCategory,
                buttonStyle,
                onPickCar,
                onCalculate,
                onReverse,
                mapWidth,
                mapHeight,
                onDate,
                onTime,
                onBack,
            )
        }

        // AddTrackActions 3 sets loadingState instead of calculating when a loaded clone route
        // would be replaced: OK calculates again, Cancel keeps the route.
        if (activity.loadingState.value) {
            AlertDialog(
                onDismissRequest = onKeepRoute,
                confirmButton = { TextButton(onClick = onRecalculate, content = OK_TEXT_BUTTON) },
                dismissButton = { TextButton(onClick = onKeepRoute, content = CANCEL_TEXT_BUTTON) },
                text = { Text(stringResource(R.string.add_track_recalculate_clone_route_warning)) },
            )
        }
    }
}

/**
 * The route as a line on a lite-mode map, framed to its points. [mapWidth] and [mapHeight] are the
 * map's size in pixels, so the camera can be framed before the view is laid out.
 */
@Composable
fun RouteMapPreview(points: List<LatLng>, mapWidth: Int, mapHeight: Int, modifier: Modifier) {
    val color = colorResource(R.color.material_500).toArgb()
    AndroidView(
        modifier = modifier,
        factory = { context ->
            MapView(context, GoogleMapOptions().liteMode(true)).apply { onCreate(null) }
        },
        update = { mapView ->
            mapView.getMapAsync { map ->
                map.clear()
                if (points.isNotEmpty()) {
                    map.addPolyline(PolylineOptions().addAll(points).width(8f).color(color))
                    val bounds = LatLngBounds.builder()
                    points.forEach { bounds.include(it) }
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), mapWidth, mapHeight, 48))
                }
            }
        },
    )
}
