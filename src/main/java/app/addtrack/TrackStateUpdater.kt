/*
 * Fills the add-track UI state from a loaded track and its derived route data in one copy. It
 * copies the track's addresses, description and category, sets the start time, clears loading,
 * suggestions and any error, and replaces the route with the given values. Null text fields from
 * the track become empty strings.
 */
package app.addtrack

import com.google.android.apps.mytracks.content.Track
import com.google.android.gms.maps.model.LatLng

/**
 * The constructor value named altitudes is stored as the route points, and the one named points as
 * the route elevations.
 */
class TrackStateUpdater(
    private val track: Track,
    private val start: LatLng?,
    private val end: LatLng?,
    private val startTime: Long,
    private val altitudes: List<LatLng>,
    private val points: List<Double?>,
    private val distanceMeters: Int,
    private val durationSeconds: Int
) : Function1<AddTrackUiState, AddTrackUiState> {
    override fun invoke(state: AddTrackUiState): AddTrackUiState {
        return state.copy(
            startAddress = track.addressFrom ?: "",
            endAddress = track.addressTo ?: "",
            description = track.description ?: "",
            startTimeMillis = startTime,
            trackCategoryId = track.trackCategory,
            isRouteLoading = false,
            startAddressLatLng = start?.let { latLng -> LatLng(latLng.latitude, latLng.longitude) },
            endAddressLatLng = end?.let { latLng -> LatLng(latLng.latitude, latLng.longitude) },
            routePoints = altitudes,
            routeElevations = points,
            routeDistanceMeters = distanceMeters,
            routeDurationSeconds = durationSeconds,
            startSuggestions = emptyList(),
            endSuggestions = emptyList(),
            errorMessage = null
        )
    }
}
