/*
 * Keeps two untyped slots, primary and secondary, and serves several unrelated roles depending on
 * which constructor filled them. The roles are drawing a recorded track on a map, building and
 * handling the jobs list context menu, finding word boundaries in text, counting blockers under a
 * flag, and passing stop requests to a work task thread. Each method casts the slots to the types
 * it expects. A method called on an instance built for another role fails with ClassCastException,
 * so the constructor and the methods used with it must match.
 */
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
import com.google.android.gms.maps.model.LatLngBounds.Builder as LatLngBoundsBuilder
import com.google.android.gms.maps.CameraUpdateFactory as MapCameraFactory
import com.google.android.gms.cloudmessaging.zzd as zze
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
import crash.CrashReporter
import app.callbacks.DialogButtonListener2 as DialogButtonListener
import androidx.work.impl.utils.taskexecutor.TaskExecutor as TaskRunner
import sync.SyncHelperImpl as MixedHelper
import logging.LogTree
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback as MapLoadListener
import com.google.android.gms.maps.GoogleMap as MapController
import app.mycartracks.provider.MyTracksProviderUtilsImpl
import app.ui.listeners.TrackStatsMapCallback
import android.text.method.WordIterator as WordBreaker
import androidx.work.impl.Processor as WorkProcessor
import androidx.work.impl.StartStopToken as WorkToken
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONException

/**
 * Used only by the Int constructor for case 20: a pool holding at most 10 objects, paired with a
 * sparse array of initial capacity 16.
 */
private typealias ObjectPool = androidx.core.util.Pools.SimplePool<Any>
private typealias SparseStore = androidx.collection.SparseArrayCompat<Any>

/**
 * Holds two untyped slots whose meaning depends on the constructor used. Each method casts them to
 * the types it needs, so calling a method on an instance built for another role fails with
 * ClassCastException.
 * Dropped as copies of library internals that nothing in the app creates and whose classes the served
 * libraries do not offer: the Compose layout-container constructor and slot key paths, the EmojiCompat
 * span callback, the Crashlytics stack-trace trimmer, crash marker and settings continuation, the Remote
 * Config rollouts state and the Play install-referrer listener (library not served). The word-boundary
 * methods stay as plain methods: their interface (Compose's SegmentFinder) is internal to its library.
 */
class MultiTaskHolder : MenuActionListener, MapLoadListener {

    // Meaning depends on the role: a map, a Job, text, a counter, a Messenger or a work Processor.
    @JvmField
    var primary: Any? = null
    // Partner to primary, such as the map callback, the menu's owner, a word breaker, a flag or a
    // task executor.
    @JvmField
    var secondary: Any? = null

    // Note the swapped order: the first argument is stored as the secondary value.
    constructor(secondary: Any?, primary: Any?) {
        this.primary = primary
        this.secondary = secondary
    }

    // Stores both values in the order given; the Boolean is never read and only tells this
    // signature apart from the swapped one above.
    constructor(primary: Any?, secondary: Any?, unused: Boolean) {
        this.primary = primary
        this.secondary = secondary
    }

    // Wraps a remote binder by its interface descriptor, setting exactly one slot and leaving the
    // other null.
    @Throws(RemoteException::class)
    constructor(binder: IBinder) {
        val descriptor = binder.interfaceDescriptor
        // A plain Messenger descriptor falls through to the else branch, which wraps the binder as
        // a Messenger in primary.
        if (!"android.os.IMessenger".equals(descriptor) && (descriptor == null || !descriptor.equals("android.os.IMessenger"))) {
            if ("com.google.android.gms.iid.IMessengerCompat".equals(descriptor) || (descriptor != null && descriptor.equals("com.google.android.gms.iid.IMessengerCompat"))) {
                this.secondary = zze(binder)
                this.primary = null

            } else {
                // Any other descriptor, including null, is logged under this tag and rejected with
                // RemoteException, so no half-built instance escapes.
                val bi = "MessengerIpcClient"
                Log.w(bi, "Invalid interface descriptor: ".plus(descriptor))
                throw RemoteException()
            }
        } else {
            this.primary = Messenger(binder)
            this.secondary = null
        }

    }

