package app.support2

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.Messenger
import android.os.RemoteException
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.Log
import android.view.Choreographer
import android.view.Menu
import android.widget.FrameLayout
import androidx.compose.runtime.d3_2
import androidx.fragment.app.a0_2
import arrays.SparseStore
import app.parcel2.LatLngBoundsBuilder
import camera.MapCameraFactory
import com.google.android.gms.cloudmessaging.zze
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.synovia.mycartracks.MainApplication
import com.synovia.mycartracks.R
import com.synovia.mycartracks.activity.JobDetailActivity
import com.synovia.mycartracks.activity.JobsActivity
import com.synovia.mycartracks.activity.TrackStatsActivity
import com.synovia.mycartracks.component.DialogActionListener
import com.synovia.mycartracks.model.Job
import com.synovia.mycartracks.model.Trackpoint
import com.synovia.mycartracks.support.AppUtils
import com.synovia.mycartracks.support.MenuActionListener
import com.synovia.mycartracks.support.PreferenceStore
import configerrors.ConfigException
import configs.ConfigBundle
import configs.ConfigCache
import containers.ContainerOwner
import crashfiles.CrashFileStore
import crash.CrashReporter
import app.callbacks.DialogButtonListener
import emoji.EmojiCallback
import emoji.EmojiSpannable
import emoji.GlyphInfo
import emoji.GlyphSpan
import executors.TaskRunner
import sync.SyncHelperImpl
import lists.ListAccess
import logging.LogTree
import logging.Logs
import maploading.MapLoadListener
import mapview.MapController
import pools.ObjectPool
import app.mycartracks.provider.MyTracksProviderUtilsImpl
import referrer.ReferrerClient
import reporting.CrashController
import rollouts.AssignmentBuilder
import rollouts.RolloutSnapshot
import settings.AppSettings
import slotkeys.KeyPathProvider
import slotpaths.SlotPaths
import startup.StartupCallback
import taskutil.TaskResults
import tasks.SuccessStep
import tasks.TaskHandle
import textsegments.BoundaryFinder
import app.ui.listeners.TrackStatsMapCallback
import trimming.Callback
import trimstrategies.MiddleOutTrimmer
import wordbreaks.WordBreaker
import work.WorkProcessor
import work.WorkToken
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONException

/**
 * Holds two untyped slots whose meaning depends on the constructor used. Each method casts them to
 * the types it needs, so calling a method on an instance built for another role fails with
 * ClassCastException.
 */
class MultiTaskHolder : SuccessStep, MenuActionListener, MapLoadListener, BoundaryFinder, KeyPathProvider, EmojiCallback, Callback {

    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null

    // Note the swapped order: the first argument is stored as the secondary value.
    constructor(secondary: Any?, primary: Any?) {
        this.primary = primary
        this.secondary = secondary
    }

