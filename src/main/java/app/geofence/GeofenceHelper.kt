/*
 * Registers job geofences with the Google Play services geofencing client and removes them again.
 * It also drives a contextual toolbar that stands in for an action mode on a screen. Activation
 * reads jobs from the provider utilities and turns each valid job's stored geofence into a client
 * geofence. All of them go into one request with a PendingIntent that is created once and kept;
 * deactivation removes them by the same string ids. The toolbar needs setMenuResource and
 * setCallback (or setMenuCallback) before show, and hideToolbarNavigation ends the mode. Companion
 * helpers merge and copy match-track alerts, store match-track data as JSON in shared preferences,
 * and enqueue a one-time worker for geofence sync.
 */
package app.geofence

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import com.synovia.mycartracks.support.MenuActionListener
import callbacks.MultiCallback
import com.google.android.gms.common.internal.Preconditions as Checks
import com.google.android.gms.internal.contextmanager.q1_2
import com.google.android.gms.internal.location.zzek
import com.google.android.gms.location.GeofencingClient as GeofencingClientImpl
import com.google.android.gms.location.Geofence.Builder as GeofenceLocationBuilder
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.TaskExecutors
import androidx.work.Data
import androidx.work.OneTimeWorkRequest as OneTimeWork
import androidx.work.OneTimeWorkRequest.Builder as OneTimeWorkBuilder
import androidx.work.WorkManager as WorkScheduler
import com.google.gson.Gson as JsonMapper
import com.synovia.mycartracks.model.Geofence
import com.synovia.mycartracks.model.Job
import com.synovia.mycartracks.service.GeofenceTransitionIntentService
import com.synovia.mycartracks.support.drivingassistant.MatchTrackAlert
import com.synovia.mycartracks.support.drivingassistant.MatchTrackData
import com.synovia.mycartracks.worker.GeofenceWorker
import failures.FailureCallback
import logging.AppLog
import matching.MatchTrackResult
import app.mycartracks.provider.MyTracksProviderUtilsImpl
import sorting.SortComparator
import taskcallbacks.TaskCallback
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap

/**
 * Both constructors build the provider utilities and geofencing client in init. Only the
 * three-argument constructor attaches toolbars, so with the one-argument form every toolbar method
 * returns early or does nothing.
 */
class GeofenceHelper(private val context: Context) {
    private val myTracksProviderUtils: MyTracksProviderUtilsImpl
    private val geofencingClient: GeofencingClientImpl
    /**
     * Created by the first activateGeofences2 call and reused afterwards, so every add request
     * targets the same service intent.
     */
    private var pendingIntent: PendingIntent? = null

    init {
        context.getSharedPreferences("com.synovia.mycartracks", 0)
        myTracksProviderUtils = MyTracksProviderUtilsImpl(context.contentResolver, 22)
        geofencingClient = LocationServices.getGeofencingClient(context)
    }

    // The screen's contextual toolbar: it stands over the screen's toolbar while items are
    // selected and drives an action mode callback with its menu.
    private var toolbar: Toolbar? = null
    private var contextToolbar: Toolbar? = null
    /**
     * 0 means no menu resource; show then only clears the menu before handing it to the callback.
     */
    private var contextMenuResource = 0
    /**
     * Read at event time by the click listener and by hideToolbarNavigation, so replacing it after
     * show changes which callback gets later clicks and the destroy call.
     */
    private var contextCallback: ActionMode.Callback? = null
    /**
     * One action-mode object is shared by every callback call, so title, subtitle and menu changes
     * made through it land on contextToolbar.
     */
    private val contextActionMode = ContextToolbarActionMode()

    /**
     * Hides the contextual bar up front, so isToolbarVisible starts false and
     * hideToolbarNavigation does nothing until show has run.
     */
    constructor(activity: Context, toolbar: Toolbar?, contextToolbar: Toolbar?) : this(activity) {
        this.toolbar = toolbar
        this.contextToolbar = contextToolbar
        contextToolbar?.visibility = View.GONE
    }

    fun setMenuResource(menuResource: Int) {
        contextMenuResource = menuResource
    }

    fun setCallback(callback: ActionMode.Callback?) {
        contextCallback = callback
    }

