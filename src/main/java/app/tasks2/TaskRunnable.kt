/*
 * Runs deferred track-recording work as a Runnable: the kind fixed at construction selects one
 * branch of run(), and that branch casts owner and arg to the types it needs. The branches do one
 * of three things: edit a TrackDataProvider's listener registry or cached preference values,
 * refresh a statistics fragment from a Track while that fragment is resumed, or process one
 * location fix for TrackRecording2Service. All state a branch changes lives on the owner object,
 * such as the provider's listener maps and settings, a fragment's tripStatistics, or the service's
 * lastLocation, idle and firstLocationRecorded fields. owner and arg must be set before run() is
 * called, and a kind that matches no branch makes run() do nothing.
 */
package app.tasks2

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import com.google.android.apps.mytracks.content.Track
import com.synovia.mycartracks.R
import com.synovia.mycartracks.fragment.RecordingDetailsFragment
import com.synovia.mycartracks.service.v2.TrackRecording2Service
import com.synovia.mycartracks.support.MileageRatePrefs
import com.synovia.mycartracks.support.PreferenceStore
import com.synovia.mycartracks.support.AppUtils
import app.tracking2.LocationUpdateListener
import logging.AppLog
import logging.Logger
import app.callbacks.ChartStatsFragment
import app.callbacks.HudStatsFragment
import app.callbacks.StatsInfoFragment
import app.tracking.DatabaseTable
import app.tracking.TrackDataProvider
import app.tracking.TrackEventListener
import java.util.EnumMap
import java.util.EnumSet

/**
 * One Runnable type whose behaviour is picked by kind. What owner and arg hold depends on that
 * kind, and run() casts them with no checks, so a TaskRunnable built with the wrong pair fails
 * with ClassCastException only when it runs.
 * Kinds 0, 4, 9-14, 16 (a location-manager holder whose class exists nowhere) and 17-28 and the else
 * branch were dropped as copies of library internals (Analytics measurement, EventBus, coroutines,
 * WorkManager, core fonts/consumers, LiveData, loaders, Guava executors, Volley) that the library itself
 * runs; kind 8 went with RecordingInfoFragment, the old version that alone created it.
 */
class TaskRunnable : Runnable {

    /**
     * Chosen once at construction and never changed, so one instance always takes the same branch
     * of run().
     */
    @JvmField
    val kind: Int

    /**
     * The branch's input, such as a listener, preference key, Track or Location; it is mutable and
     * can be set after construction, as long as that happens before run().
     */
    @JvmField
    var arg: Any? = null

    /**
     * The object the branch acts on, such as a provider, fragment or location listener; it is
     * mutable like arg.
     */
    @JvmField
    var owner: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Note the argument order here: arg comes before owner.
     */
    constructor(kind: Int, arg: Any?, owner: Any?) {
        this.kind = kind
        this.arg = arg
        this.owner = owner
    }

    /**
     * owner comes before arg here; the Boolean only picks this overload, and its value is never
     * read.
     */
    constructor(kind: Int, owner: Any?, arg: Any?, ownerFirst: Boolean) {
        this.kind = kind
        this.owner = owner
        this.arg = arg
    }

