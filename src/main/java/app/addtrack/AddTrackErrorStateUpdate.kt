/*
 * A state transformation for a failed suggestion lookup: it copies the given state with one
 * field's suggestions emptied, that field's loading flag cleared and the activity's error message
 * set.
 */
package app.addtrack

import com.synovia.mycartracks.ui.activity.AddTrackActivity

class AddTrackErrorStateUpdate(
    val activity: AddTrackActivity,
    val exception: Exception,
    val clearSuggestions: Boolean,
) : (AddTrackUiState) -> AddTrackUiState {
    override fun invoke(p1: AddTrackUiState): AddTrackUiState {
        // The message is resolved each time the function runs, not when the object is built.
        val message = activity.getErrorMessage(exception)
        // true clears the start suggestions, false the end suggestions
        return if (clearSuggestions) {
            p1.copy(
                startSuggestions = emptyList(),
                startSuggestionsLoading = false,
                errorMessage = message,
            )
        } else {
            p1.copy(
                endSuggestions = emptyList(),
                endSuggestionsLoading = false,
                errorMessage = message,
            )
        }
    }
}
