/*
 * Turns two typed addresses into a stored driving track. geocodeAddress and fetchRoute resolve
 * coordinates and a route through Geoapify, and insertRouteTrack writes a track row plus timed
 * trackpoints through the provider. Every network call goes through requestProxy, which posts the
 * Geoapify path and query to a proxy and unwraps its payload, so callers always see
 * Geoapify-shaped JSON. createRouteTrack runs the whole chain, while createTrackFromRoute starts
 * from a RouteResult the caller already holds. autocompleteAddress serves suggestion lists
 * separately from track creation, and every call blocks on the network or the database.
 */
package app.routing

import android.content.ContentResolver
import android.content.Context
import android.location.Location
import android.net.Uri

import com.google.android.apps.mytracks.content.Track
import com.google.android.gms.maps.model.LatLng
import com.synovia.mycartracks.R
import com.synovia.mycartracks.support.AppUtils

import provider.TrackpointProviderContract

import logging.AppLog

import java.io.IOException
import java.net.URLEncoder
import java.util.ArrayList

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import app.mycartracks.provider.MyTracksProviderUtilsImpl

import com.google.android.material.datepicker.d_2

import app.tracking3.ServiceGraphBuilder

object GeoapifyService {
    /**
     * Created on first use and shared by every proxy request, so all calls reuse one client and
     * its connection pool.
     */
    private val proxyClient: OkHttpClient by lazy { OkHttpClient() }

    /**
     * Geocodes both addresses, fetches a drive route between them and stores it. Any geocoding or
     * routing failure propagates as an exception before anything is written.
     */
    @JvmStatic
    fun createRouteTrack(
        context: Context,
        providerUtils: MyTracksProviderUtilsImpl,
        startAddress: String,
        endAddress: String,
        description: String,
        startTime: Long,
        trackCategory: Int,
        carId: Long,
        serverId: Long?
    ): SaveResult {
        val start = geocodeAddress(context, startAddress)
        val finish = geocodeAddress(context, endAddress)
        val route = fetchRoute(context, start, finish)
        // A route with fewer than two points cannot be spread over time, so it is replaced by the
        // straight segment from start to finish with no elevations. Distance and duration are kept
        // from the fetched route, and this keeps insertRouteTrack from rejecting it.
        val routeLive = if (route.points.size < 2) {
            route.copy(points = listOf(start, finish), elevations = listOf(null, null))
        } else {
            route
        }
        return insertRouteTrack(
            context = context,
            providerUtils = providerUtils,
            startAddress = startAddress,
            endAddress = endAddress,
            description = description,
            startTime = startTime,
            trackCategory = trackCategory,
            carId = carId,
            route = routeLive,
            serverId = serverId
        )
    }

    /**
     * Stores a route the caller already holds without any network call. Unlike createRouteTrack,
     * it rejects a route with fewer than two points instead of substituting a straight line.
     */
    @JvmStatic
    fun createTrackFromRoute(
        context: Context,
        providerUtils: MyTracksProviderUtilsImpl,
        startAddress: String,
        endAddress: String,
        description: String,
        startTime: Long,
        trackCategory: Int,
        carId: Long,
        route: RouteResult,
        serverId: Long?
    ): SaveResult {
        if (route.points.size < 2) {
            throw IllegalStateException("Unable to build track points.")
        }
        return insertRouteTrack(
            context = context,
            providerUtils = providerUtils,
            startAddress = startAddress,
            endAddress = endAddress,
            description = description,
            startTime = startTime,
            trackCategory = trackCategory,
            carId = carId,
            route = route,
            serverId = serverId
        )
    }