    constructor(primary: Any?, secondary: Any?, unused: Boolean) {
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Only two interface descriptors are accepted. A plain messenger binder fills primary, the
     * compat variant fills secondary, and the other slot stays null. Any other descriptor,
     * including null, is logged and rejected with RemoteException.
     */
    @Throws(RemoteException::class)
    constructor(binder: IBinder) {
        val descriptor = binder.interfaceDescriptor
        if (!"android.os.IMessenger".equals(descriptor) && (descriptor == null || !descriptor.equals("android.os.IMessenger"))) {
            if ("com.google.android.gms.iid.IMessengerCompat".equals(descriptor) || (descriptor != null && descriptor.equals("com.google.android.gms.iid.IMessengerCompat"))) {
                this.secondary = zze(binder)
                this.primary = null

            } else {
                val bi = "MessengerIpcClient"
                Log.w(bi, "Invalid interface descriptor: ".plus(descriptor))
                throw RemoteException()
            }
        } else {
            this.primary = Messenger(binder)
            this.secondary = null
        }

    }

    constructor(processor: WorkProcessor, workTaskExecutor: TaskRunner) {
        this.primary = processor
        this.secondary = workTaskExecutor
    }

    constructor()

    constructor(owner: ContainerOwner?, layoutNode: a0_2?, drawBorderPath: FrameLayout?) {
        this.primary = layoutNode
        this.secondary = drawBorderPath
    }

    /**
     * Case 20 builds a pool of 10 and a sparse store of 16. Every other value takes the current
     * thread's Choreographer and Looper, and Choreographer.getInstance() throws on a thread
     * without a Looper.
     */
    constructor(caller: Int) {
        when (caller) {

            20 -> {
                this.primary = ObjectPool(10)
                this.secondary = SparseStore(16)
            }
            else -> {
                this.primary = Choreographer.getInstance()
                this.secondary = Looper.myLooper()
            }
        }
    }

    override fun onMapLoaded() {
        // draw track in map

        val locationlist: MutableList<LatLng> = ArrayList()
        val map = primary as MapController
        val trackStatsActivity = (secondary as TrackStatsMapCallback).activity

        val trackPoints = trackStatsActivity.trackQueryHandler.getTrackpoints(trackStatsActivity.selectedTrackId)

        var max: LatLng? = null
        var min: LatLng? = null

        if (trackPoints != null) {

            // The first trackpoint becomes the start marker and the last becomes the end marker.
            if (trackPoints[0] != null) {
                max = LatLng((trackPoints[0] as Trackpoint).latitude, (trackPoints[0] as Trackpoint).longitude)
            }
            if (trackPoints[trackPoints.size - 1] != null) {
                min = LatLng(
                    (trackPoints[trackPoints.size - 1] as Trackpoint).latitude,
                    (trackPoints[trackPoints.size - 1] as Trackpoint).longitude
                )
            }
            for (loc in trackPoints) {
                locationlist.add(LatLng((loc as Trackpoint).latitude, loc.longitude))
            }
        }

        val pathOptions = PolylineOptions()
        // Markers
        val acircle = trackStatsActivity.resources.getDrawable(R.drawable.sh_circle2)
        val bcircle = trackStatsActivity.resources.getDrawable(R.drawable.sh_circle4)

        var trackColor = trackStatsActivity.resources.getColor(R.color.map_track_color)
        // When the preference is on, the track's car colour replaces the default. Any failure,
        // such as a missing track or car, silently keeps the default colour.
        if (PreferenceStore.isTrackPathCarColor(trackStatsActivity.getSharedPreferences("com.synovia.mycartracks", 0))) {
            try {
                val worker = MyTracksProviderUtilsImpl(trackStatsActivity.contentResolver, 22)
                val car = worker.getCarById(worker.getTrackById(trackStatsActivity.selectedTrackId)!!.carId)
                trackColor = car!!.year
            } catch (e: Exception) {
            }
        }
        pathOptions.u = trackColor
        pathOptions.t = 8f

        pathOptions.h0(locationlist)
        // The map is cleared first so that repeated load callbacks do not stack polylines and
        // markers.
        map.clear()

        map.addPolyline(pathOptions)

        val latLngBoundsBuilder = LatLngBoundsBuilder()
        for (latLng in locationlist) {
            latLngBoundsBuilder.include(latLng)
        }
        val startDescriptor = TrackStatsActivity.toBitmapDescriptor(trackStatsActivity, acircle)
        val endDescriptor = TrackStatsActivity.toBitmapDescriptor(trackStatsActivity, bcircle)
        if (max != null) {
            val markerOptions = MarkerOptions()
            markerOptions.s = max
            // Anchor 0.5/0.5 centres the circle icon on the point.
            markerOptions.w = 0.5f
            markerOptions.x = 0.5f
            markerOptions.y = false
            markerOptions.z = true
            markerOptions.v = startDescriptor
            map.addMarker(markerOptions)
        }
        if (min != null) {
            val markerOptions2 = MarkerOptions()
            markerOptions2.s = min
            markerOptions2.w = 0.5f
            markerOptions2.x = 0.5f
            markerOptions2.y = false
            markerOptions2.z = true
            markerOptions2.v = endDescriptor
            map.addMarker(markerOptions2)
        }
        // The camera moves only when at least one point exists, because building bounds from no
        // points would fail. The padding is 100 px.
        if (locationlist.size > 0) {
            val showCompat = MapCameraFactory.newBounds(latLngBoundsBuilder.build(), 100)
            map.moveCamera(showCompat)
        }
    }

    override fun onEmoji(text: CharSequence, start: Int, end: Int, value: GlyphInfo): Boolean {
        // Glyphs with flag bit 4 set get no span
        if ((value.flags and 4) > 0) {
            return true
        } else if (primary == null) {
            // The spannable is created lazily on the first glyph that needs a span. Text that is
            // already Spannable is wrapped as is, and anything else is copied into a
            // SpannableString.
            primary = EmojiSpannable(if (text is Spannable) text else SpannableString(text))
        }

        (primary as EmojiSpannable).setSpan(GlyphSpan(value), start, end, 0x00000021)

        return true
    }

    override fun trim(x: Array<StackTraceElement>): Array<StackTraceElement> {
        // Traces longer than 1024 frames go through each strategy, then the middle-out trimmer as a fallback
        if (x.size <= 1024) {
            return x
        }
        val xv: Array<Callback> = primary as Array<Callback>
        var trimmed = x
        for (xv_i in 0 until 1) {
            val q: Callback = xv[xv_i]
            if (trimmed.size <= 1024) break
            trimmed = q.trim(x)
        }
        if (trimmed.size > 1024) {
            return (secondary as MiddleOutTrimmer).trim(trimmed)
        }
        return trimmed
    }

    override fun nextStartBoundary(i: Int): Int {
        val text: CharSequence = primary as CharSequence
        var i = i
        // A boundary counts as a start only if the character at it is not whitespace. Whitespace
        // boundaries are skipped, and reaching the end of the text yields -1.
        do {
            i = (secondary as WordBreaker).following(i)
            if (i == -1 || i == text.length) return -1
        } while (Character.isWhitespace(text[i]))
        return i
    }

    override fun previousEndBoundary(i: Int): Int {
        var i = i
        do {
            // A boundary counts as an end only if the character before it is not whitespace.
            // Reaching offset 0 yields -1 because nothing can end there.
            i = (secondary as WordBreaker).preceding(i)
            if (i == -1 || i == 0) {
                return -1
            }
        } while (Character.isWhitespace((primary as CharSequence)[i - 1]))
        return i
    }

    override fun onPrepareMenu(menu: Menu?) {
        val activity: JobsActivity = (secondary as androidx.appcompat.app.c_2).t as JobsActivity
        val job: Job = primary as Job

        if (menu != null) {
            val user = AppUtils.getUserEmail(activity.preferences)
            // Edit and sync are disabled when the job has an access list that does not include the
            // current account. The account name must be non-null whenever the list is non-empty.
            if (!TextUtils.isEmpty(job.assignedUsers) && !job.assignedUsers.contains(user!!)) {
                menu.findItem(R.id.menu_edit).setEnabled(false)
                menu.findItem(R.id.menu_synchronize).setEnabled(false)
            }
            if (job.sync == 1) {
                menu.findItem(R.id.menu_synchronize).setEnabled(false)
            }

            // Delete is disabled while fewer than two jobs exist, so the last job cannot be
            // deleted.
            if (MyTracksProviderUtilsImpl(activity.contentResolver, 22).getAllJobs().size < 2) {
                menu.findItem(R.id.menu_delete).setEnabled(false)
            }
        }
    }

    override fun previousStartBoundary(i: Int): Int {
        var i = i
        do {
            // Unlike previousEndBoundary, offset 0 is a valid start and is returned.
            i = (secondary as WordBreaker).preceding(i)
            if (i == -1) {
                return -1
            }
        } while (Character.isWhitespace((primary as CharSequence)[i]))
        return i
    }

    override fun getResult(): Any? {
        // This is null when no glyph received a span.
        return primary as EmojiSpannable?
    }

    override fun keyPath(integer: Int?): List<Any?> {
        val converted = (primary as KeyPathProvider).keyPath(null)
        val localLookupList = secondary as d3_2
        val indexToAnchor = localLookupList.v
        // A negative anchor index means there is no local slot path, so the provider's path is
        // returned alone. Otherwise the local paths come first.
        if (indexToAnchor < 0) {
            return converted
        }
        return ListAccess.plus(
            SlotPaths.collect(localLookupList, integer, indexToAnchor, localLookupList.E(localLookupList.b, indexToAnchor)) as Collection<Any?>,
            converted as Iterable<Any?>
        )
    }

    /**
     * This always returns true, so every item counts as handled.
     */
    override fun onMenuItem(item: Int): Boolean {
        val activity: JobsActivity = (secondary as androidx.appcompat.app.c_2).t as JobsActivity
        when (item) {
            R.id.menu_edit -> {
                val jobDetail = Intent(activity, JobDetailActivity::class.java)
                jobDetail.putExtra("jobId", activity.jobId)
                activity.startActivity(jobDetail)
            }
            R.id.menu_delete -> {
                // Only the dialog is shown here. The deletion itself goes through the positive
                // button's listener.
                AlertDialog.Builder(activity)
                    .setTitle(R.string.are_you_sure_question)
                    .setMessage(R.string.job_will_be_permanently_deleted)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, DialogActionListener(this, 3))
                    .setNegativeButton(R.string.no, DialogButtonListener(3))
                    .show()
            }
            R.id.menu_synchronize -> {
                val syncStatus = (primary as Job).sync
                // Sync starts only for status 0 or -1. Status 1 also disables the menu item.
                if (syncStatus == 0 || syncStatus == -1) {
                    SyncHelperImpl(activity).syncJob(activity.jobId, true)
                }
            }
        }
        // This runs after every item, including delete before the dialog is answered. It clears
        // the selection and resets jobId to -1, so it must come after jobId is read above.
        activity.listView5.clearChoices()
        activity.listView5.invalidateViews()
        activity.refreshJobList()
        activity.jobId = -1L
        return true

    }

