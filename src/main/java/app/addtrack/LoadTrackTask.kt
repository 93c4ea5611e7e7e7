/*
 * Loads track data in the background for the add-track screen. Mode 0 looks up the car linked to a
 * track and applies it to the screen state. Any other mode reads a whole track for cloning: it
 * adds up to 2000 stored points to the track's point list, derives coordinates, altitudes, timing,
 * distance and duration, and posts an AddTrackTask to the UI thread. All state changes happen on
 * the UI thread through runOnUiThread; only the provider queries run here.
 */
package app.addtrack

import android.location.Location
import app.cars.CategoryStyles
import com.google.android.gms.maps.model.LatLng
import com.synovia.mycartracks.ui.activity.AddTrackActivity
import ej.d_2

class LoadTrackTask(
    private val activity: AddTrackActivity,
    private val trackId: Long,
    private val entryMode: Int
) : Runnable {
    override fun run() {
        when (entryMode) {
            0 -> loadCarFromTrackIfNeeded()
            else -> loadCloneTrackIfNeeded()
        }
    }

    private fun loadCloneTrackIfNeeded() {
        val provider = activity.provider
        // A missing track ends the clone load silently, with no UI update.
        val track = provider.getTrackById(trackId) ?: return
        // Loaded points are appended to the track's own point list, so any points it already held
        // come first.
        val points = track.points as ArrayList<Location>
        d_2.a.a("loadCloneTrackIfNeeded track=%s", track)
        val pointCount: Long = provider.getTrackpointCount(trackId)
        // Upper bound on how many of the track's points are loaded
        val maxPointsToLoad = 2000
        // Clamps the stored count to 0..2000; for example 3500 points load only 2000, and a count
        // of 0 skips the query entirely.
        val numPoints = when {
            pointCount <= 0 -> 0
            pointCount > maxPointsToLoad -> maxPointsToLoad
            else -> pointCount.toInt()
        }

        if (numPoints > 0) {
            val cursor = provider.queryTrackpoints(track.id, -1L, numPoints, true)
            if (cursor != null) {
                try {
                    val idIndex = cursor.getColumnIndexOrThrow("_id")
                    // Rows are walked from the last cursor row back to the first, so points are
                    // added in the reverse of the cursor's order.
                    if (cursor.moveToLast()) {
                        do {
                            val location = Location("")
                            provider.fillLocationFromCursor(cursor, location)
                            points.add(location)
                            cursor.getLong(idIndex)
                        } while (cursor.moveToPrevious())
                    }
                } catch (e: RuntimeException) {
                    d_2.a.k(e, "Caught unexpected exception.")
                } finally {
                    cursor.close()
                }
            } else {
                d_2.a.i("Cannot get a locations cursor!")
            }
        }

        val latLngPoints = points?.map { LatLng(it.latitude, it.longitude) } ?: emptyList()
        val start = latLngPoints.firstOrNull()
        val end = latLngPoints.lastOrNull()
        // Points without an altitude give null, so the list stays the same length as the
        // coordinates.
        val altitudes = points?.map { if (it.hasAltitude()) it.altitude else null } ?: emptyList()

        val stats = track.stats
        val startTime = stats?.startTime ?: 0L
        // With a positive recorded start time, the value passed on is one second after it;
        // otherwise the current clock time is used.
        val endTime = if (stats != null && startTime > 0L) {
            startTime + 1000L
        } else {
            System.currentTimeMillis()
        }

        // Moving time is stored in milliseconds and is truncated to whole seconds, so 90500 ms
        // becomes 90 s.
        val durationSeconds = ((stats?.movingTime ?: 0L) / 1000L).toInt()
        val distanceMeters = (stats?.totalDistance ?: 0.0).toInt()

        activity.runOnUiThread(
            AddTrackTask(
                activity,
                latLngPoints,
                track,
                start,
                end,
                endTime,
                altitudes,
                distanceMeters,
                durationSeconds
            )
        )
    }

    private fun loadCarFromTrackIfNeeded() {
        val carRef = CategoryStyles.findCarRef(activity.provider, trackId)
        activity.runOnUiThread {
            // A null lookup keeps the car already selected instead of clearing it.
            activity.state = activity.state.copy(carSelection = carRef ?: activity.state.carSelection)
        }
    }
}
