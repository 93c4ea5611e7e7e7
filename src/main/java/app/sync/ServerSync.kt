/*
 * Synchronises a user's cars and tracks with a remote server through HTTPS POSTs that carry JSON.
 * A caller builds a ServerSync, sets syncType (and for type 2 the syncStartTime/syncEndTime
 * window), then calls sync. sync hands the network round trip to requestSync, which parses the
 * reply into a SyncSnapshot. sync then applies that snapshot to the local provider database, shows
 * notifications filtered by notifyLevel and posts progress events on EventBus. Each request builds
 * its own OkHttp client and tears it down in a finally block, and handleCarDeleted is the shared
 * clean-up used whenever a reply or a missing server car makes sync drop a local car.
 */
package app.sync

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import app.mycartracks.provider.MyTracksProviderUtilsImpl
import app.support.ResponseCodes
import com.google.android.apps.mytracks.content.Track
import com.google.android.gms.internal.contextmanager.q1_2
import com.synovia.mycartracks.R
import com.synovia.mycartracks.model.Car
import com.synovia.mycartracks.model.Trackpoint
import com.synovia.mycartracks.model.TrackpointSensor
import com.synovia.mycartracks.support.AppUtils
import com.synovia.mycartracks.support.RequestInterceptor
import provider.TrackProviderContract
import provider.TrackpointProviderContract
import app.database.DatabaseProvider
import events.SyncServerTracksProgressEvent
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionSpec
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.TlsVersion
import okhttp3.internal.checkOffsetAndCount
import logging.LogFormatter
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import provider.CarContract
import provider.TrackpointSensorContract

/**
 * userEmail is required: when it is null, sync returns failure before any network call. car and
 * track are the local records that the type 3 branch updates with server ids and that the error
 * branches reset or delete.
 */
