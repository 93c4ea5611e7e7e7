/*
 * Carries out one of several add-track screen actions chosen by an integer mode: toggling the
 * track category, opening the car picker, starting geocoding, reversing the route, starting a
 * save, restarting geocoding, or closing the screen. Each mode reads the activity's current state
 * and writes back a modified copy, so the activity's state is the only shared data. The reverse
 * mode also recomputes distance and duration, and the save mode hands the state snapshot to
 * SaveTrackTask on the activity's executor.
 */
package app.addtrack

import android.content.Intent
import android.location.Location
import com.synovia.mycartracks.R
import com.synovia.mycartracks.activity.CarsActivity3
import com.synovia.mycartracks.support.AppUtils
import com.synovia.mycartracks.ui.activity.AddTrackActivity
import kotlin.math.max

/**
 * Each instance is bound to one mode when created, so the same class serves as several separate
 * callbacks that differ only in entryMode.
 */
class AddTrackActions(
    private val activity: AddTrackActivity,
    private val entryMode: Int
) : Function0<Unit> {
    override fun invoke() {
        when (entryMode) {
            1 -> {
                // A category of 0 becomes 1, and any other value becomes 0, so a category of 2
                // also flips to 0.
                val state = activity.state
                activity.state = state.copy(
                    trackCategoryId = if (state.trackCategoryId == 0) 1 else 0
                )
            }
            2 -> {
                val intent = Intent(activity, CarsActivity3::class.java)
                intent.putExtra("pickCar", true)
                // -1 is passed when no car is selected.
                val currentCarId = activity.state.carSelection?.getCarId() ?: -1L
                intent.putExtra("currentCarId", currentCarId)
                activity.pickerLauncher.launch(intent)
            }
            3 -> {
                // Clone mode means the launching intent carried a positive clone track id, so the
                // default of -1 and an id of 0 both count as not cloning.
                val isCloneMode = activity.intent.getLongExtra(
                    "extra_clone_track_id",
                    -1L
                ) > 0
                val hasRoute = activity.started
                    && activity.state.routePoints.size >= 2
                // Geocoding runs unless all four hold: cloning, the screen has started, there are
                // at least two route points, and nothing is saving or loading. When all four hold,
                // only the loading flag is raised.
                if (!isCloneMode || !hasRoute || activity.state.isSaving || activity.state.isRouteLoading) {
                    activity.geocodeAddresses()
                } else {
                    activity.loadingState.value = true
                }
            }
            4 -> {
                val currentState = activity.state
                // Both addresses must be non-blank before swapping; otherwise an error message is
                // set and the state is otherwise left as it was.
                if (currentState.startAddress.isBlank() || currentState.endAddress.isBlank()) {
                    activity.state = currentState.copy(errorMessage = activity.getString(R.string.add_track_address_required))
                    return
                }
                // Elevations are reversed together with the points so each elevation stays paired
                // with its point.
                val reversedPoints = currentState.routePoints.reversed()
                val reversedElevations = if (currentState.routeElevations.isEmpty()) {
                    emptyList()
                } else {
                    currentState.routeElevations.reversed()
                }
                val distance: Int
                val duration: Int
                // The value taken here is the route duration already stored in the state, and it
                // is reused below when it is positive.
                val segmentDistances = currentState.routeDurationSeconds
                if (reversedPoints.size < 2) {
                    distance = 0
                    duration = 0
                } else {
                    var totalDistance = 0.0
                    val result = FloatArray(1)
                    // Sums the straight-line distance between each consecutive pair of points, so
                    // the total follows the path rather than the direct start-to-end distance.
                    for (index in 1 until reversedPoints.size) {
                        Location.distanceBetween(
                            reversedPoints[index - 1].latitude,
                            reversedPoints[index - 1].longitude,
                            reversedPoints[index].latitude,
                            reversedPoints[index].longitude,
                            result
                        )
                        totalDistance += result[0].toDouble()
                    }
                    distance = totalDistance.toInt()
                    // Without a known duration, assume an average speed of 13.89 m/s (about 50 km/h)
                    val fallbackDuration = max((totalDistance / 13.89).toInt(), 1)
                    duration = if (segmentDistances > 0) {
                        segmentDistances
                    } else {
                        fallbackDuration
                    }
                }
                // Start and end addresses and coordinates are swapped, and suggestion lists are
                // cleared so stale suggestions for the old fields are not shown.
                activity.state = currentState.copy(
                    startAddress = currentState.endAddress,
                    endAddress = currentState.startAddress,
                    startAddressLatLng = currentState.endAddressLatLng,
                    endAddressLatLng = currentState.startAddressLatLng,
                    routePoints = reversedPoints,
                    routeElevations = reversedElevations,
                    routeDistanceMeters = distance,
                    routeDurationSeconds = duration,
                    startSuggestions = emptyList(),
                    endSuggestions = emptyList(),
                    errorMessage = null
                )
                AppUtils.showMessage(activity, activity.getString(R.string.add_track_route_reversed))
            }
            5 -> {
                val currentState = activity.state
                // Validation order matters: a missing address is reported before a missing
                // vehicle, and each returns before saving starts.
                if (currentState.startAddress.isBlank() || currentState.endAddress.isBlank()) {
                    activity.state = currentState.copy(errorMessage = activity.getString(R.string.add_track_address_required))
                    return
                }
                val carSelection = currentState.carSelection
                if (carSelection == null) {
                    activity.state = currentState.copy(errorMessage = activity.getString(R.string.add_track_vehicle_required))
                    return
                }
                // isSaving is set before the background task is queued, which makes mode 3 fall
                // back to plain geocoding while a save is running.
                activity.state = currentState.copy(isSaving = true, errorMessage = null)
                val isCloneMode = activity.intent.getLongExtra(
                    "extra_clone_track_id",
                    -1L
                ) > 0
                val state = currentState
                val carRef = carSelection
                // The task gets the state read before isSaving was set, so the saved data is
                // exactly what was validated above.
                activity.executor.execute(SaveTrackTask(state, activity, carRef, isCloneMode))
            }
            6 -> {
                // Clears loading and the started flag before geocoding again, so a later mode 3
                // call sees no started route.
                activity.loadingState.value = false
                activity.started = false
                activity.geocodeAddresses()
            }
            // Mode 0 closes the screen; any unlisted mode only clears the loading flag.
            0 -> activity.finish()
            else -> activity.loadingState.value = false
        }
    }
}
