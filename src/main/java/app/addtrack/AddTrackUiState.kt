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
    val showDiscardDialog: Boolean = false,
) {
    /** An empty form starting now, with no car, route or suggestions. */
    constructor() : this("", "", "", System.currentTimeMillis(), 0, null, false, false, null, null, emptyList(), emptyList(), 0, 0, emptyList(), false, false, emptyList(), false, false, null)

    /** The screen's composables ask isSaving() for the save-in-progress flag. */
    @JvmName("isSavingNow")
    fun isSaving(): Boolean = isSaving

    /** The address fields are locked while the track is saved or its route is loading. */
    val isLocked: Boolean
        get() = isSaving || isRouteLoading

    /** The description (notes) under the name that the screen's handlers use. */
    fun copy(name: String): AddTrackUiState = copy(description = name)

    /**
     * The start field under the handlers' names: its text, the picked coordinate, the suggestions
     * and whether a suggestion was just picked (which locks out late autocomplete results).
     */
    fun copy(
        startText: String,
        startPicked: LatLng?,
        startSuggestions: List<AddressSuggestion>,
        startJustPicked: Boolean,
    ): AddTrackUiState = copy(
        startAddress = startText,
        startAddressLatLng = startPicked,
        startSuggestions = startSuggestions,
        startSuggestionLocked = startJustPicked,
    )

    /** The end field, as for the start field (its parameters in another order, so the two differ). */
    fun copy(
        endText: String,
        endSuggestions: List<AddressSuggestion>,
        endPicked: LatLng?,
        endJustPicked: Boolean,
    ): AddTrackUiState = copy(
        endAddress = endText,
        endAddressLatLng = endPicked,
        endSuggestions = endSuggestions,
        endSuggestionLocked = endJustPicked,
    )
}
