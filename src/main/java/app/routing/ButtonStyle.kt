package app.routing

import app.addtrack.AddTrackUiState

/**
 * Texts of the add-track screen's category and vehicle buttons: the category's label, and the name
 * of the selected car ([carName], "brand - model") or [noCarText] while no car is known.
 */
class ButtonStyle(
    val categoryName: String,
    private val carName: String?,
    private val noCarText: String,
) {
    fun vehicleName(track: AddTrackUiState): String =
        if (track.carSelection != null && carName != null) carName else noCarText
}