    override fun run() {
        when (kind) {
            1 -> {
                val manager = owner as TrackDataProvider
                // Kind 1 unregisters arg from the provider: listenerTypes maps each listener to
                // its set of tables, and tableListeners maps each table to its set of listeners,
                // so the listener must be removed from both.
                val registry = manager.dataListeners
                val listener = arg as TrackEventListener
                @Suppress("UNCHECKED_CAST")
                val kinds = (registry.listenerTypes as HashMap<Any?, Any?>).remove(listener) as EnumSet<DatabaseTable>?
                if (kinds == null) {
                    // An unknown listener changes nothing, but the data source manager below is
                    // still given the current registered types.
                    AppLog.logger.warn("Tried to unregister a listener that is not registered. Ignore.")
                } else {
                    for (listenerKind in kinds) {
                        @Suppress("UNCHECKED_CAST")
                        ((registry.tableListeners as EnumMap<DatabaseTable, Any?>)[listenerKind] as MutableSet<Any?>).remove(listener)
                    }
                }
                // When it is present, the data source manager receives the types that are still
                // registered after the removal, so it can stop serving tables that no listener
                // needs.
                val status = manager.dataSourceManager
                if (status != null) {
                    status.updateListeners(registry.getRegisteredTypes())
                }
            }

            2 -> {
                TrackDataProvider.loadDataForListener(owner as TrackDataProvider, arg as ChartStatsFragment)
            }

            3 -> {
                val preferenceKind = DatabaseTable.PREFERENCE
                val manager = owner as TrackDataProvider
                val registry = manager.dataListeners
                val activity = manager.context
                // Kind 3 handles a preference change. A null key reloads all four values without
                // notifying anyone, while a matching key reloads only that value and notifies the
                // PREFERENCE listeners. A key that matches none of the four does nothing.
                val key = arg as String?
                if (key == null || key == activity.getString(R.string.recording_track_key)) {
                    // If the key is unset, the default is -1.
                    manager.recordingTrackId = PreferenceStore.getPreferences(activity)
                        .getLong(activity.getString(R.string.recording_track_key), -1L)
                }
                if (key == null || key == activity.getString(R.string.metric_units_key)) {
                    manager.metricUnits = MileageRatePrefs.isMetricUnits(activity)
                    // Listeners are notified only for a single-key change. A listener whose
                    // onLoadingChanged returns true also has its data reloaded through
                    // loadDataForListener.
                    if (key != null) {
                        @Suppress("UNCHECKED_CAST")
                        for (listener in registry.getListeners(preferenceKind)) {
                            if (listener.onLoadingChanged(manager.metricUnits)) {
                                TrackDataProvider.loadDataForListener(manager, listener)
                            }
                        }
                    }
                }
                if (key == null || key == activity.getString(R.string.min_required_accuracy_key)) {
                    // If the preference is missing, the default is 200.
                    manager.minRequiredAccuracy = MileageRatePrefs.getInt(
                        activity, R.string.min_required_accuracy_key, 200
                    )
                    if (key != null) {
                        @Suppress("UNCHECKED_CAST")
                        for (listener in registry.getListeners(preferenceKind)) {
                            listener.onTrackSelected(manager.minRequiredAccuracy)
                        }
                    }
                }
                if (key == null || key == activity.getString(R.string.min_recording_distance_key)) {
                    // If the preference is missing, the default is 20. A true result from hasTrack
                    // triggers a reload for that listener.
                    manager.minRecordingDistance = MileageRatePrefs.getInt(
                        activity, R.string.min_recording_distance_key, 20
                    )
                    if (key != null) {
                        @Suppress("UNCHECKED_CAST")
                        for (listener in registry.getListeners(preferenceKind)) {
                            if (listener.hasTrack(manager.minRecordingDistance)) {
                                TrackDataProvider.loadDataForListener(manager, listener)
                            }
                        }
                    }
                }
                if (key == null || key == activity.getString(R.string.map_type_key)) {
                    // If the preference is missing, the default is 5. Listeners receive the value
                    // through onTrackDeleted and get no reload.
                    manager.mapType = MileageRatePrefs.getInt(activity, R.string.map_type_key, 5)
                    if (key != null) {
                        @Suppress("UNCHECKED_CAST")
                        for (listener in registry.getListeners(preferenceKind)) {
                            listener.onTrackDeleted(manager.mapType)
                        }
                    }
                }
            }

            5 -> {
                val fragment = owner as HudStatsFragment
                // Kinds 5 and 6 skip fragments that are not resumed. For resumed ones, a null
                // Track clears tripStatistics before the view redraws.
                if (fragment.isResumed) {
                    val track = arg as Track?
                    fragment.tripStatistics = if (track != null) track.tripStatistics else null
                    fragment.updateView(fragment.activity)
                }
            }

            6 -> {
                val fragment = owner as StatsInfoFragment
                if (fragment.isResumed) {
                    val track = arg as Track?
                    fragment.tripStatistics = if (track != null) track.tripStatistics else null
                    fragment.updateStatsViews(fragment.activity)
                }
            }

            7 -> {
                val fragment = owner as RecordingDetailsFragment
                if (fragment.isResumed) {
                    // Unlike kinds 5 and 6, a null Track here leaves the existing statistics and
                    // view untouched.
                    val track = arg as Track?
                    if (track != null) {
                        fragment.tripStatistics = track.tripStatistics
                        fragment.activity
                        fragment.updateStatistics()
                    }
                }
            }

            // TrackRecording2Service.onLocationChanged()
            15 -> {
                val location = arg as Location
                val message = "XXX onLocationChanged(), location: " + location
                val tree = AppLog.logger
                tree.debug(message)
                // Kind 15 handles one fix: owner is a LocationUpdateListener whose service is cast
                // to TrackRecording2Service, and arg is the Location.
                val service = (owner as LocationUpdateListener).service as TrackRecording2Service
                tree.debug("XXX onLocationChangedAsync(), location: " + location)
                try {
                    // Fixes are dropped, with only a log line, when the service is not recording,
                    // the recording track is missing, or the location fails
                    // AppUtils.isValidLocation.
                    if (service.isRecording()) {
                        val track = service.trackProvider.getTrackById(service.recordingTrackId)
                        if (track == null) {
                            tree.warn("Ignore onLocationChangedAsync. No track.")
                        } else if (!AppUtils.isValidLocation(location)) {
                            tree.warn("Ignore onLocationChangedAsync. location is invalid.")
                        } else if (location.hasAccuracy() && !(location.accuracy >= service.retryCount)) {
                            // This point is reached only for a fix that reports an accuracy
                            // strictly below service.retryCount; a fix without accuracy is logged
                            // as poor accuracy.
                            if (!location.hasSpeed() && service.lastLocation != null) {
                                tree.warn("Location has no speed, calculating from distance.")
                                // Integer division truncates the gap. For example, 2,500 ms
                                // between fixes gives 2 s, and 30 m from distanceTo then gives a
                                // speed of 15 m/s. A gap under 1,000 ms gives 0, so no speed is
                                // set.
                                val seconds = (location.time - service.lastLocation.time) / 1000L
                                if (seconds != 0L) {
                                    location.speed = service.lastLocation.distanceTo(location) / seconds
                                }
                            }
                            // A zero timestamp, or one more than 1,800,000 ms behind the device
                            // clock, is replaced with the current time before it is stored.
                            if (location.time == 0L || location.time < System.currentTimeMillis() - 1800000L) {
                                location.time = System.currentTimeMillis()
                            }
                            val lastRecorded = service.trackProvider.getLastTrackpoint(track.id)
                            // The delay is the gap to the last stored trackpoint. For example, a
                            // point at 10,000 and a fix at 15,000 give 5,000. A missing or
                            // not-older point gives 0.
                            val interval = if (lastRecorded != null && location.time > lastRecorded.time)
                                location.time - lastRecorded.time else 0L
                            service.locationRequest.setDelay(interval)
                            // The listener is re-registered only when the new delay differs from
                            // the one recorded at the last registration.
                            if (service.lastRegisterTime != service.locationRequest.getDelay()) {
                                service.registerLocationListener2()
                            }
                            // The first accepted fix is stored with the calculateMissingMileage
                            // result. The checks below still run for this same fix afterward.
                            if (!service.firstLocationRecorded) {
                                service.insertLocation(track, location, service.calculateMissingMileage(track, location))
                                service.firstLocationRecorded = true
                                service.lastLocation = location
                            }
                            // With no valid stored trackpoint, the fix is inserted directly and
                            // becomes lastLocation.
                            if (!AppUtils.isValidLocation(lastRecorded)) {
                                service.insertLocation(track, location, null)
                                service.lastLocation = location
                            } else {
                                // A move of at least service.pointCount metres from the last
                                // stored point records two inserts: the previous fix, then this
                                // one. This also ends any idle state.
                                if (location.distanceTo(lastRecorded).toDouble() >= service.pointCount) {
                                    service.insertLocation(track, service.lastLocation, lastRecorded)
                                    service.insertLocation(track, location, null)
                                    service.idle = false
                                } else if (!service.idle && location.hasSpeed() && location.speed < 0.224) {
                                    service.insertLocation(track, service.lastLocation, lastRecorded)
                                    service.insertLocation(track, location, null)
                                    service.idle = true
                                } else if (service.idle && location.hasSpeed() && location.speed >= 0.224) {
                                    service.insertLocation(track, service.lastLocation, lastRecorded)
                                    service.insertLocation(track, location, null)
                                    service.idle = false
                                } else {
                                    tree.debug("Not recording location, idle")
                                }
                                if (service.notificationHelper.isDrivingAssistantEnabled2()) {
                                    tree.debug("isDrivingAssistantEnabled(): true")
                                }
                                // lastLocation advances on every accepted fix, even when nothing
                                // was inserted, so the next fix's speed and previous-point insert
                                // use this fix.
                                service.lastLocation = location
                            }
                        } else {
                            tree.debug("Ignore onLocationChangedAsync. Poor accuracy.")
                        }
                    } else {
                        tree.warn("Ignore onLocationChangedAsync. Not recording or paused.")
                    }
                } catch (e: Error) {
                    // Errors and runtime exceptions are logged and then rethrown, so the caller
                    // that runs this task still sees the failure.
                    AppLog.logger.error(e, "Error in onLocationChangedAsync")
                    throw e
                } catch (e: RuntimeException) {
                    AppLog.logger.error(e, "RuntimeException in onLocationChangedAsync")
                    throw e
                }
            }

                    }
                }
            }
