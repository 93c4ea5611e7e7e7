/*
 * A function object whose mode is set by kind. Kind 0 returns the given AddTrackUiState with its
 * start or end suggestions cleared, and any other kind passes a SuggestionField and the flag to
 * SuggestionFieldUpdater.update.
 */
package app.addtrack

import suggestion.SuggestionField
import suggestion.SuggestionFieldUpdater

class AddTrackStateUpdate(
    val kind: Int,
    val enabled: Boolean,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // The casts throw ClassCastException when p1 is not the type that the kind expects.
        return when (kind) {
            // Clears the start (enabled) or end suggestions
            0 -> (p1 as AddTrackUiState).let { state ->
                if (enabled) {
                    state.copy(startSuggestions = emptyList(), startSuggestionsLoading = false)
                } else {
                    state.copy(endSuggestions = emptyList(), endSuggestionsLoading = false)
                }
            }

            else -> {
                SuggestionFieldUpdater.update(p1 as SuggestionField, enabled)
                // The updater's result is dropped, and the caller gets Unit.
                Unit
            }
        }
    }
}
