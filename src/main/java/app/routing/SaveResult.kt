package app.routing

/**
 * What saving a manual track gives back: the route's distance (m), the new track's id and its
 * stop time (ms).
 */
data class SaveResult(
    val distanceMeters: Int,
    val trackId: Long,
    val stopTime: Long
)