    // Pairs the processor that stopWork hands to the stop runnable with the executor that runs it.
    constructor(processor: WorkProcessor, workTaskExecutor: TaskRunner) {
        this.primary = processor
        this.secondary = workTaskExecutor
    }

    // Leaves both slots null, for callers that assign the fields directly.
    constructor()

    // Only 20 selects the pool pair; any other value takes the current thread's Choreographer,
    // which throws if the thread has no Looper.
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

    // Expects primary to be the map and secondary the track stats callback. Redraws the selected
    // track from scratch each time the map finishes loading.
    override fun onMapLoaded() {
        // draw track in map

        val locationlist: MutableList<LatLng> = ArrayList()
        val map = primary as MapController
        val trackStatsActivity = (secondary as TrackStatsMapCallback).activity

        // Reads the points on the calling thread before any drawing starts.
        val trackPoints = trackStatsActivity.trackQueryHandler.getTrackpoints(trackStatsActivity.selectedTrackId)

        // Despite the names, max holds the first point and gets the start icon, while min holds
        // the last point and gets the end icon.
        var max: LatLng? = null
        var min: LatLng? = null

        // An empty or null list leaves both ends null and locationlist empty, so the later steps
        // draw no markers and move no camera.
        if (!trackPoints.isNullOrEmpty()) {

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
        // When the preference says to colour the path like the car, the track's car is looked up.
        // If any step of that lookup throws, the resource colour set above stays.
        if (PreferenceStore.isTrackPathCarColor(trackStatsActivity.getSharedPreferences("com.synovia.mycartracks", 0))) {
            try {
                val worker = MyTracksProviderUtilsImpl(trackStatsActivity.contentResolver, 22)
                val car = worker.getCarById(worker.getTrackById(trackStatsActivity.selectedTrackId)!!.carId)
                trackColor = car!!.year
            } catch (e: Exception) {
            }
        }
        pathOptions.color(trackColor)
        pathOptions.width(8f)

        pathOptions.addAll(locationlist)
        // Clearing first removes earlier polylines and markers, so repeated loads do not stack
        // copies of the track.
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
            markerOptions.position(max)
            markerOptions.anchor(0.5f, 0.5f)
            markerOptions.draggable(false)
            markerOptions.visible(true)
            markerOptions.icon(startDescriptor)
            map.addMarker(markerOptions)
        }
        if (min != null) {
            val markerOptions2 = MarkerOptions()
            markerOptions2.position(min)
            markerOptions2.anchor(0.5f, 0.5f)
            markerOptions2.draggable(false)
            markerOptions2.visible(true)
            markerOptions2.icon(endDescriptor)
            map.addMarker(markerOptions2)
        }
        // LatLngBounds.Builder.build throws when nothing was included, so the camera only moves
        // when at least one point exists. For three points, the bounds cover all three and 100 px
        // of padding keeps the markers off the edges.
        if (locationlist.size > 0) {
            val showCompat = MapCameraFactory.newLatLngBounds(latLngBoundsBuilder.build(), 100)
            map.moveCamera(showCompat)
        }
    }

    // Returns the next position after i where a word starts, or -1. For "ab  cd", if the breaker
    // reports 2, that index is a space, so the loop asks again from 2 and stops at 4. Reaching the
    // text end also gives -1, because no word can start there.
    fun nextStartBoundary(i: Int): Int {
        val text: CharSequence = primary as CharSequence
        var i = i
        do {
            i = (secondary as WordBreaker).following(i)
            if (i == -1 || i == text.length) return -1
        } while (Character.isWhitespace(text[i]))
        return i
    }

    // Returns the nearest position before i that ends a word, meaning the character just before it
    // is not whitespace. Position 0 yields -1, since nothing precedes it.
    fun previousEndBoundary(i: Int): Int {
        var i = i
        do {
            i = (secondary as WordBreaker).preceding(i)
            if (i == -1 || i == 0) {
                return -1
            }
        } while (Character.isWhitespace((primary as CharSequence)[i - 1]))
        return i
    }

