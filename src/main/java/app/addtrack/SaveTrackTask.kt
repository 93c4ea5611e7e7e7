/*
 * Saves the add-track form as a track on a background thread. With at least two route points it
 * builds a RouteResult from the stored route and calls createTrackFromRoute; otherwise it calls
 * createRouteTrack with only the addresses and settings. After saving it requests a sync of the
 * new track when sync is enabled in preferences, then posts ActionRunnable mode 8 to the UI
 * thread; any exception instead posts AddTrackErrorUpdate. The state is a snapshot taken when the
 * task was created, so edits made during the save are not included.
 */
package app.addtrack

import app.routing.CarRef
import app.routing.GeoapifyService
import app.routing.RouteResult
import app.routing.SaveResult
import app.ui.listeners.ActionRunnable
import app.sync.SyncManager
import com.synovia.mycartracks.support.AppUtils
import com.synovia.mycartracks.ui.activity.AddTrackActivity

class SaveTrackTask(
    private val state: AddTrackUiState,
    private val activity: AddTrackActivity,
    private val carRef: CarRef,
    private val cloneMode: Boolean
) : Runnable {
    override fun run() {
        val currentState = state
        val routePoints = currentState.routePoints
        // In clone mode -1 is passed as the clone id; otherwise null is passed.
        val cloneId = if (cloneMode) -1L else null
        try {
            val descriptionValue = currentState.description
            val endValue = currentState.endAddress
            val startValue = currentState.startAddress
            val saveResult: SaveResult
            // Two points is the minimum for a stored route to be usable; one or zero points fall
            // through to the address-only path.
            if (routePoints.size >= 2) {
                val contentHelper = activity.provider
                // Addresses and description are trimmed so leading or trailing whitespace is not
                // saved.
                val startText = startValue.trim()
                val endText = endValue.trim()
                val descriptionText = descriptionValue.trim()
                val routeResult =
                    RouteResult(
                        routePoints,
                        currentState.routeElevations,
                        currentState.routeDistanceMeters,
                        currentState.routeDurationSeconds,
                    )
                saveResult = GeoapifyService.createTrackFromRoute(
                    activity,
                    contentHelper,
                    startText.toString(),
                    endText.toString(),
                    descriptionText.toString(),
                    currentState.startTimeMillis,
                    currentState.trackCategoryId,
                    carRef.getCarId(),
                    routeResult,
                    cloneId
                )
            } else {
                val contentHelper = activity.provider
                val descriptionText = descriptionValue.trim()
                val endText = endValue.trim()
                val startText = startValue.trim()
                saveResult = GeoapifyService.createRouteTrack(
                    activity,
                    contentHelper,
                    startText.toString(),
                    endText.toString(),
                    descriptionText.toString(),
                    currentState.startTimeMillis,
                    currentState.trackCategoryId,
                    carRef.getCarId(),
                    cloneId
                )
            }
            // Sync runs only when the preference check allows it, and it runs on this background
            // thread after the track exists.
            if (
                AppUtils.isSyncEnabled(
                    activity.getSharedPreferences(
                        "com.synovia.mycartracks",
                        0
                    )
                )
            ) {
                // The id comes from the save result, so sync is only attempted after a successful
                // save.
                SyncManager.getInstance(activity.applicationContext).syncTrack(saveResult.trackId, false, false)
            }
            activity.runOnUiThread(ActionRunnable(activity, 8))
        } catch (e: Exception) {
            activity.runOnUiThread(AddTrackErrorUpdate(activity, e, 0))
        }
    }

}