    override fun nextEndBoundary(i: Int): Int {
        var i = i
        do {
            // This skips boundaries that directly follow whitespace.
            i = (secondary as WordBreaker).following(i)
            if (i == -1) return -1
        } while (Character.isWhitespace((primary as CharSequence)[i - 1]))
        return i
    }

    fun block(): Boolean {
        // The check and the increment happen under the same lock as unblock(), so a block cannot
        // slip in between the flag check and the counter update.
        synchronized(this) {
            if ((secondary as AtomicBoolean).get()) {
                return false
            }
            (primary as AtomicInteger).incrementAndGet()
            return true
        }
    }

    override fun onActionFinished() {
        val activity: JobsActivity = (secondary as androidx.appcompat.app.c_2).t as JobsActivity
        activity.listView5.clearChoices()
        activity.listView5.invalidateViews()
        activity.refreshJobList()
        activity.jobId = -1L
    }

    fun createMarker() {
        val markerName = primary as String
        try {
            val store = secondary as CrashFileStore
            // An existing marker file is left as is. An IOException is logged and not rethrown.
            File(store.filesDir as File, markerName).createNewFile()
            return
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", "Error creating marker: " + markerName, e)
            return
        }
    }

    @Throws(ConfigException::class)
    fun buildRolloutsState(container: ConfigBundle): RolloutSnapshot {
        val perKeyMetadata = container.rolloutMetadata
        val rolloutsStateSyncMillis = container.fetchTime
        val rolloutAssignments: MutableSet<Any?> = HashSet()
        for (i in 0 until perKeyMetadata.length()) {
            try {
                val metadata = perKeyMetadata.getJSONObject(i)
                val rolloutId = metadata.getString("rolloutId")
                val affectedParameterKeys = metadata.getJSONArray("affectedParameterKeys")
                if (affectedParameterKeys.length() > 1) {
                    Log.w("FirebaseRemoteConfig",
                        String.format(
                            "Rollout has multiple affected parameter keys." +
                                    "Only the first key will be included in RolloutsState. " +
                                    "rolloutId: %s, affectedParameterKeys: %s",
                            rolloutId, affectedParameterKeys))
                }

                // Only the first affected key is used. A rollout with no keys gets an empty
                // parameter key.
                val affectedParamKey = affectedParameterKeys.optString(0, "")
                // The value comes from the active cache first, then from the second cache, and is
                // empty when neither has the key. A missing key in either cache is caught and
                // treated as absent.
                val activeConfig: ConfigBundle? = (primary as ConfigCache).blockingGet()
                var paramValue: String? = null

                if (activeConfig != null) {
                    paramValue = try {
                        activeConfig.configValues.getString(affectedParamKey)
                    } catch (ignored: JSONException) {
                        null
                    }
                }
                // Falls back to the second cache, then to an empty value
                if (paramValue == null) {

                    val fetchedConfig: ConfigBundle? = (secondary as ConfigCache).blockingGet()
                    var fallbackValue: String? = null
                    if (fetchedConfig != null) {
                        try {
                            fallbackValue = fetchedConfig.configValues.getString(affectedParamKey)
                        } catch (ignored: JSONException) {
                        }
                    }
                    paramValue = fallbackValue ?: ""
                }
                val rolloutAssignmentBuilder = AssignmentBuilder()
                if (rolloutId == null) {
                    throw NullPointerException("Null rolloutId")
                }
                rolloutAssignmentBuilder.rolloutId = rolloutId
                val variantId = metadata.getString("variantId")
                if (variantId == null) {
                    throw NullPointerException("Null variantId")
                }
                rolloutAssignmentBuilder.variantId = variantId
                if (affectedParamKey == null) {
                    throw NullPointerException("Null parameterKey")
                }
                rolloutAssignmentBuilder.parameterKey = affectedParamKey
                rolloutAssignmentBuilder.parameterValue = paramValue
                rolloutAssignmentBuilder.templateVersion = rolloutsStateSyncMillis
                // Bit 1 of setMask records that templateVersion was assigned. The assignment's
                // version is the bundle's fetch time.
                rolloutAssignmentBuilder.setMask = rolloutAssignmentBuilder.setMask or 1
                rolloutAssignments.add(rolloutAssignmentBuilder.build())
            } catch (exc: JSONException) {
                // Any malformed metadata entry aborts the whole snapshot instead of being skipped.
                throw ConfigException("Exception parsing rollouts metadata to create RolloutsState.", exc)
            }
        }
        return RolloutSnapshot(rolloutAssignments)
    }