    // Expects primary to be the Job shown and secondary the object whose t is the JobsActivity.
    // Disables edit and synchronize when the job lists assigned users that do not include the
    // signed-in email. Sync is also disabled when sync is 1. Delete is disabled while fewer than
    // two jobs exist, so the last job cannot be removed.
    override fun populateMenu(menu: Menu?) {
        val activity: JobsActivity = (secondary as androidx.appcompat.app.c_2).t as JobsActivity
        val job: Job = primary as Job

        if (menu != null) {
            val user = AppUtils.getUserEmail(activity.preferences)
            if (!TextUtils.isEmpty(job.assignedUsers) && !job.assignedUsers.contains(user!!)) {
                menu.findItem(R.id.menu_edit).setEnabled(false)
                menu.findItem(R.id.menu_synchronize).setEnabled(false)
            }
            if (job.sync == 1) {
                menu.findItem(R.id.menu_synchronize).setEnabled(false)
            }

            if (MyTracksProviderUtilsImpl(activity.contentResolver, 22).getAllJobs().size < 2) {
                menu.findItem(R.id.menu_delete).setEnabled(false)
            }
        }
    }

    // Steps backward until the breaker lands on a non-whitespace character, returning that word
    // start or -1 once the breaker runs out.
    fun previousStartBoundary(i: Int): Int {
        var i = i
        do {
            i = (secondary as WordBreaker).preceding(i)
            if (i == -1) {
                return -1
            }
        } while (Character.isWhitespace((primary as CharSequence)[i]))
        return i
    }

    // Edit opens the detail screen, delete asks for confirmation, and synchronize only starts a
    // sync when the job's status is 0 or -1. Every item, including ones not matched below, then
    // runs the same list reset and returns true.
    override fun onMenuItemSelected(item: Int): Boolean {
        val activity: JobsActivity = (secondary as androidx.appcompat.app.c_2).t as JobsActivity
        when (item) {
            R.id.menu_edit -> {
                // The id goes into the intent before the reset below sets jobId to -1.
                val jobDetail = Intent(activity, JobDetailActivity::class.java)
                jobDetail.putExtra("jobId", activity.jobId)
                activity.startActivity(jobDetail)
            }
            R.id.menu_delete -> {
                // show() returns before the user answers, so the list reset below runs while the
                // dialog is still open.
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
                if (syncStatus == 0 || syncStatus == -1) {
                    MixedHelper(activity).syncJob(activity.jobId, true)
                }
            }
        }
        activity.listView5.clearChoices()
        activity.listView5.invalidateViews()
        activity.refreshJobList()
        activity.jobId = -1L
        return true

    }

    // Counterpart of nextStartBoundary that accepts the text end: a position counts when the
    // character before it is not whitespace.
    fun nextEndBoundary(i: Int): Int {
        var i = i
        do {
            i = (secondary as WordBreaker).following(i)
            if (i == -1) return -1
        } while (Character.isWhitespace((primary as CharSequence)[i - 1]))
        return i
    }

    // Expects primary to be an AtomicInteger count and secondary an AtomicBoolean flag. Once the
    // flag is set, every call returns false without counting. Otherwise the count rises by one and
    // the call returns true. Locking on this keeps the flag check and the increment together with
    // unblock.
    fun block(): Boolean {
        synchronized(this) {
            if ((secondary as AtomicBoolean).get()) {
                return false
            }
            (primary as AtomicInteger).incrementAndGet()
            return true
        }
    }

    // Runs the same reset as after an item is chosen, so closing the menu without a choice also
    // clears the selection and jobId.
    override fun onMenuClosed() {
        val activity: JobsActivity = (secondary as androidx.appcompat.app.c_2).t as JobsActivity
        activity.listView5.clearChoices()
        activity.listView5.invalidateViews()
        activity.refreshJobList()
        activity.jobId = -1L
    }

    // The stop is posted to the executor's task thread instead of running on the caller's thread.
    fun stopWork(workSpecId: WorkToken, reason: Int) {
        (secondary as TaskRunner).executeOnTaskThread(androidx.work.impl.utils.StopWorkRunnable(primary as WorkProcessor, workSpecId, false, reason))
    }

    // Each call undoes one successful block. A count below zero means more unblocks than blocks,
    // which throws; the count stays decremented when it does.
    fun unblock() {
        synchronized(this) {
            (primary as AtomicInteger).decrementAndGet()
            if ((primary as AtomicInteger).get() < 0) throw IllegalStateException("Unbalanced call to unblock() detected.")
        }
    }

}
