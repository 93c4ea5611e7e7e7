package com.synovia.mycartracks.ui.activity

import app.addtrack.AddTrackErrorUpdate
import app.addtrack.AddTrackUiState
import app.routing.GeoapifyService

/**
 * Route lookup of the add-track screen, run on the activity's executor: the addresses of [state]
 * (a picked suggestion's coordinate where there is one, else geocoded), then the driving route
 * between them. The result, or the failure, is posted to the UI thread.
 */
class GeocodeAddressesTask(
    private val state: AddTrackUiState,
    private val activity: AddTrackActivity,
) : Runnable {
    override fun run() {
        try {
            val start = state.startAddressLatLng ?: GeoapifyService.geocodeAddress(activity, state.startAddress)
            val end = state.endAddressLatLng ?: GeoapifyService.geocodeAddress(activity, state.endAddress)
            val route = GeoapifyService.fetchRoute(activity, start, end)
            activity.runOnUiThread {
                activity.updateState {
                    it.copy(
                        startAddressLatLng = start,
                        endAddressLatLng = end,
                        routePoints = route.points,
                        routeElevations = route.elevations,
                        routeDistanceMeters = route.distanceMeters,
                        routeDurationSeconds = route.durationSeconds,
                        isRouteLoading = false,
                        errorMessage = null,
                    )
                }
            }
        } catch (e: Exception) {
            // Kind 1 clears the route-loading flag and shows the connection or generic message.
            activity.runOnUiThread(AddTrackErrorUpdate(activity, e, 1))
        }
    }
}