    /**
     * Shows the contextual toolbar with the menu resource over the screen's toolbar; its menu
     * items go to the callback, and its navigation button closes it.
     */
    fun show() {
        val bar = contextToolbar ?: return
        val menu = bar.menu
        // Clearing first keeps repeated show calls from adding the same inflated items twice.
        menu.clear()
        if (contextMenuResource != 0) {
            bar.inflateMenu(contextMenuResource)
        }
        val callback = contextCallback
        // A callback that refuses creation stops the show: the bar stays hidden and no listeners
        // are set, though the menu may already hold the inflated items.
        if (callback != null && !callback.onCreateActionMode(contextActionMode, menu)) {
            return
        }
        // Its return value is ignored here.
        callback?.onPrepareActionMode(contextActionMode, menu)
        bar.setOnMenuItemClickListener { item ->
            contextCallback?.onActionItemClicked(contextActionMode, item) ?: false
        }
        bar.setNavigationOnClickListener { hideToolbarNavigation() }
        // The screen toolbar is made INVISIBLE rather than GONE, so it keeps its layout space
        // while the contextual bar is shown.
        bar.visibility = View.VISIBLE
        toolbar?.visibility = View.INVISIBLE
    }

    /**
     * The menu-listener form of the same bar (tracks page): the listener fills the inflated menu,
     * gets the chosen item and hears when the bar closes; extra keeps it for the navigation click
     * (DispatchClickListener kind 6), holder is the bar itself.
     */
    @JvmField
    var extra: Any? = null

    /**
     * The contextual bar itself, or null when the helper was built without one.
     */
    val holder: Toolbar?
        get() = contextToolbar

    fun inflateToolbarMenu(menuResource: Int) {
        setMenuResource(menuResource)
    }