class ServerSync(
    val userEmail: String?,
    val car: Car?,
    val tracks: List<Trackpoint>?,
    val track: Track?,
    val context: Context,
    // 2 = all notifications, 3 = info only, 4 = errors only
    val notifyLevel: Int
) {
    /**
     * Provider utilities used for every local read and write of tracks, trackpoints, sensors and
     * cars; obtained in init from DatabaseProvider.
     */
    val database: MyTracksProviderUtilsImpl
    /**
     * Overwritten by each sync call; the type 3 branch only updates car when this is non-null.
     */
    var carJson: JSONObject? = null
    /**
     * Overwritten by each sync call; its optional "dtt" boolean lets a type 3 upload succeed even
     * when the server returns no track id.
     */
    var trackJson: JSONObject? = null
    /**
     * Private app preferences, read here for the id of the track being recorded and for the
     * selected car id.
     */
    val prefs: SharedPreferences
    /**
     * The installed package's version code as text, sent in every request under "vc"; it falls
     * back to an empty string when the lookup fails.
     */
    val appVersionCode: String

    /**
     * Lower bound of the server track range, sent as "sstt" only for sync type 2; when it is null
     * the key is omitted.
     */
    @JvmField var syncStartTime: Long? = null
    /**
     * Upper bound of the same range, sent as "sstet" only for sync type 2 and omitted when null.
     */
    @JvmField var syncEndTime: Long? = null

    // 1 = sync cars, 2 = sync server tracks, 3 = upload car and track data
    @JvmField var syncType: Int = 3

    /**
     * Network helpers exposed to Java callers as statics; neither of them touches instance state.
     */
    companion object {
        /**
         * Builds a new client on every call. Callers must shut down its dispatcher and evict its
         * connection pool afterwards, as postJson and requestSync do in their finally blocks;
         * otherwise its threads and idle connections outlive the request.
         */
        @JvmStatic
        fun createHttpClient(): OkHttpClient {
            val builder = OkHttpClient.Builder()
            // Two RequestInterceptor instances are added as application interceptors and run in
            // the order they were added, argument 0 first and then 1.
            val firstInterceptor = RequestInterceptor(0)
            val interceptors = builder.interceptors()
            interceptors.add(firstInterceptor)
            interceptors.add(RequestInterceptor(1))
            val unit = TimeUnit.MILLISECONDS
            // Connecting must succeed within 15 s, but writes and reads each get 900000 ms, i.e.
            // 15 minutes, so a large upload or a slow server response does not hit a timeout.
            builder.connectTimeout(15000L, unit)
            builder.writeTimeout(900000L, unit)
            builder.readTimeout(900000L, unit)
            // Only TLS 1.2 connections are allowed
            val specBuilder = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
            // MODERN_TLS supplies the cipher suites, and limiting tlsVersions to TLS_1_2 makes
            // handshakes fail with any server that offers only other protocol versions.
            specBuilder.tlsVersions(TlsVersion.TLS_1_2)
            // The list holds only this TLS spec, so OkHttp has no cleartext spec and rejects plain
            // http URLs.
            val connectionSpecs = Collections.singletonList(specBuilder.build())
            builder.connectionSpecs(connectionSpecs)
            // Host names are checked by SyncHostnameVerifier in place of OkHttp's default
            // verifier.
            builder.hostnameVerifier(SyncHostnameVerifier())
            return builder.build()
        }

        @JvmStatic
        @Synchronized
        @Throws(IOException::class, JSONException::class)
        fun postJson(serverUrl: String, jsonObject: JSONObject): JSONObject {
            val httpClient = createHttpClient()

            try {
                ej.d_2.a.a("serverUrl: $serverUrl")
                ej.d_2.a.a("jsonObject.toString(): $jsonObject")
                val requestBuilder = Request.Builder()
                requestBuilder.url(serverUrl)
                // Sends the same header set that requestSync sends.
                requestBuilder.header("Content-Encoding", "gzip")
                requestBuilder.header("Accept-Encoding", "gzip")
                requestBuilder.header("X-App-Id", "com.synovia.mycartracks")
                requestBuilder.header("X-App-Version", "2.8.3.4")
                requestBuilder.header("X-App-Version-Code", 9343370.toString())
                val mediaType = "text/x-markdown; charset=utf-8".toMediaType()
                // The body is the UTF-8 encoding of the JSON text, so length counts bytes, not
                // characters; for example, "é" adds two bytes.
                val jsonMainBody = jsonObject.toString().toByteArray(Charsets.UTF_8)
                val length = jsonMainBody.size
                // Bounds check for the slice handed to toRequestBody. With offset 0 and a count
                // equal to the array size it always passes.
                checkOffsetAndCount(jsonMainBody.size.toLong(), 0L, length.toLong())
                requestBuilder.method("POST", jsonMainBody.toRequestBody(mediaType, 0, length))

                val request = requestBuilder.build()
                // execute() blocks the calling thread until the response headers arrive, so on
                // Android this must run off the main thread.
                val response = httpClient.newCall(request).execute()
                ej.d_2.a.a("----------------------------------------")
                ej.d_2.a.a("url: $serverUrl")
                ej.d_2.a.a("payload: $jsonObject")
                // Success is only logged. A non-2xx response still has its body parsed, and a
                // non-JSON error page surfaces as a JSONException.
                logging.AppLog.logger.debug("success: " + response.isSuccessful)
                logging.AppLog.logger.debug("encoding: " + (if (response.headers.get("Content-Encoding") != null) response.headers.values("Content-Encoding").toString() else "null"))
                logging.AppLog.logger.debug("length: " + (if (response.headers.get("Content-Length") != null) response.headers.get("Content-Length").toString() else "null"))

                // A response without a body is turned into an IOException.
                val body = response.body ?: throw IOException("Entity is null")
                // string() reads the whole body into memory and closes it.
                val responseMainJson = body.string()
                ej.d_2.a.a("content: $responseMainJson")
                val responseJSONObject = JSONObject(responseMainJson)
                ej.d_2.a.a("----------------------------------------")
                return responseJSONObject
            } finally {
                (httpClient.dispatcher.executorService as ThreadPoolExecutor).shutdown()
                httpClient.connectionPool.evictAll()
            }
        }
    }

    /**
     * Initialises the final fields. A failed version lookup is logged and does not stop
     * construction.
     */
    init {
        this.database = DatabaseProvider.getProviderUtils(this.context)
        this.prefs =
            this.context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE)
        var tempVersionCode: String
        try {
            // Looks up this app's own package and turns its integer versionCode into a string.
            tempVersionCode = this.context.packageManager.getPackageInfo(
                "com.synovia.mycartracks", PackageManager.GET_META_DATA
            ).versionCode.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            ej.d_2.a.k(e, "Failed to get version info.")
            // This fallback keeps construction from failing; the empty value is still sent as
            // "vc".
            tempVersionCode = ""
        }
        this.appVersionCode = tempVersionCode
    }

    /**
     * Returns Triple(success, firstServerId, lastServerId). Both ids are non-null only when a type
     * 2 download succeeds and the snapshot carries them. The method runs requestSync for syncType,
     * then branches on the snapshot's count to apply data or handle a specific server result.
     */
    fun sync(
        carJsonParam: JSONObject?,
        trackpointJsonParam: JSONObject?,
        trackJsonParam: JSONObject?
    ): Triple<Boolean, Long?, Long?> {
        // Stored before the email check so that the type 3 branch can later read the "dtt" flag
        // from trackJson.
        this.carJson = carJsonParam
        this.trackJson = trackJsonParam
        ej.d_2.a.a("userEmail: $userEmail")
        // Without an account it fails at once: no request, no notification.
        if (this.userEmail == null) {
            return Triple(false, null, null)
        }

        // Stays null when requestSync throws; a null snapshot falls through to the final else and
        // gives a generic error notification.
        var postJson: SyncSnapshot? = null
        try {
            postJson = when (this.syncType) {
                // Type 2 downloads server tracks in the syncStartTime..syncEndTime window and
                // sends no car or track payload.
                2 -> this.requestSync(
                    this.userEmail,
                    this.appVersionCode,
                    null,
                    null,
                    null,
                    2,
                    this.syncStartTime,
                    this.syncEndTime
                )
                // Type 1 only asks for the user's cars and sends neither a payload nor a range.
                1 -> this.requestSync(
                    this.userEmail,
                    this.appVersionCode,
                    null,
                    null,
                    null,
                    1,
                    null,
                    null
                )
                // Type 3 uploads the given car, trackpoint and track JSON.
                3 -> this.requestSync(
                    this.userEmail,
                    this.appVersionCode,
                    carJsonParam,
                    trackpointJsonParam,
                    trackJsonParam,
                    3,
                    null,
                    null
                )
                else -> throw IllegalArgumentException("Unknown sync type: " + LogFormatter.syncTypeName(
                    this.syncType
                )
                )
            }
        } catch (ioe: IOException) {
            ej.d_2.a.d(ioe, "Could not connect to server.")
        } catch (ex: Exception) {
            // Also catches the JSONException from parsing and the IllegalArgumentException for an
            // unknown syncType, so neither escapes sync; both leave postJson null.
            ej.d_2.a.d(ex, "Remote exception.")
        }
        ej.d_2.a.a("processSyncResponse(), syncType: " + LogFormatter.syncTypeName(this.syncType))
        // These ids are read from any snapshot, but they reach the caller only through the
        // successful type 2 return.
        var lastServerId: Long? = null
        var firstServerId: Long? = null
        if (postJson != null) {
            lastServerId = postJson.lastId
            firstServerId = postJson.firstId
        }
        // count holds the ResponseCodes item that requestSync matched. Value 1 applies the data,
        // values 5, 3, 4, 6 and 9 get their own handling, and anything else, including 0 for an
        // unmatched code, goes to the generic error branch.
        if (postJson != null && postJson.count == 1) {
            if (this.syncType == 2) {
                // tracks is null when the reply had no "st" array; nothing is imported then, but
                // the call still returns success.
                val allTracks = postJson.tracks
                if (allTracks != null) {
                    val addresses = postJson.addresses
                    val cars = postJson.cars
                    val size = allTracks.size
                    // progressBase is lastServerId when present, otherwise 0.
                    var progressBase = 0L
                    if (lastServerId != null) {
                        progressBase = lastServerId
                    }
                    Math.max(1L, Math.max(0L, progressBase) + size)
                    // With no tracks, a single SyncServerTracksProgressEvent(0, 0) is posted.
                    // Otherwise each processed track posts (1, progressBase + size); for example,
                    // a base of 40 and 10 tracks posts (1, 50) up to ten times.
                    if (size == 0) {
                        EventBus.getDefault().post(SyncServerTracksProgressEvent(0, 0L))
                    }
                    for (st in allTracks) {
                        ej.d_2.a.a("st: $st")
                        ej.d_2.a.a("st.getServerId(): " + st.serverId)
                        val contentResolver = this.database.contentResolver as ContentResolver
                        // Finds the local copy of a server track by its server id. The selection
                        // string is built by concatenating the Long.
                        val existingTrack = this.database.queryTrack("serverId=" + st.serverId)
                        val prefKey = context.getString(R.string.recording_track_key)
                        // Id of the track currently being recorded, or -1 when no such preference
                        // is stored.
                        val preferenceKey = this.prefs.getLong(prefKey, -1L)
                        var updateExisting = false
                        if (existingTrack != null) {
                            // A track that is being recorded is left alone. continue also skips
                            // this track's progress event.
                            if (existingTrack.id == preferenceKey) {
                                ej.d_2.a.i("Skip updating server track, already recording!")
                                continue
                            }
                            // Reusing the local row id makes updateTrack overwrite the existing
                            // row instead of adding one.
                            st.id = existingTrack.id
                            ej.d_2.a.a("Updating existing server track: $st")
                            database.updateTrack(st)
                            updateExisting = true
                        } else {
                            ej.d_2.a.a("Creating new server track: $st")
                            val insertedUri = database.insertTrack(st)
                            // The new row id is parsed from the last URI segment. This loop runs
                            // outside the try block, so a NumberFormatException here leaves sync.
                            st.id = java.lang.Long.parseLong(insertedUri.lastPathSegment)
                        }
                        // Only tracks whose JSON carried a "tpt" array have an entry. For other
                        // tracks, existing local trackpoints stay as they were.
                        if (addresses.containsKey(st)) {
                            val tempServerTrackpoints = addresses.get(st)
                            ej.d_2.a.a("st.getId(): " + st.id + ", name: " + st.name)
                            ej.d_2.a.a("tempServerTrackpoins: " + (tempServerTrackpoints?.size ?: 0))

                            if (tempServerTrackpoints != null) {
                                // An updated track's old points are deleted before reinsertion, so
                                // the server's points replace them instead of being added twice.
                                if (updateExisting) {
                                    contentResolver.delete(
                                        TrackpointProviderContract.CONTENT_URI,
                                        "trackid=" + st.id,
                                        null
                                    )
                                }
                                for (trtp in tempServerTrackpoints) {
                                    val trtpCv = MyTracksProviderUtilsImpl.trackpointToContentValues(trtp)
                                    // Links each inserted point to the local track row id, not to
                                    // the server id.
                                    trtpCv.put("trackid", st.id)
                                    val trtpInsertUri = contentResolver.insert(
                                        TrackpointProviderContract.CONTENT_URI,
                                        trtpCv
                                    )
                                    val trackpointId =
                                        java.lang.Long.parseLong(trtpInsertUri!!.lastPathSegment)
                                    // While startId is still negative, the first inserted id is
                                    // taken, and stopId follows every insert. For example, inserts
                                    // 101, 102 and 103 give startId 101 and stopId 103.
                                    if (trackpointId >= 0) {
                                        if (st.startId < 0) {
                                            st.startId = trackpointId
                                        }
                                        st.stopId = trackpointId
                                    }
                                    // The point count is incremented and the track row rewritten
                                    // after every point, so the stored row always reflects the
                                    // points inserted so far.
                                    st.numberOfPoints++
                                    database.updateTrack(st)

                                    // cars maps each parsed Trackpoint object to its sensor
                                    // readings, so the lookup uses this very instance.
                                    if (cars.containsKey(trtp)) {
                                        if (updateExisting) {
                                            contentResolver.delete(
                                                TrackpointSensorContract.CONTENT_URI,
                                                "trackpointid=" + trtp.id,
                                                null
                                            )
                                        }
                                        val sensors = cars.get(trtp)
                                        if (sensors != null) {
                                            for (sensor in sensors) {
                                                // Sensors are tied to the new row id, not to the -1
                                                // id that the parsed point carries.
                                                sensor.trackpointId = trackpointId
                                                database.insertTrackpointSensor(sensor)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        EventBus.getDefault().post(SyncServerTracksProgressEvent(1, progressBase + size))
                    }
                }
                // Success also hands back the server track range from the snapshot.
                val result = Triple(true, firstServerId, lastServerId)
                return result
            } else {
                if (this.syncType == 1) {
                    // pending is null when the reply had no "sc" array; the call still returns
                    // success.
                    val pending = postJson.pending
                    if (pending != null) {
                        // The snapshot is taken before any insert, so cars added in this pass are
                        // never candidates for the removal loop below.
                        val validCars = this.database.allCars
                        for (sc in pending) {
                            // The lookup uses lastUpdate because requestSync stores each server
                            // car's "sci" id in that field.
                            val car = this.database.getCarByServerId(sc.lastUpdate)
                            if (car != null) {
                                // Only local cars with sync == 1 are overwritten. A matching local
                                // car with any other sync value keeps its own data.
                                if (car.sync == 1) {
                                    car.brand = sc.brand
                                    car.model = sc.model
                                    car.year = sc.year
                                    car.lastUpdate = sc.lastUpdate
                                    car.brand = sc.brand
                                    car.licensePlate = sc.licensePlate
                                    car.fuelConsumption = sc.fuelConsumption
                                    car.note = sc.note
                                    this.database.updateCar(car)
                                }
                            } else {
                                // A server car with no local match is inserted as parsed, with
                                // sync = 1.
                                database.insertCar(sc)
                            }
                        }

                        // Drop the default vehicle when it was never synced and has no tracks
                        if (pending.size > 0) {
                            // This is only considered when the server returned at least one car.
                            // The default car is removed only while it still has sync 0,
                            // lastUpdate -1 and zero tracks with carId 9999.
                            val car = this.database.getCarById(9999L)

                            var nTracks = 0L
                            // The count query returns a single aggregate row, read at column 0.
                            val cursor = (this.database.contentResolver as ContentResolver).query(
                                TrackProviderContract.CONTENT_URI, arrayOf("count(_id) AS trackscount"),
                                "carId=9999", null, null
                            )

                            // A null cursor throws here. When no row comes back, nTracks stays 0.
                            if (cursor!!.moveToFirst()) {
                                nTracks = cursor.getLong(0)
                            }
                            cursor.close()
                            if (car != null
                                && car.sync == 0
                                && car.lastUpdate == -1L && nTracks == 0L
                            ) {
                                ej.d_2.a.a("default vehicle id: 9999")
                                (this.database.contentResolver as ContentResolver)
                                    .delete(
                                        CarContract.CONTENT_URI,
                                        "_id=9999", null
                                    )
                            }
                        }

                        // Each previously synced local car whose lastUpdate matches no server
                        // car's lastUpdate is treated as gone. For example, with local synced cars
                        // holding server ids 7 and 8 and a reply containing only 7, car 8 is
                        // notified about (levels 2 and 4) and removed with its tracks.
                        for (car in validCars) {
                            if (car.sync == 1) {
                                var removeCar = true
                                for (sc in pending) {
                                    if (sc.lastUpdate == car.lastUpdate) {
                                        removeCar = false
                                        break
                                    }
                                }
                                if (removeCar) {
                                    if (this.notifyLevel == 2 || this.notifyLevel == 4) {
                                        AppUtils.showNotification(
                                            1,
                                            this.context,
                                            this.context.getString(R.string.error_car_was_deleted_or_revoked, car.brand)
                                        )
                                    }
                                    handleCarDeleted(car)
                                }
                            }
                        }
                    }
                    // Type 1 success carries no ids.
                    return Triple(true, null, null)
                } else {
                    // The type 3 upload result is applied only when both the track object and its
                    // JSON were given.
                    if (this.track != null && this.trackJson != null) {
                        var importFlag = false
                        // "dtt" is optional. A value that is not a boolean is logged and leaves
                        // the flag false.
                        if (this.trackJson!!.has("dtt")) {
                            try {
                                importFlag = this.trackJson!!.getBoolean("dtt")
                            } catch (e: JSONException) {
                                ej.d_2.a.b(e)
                            }

                        }
                        // startTime -1 means the server returned no track id. That is a failure
                        // unless "dtt" was true.
                        if (postJson.startTime == -1L && !importFlag) {
                            if (this.notifyLevel == 2 || this.notifyLevel == 4) {
                                AppUtils.showNotification(
                                    1, this.context,
                                    this.context.getString(R.string.error_remote_exception)
                                )
                            }
                            return Triple(false, null, null)
                        } else {
                            // The returned id is saved as the track's serverId. It stays saved
                            // even if the car check below fails.
                            if (postJson.startTime != -1L) {
                                this.track.serverId = postJson.startTime
                                this.database.updateTrack(this.track)
                            }
                        }
                    }
                    if (this.car != null && this.carJson != null) {
                        // endTime -1 means the server returned no car id, so the upload is
                        // reported as failed.
                        if (postJson.endTime == -1L) {
                            if (this.notifyLevel == 2 || this.notifyLevel == 4) {
                                AppUtils.showNotification(
                                    1, this.context, this.context
                                        .getString(R.string.error_remote_exception)
                                )
                            }
                            return Triple(false, null, null)
                        } else {
                            // As in type 1, the car's lastUpdate field holds the server car id.
                            this.car.lastUpdate = postJson.endTime
                            this.database.updateCar(this.car)
                        }
                    }
                    // The success message is an info notification, so it is shown only at levels 2
                    // and 3.
                    if (this.notifyLevel == 2 || this.notifyLevel == 3) {
                        AppUtils.showNotification(
                            2, this.context,
                            this.context.getString(R.string.info_data_successfully_synced)
                        )
                    }
                    return Triple(true, null, null)
                }
            }
        } else if (postJson != null && postJson.count == 5) {
            ej.d_2.a.i(
                "Result from the server: " + q1_2.r(
                    postJson.count
                )
            )
            // Codes 5 and 3 both remove the local car and its tracks through handleCarDeleted and
            // differ only in the message shown. When car is null, no local data changes.
            if (this.car != null) {
                if (this.notifyLevel == 2 || this.notifyLevel == 4) {
                    AppUtils.showNotification(
                        1, this.context, this.context
                            .getString(R.string.error_car_was_revoked, this.car.brand)
                    )
                }
                this.handleCarDeleted(this.car)
            }
        } else if (postJson != null && postJson.count == 3) {
            ej.d_2.a.i(
                "Result from the server: " + q1_2.r(
                    postJson.count
                )
            )
            // Same removal as code 5, with the deleted-car message.
            if (this.car != null) {
                if (this.notifyLevel == 2 || this.notifyLevel == 4) {
                    AppUtils.showNotification(
                        1, this.context,
                        this.context.getString(R.string.error_car_was_deleted,
                                this.car.brand
                        )
                    )
                }
                this.handleCarDeleted(this.car)
            }
        } else if (postJson != null
            && postJson.count == 4
        ) {
            ej.d_2.a.i(
                "Result from the server: " + q1_2.r(
                    postJson.count
                )
            )
            // Code 4 resets the local track to syncStatus 0 and serverId -1. Its points are marked
            // unsynced only when it has any.
            if (this.track != null) {
                this.track.syncStatus = 0
                this.track.serverId = -1L
                this.database.updateTrack(this.track)
                val trackpoints = this.database.getTrackpoints(this.track.id)
                if (trackpoints != null && trackpoints.size > 0) {
                    this.database.markTrackUnsynced(this.track.id)
                }
            }
            if (this.notifyLevel == 2 || this.notifyLevel == 4) {
                AppUtils.showNotification(
                    1, this.context,
                    this.context.getString(R.string.error_track_was_deleted, this.track!!.name)
                )
            }
        } else if (postJson != null && postJson.count == 6) {
            ej.d_2.a.i(
                "Result from the server: " + q1_2.r(
                    postJson.count
                )
            )
            // Code 6 sets syncStatus 2 and marks the points unsynced, keeping the track's
            // serverId.
            if (this.track != null) {
                this.track.syncStatus = 2
                this.database.updateTrack(this.track)
                this.database.markTrackUnsynced(this.track.id)
            }
            if (this.notifyLevel == 2 || this.notifyLevel == 4) {
                AppUtils.showNotification(
                    1, this.context,
                    this.context.getString(R.string.error_incorrect_track_data, this.track!!.name)
                )
            }
        } else if (postJson != null && postJson.count == 9) {
            ej.d_2.a.i(
                "Result from the server: " + q1_2.r(
                    postJson.count
                )
            )
            // Code 9 only shows a notification; local data is untouched and the call returns
            // failure.
            if (this.notifyLevel == 2 || this.notifyLevel == 4) {
                AppUtils.showNotification(
                    1, this.context, this.context
                        .getString(R.string.data_currently_processed)
                )
            }
        } else {
            // Covers a null snapshot and every count not handled above.
            ej.d_2.a.c(
                "Result from the server: " + (if (postJson != null) q1_2.r(
                    postJson.count
                ) else null)
            )
            if (this.notifyLevel == 2 || this.notifyLevel == 4) {
                if (this.userEmail == null && postJson == null) {
                    AppUtils.showNotification(
                        1, this.context,
                        this.context.getString(R.string.error_no_account_exception)
                    )
                } else {
                    AppUtils.showNotification(
                        1, this.context,
                        this.context.getString(R.string.error_remote_exception)
                    )
                }
            }
        }
        // Every path except the three success returns ends here, including the branches that
        // changed local data.
        return Triple(false, null, null)
    }

    /**
     * Builds the request body from its arguments, posts it to the fixed sync endpoint and parses
     * the reply into a SyncSnapshot. Network and parse errors propagate to the caller, and sync
     * catches them.
     */
    @Throws(IOException::class, JSONException::class)
    fun requestSync(
        ue: String, vc: String?,
        carJson: JSONObject?, tpJson: JSONObject?, trackJsonParam: JSONObject?,
        syncType: Int, firstServerTrackId: Long?,
        lastServerTrackId: Long?
    ): SyncSnapshot {

        // Uses a new client per call, torn down in the finally block below.
        val httpClient = createHttpClient()
        try {
            val mainJSONObject = JSONObject()

            // ue and vc are always sent; a null vc is stored by JSONObject.put as removing the
            // key.
            mainJSONObject.put("ue", ue)
            mainJSONObject.put("vc", vc)
            // ssc is true only for type 1 and sst only for type 2, so a type 3 request sends both
            // as false.
            mainJSONObject.put("ssc", syncType == 1)
            mainJSONObject.put("sst", syncType == 2)
            if (firstServerTrackId != null) {
                mainJSONObject.put("sstt", firstServerTrackId)
            }

            if (lastServerTrackId != null) {
                mainJSONObject.put("sstet", lastServerTrackId)
            }
            // Each payload is nested as an object under "c", "tp" or "t" and omitted when null.
            if (carJson != null) {
                mainJSONObject.put("c", carJson)
            }

            if (tpJson != null) {
                mainJSONObject.put("tp", tpJson)
            }
            if (trackJsonParam != null) {
                mainJSONObject.put("t", trackJsonParam)
            }

            ej.d_2.a.a("mainJSONObject.toString(): " + mainJSONObject.toString())

            ej.d_2.a.a(
                "post bytes - length: " + mainJSONObject.toString().toByteArray(Charsets.UTF_8).size)

            val requestBuilder = Request.Builder()
            // The endpoint is fixed here, unlike postJson, which takes its URL from the caller.
            requestBuilder.url("https://www.tracksync.example/inputSync3Servlet")
            requestBuilder.header("Content-Encoding", "gzip")
            requestBuilder.header("Accept-Encoding", "gzip")
            requestBuilder.header("X-App-Id", "com.synovia.mycartracks")
            requestBuilder.header("X-App-Version", "2.8.3.4")
            requestBuilder.header("X-App-Version-Code", 9343370.toString())
            val mediaType = "text/x-markdown; charset=utf-8".toMediaType()
            val jsonMainBody = mainJSONObject.toString().toByteArray(Charsets.UTF_8)
            val length = jsonMainBody.size
            checkOffsetAndCount(jsonMainBody.size.toLong(), 0L, length.toLong())
            requestBuilder.method("POST", jsonMainBody.toRequestBody(mediaType, 0, length))
            val request = requestBuilder.build()
            ej.d_2.a.a("request: " + request.toString())

            // Blocking call; its response is logged and then parsed in the same way as in
            // postJson.
            val response = httpClient.newCall(request).execute()
            val header = response.headers

            ej.d_2.a.a("----------------------------------------")
            ej.d_2.a.a("url: https://www.tracksync.example/inputSync3Servlet")
            ej.d_2.a.a("payload: " + mainJSONObject.toString())
            logging.AppLog.logger.debug("success: " + response.isSuccessful)
            logging.AppLog.logger.debug("encoding: " + (if (header.get("Content-Encoding") != null) header.values("Content-Encoding").toString() else "null"))
            logging.AppLog.logger.debug("length: " + (if (header.get("Content-Length") != null) header.get("Content-Length").toString() else "null"))

            var responseMainJson: String? = null
            val body = response.body
            if (body != null) {
                responseMainJson = body.string()
            }

            ej.d_2.a.a("content: $responseMainJson")
            ej.d_2.a.a("----------------------------------------")

            // A missing body becomes an IOException, which sync catches and treats as having no
            // snapshot.
            if (responseMainJson == null) {
                throw IOException("Entity is null")
            }
            val responseJSONObject = JSONObject(responseMainJson)

            // "code", "sti" and "sci" are mandatory in every reply. A missing one throws
            // JSONException, which sync also catches.
            val responseCode = responseJSONObject.getInt("code")
            val startDate = responseJSONObject.getLong("sti")
            val endDate = responseJSONObject.getLong("sci")
            var pendingItems: ArrayList<Car>? = null
            var receivedTracks: ArrayList<Track>? = null
            // addresses and cars are always non-null, possibly empty maps. The pending and track
            // lists stay null unless their arrays are present.
            val addresses = HashMap<Track, List<Trackpoint>>()
            val cars = HashMap<Trackpoint, List<TrackpointSensor>>()
            var stet: Long? = null
            var stlst: Long? = null
            if (syncType == 2) {

                if (responseJSONObject.has("st")) {
                    receivedTracks = ArrayList()
                    val tracksJsonArray =
                        responseJSONObject.getJSONArray("st")
                    // "stet" and "stcr" are required whenever "st" is present.
                    stet = responseJSONObject.getLong("stet")
                    stlst = responseJSONObject.getLong("stcr")

                    for (pos in 0 until tracksJsonArray.length()) {
                        val trackJson = tracksJsonArray.getJSONObject(pos)
                        val track = Track()
                        // Downloaded tracks get syncStatus 1 and their server id from "sti".
                        track.syncStatus = 1
                        track.serverId = trackJson.getLong("sti")
                        track.name = trackJson.getString("na")
                        // The track's car is resolved by server id. When no local car matches, the
                        // whole track, points included, is dropped and only an error is logged.
                        val car = this.database
                            .getCarByServerId(trackJson.getLong("sci"))
                        if (car != null) {
                            track.carId = car.id
                            if (trackJson.has("de")) {
                                track.description = trackJson
                                    .getString("de")
                            }
                            // "ca" is mandatory for every track whose car was found, while
                            // description, addresses and statistics are filled only from keys that
                            // are present.
                            track.trackCategory = trackJson.getInt("ca")

                            if (trackJson.has("aft")) {
                                track.addressFrom = trackJson
                                    .getString("aft")
                            }
                            if (trackJson.has("att")) {
                                track.addressTo = trackJson
                                    .getString("att")
                            }

                            if (trackJson.has("st")) {
                                track.stats.startTime = trackJson
                                    .getLong("st")
                            }

                            if (trackJson.has("et")) {
                                track.stats.stopTime = trackJson
                                    .getLong("et")
                            }

                            if (trackJson.has("td")) {
                                track.stats.totalDistance = trackJson
                                    .getDouble("td")
                            }

                            if (trackJson.has("tt")) {
                                track.stats.totalTime = trackJson
                                    .getLong("tt")
                            }

                            if (trackJson.has("mt")) {
                                track.stats.movingTime = trackJson
                                    .getLong("mt")
                            }

                            if (trackJson.has("ms")) {
                                track.stats.maxSpeed = trackJson
                                    .getDouble("ms")
                            }

                            trackJson.has("as")
                            trackJson.has("ams")

                            if (trackJson.has("mie")) {
                                track.stats.elevationExtremities
                                    .min = trackJson
                                    .getDouble("mie")
                            }

                            if (trackJson.has("mae")) {
                                track.stats.elevationExtremities
                                    .max = trackJson
                                    .getDouble("mae")
                            }

                            if (trackJson.has("eg")) {
                                track.stats.totalElevationGain = trackJson
                                    .getDouble("eg")
                            }

                            if (trackJson.has("mig")) {
                                track.stats.gradeExtremities
                                    .min = trackJson
                                    .getDouble("mig")
                            }

                            if (trackJson.has("mag")) {
                                track.stats.gradeExtremities
                                    .max = trackJson
                                    .getDouble("mag")
                            }

                            // Points are parsed only when "tpt" is present, and only such tracks
                            // get an addresses entry.
                            if (trackJson.has("tpt")) {
                                val trackPointsJsonArray =
                                    trackJson
                                        .getJSONArray("tpt")
                                val tempServerTrackpoints = ArrayList<Trackpoint>()
                                for (tpPos in 0 until trackPointsJsonArray.length()) {
                                    val trackpointJson = trackPointsJsonArray.getJSONObject(tpPos)
                                    // "t", "lo", "la", "s", "ac" and "a" are mandatory for each
                                    // point; "b" (bearing) is optional.
                                    val time = trackpointJson.getLong("t")
                                    val longitude = trackpointJson
                                        .getDouble("lo")
                                    val latitude = trackpointJson
                                        .getDouble("la")
                                    val speed = trackpointJson
                                        .getDouble("s")
                                    val accuracy = trackpointJson
                                        .getDouble("ac")
                                    val altitude = trackpointJson
                                        .getDouble("a")
                                    var bearing: Double? = null
                                    if (trackpointJson.has("b")) {
                                        bearing = trackpointJson
                                            .getDouble("b")
                                    }

                                    // Each point wraps a Location whose provider name is "server".
                                    val location = Location("server")
                                    val trackpoint = Trackpoint(location)
                                    // id -1 marks the point as not yet stored; sync inserts it
                                    // later, and source is set to 1.
                                    trackpoint.id = -1L
                                    trackpoint.source = 1
                                    trackpoint.setTime(time)
                                    trackpoint.setLatitude(latitude)
                                    trackpoint.setLongitude(longitude)
                                    trackpoint.setAltitude(altitude)
                                    // Speed and accuracy arrive as doubles and are narrowed to
                                    // Float.
                                    trackpoint.setSpeed(speed.toFloat())
                                    trackpoint.setAccuracy(accuracy.toFloat())
                                    if (bearing != null) {
                                        trackpoint.setBearing(bearing.toFloat())
                                    }
                                    tempServerTrackpoints.add(trackpoint)

                                    // Sensor readings are optional per point; each must have a "k"
                                    // key.
                                    if (trackpointJson.has("ts")) {
                                        val sensorJsonArray = trackpointJson
                                            .getJSONArray("ts")
                                        val tempTrackpointSensors = ArrayList<TrackpointSensor>()
                                        for (snPos in 0 until sensorJsonArray.length()) {
                                            val sensorJson = sensorJsonArray.getJSONObject(snPos)
                                            val trackpointSensor = TrackpointSensor()
                                            trackpointSensor.key = sensorJson
                                                .getString("k")
                                            // Only the first value key present is read, in the
                                            // order vs, vd, vdt, vi, vb. For example, a reading
                                            // with both "vd" and "vi" sets only valueDouble.
                                            if (sensorJson
                                                    .has("vs")
                                            ) {
                                                trackpointSensor
                                                    .valueString = sensorJson
                                                    .getString("vs")
                                            } else if (sensorJson
                                                    .has("vd")
                                            ) {
                                                trackpointSensor
                                                    .valueDouble = sensorJson
                                                    .getDouble("vd")
                                            } else if (sensorJson
                                                    .has("vdt")
                                            ) {
                                                trackpointSensor
                                                    .valueDate = sensorJson
                                                    .getLong("vdt")
                                            } else if (sensorJson
                                                    .has("vi")
                                            ) {
                                                trackpointSensor
                                                    .valueInteger = sensorJson
                                                    .getInt("vi")
                                            } else if (sensorJson
                                                    .has("vb")
                                            ) {
                                                // "vb" is read with getInt, so the server must send
                                                // it as a number, which is stored as an int.
                                                trackpointSensor
                                                    .valueBoolean = sensorJson
                                                    .getInt("vb")
                                            }

                                            tempTrackpointSensors.add(trackpointSensor)
                                        }
                                        // Keyed by the point object itself, so sync finds the
                                        // readings with that same instance.
                                        cars[trackpoint] = tempTrackpointSensors
                                    }
                                }
                                addresses[track] = tempServerTrackpoints
                            }
                            receivedTracks.add(track)
                        } else {
                            logging.AppLog.logger.error("Car with serverId: " + trackJson.getLong("sci") + " not found!")
                        }
                    }
                }
            } else if (syncType == 1) {
                // Car parsing happens only for type 1 and only when "sc" is present.
                if (responseJSONObject.has("sc")) {
                    pendingItems = ArrayList()
                    val scArr = responseJSONObject.getJSONArray("sc")
                    for (pos in 0 until scArr.length()) {
                        val nc = scArr.getJSONObject(pos)

                        val serverCar = Car()
                        // Server cars get sync 1, and lastUpdate holds the server car id from
                        // "sci".
                        serverCar.sync = 1
                        serverCar.lastUpdate = nc.getLong("sci")
                        serverCar.brand = nc.getString("nc")
                        if (nc.has("dc"))
                            serverCar.model = nc.getString("dc")
                        // "nc", "cc" and "oec" are mandatory, while "dc", "osc" and "dfc" are
                        // optional.
                        serverCar.year = nc.getInt("cc")
                        if (nc.has("osc"))
                            serverCar.fuelConsumption = nc.getDouble("osc")
                        if (nc.has("dfc"))
                            serverCar.note = nc.getString(
                                "dfc"
                            )

                        val ownerEmail = nc.getString("oec")
                        // When the owner email equals ue, color is empty and state is 1. Otherwise
                        // color holds the owner's email and state is 0; for example, a car shared
                        // by another user gets that user's address in color.
                        if (ue == ownerEmail) {
                            serverCar.color = ""
                            serverCar.state = 1
                        } else {
                            serverCar.color = ownerEmail
                            serverCar.state = 0
                        }

                        if (nc.has("stc")) {
                            val stcJSONArray = nc
                                .getJSONArray("stc")
                            // Every "stc" element must be a JSON string or the cast throws. The
                            // joined list is stored in licensePlate, which is left unset when
                            // "stc" is absent.
                            val shareTo = Array(stcJSONArray.length(), { "" })
                            for (stcPos in 0 until stcJSONArray.length()) {
                                val stcJSONItem = stcJSONArray.get(stcPos) as String
                                shareTo[stcPos] = stcJSONItem
                            }
                            serverCar.licensePlate = AppUtils.join(shareTo)
                            logging.AppLog.logger.debug("serverCar.getShareTo(): " + serverCar.licensePlate)
                        }
                        pendingItems.add(serverCar)
                    }
                }
            }

            logging.AppLog.logger.debug("responseCode:$responseCode")
            // Maps the server status to the first item from ResponseCodes.values(9) whose
            // statusCode equals responseCode. The result stays 0 when none matches, and sync then
            // takes its generic error branch.
            val values = ResponseCodes.values(9)
            var code = 0
            for (item in values) {
                if (ResponseCodes.statusCode(item) == responseCode) {
                    code = item
                    break
                }
            }

            return SyncSnapshot(
                code, startDate, endDate, pendingItems, receivedTracks, addresses,
                cars, stet, stlst
            )
        } finally {
            (httpClient.dispatcher.executorService as ThreadPoolExecutor)
                .shutdown()
            // Same teardown as in postJson, run on both success and failure.
            httpClient.connectionPool.evictAll()
        }
    }

    /**
     * Deletes every track of car and then the car itself. When the car was the selected one, it
     * also moves the selection to the first remaining car, or to -1 when none remain. Exceptions
     * are logged and swallowed.
     */
    fun handleCarDeleted(car: Car) {
        try {
            // recordingTrackId holds the value from AppUtils.getSelectedCarId, so the first branch
            // runs when the removed car is the selected one.
            val recordingTrackId = AppUtils.getSelectedCarId(prefs)
            prefs.getLong(this.context.getString(
                R.string.recording_track_key), -1L)
            AppUtils.getSelectedCarId(prefs)

            if (recordingTrackId == car.id) {
                // Tracks are deleted one at a time before the car, so tracks referencing the
                // removed car id are removed first.
                val carTracks = this.database.getCarTracks(car.id)
                if (carTracks != null && carTracks.size > 0) {
                    for (ct in carTracks) {
                        database.deleteTrack(ct.id)
                    }
                }
                this.database.deleteCar(car.id)
                val validCars = this.database.allCars
                // allCars is read after the deletion, so the removed car is not reselected.
                if (validCars.size > 0) {
                    AppUtils.setSelectedCarId(validCars[0].id, prefs)
                } else {
                    AppUtils.setSelectedCarId(-1L, prefs)
                }
            } else {
                // For a car that is not selected, tracks and car are removed and the selection
                // stays unchanged.
                val carTracks = this.database.getCarTracks(car.id)
                if (carTracks != null && carTracks.size > 0) {
                    for (ct in carTracks) {
                        this.database.deleteTrack(ct.id)
                    }
                }
                this.database.deleteCar(car.id)
            }
        } catch (e: Exception) {
            // Any failure is logged and not rethrown, so some tracks may already be deleted when
            // the car row remains.
            ej.d_2.a.d(e, "Unable to handle server car delete!")
        }

    }

}
