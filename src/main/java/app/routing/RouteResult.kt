/*
 * Holds a route's points, index-aligned elevations (null when unknown), distance and duration.
 */
package app.routing

import com.google.android.gms.maps.model.LatLng

data class RouteResult(
    val points: List<LatLng>,
    val elevations: List<Double?>,
    val distanceMeters: Int,
    val durationSeconds: Int
)
