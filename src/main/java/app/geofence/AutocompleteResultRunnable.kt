package app.geofence

import app.addtrack.AddTrackErrorStateUpdate
import app.addtrack.StateUpdater
import app.routing.AddressSuggestion
import com.synovia.mycartracks.ui.activity.AddTrackActivity

/**
 * Hands an autocomplete result of AutocompleteTask to the add-track screen on the UI thread: kind 1
 * puts the suggestions on the start field ([isStart]) or the end field; the failure form (kind 0)
 * clears that field's suggestions and shows the error.
 */
class AutocompleteResultRunnable private constructor(
    private val activity: AddTrackActivity,
    private val isStart: Boolean,
    private val suggestions: List<AddressSuggestion>,
    private val exception: Exception?,
    private val kind: Int,
) : Runnable {

    constructor(activity: AddTrackActivity, isStart: Boolean, suggestions: List<AddressSuggestion>, kind: Int) :
        this(activity, isStart, suggestions, null, kind)

    constructor(activity: AddTrackActivity, exception: Exception, isStart: Boolean) :
        this(activity, isStart, emptyList(), exception, 0)

    override fun run() {
        when (kind) {
            1 -> activity.updateState(StateUpdater(2, suggestions, isStart))
            else -> activity.updateState(AddTrackErrorStateUpdate(activity, exception ?: IllegalStateException(), isStart))
        }
    }
}