    /**
     * Writes the track in a fixed order: insert the row to get its id, name it from that id, build
     * timed locations, bulk insert them as trackpoints, read back the first and last stored ids,
     * then update the row. The order matters because trackpoints need the id and the update needs
     * the stored rows. Returns the route distance, the new id and the computed stop time.
     */
    @JvmStatic
    fun insertRouteTrack(
        context: Context,
        providerUtils: MyTracksProviderUtilsImpl,
        startAddress: String,
        endAddress: String,
        description: String,
        startTime: Long,
        trackCategory: Int,
        carId: Long,
        route: RouteResult,
        serverId: Long?
    ): SaveResult {
        AppLog.logger.debug("createTrackWithRoute()")
        // Negative durations count as zero, and seconds become milliseconds; for example, 900 s
        // gives 900,000 ms.
        val durationMs = maxOf(route.durationSeconds, 0).toLong() * 1000L
        // Worked fallback: 10,000 m / 13.89 m/s gives 719,942 ms, while 500 m would give 36,000 ms
        // and is raised to 60,000 ms.
        val stopTime = if (durationMs > 0L) {
            startTime + durationMs
        } else {
            // Without a route duration, assume an average speed of 13.89 m/s (50 km/h), at least one minute
            val fallbackDuration = maxOf((route.distanceMeters / 13.89 * 1000.0).toLong(), 60_000L)
            startTime + fallbackDuration
        }

        // Both flags come from the same private preferences file, and each defaults to true when
        // its key is absent.
        val sharedPrefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE)
        val trackNameKey = context.getString(R.string.timestamp_track_name_key)
        val addTimeToTrackName = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE)
            .getBoolean(trackNameKey, true)
        val realTrackPattern = "preference_manual_track_name_suffix"
        val realTrackDefault = true
        val manualTrackNameSuffixEnabled = sharedPrefs.getBoolean(realTrackPattern, realTrackDefault)
        AppLog.logger.debug("manualTrackNameSuffixEnabled: $manualTrackNameSuffixEnabled")
        val manualSuffix = if (manualTrackNameSuffixEnabled) {
            context.getString(R.string.manual_track_suffix)
        } else {
            null
        }
        // The name is produced twice: once with id 0 before the insert, and again with the real id
        // afterwards.
        val trackName = ServiceGraphBuilder().apply {
            this.context = context
        }
        // With timestamp naming off, the row is inserted with an empty name. At this stage the
        // suffix is added only when the generated name has text.
        var generatedName = if (addTimeToTrackName) trackName.trackName(0L, startTime) else ""
        if (generatedName.isBlank()) {
            generatedName = ""
        } else if (manualSuffix != null) {
            generatedName += " - $manualSuffix"
        }

        // The row starts with enabled 1 and sync status 0. serverId is set only when the caller
        // passes one; otherwise the Track default stays.
        val track = Track().apply {
            enabled = 1
            syncStatus = 0
            this.trackCategory = trackCategory
            this.carId = carId
            addressFrom = startAddress
            addressTo = endAddress
            this.description = description
            this.name = generatedName
            serverId?.let { this@apply.serverId = it }
        }
        AppLog.logger.debug("createTrackWithRoute insert track=%s", track)
        // The new id is parsed from the last path segment of the returned Uri. A missing or
        // non-numeric segment becomes -1 and, like 0, aborts before any trackpoints are written.
        val trackId = providerUtils.insertTrack(track).lastPathSegment?.toLongOrNull() ?: -1L
        if (trackId <= 0L) {
            throw IllegalStateException("Unable to create track.")
        }

        track.id = trackId
        // The rebuilt name always gets the suffix when that flag is on. It only reaches the
        // database through updateTrack at the end.
        generatedName = trackName.trackName(trackId, startTime)
        track.name = if (manualSuffix != null) {
            "$generatedName - $manualSuffix"
        } else {
            generatedName
        }

        // Fewer than two points yields no locations, which throws below. The track row has already
        // been inserted by that point.
        val routePoints = if (route.points.size >= 2) {
            route.points
        } else {
            emptyList()
        }
        // Spread the route points over the trip duration in proportion to the distance covered
        val pointLocations = if (routePoints.isEmpty()) {
            emptyList()
        } else {
            val durationSafe = maxOf(stopTime - startTime, 1L).toDouble()
            // cumulativeMeters[i] holds the along-route distance from the first point to point i,
            // and index 0 stays 0.
            val cumulativeMeters = DoubleArray(routePoints.size)
            var runningMeters = 0.0
            for (i in 1 until routePoints.size) {
                val prev = routePoints[i - 1]
                val curr = routePoints[i]
                val results = FloatArray(1)
                Location.distanceBetween(
                    prev.latitude,
                    prev.longitude,
                    curr.latitude,
                    curr.longitude,
                    results
                )
                runningMeters += results[0]
                cumulativeMeters[i] = runningMeters
            }
            // Floored at 1 m so the division is defined when all points coincide; in that case
            // every ratio is 0 and every point gets startTime.
            val totalMeters = maxOf(cumulativeMeters.last(), 1.0)
            val locations = ArrayList<Location>(routePoints.size)
            for (i in routePoints.indices) {
                val point = routePoints[i]
                // For example, cumulative distances of 0, 300 and 1000 m over 600,000 ms give
                // times of start, start + 180,000 and start + 600,000.
                val ratio = cumulativeMeters[i] / totalMeters
                val time = startTime + (ratio * durationSafe).toLong()
                val location = Location("gps").apply {
                    latitude = point.latitude
                    longitude = point.longitude
                    // Altitude is set only when the route has a non-null elevation at the same
                    // index.
                    route.elevations.getOrNull(i)?.let { altitude = it }
                    this.time = time
                    accuracy = 5f
                }
                // The first point gets no speed or bearing; each later point takes them relative
                // to the previous location.
                if (i > 0) {
                    val prev = locations[i - 1]
                    // dt is floored at 1 ms for equal times. Speed is in metres per second; for
                    // example, 300 m over 180,000 ms gives about 1.67 m/s.
                    val dtMs = maxOf(1L, location.time - prev.time)
                    val speed = prev.distanceTo(location).toDouble() / dtMs * 1000.0
                    location.speed = speed.toFloat()
                    location.bearing = prev.bearingTo(location)
                }
                locations.add(location)
            }
            locations
        }
        if (pointLocations.isEmpty()) {
            throw IllegalStateException("Unable to build track points.")
        }

        // Every location is passed, in time order, to the builder created from startTime.
        val tripStatisticsBuilder = d_2(startTime)
        for (location in pointLocations) {
            tripStatisticsBuilder.a(location, 0)
        }
        // This equals stopTime whenever the route spans at least 1 m, because the last ratio is
        // then exactly 1.
        val finalTime = pointLocations.last().time
        // The builder is closed at the last point's time.
        run {
            val stats = tripStatisticsBuilder.b
            stats.stopTime = finalTime
            stats.totalTime = finalTime - stats.startTime
            tripStatisticsBuilder.lastLocation = null
        }
        // Each location becomes a row tied to trackId, and all rows are written in a single
        // bulkInsert call.
        val contentValues = pointLocations.map { location ->
            MyTracksProviderUtilsImpl.locationToContentValues(location, trackId)
        }.toTypedArray()
        (providerUtils.contentResolver as ContentResolver).bulkInsert(TrackpointProviderContract.CONTENT_URI, contentValues)

        // The ids are read back from storage because bulkInsert returns only a count. When either
        // read returns null, that id stays unset.
        val firstTrackpoint = providerUtils.getFirstTrackpoint(trackId)
        val lastTrackpoint = providerUtils.getLastTrackpoint(trackId)

        if (firstTrackpoint != null) {
            track.startId = firstTrackpoint.id
        }
        if (lastTrackpoint != null) {
            track.stopId = lastTrackpoint.id
        }
        track.numberOfPoints = pointLocations.size
        track.stats = tripStatisticsBuilder.b()
        providerUtils.updateTrack(track)

        // The returned stop time is the computed one, not a value read back from the stored
        // trackpoints.
        return SaveResult(route.distanceMeters, trackId, stopTime)
    }

    /**
     * Resolves free text to the first match's coordinates. An absent or empty results array, or a
     * match lacking lat or lon, throws IllegalStateException; network and JSON failures from
     * requestProxy propagate unchanged.
     */
    @JvmStatic
    fun geocodeAddress(context: Context, address: String): LatLng {
        // The text is form-encoded, so spaces become plus signs, and limit=1 requests a single
        // match.
        val url = "https://api.geoapify.com/v1/geocode/search?text=" + URLEncoder.encode(address, "UTF-8") +
            "&format=json&limit=1"

        val root = requestProxy(context, url)
        val results = root.optJSONArray("results") ?: throw IllegalStateException("Address not found.")
        if (results.length() == 0) {
            throw IllegalStateException("Address not found.")
        }
        val first = results.getJSONObject(0)
        val lat = first.optDouble("lat", Double.NaN)
        val lon = first.optDouble("lon", Double.NaN)
        if (lat.isNaN() || lon.isNaN()) {
            throw IllegalStateException("Address not found.")
        }
        return LatLng(lat, lon)
    }

    /**
     * Returns up to five suggestions for queries of three or more characters. Shorter queries
     * return an empty list without any request.
     */
    @JvmStatic
    @Throws(IOException::class, JSONException::class)
    fun autocompleteAddress(context: Context, query: String): List<AddressSuggestion> {
        if (query.length < 3) {
            return emptyList()
        }
        val url = "https://api.geoapify.com/v1/geocode/autocomplete?text=" + URLEncoder.encode(query, "UTF-8") +
            "&format=json&limit=5"

        AppLog.logger.debug("Geoapify autocomplete url=%s", url)
        val root = requestProxy(context, url)
        val results = root.optJSONArray("results")
        AppLog.logger.debug("Geoapify autocomplete resultsCount=%d", results?.length() ?: -1)
        if (results == null || results.length() == 0) {
            return emptyList()
        }
        val out = ArrayList<AddressSuggestion>()
        for (i in 0 until results.length()) {
            val item = results.optJSONObject(i) ?: continue
            // The label falls back from formatted to address_line1. Items with neither, or without
            // coordinates, are skipped.
            val label = item.optString("formatted").takeIf { it.isNotBlank() }
                ?: item.optString("address_line1").takeIf { it.isNotBlank() }
                ?: continue
            val lat = item.optDouble("lat", Double.NaN)
            val lon = item.optDouble("lon", Double.NaN)
            if (lat.isNaN() || lon.isNaN()) {
                continue
            }
            out.add(AddressSuggestion(label, lat, lon))
            // The loop stops after five accepted items, even if more results remain.
            if (out.size >= 5) {
                break
            }
        }
        // Duplicate labels keep their first occurrence, so the list can drop below five after the
        // cap; for example, two identical labels among five give four.
        return out.distinctBy { it.label }.toList()
    }

    /**
     * Requests a driving route with elevation details and accepts two response shapes: a results
     * array of routes, or GeoJSON features. Both paths return points, elevations aligned to them
     * by index, and distance and time truncated to whole numbers.
     */
    @JvmStatic
    fun fetchRoute(context: Context, start: LatLng, end: LatLng): RouteResult {
        // Each waypoint puts longitude before latitude, and the pair is joined by a pipe. The URL
        // builder encodes the value.
        val waypoints = "lonlat:${start.longitude},${start.latitude}|lonlat:${end.longitude},${end.latitude}"
        val urlBuilder = "https://api.geoapify.com/v1/routing".toHttpUrl().newBuilder()
        urlBuilder.addQueryParameter("waypoints", waypoints)
        urlBuilder.addQueryParameter("mode", "drive")
        urlBuilder.addQueryParameter("details", "elevation")
        urlBuilder.addQueryParameter("format", "json")
        val url = urlBuilder.build()

        AppLog.logger.debug("Geoapify request waypoints=%s mode=drive", waypoints)
        val root = requestProxy(context, url.toString())
        // An error can arrive as a top-level message, as a string error, or as an error object's
        // message. The first non-blank one aborts the call.
        val apiError = root.optString("message").ifBlank {
            root.optString("error").ifBlank {
                root.optJSONObject("error")?.optString("message").orEmpty()
            }
        }.takeIf { it.isNotBlank() }
        if (apiError != null) {
            AppLog.logger.error("Geoapify error: %s", apiError)
            throw IllegalStateException("Directions failed: $apiError")
        }

        val results = root.optJSONArray("results")
        if (results != null && results.length() > 0) {
            val route = results.getJSONObject(0)
            // In this shape, geometry is an array of lines, each an array of objects with lat and
            // lon. Points missing either are dropped, and all lines are concatenated.
            val geometry = route.optJSONArray("geometry")
            val pathPoints = ArrayList<LatLng>()
            val elevations = ArrayList<Double?>()
            if (geometry != null) {
                for (i in 0 until geometry.length()) {
                    val line = geometry.getJSONArray(i)
                    for (j in 0 until line.length()) {
                        val point = line.getJSONObject(j)
                        val lon = point.optDouble("lon", Double.NaN)
                        val lat = point.optDouble("lat", Double.NaN)
                        if (!lon.isNaN() && !lat.isNaN()) {
                            pathPoints.add(LatLng(lat, lon))
                        }
                    }
                }
            }
            // Only the first leg's elevation array is read; non-numeric entries become null.
            val elevationArray = route.optJSONArray("legs")
                ?.optJSONObject(0)
                ?.optJSONArray("elevation")
            if (elevationArray != null) {
                for (i in 0 until elevationArray.length()) {
                    val value = elevationArray.optDouble(i, Double.NaN)
                    elevations.add(if (value.isNaN()) null else value)
                }
            }
            // Keep one elevation entry per point
            if (elevations.isNotEmpty() && elevations.size != pathPoints.size) {
                AppLog.logger.warn(
                    "Geoapify elevation size mismatch points=%d elevations=%d",
                    pathPoints.size,
                    elevations.size
                )
                // For example, 4 points with 2 elevations get two nulls appended, while 6
                // elevations are trimmed to 4.
                if (elevations.size < pathPoints.size) {
                    repeat(pathPoints.size - elevations.size) { elevations.add(null) }
                } else {
                    while (elevations.size > pathPoints.size) {
                        elevations.removeAt(elevations.lastIndex)
                    }
                }
            } else if (elevations.isEmpty() && pathPoints.isNotEmpty()) {
                // With no elevation data at all, every point gets a null entry.
                repeat(pathPoints.size) { elevations.add(null) }
            }
            // Checked after alignment, so an empty geometry fails here with "No routes returned."
            if (pathPoints.isEmpty()) {
                AppLog.logger.error("Geoapify response missing geometry points.")
                throw IllegalStateException("No routes returned.")
            }
            AppLog.logger.debug(
                "Geoapify routing points=%d elevations=%d firstElev=%s lastElev=%s",
                pathPoints.size,
                elevations.size,
                elevations.firstOrNull()?.toString() ?: "null",
                elevations.lastOrNull()?.toString() ?: "null"
            )
            // Fractions are truncated, so 1234.9 becomes 1234. A missing time becomes 0, which
            // makes insertRouteTrack estimate the duration from distance.
            val distance = route.optDouble("distance", 0.0).toInt()
            val duration = route.optDouble("time", 0.0).toInt()
            AppLog.logger.debug(
                "Geoapify summary: distance=%d duration=%d",
                distance,
                duration
            )
            return RouteResult(pathPoints, elevations, distance, duration)
        }

        // GeoJSON response format
        val features = root.optJSONArray("features")
        if (features == null || features.length() == 0) {
            AppLog.logger.error("Geoapify response missing features.")
            throw IllegalStateException("No routes returned.")
        }
        // In this shape, geometry, coordinates and properties are required; their absence throws
        // JSONException instead of falling back.
        val feature = features.getJSONObject(0)
        val geometry = feature.getJSONObject("geometry")
        val coordinates = geometry.getJSONArray("coordinates")
        // Coordinates are [lon, lat, optional elevation] arrays. A MultiLineString nests them one
        // level deeper, and any other or missing type is read as a flat line.
        val type = geometry.optString("type", "LineString")

        // Each point adds exactly one elevation entry, so this branch needs no realignment.
        val pathPoints = ArrayList<LatLng>()
        val elevations = ArrayList<Double?>()
        if (type == "MultiLineString") {
            for (i in 0 until coordinates.length()) {
                val line = coordinates.getJSONArray(i)
                for (j in 0 until line.length()) {
                    val coord = line.getJSONArray(j)
                    val lng = coord.getDouble(0)
                    val lat = coord.getDouble(1)
                    pathPoints.add(LatLng(lat, lng))
                    val elevation = coord.optDouble(2, Double.NaN)
                    elevations.add(if (elevation.isNaN()) null else elevation)
                }
            }
        } else {
            for (i in 0 until coordinates.length()) {
                val coord = coordinates.getJSONArray(i)
                val lng = coord.getDouble(0)
                val lat = coord.getDouble(1)
                pathPoints.add(LatLng(lat, lng))
                val elevation = coord.optDouble(2, Double.NaN)
                elevations.add(if (elevation.isNaN()) null else elevation)
            }
        }

        val properties = feature.getJSONObject("properties")
        val distance = properties.optDouble("distance", 0.0).toInt()
        val duration = properties.optDouble("time", 0.0).toInt()
        AppLog.logger.debug(
            "Geoapify summary: distance=%d duration=%d",
            distance,
            duration
        )

        // This branch does not reject an empty point list; callers check point counts themselves.
        return RouteResult(pathPoints, elevations, distance, duration)
    }

    // Sends the Geoapify path and query through the proxy server and returns its "gd" payload
    @JvmStatic
    @Throws(IOException::class, JSONException::class)
    fun requestProxy(context: Context, url: String): JSONObject {
        // The user value is read from the app's private preferences and sent only when non-blank.
        val ue = AppUtils.getUserEmail(
            context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE)
        )
        // Only the encoded path and query are forwarded, so the host is dropped; a geocode URL
        // becomes /v1/geocode/search?text=...&format=json&limit=1.
        val parsed = Uri.parse(url)
        var p = parsed.encodedPath.orEmpty()
        val query = parsed.encodedQuery
        if (!query.isNullOrEmpty()) {
            p = "$p?$query"
        }
        val body = JSONObject().apply {
            put("p", p)
            if (!ue.isNullOrBlank()) {
                put("ue", ue)
            }
        }
        val headers = okhttp3.Headers.Builder()
            .add("Content-Encoding", "gzip")
            .add("X-App-Id", "YOUR_APP_ID")
            .add("X-App-Version", "2.8.3.4")
            .add("X-App-Version-Code", "9343370")
            .build()
        val request = okhttp3.Request.Builder()
            .url("https://www.route-proxy.example/geoApiUserServlet?mctKey=YOUR_MCT_KEY")
            .headers(headers)
            .post(body.toString().toRequestBody("text/x-markdown; charset=utf-8".toMediaTypeOrNull()))
            .build()

        // This is a synchronous call that blocks the calling thread until the proxy answers.
        val response = proxyClient.newCall(request).execute()
        // On a non-2xx status the response is closed before throwing. On success, reading the body
        // with string() closes it.
        if (!response.isSuccessful) {
            response.close()
            throw IOException("Proxy HTTP error ${response.code}")
        }
        val rawBody = response.body?.string() ?: throw IOException("Proxy empty body")
        val json = JSONObject(rawBody)
        // The proxy's own status code must be 0; a missing code reads as -1 and fails as well.
        val code = json.optInt("code", -1)
        if (code != 0) {
            AppLog.logger.error("Geoapify proxy error code=%d body=%s", code, json.toString())
            throw IOException("Proxy error code=$code")
        }
        val gd = json.opt("gd")
        // gd may be an object, a JSON string or a bare array. An array is wrapped under results so
        // callers reading optJSONArray("results") still work.
        return when (gd) {
            is JSONObject -> gd
            is String -> JSONObject(gd)
            is JSONArray -> JSONObject().put("results", gd)
            else -> throw IOException("Invalid proxy response")
        }
    }

}
