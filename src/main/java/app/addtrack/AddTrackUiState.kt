package app.addtrack

import com.google.android.gms.maps.model.LatLng
import app.routing.AddressSuggestion
import app.routing.CarRef

/**
 * Immutable snapshot. Every update in this package builds a new one with copy(), so changes must
 * copy rather than mutate.
 */
data class AddTrackUiState(
    val startAddress: String,
    val endAddress: String,
    val description: String,
    val startTimeMillis: Long,
    val trackCategoryId: Int,
    val carSelection: CarRef?,
    val isSaving: Boolean,
    val isRouteLoading: Boolean,
    val startAddressLatLng: LatLng?,
    val endAddressLatLng: LatLng?,
    val routePoints: List<LatLng>,
    val routeElevations: List<Double?>,
    val routeDistanceMeters: Int,
    val routeDurationSeconds: Int,
    val startSuggestions: List<AddressSuggestion>,
    val startSuggestionsLoading: Boolean,
    val startSuggestionLocked: Boolean,
    val endSuggestions: List<AddressSuggestion>,
    val endSuggestionsLoading: Boolean,
    val endSuggestionLocked: Boolean,
    val errorMessage: String?,
)