    fun onInstallReferrerSetupFinished(responseCode: Int) {
        val context: Context = secondary as MainApplication
        val log: LogTree = Logs.tree
        log.debug("onInstallReferrerSetupFinished()")
        when (responseCode) {
            // 0, 1 and 2 are the install referrer OK, SERVICE_UNAVAILABLE and
            // FEATURE_NOT_SUPPORTED codes. Other codes are ignored.
            0 -> try {
                val response = (primary as ReferrerClient).fetchDetails()
                val details = response.value as Bundle
                val referrerUrl = details.getString("install_referrer")
                val referrerClickTime = details.getLong("referrer_click_timestamp_seconds")
                val appInstallTime = details.getLong("install_begin_timestamp_seconds")
                val instantExperienceLaunched = details.getBoolean("google_play_instant")
                log.debug("response: $response")
                log.debug("referrerUrl: $referrerUrl")
                log.debug("referrerClickTime: $referrerClickTime")
                log.debug("appInstallTime: $appInstallTime")
                log.debug("instantExperienceLaunched: $instantExperienceLaunched")

                // store referrer data
                val prefs = PreferenceStore.getPreferences(context.applicationContext)
                log.debug("referrerUrl: $referrerUrl")
                // The deep link is the referrer's "url" query parameter, URL-decoded as UTF-8. It
                // is stored before it is opened.
                val deepLinkUrl = AppUtils.parseQuery(referrerUrl).get("url") as String?
                if (deepLinkUrl != null) {
                    log.debug("deepLinkUrl1: " + deepLinkUrl)
                    val decodedUrl = URLDecoder.decode(deepLinkUrl, "UTF-8")
                    log.debug("deepLinkUrl2: $decodedUrl")
                    PreferenceStore.setDeepLinkUrl(prefs, decodedUrl)
                    val i = Intent("android.intent.action.VIEW", Uri.parse(decodedUrl))
                    // The package is pinned so the link opens only inside this app.
                    i.setPackage(context.packageName)
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(i)
                }
            } catch (e: Exception) {
                // Any failure while reading or opening the referrer is logged and reported, never
                // rethrown.
                Logs.tree.error(e)
                CrashReporter.getInstance().recordException(e)
            }
            1 -> log.debug("SERVICE_UNAVAILABLE")
            2 -> log.debug("FEATURE_NOT_SUPPORTED")
        }
    }