    /**
     * Passing null clears both extra and the callback; a later show then inflates the menu with no
     * listener, and menu clicks return false.
     */
    fun setMenuCallback(listener: MenuActionListener?) {
        extra = listener
        setCallback(if (listener == null) null else object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                listener.populateMenu(menu)
                return true
            }

            // populateMenu runs only once per show, from onCreateActionMode; this prepare step
            // adds nothing and reports no change.
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean =
                listener.onMenuItemSelected(item.itemId)

            override fun onDestroyActionMode(mode: ActionMode) {
                listener.onMenuClosed()
            }
        })
    }

    /**
     * Same as show; no separate back-arrow handling is done here.
     */
    fun showBackArrow() {
        show()
    }

    fun isToolbarVisible(): Boolean {
        return contextToolbar?.visibility == View.VISIBLE
    }

    /**
     * Closes the contextual toolbar, gives the screen's toolbar back and ends the callback's
     * action mode.
     */
    fun hideToolbarNavigation() {
        val bar = contextToolbar ?: return
        // This check means onDestroyActionMode fires at most once per shown bar, even if both the
        // navigation click and finish() arrive.
        if (bar.visibility != View.VISIBLE) {
            return
        }
        bar.visibility = View.GONE
        toolbar?.visibility = View.VISIBLE
        contextCallback?.onDestroyActionMode(contextActionMode)
    }

    /**
     * Maps the ActionMode API onto contextToolbar: title, subtitle and menu read and write the bar
     * directly, the custom view is only stored, and finish closes the bar.
     */
    private inner class ContextToolbarActionMode : ActionMode() {
        private var customView: View? = null

        override fun setTitle(title: CharSequence?) {
            contextToolbar?.title = title
        }

        override fun setTitle(resId: Int) {
            contextToolbar?.setTitle(resId)
        }

        override fun setSubtitle(subtitle: CharSequence?) {
            contextToolbar?.subtitle = subtitle
        }

        override fun setSubtitle(resId: Int) {
            contextToolbar?.setSubtitle(resId)
        }

        override fun setCustomView(view: View?) {
            customView = view
        }

        /**
         * Re-runs the callback's prepare step on the live menu.
         */
        override fun invalidate() {
            val bar = contextToolbar ?: return
            contextCallback?.onPrepareActionMode(this, bar.menu)
        }

        override fun finish() {
            hideToolbarNavigation()
        }

        override fun getMenu(): Menu? {
            return contextToolbar?.menu
        }

        override fun getTitle(): CharSequence? {
            return contextToolbar?.title
        }

        override fun getSubtitle(): CharSequence? {
            return contextToolbar?.subtitle
        }

        override fun getCustomView(): View? {
            return customView
        }

        /**
         * A fresh inflater on each call, bound to the helper's context.
         */
        override fun getMenuInflater(): MenuInflater {
            return MenuInflater(context)
        }
    }

    /**
     * With extended false nothing is activated.
     */
    fun activateAllGeofences(extended: Boolean) {
        AppLog.tree.debug("GeofenceHelper.activateAllGeofences()", *arrayOfNulls<Any>(0))
        if (extended) {
            activateAllJobs()
        }
    }

    fun activateAllJobs() {
        AppLog.tree.debug("GeofenceHelper.activateAllJobs()", *arrayOfNulls<Any>(0))
        // With no jobs, activateGeofences2 is never called; if jobs exist but none qualify, it is
        // called with an empty list.
        val list: Collection<*> = myTracksProviderUtils.getAllJobs()
        if (list.size > 0) {
            val list2: ArrayList<Geofence?> = ArrayList()
            val iterator = list.iterator()
            // The outer loop runs once: after the iterator is drained it activates and returns.
            while (true) {
                while (iterator.hasNext()) {
                    val job = iterator.next() as Job
                    // A geofenceId of -1 means the job has no geofence. An endTime of -1 means the
                    // job never ends. Any other endTime in the past makes the job expired, so it
                    // is skipped.
                    if (job.geofenceId == -1L ||
                        job.endTime != -1L && job.endTime < System.currentTimeMillis()
                    ) {
                        AppLog.tree.debug(
                            "Unable to activate job geofence, job is not valid: $job",
                            *arrayOfNulls<Any>(0)
                        )
                    } else {
                        // A job whose geofence row is missing is dropped without a log line.
                        val geofence = myTracksProviderUtils.getGeofence(job.geofenceId)
                        if (geofence != null) {
                            AppLog.tree.debug("Activate job geofence: $job", *arrayOfNulls<Any>(0))
                            list2.add(geofence)
                        }
                    }
                }
                activateGeofences2(list2)
                return
            }
        }
    }

    /**
     * Builds one client geofence per non-null entry and registers them all in one request. Results
     * come back through listeners on the returned task; errors are logged, not thrown.
     */
    fun activateGeofences2(geofences: ArrayList<Geofence?>) {
        AppLog.tree.debug("activateGeofences(), geofence: $geofences", *arrayOfNulls<Any>(0))
        try {
            val listOfLocationGeofences = ArrayList<Any?>()
            if (geofences.size > 0) {
                for (geofence in geofences) {
                    if (geofence != null) {
                        // This catch drops only the geofence that fails to build, so the rest are
                        // still registered.
                        try {
                            val builder = GeofenceLocationBuilder()
                            // The request id is the stored id in decimal, e.g. 42 becomes "42";
                            // deactivateGeofences builds the same strings to remove it.
                            val requestId = geofence.id.toString()
                            Checks.checkNotNull(requestId, "Request ID can't be set to null")
                            builder.setRequestId(requestId)
                            // Stored types map as 0 to 1, 1 to 2, and 2 or any other value to 3.
                            builder.setTransitionTypes(
                                when (geofence.transitionType) {
                                    0 -> 1
                                    1 -> 2
                                    2 -> 3
                                    else -> 3
                                })
                            builder.setCircularRegion(
                                geofence.latitude,
                                geofence.longitude,
                                geofence.radius
                            )
                            // Worked: 3600000 passes through unchanged; 0 or -5 become -1.
                            var expirationDuration = geofence.expirationDuration
                            if (expirationDuration <= 0L) {
                                expirationDuration = -1L
                            }
                            // A negative duration means the geofence never expires
                            if (expirationDuration < 0L) {
                                builder.setExpirationDuration(-1L)
                            } else {
                                builder.setExpirationDuration(expirationDuration)
                            }
                            listOfLocationGeofences.add(builder.build())
                        } catch (throwable: Exception) {
                            AppLog.tree.error(
                                throwable,
                                "Failed to create GMS geofence, from geofence: $geofence",
                                *arrayOfNulls<Any>(0)
                            )
                        }
                    }
                }
            }
            val geofencingClient = geofencingClient
            // If every entry was null or failed to build, the list is empty and
            // buildGeofencingRequest throws. The outer catch logs that, so no add call is made.
            val buildGeofencingRequest = buildGeofencingRequest(listOfLocationGeofences)
            val context = context
            var pendingIntent = pendingIntent
            if (pendingIntent == null) {
                // Request code 0 with a fixed intent; the flag value differs from API 31 on.
                pendingIntent = PendingIntent.getService(
                    context,
                    0,
                    Intent(context, GeofenceTransitionIntentService::class.java),
                    if (Build.VERSION.SDK_INT >= 31) 167772160 else 134217728
                )
                this.pendingIntent = pendingIntent
            }
            val task = geofencingClient.addGeofences(buildGeofencingRequest, pendingIntent)
            // Success is delivered on the main-thread executor; the failure listener is added
            // without an executor.
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, TaskCallback(19))
            task.addOnFailureListener(MultiCallback(19))
        } catch (throwable: Exception) {
            AppLog.tree.error(
                throwable,
                "Failed to activate geofences: $geofences",
                *arrayOfNulls<Any>(0)
            )
        }
    }

    /**
     * Collects the ids of geofences whose rows still exist and removes them in one call; jobs
     * without a geofence id are logged and skipped. Unlike activateAllJobs, expired jobs are
     * included.
     */
    fun deactivateAllJobs() {
        AppLog.tree.debug("GeofenceHelper.deactivateAllJobs()", *arrayOfNulls<Any>(0))
        val list: Collection<*> = myTracksProviderUtils.getAllJobs()
        if (list.size > 0) {
            val listOfIds: ArrayList<Long?> = ArrayList()
            val iterator = list.iterator()
            while (true) {
                while (iterator.hasNext()) {
                    val job = iterator.next() as Job
                    if (job.geofenceId != -1L) {
                        val geofence = myTracksProviderUtils.getGeofence(job.geofenceId)
                        if (geofence != null) {
                            listOfIds.add(geofence.id)
                        }
                        // This is logged even when no geofence was found for the geofence id.
                        AppLog.tree.debug("Deactivate job geofence: $job", *arrayOfNulls<Any>(0))
                    } else {
                        AppLog.tree.debug(
                            "Failed to deactivate job geofence, job is not valid: $job",
                            *arrayOfNulls<Any>(0)
                        )
                    }
                }
                deactivateGeofences(listOfIds)
                return
            }
        }
    }

    /**
     * Wraps one id in a list; a null id passes through and becomes the string "null".
     */
    fun deactivateGeofence2(geofenceId: Long?) {
        AppLog.tree.debug("deactivateGeofence(), geofenceId: $geofenceId", *arrayOfNulls<Any>(0))
        val listOfIds: ArrayList<Long?> = ArrayList<Long?>()
        listOfIds.add(geofenceId)
        deactivateGeofences(listOfIds)
    }

    fun deactivateGeofences(geofences: ArrayList<*>) {
        AppLog.tree.debug("deactivateGeofence(), geofenceId: $geofences", *arrayOfNulls<Any>(0))
        try {
            val geofenceIds: MutableList<String> = ArrayList()
            val iterator2: Iterator<*> = geofences.iterator()
            while (iterator2.hasNext()) {
                // Each element must be a Long or null; any other type makes the cast throw, and
                // the catch below logs it.
                geofenceIds.add((iterator2.next() as Long?).toString())
            }
            // An empty list is only logged; removeGeofences is still called with it.
            if (geofenceIds.isEmpty()) {
                AppLog.tree.info("Unable to deactivate geofences. List is empty.", *arrayOfNulls<Any>(0))
            }
            val geofencingClient = geofencingClient
            val task = geofencingClient.removeGeofences(geofenceIds)
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, MultiCallback(20))
            task.addOnFailureListener(FailureCallback(20))
        } catch (throwable: Exception) {
            AppLog.tree.error(
                throwable,
                "Failed to deactivate geofences: $geofences",
                *arrayOfNulls<Any>(0)
            )
        }
    }

    companion object {
        @JvmStatic
        fun buildGeofencingRequest(geofences: ArrayList<*>): GeofencingRequest {
            val list: ArrayList<zzek?> = ArrayList()
            for (locationGeofence in geofences) {
                val geofence = locationGeofence as zzek?
                Checks.checkArgument(
                    geofence is zzek,
                    "Geofence must be created using Geofence.Builder."
                )
                list.add(geofence)
            }
            Checks.checkArgument(
                !list.isEmpty(),
                "No geofence has been added to this request."
            )
            return GeofencingRequest.Builder().setInitialTrigger(1 or 2).addGeofences(ArrayList(list)).build()
        }

        @JvmStatic
        fun mergeNewAlerts(dataList: List<*>): ArrayList<MatchTrackAlert> {
            val alerts: ArrayList<MatchTrackAlert> = ArrayList()
            val newAlerts = ArrayList<Any?>()
            for (i in dataList.indices) {
                // Every element must be a MatchTrackResult, or the cast throws.
                newAlerts.addAll((dataList[i] as MatchTrackResult).alerts)
            }
            Collections.sort(newAlerts, SortComparator(12))
            for (newAlert in newAlerts) {
                val alert = newAlert as MatchTrackAlert
                var found = false
                // Each new alert is checked against all alerts kept so far; found only ever turns
                // true, so any match marks it as a duplicate.
                with(alerts.iterator()) {
                    while (hasNext()) {
                        if (next().uuid.equals(alert.uuid)) {
                            found = true
                        }
                    }
                }
                if (!found) {
                    alert.let {
                        AppLog.tree.debug("Adding alert: $it", *arrayOfNulls<Any>(0))
                        alerts.add(it)
                    }
                } else {
                    AppLog.tree.info("Alert already exists, skip add.", *arrayOfNulls<Any>(0))
                }
            }
            return alerts
        }

        @JvmStatic
        fun restoreMatchTrackData(preferences: SharedPreferences): MatchTrackData? {
            try {
                val matchTrackData = preferences.getString("preference_match_track_data", null)
                AppLog.tree.debug("match track data: $matchTrackData", *arrayOfNulls<Any>(0))
                if (!TextUtils.isEmpty(matchTrackData)) {
                    return JsonMapper().fromJson(
                        matchTrackData,
                        MatchTrackData::class.java
                    ) as MatchTrackData?
                }
            } catch (throwable: Exception) {
                AppLog.tree.error(
                    throwable,
                    "Unable to restore match track results from shared preferences!",
                    *arrayOfNulls<Any>(0)
                )
            }
            val matchTrackData: MatchTrackData? = null
            return matchTrackData
        }

        @JvmStatic
        fun saveMatchTrackData(data: MatchTrackData?, preferences: SharedPreferences) {
            try {
                // commit writes synchronously on the calling thread; null data is stored as the
                // JSON text null.
                val matchTrackData = JsonMapper().toJson(data)
                AppLog.tree.debug("setting match track data: $matchTrackData", *arrayOfNulls<Any>(0))
                preferences.edit().putString("preference_match_track_data", matchTrackData)
                    .commit()
            } catch (throwable: Exception) {
                AppLog.tree.error(
                    throwable,
                    "Unable to store match track results!",
                    *arrayOfNulls<Any>(0)
                )
            }
        }

        @JvmStatic
        fun copyAlertState(matchTrackData: MatchTrackData?, alerts: ArrayList<*>) {
            for (result in matchTrackData!!.results!!) {
                val alertList = (result as MatchTrackResult).alerts
                if (alertList != null) {
                    for (alert1 in alertList) {
                        val _alert1 = alert1 as MatchTrackAlert
                        val iterator2 = alerts.iterator()
                        while (iterator2.hasNext()) {
                            val _alert2 = iterator2.next() as MatchTrackAlert
                            if (_alert1 == _alert2) {
                                _alert1.setCurrentDistance(_alert2.getCurrentDistance())
                                _alert1.setThirdLineShow(_alert2.isThirdLineShow())
                                _alert1.setSecondLineShow(_alert2.isSecondLineShow())
                                _alert1.setFirstLineShow(_alert2.isFirstLineShow())
                                // break makes only the first equal alert count.
                                break
                            }
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun syncGeofences(showMessage: Boolean, userEmail: String?, geofenceSyncType: Int) {
            AppLog.tree.debug(
                "GeofenceHelper.syncGeofences(), geofenceSyncType: " + q1_2.t(geofenceSyncType),
                *arrayOfNulls<Any>(0)
            )
            val hashMap = LinkedHashMap<String, Any?>()
            hashMap["action"] = "com.synovia.mycartracks.SYNC_GEOFENCES"
            hashMap["userEmail"] = userEmail
            hashMap["showMessage"] = showMessage
            // The worker receives the value returned by q1_2.f, not the raw int.
            hashMap["geofenceSyncType"] = q1_2.f(geofenceSyncType)
            hashMap["showMessage"] = showMessage
            val data = Data.Builder().putAll(hashMap).build()
            val builder = OneTimeWorkBuilder(GeofenceWorker::class.java)
            builder.setInputData(data)
            val oneTimeWorkRequest = builder.build() as OneTimeWork
            // The no-argument getInstance needs WorkManager to be initialized already; otherwise
            // it throws IllegalStateException.
            WorkScheduler.getInstance().enqueue(oneTimeWorkRequest)
        }
    }
}
