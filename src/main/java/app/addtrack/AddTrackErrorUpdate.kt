/*
 * A Runnable that reports a failure to the add-track screen through the activity's updateState,
 * ending the matching busy flag and setting an error message.
 */
package app.addtrack

import com.synovia.mycartracks.R
import com.synovia.mycartracks.ui.activity.AddTrackActivity

class AddTrackErrorUpdate(
    val activity: AddTrackActivity,
    val exception: Exception,
    val kind: Int,
) : Runnable {
    override fun run() {
        // Only kind 0 counts as a save failure, and every other value is handled as a route
        // failure.
        when (kind) {
            // Saving the track failed
            0 -> {
                // Uses the exception's own message, or the generic add-track-failed string when
                // that message is null.
                activity.updateState { it.copy(
                    isSaving = false,
                    errorMessage = exception.message ?: activity.getString(R.string.add_track_failed),
                ) }
            }

            // Loading the route failed
            else -> {
                activity.updateState { it.copy(
                    isRouteLoading = false,
                    errorMessage = activity.getErrorMessage(exception),
                ) }
            }
        }
    }
}