    fun stopWork(workSpecId: WorkToken, reason: Int) {
        (secondary as TaskRunner).execute(com.google.android.material.bottomappbar.e_2(primary as WorkProcessor, workSpecId, false, reason))
    }

    fun unblock() {
        synchronized(this) {
            (primary as AtomicInteger).decrementAndGet()
            // The counter is already decremented when this throws. Every unblock() must pair with
            // a successful block().
            if ((primary as AtomicInteger).get() < 0) throw IllegalStateException("Unbalanced call to unblock() detected.")
        }
    }

    override fun then(result: Any?): TaskHandle?
    {
        val appSettingsData = result as AppSettings?
        val startup = secondary as StartupCallback
        // With null settings no cached reports are sent, but the returned task still completes.
        if (appSettingsData == null) {
            Log.w("FirebaseCrashlytics",
                "Received null app settings at app startup. Cannot send cached reports",
                null)
            return TaskResults.completed(null)
        }
        val helper = startup.owner as MixedHelper
        val controller = helper.controller as CrashController
        // Reports are prepared before sending. reportsHandled completes only after sendAll has
        // been dispatched on the given executor.
        CrashController.prepareReports(helper.controller as CrashController)
        controller.reports.sendAll(null, primary as Executor)
        controller.reportsHandled.complete(null)

        return TaskResults.completed(null)
    }

}
