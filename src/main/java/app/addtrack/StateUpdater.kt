/*
 * Builds a new UI state from the current one for one kind of change, fixed at construction. Kinds
 * 0 and 1 set the start time from a Calendar; with reset they also clear the error, and without it
 * they drop the computed route, distance and duration. Any other kind stores an address suggestion
 * list, for the start field with reset and the end field without.
 */
package app.addtrack

import app.routing.AddressSuggestion
import java.util.Calendar

class StateUpdater(
    private val kind: Int,
    private val value: Any,
    private val reset: Boolean
) : Function1<AddTrackUiState, AddTrackUiState> {
    override fun invoke(current: AddTrackUiState): AddTrackUiState {
        // value is cast to the type each branch needs, so a value of the wrong type throws
        // ClassCastException here.
        return when (kind) {
            0 -> if (reset) {
                current.copy(startTimeMillis = (value as Calendar).timeInMillis, errorMessage = null)
            } else {
                // Changing the time without reset clears the route, so a new one must be computed
                // for the new time.
                current.copy(
                    startTimeMillis = (value as Calendar).timeInMillis,
                    routePoints = emptyList(),
                    routeElevations = emptyList(),
                    routeDistanceMeters = 0,
                    routeDurationSeconds = 0
                )
            }
            1 -> if (reset) {
                current.copy(startTimeMillis = (value as Calendar).timeInMillis, errorMessage = null)
            } else {
                current.copy(
                    startTimeMillis = (value as Calendar).timeInMillis,
                    routePoints = emptyList(),
                    routeElevations = emptyList(),
                    routeDistanceMeters = 0,
                    routeDurationSeconds = 0
                )
            }
            else -> if (reset) {
                // For the start field the lock flag is cleared, while the end branch clears the
                // loading flag instead.
                current.copy(
                    startSuggestions = value as List<AddressSuggestion>,
                    startSuggestionLocked = false
                )
            } else {
                current.copy(
                    endSuggestions = value as List<AddressSuggestion>,
                    endSuggestionsLoading = false
                )
            }
        }
    }
}
