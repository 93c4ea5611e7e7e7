/*
 * Hosts a scrollable list of tracks with date, type, review and vehicle chip filters, swipe
 * handling, a multi-select context toolbar and progress display for a server track sync.
 * TrackListViewModel supplies rows, loading flags and status through LiveData that onCreateView
 * observes, while EventBus events drive the sync overlay and percentage text between onStart and
 * onStop. Shared preferences supply the recording track id and two list display flags; the last
 * seen values are kept in fields so refreshFromPreferences redraws only what changed. A swipe
 * leaves a pending track, action and requestId, which applyPendingTrackChange checks before
 * changing the track's category in memory and queuing a CategoryUpdateTask.
 */
package app.tracklist

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import app.callbacks.CategoryUpdateTask
import app.ui.callbacks.MultiRoleListener
import app.libraries.SwitchableDelegate
import app.dialogs.TrackSettingsBottomSheetDialog
import app.mycartracks.provider.MyTracksProviderUtilsImpl
import app.database.DatabaseProvider
import app.viewmodel.MapController
import com.google.android.apps.mytracks.content.Track
import com.google.android.gms.internal.contextmanager.q1_2
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.Chip
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.synovia.mycartracks.R
import com.synovia.mycartracks.activity.MainActivity3
import com.synovia.mycartracks.support.MileageUtils
import com.synovia.mycartracks.support.PreferenceStore
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import events.ServerTracksSyncEvent
import events.SyncServerTracksProgressEvent
import app.logging.AppLog
import kotlin.math.max
import kotlin.math.min

class TracksFragment : Fragment() {
    /**
     * Single-thread executor created in onCreate and shut down in onDestroy, so tasks submitted
     * through runSelectedTracksAction run one at a time in submission order; the executor rejects
     * any task submitted after shutdown.
     */
    @JvmField
    var executor: ExecutorService? = null
    lateinit var appBarLayout: View
    lateinit var addTrackButton: FloatingActionButton
    /**
     * Id of a track to bring into view, with -1 meaning none; scrollToNotifiedTrack treats any
     * value at or below zero as nothing to do and sets it back to -1 after success or after giving
     * up.
     */
    @JvmField
    var notificationTrackId: Long = -1
    /**
     * Count of delayed retries spent looking for notificationTrackId; set back to zero whenever
     * that search ends.
     */
    @JvmField
    var notificationScrollRetries: Int = 0

    @JvmField
    var reportsChip: Chip? = null
    @JvmField
    var downloadChip: Chip? = null
    @JvmField
    var settingsChip: Chip? = null
    @JvmField
    var setupPeriodicChip: Chip? = null
    @JvmField
    var settingsButton: Button? = null

    @JvmField
    var recyclerView: RecyclerView? = null
    @JvmField
    var loadingOverlay: View? = null

    @JvmField
    var titleParent: View? = null
    @JvmField
    var titleDesc: TextView? = null

    @JvmField
    var tracksAdapter: TrackListAdapter? = null
    /** The same adapter under the name that the context-menu listener (MultiRoleListener) reads. */
    @JvmField
    var adapter: TrackListAdapter? = null
    @JvmField
    var tracksRepository: MyTracksProviderUtilsImpl? = null
    @JvmField
    var tracksViewModel: TrackListViewModel? = null

    @JvmField
    var preferences: SharedPreferences? = null
    @JvmField
    var prefsListener: PreferenceChangeListener? = null
    /**
     * Last recording track id and display flags seen, captured once in onCreateView and compared
     * in refreshFromPreferences, so only changed rows are redrawn or the whole list is refreshed.
     */
    @JvmField
    var lastRecordingTrackId: Long = -1L
    @JvmField
    var lastTrackMapInList: Boolean = true
    @JvmField
    var lastTrackPathCarColor: Boolean = false

    @JvmField
    var progressText: TextView? = null
    @JvmField
    var notificationFlag: Boolean = false
    /**
     * Set by setLoadingState and read by updateFabVisibility, which keeps the add button hidden
     * while it is true.
     */
    @JvmField
    var loadingVisible: Boolean = false
    /**
     * Running sum of each progress event's done value, paired with the first positive total seen;
     * both are reset when a sync starts and again when it ends.
     */
    @JvmField
    var progressDone: Long = 0
    @JvmField
    var progressTotal: Long = 0

    /**
     * Track and action from the last swipe, held until applyPendingTrackChange consumes them or
     * onPause drops them; pendingAction 4 maps to category 0 and any other value to category 1.
     */
    @JvmField
    var pendingTrack: TrackMapKey? = null
    @JvmField
    var pendingAction: Int = 0
    /**
     * Compared in applyPendingTrackChange against the id it was called with, so only a call
     * carrying the current value applies the pending change and older calls return early.
     */
    @JvmField
    var requestId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here rather than in onCreateView so it lives as long as the fragment itself,
        // matching the shutdown in onDestroy.
        executor = Executors.newSingleThreadExecutor()

        // Each confirmation or purpose dialog reports back under its own fragment result key; the
        // listeners are bound to this fragment's lifecycle, and each key gets its own
        // FragmentCallbacks case number.
        parentFragmentManager.setFragmentResultListener(
            "request_sync_server_tracks_confirm",
            this,
            FragmentCallbacks(this, 4),
        )

        parentFragmentManager.setFragmentResultListener(
            "request_delete_all_confirm",
            this,
            FragmentCallbacks(this, 5),
        )

        parentFragmentManager.setFragmentResultListener(
            "request_mark_all_reviewed_confirm",
            this,
            FragmentCallbacks(this, 6),
        )

        parentFragmentManager.setFragmentResultListener(
            "request_add_purpose",
            this,
            FragmentCallbacks(this, 7),
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.f_tracks, container, false)

        recyclerView = view.findViewById(R.id.a_tracks_recycler_view)
        loadingOverlay = view.findViewById(R.id.a_tracks_loading_overlay)
        progressText = view.findViewById(R.id.a_tracks_progress_text)
        // Starts empty so no text from an earlier run shows before the first progress event.
        progressText?.text = ""
        titleParent = view.findViewById(R.id.a_tracks_title_parent)
        titleDesc = view.findViewById(R.id.a_tracks_title_desc)
        view.findViewById<View>(R.id.f_tracks_settings2)?.setOnClickListener(ActionClickListener(this, 4))
        appBarLayout = view.findViewById<View>(R.id.f_tracks_appbar_layout)!!
        addTrackButton = view.findViewById<FloatingActionButton>(R.id.a_tracks_add_track)!!
        addTrackButton.setOnClickListener(ActionClickListener(this, 6))

        preferences = PreferenceStore.getPreferences(requireContext())
        // The prefsListener null check makes this block run once per fragment instance, so a
        // recreated view keeps the earlier baseline and listener instead of building a second
        // listener.
        if (preferences != null && prefsListener == null) {
            val recordingTrackIdKey = getString(R.string.recording_track_key)
            lastRecordingTrackId = preferences!!.getLong(recordingTrackIdKey, -1L)
            lastTrackMapInList = PreferenceStore.isTrackMapInListEnabled(preferences)
            lastTrackPathCarColor = PreferenceStore.isTrackPathCarColor(preferences)
            // The listener is only built here; onStart registers it and onStop unregisters it.
            prefsListener = PreferenceChangeListener(this, recordingTrackIdKey)
        }
        tracksRepository = DatabaseProvider.getProviderUtils(requireContext())

        tracksAdapter = TrackListAdapter()
        adapter = tracksAdapter
        tracksAdapter!!.loader = SwitchableDelegate(this, 25)

        val rv = recyclerView!!
        rv.setLayoutManager(LinearLayoutManager(context))
        rv.setAdapter(tracksAdapter)
        rv.addOnScrollListener(TracksScrollListener(this, 0))
        rv.addOnScrollListener(TracksScrollListener(this, 1))
        val swipeCallback = TrackSwipeCallback(this, 0)
        // Swipe handling for the list comes from TrackSwipeCallback, attached to the RecyclerView
        // through ItemTouchHelper.
        ItemTouchHelper(swipeCallback).attachToRecyclerView(rv)

        // Date filter chips share one listener
        val filterDate0 = view.findViewById<Chip>(R.id.f_tracks_filter_today)!!
        val filterDate1 = view.findViewById<Chip>(R.id.f_tracks_filter_yesterday)!!
        val filterDate2 = view.findViewById<Chip>(R.id.f_tracks_filter_this_month)!!
        val filterDate3 = view.findViewById<Chip>(R.id.f_tracks_filter_previous_month)!!
        val filterDate4 = view.findViewById<Chip>(R.id.f_tracks_filter_this_year)!!
        val dateChipList = listOf(filterDate0, filterDate1, filterDate2, filterDate3, filterDate4)
        // One listener instance, built with all five date chips and case 0, is set on every date
        // chip, so a change on any of them reaches the same object.
        val dateChipListener = TrackFilterChipListener(this, dateChipList, 0)
        filterDate0.setOnCheckedChangeListener(dateChipListener)
        filterDate1.setOnCheckedChangeListener(dateChipListener)
        filterDate2.setOnCheckedChangeListener(dateChipListener)
        filterDate3.setOnCheckedChangeListener(dateChipListener)
        filterDate4.setOnCheckedChangeListener(dateChipListener)

        // Type filter chips share another listener
        val chipPersonal = view.findViewById<Chip>(R.id.f_tracks_filter_personal)!!
        val chipBusiness = view.findViewById<Chip>(R.id.f_tracks_filter_business)!!
        val chipNeedsReview = view.findViewById<Chip>(R.id.f_tracks_filter_needs_review)!!
        // Needs review is left out of the type list and gets its own TrackFilterSwitchListener, so
        // it toggles apart from the personal and business chips.
        val typeChipList = listOf(chipPersonal, chipBusiness)
        val typeChipListener = TrackFilterChipListener(this, typeChipList, 1)
        chipPersonal.setOnCheckedChangeListener(typeChipListener)
        chipBusiness.setOnCheckedChangeListener(typeChipListener)
        chipNeedsReview.setOnCheckedChangeListener(
            TrackFilterSwitchListener(
                this,
                0
            )
        )

        // Applies the review preference before the first render: when manual review is off, the
        // chip is hidden and unchecked.
        updateNeedsReviewChipVisibility(chipNeedsReview)
        view.findViewById<Chip>(R.id.f_tracks_filter_selected_vehicle)!!
            .setOnCheckedChangeListener(TrackFilterSwitchListener(this, 1))

        view.findViewById<View>(R.id.f_tracks_assist_parent)
        settingsButton = view.findViewById(R.id.f_tracks_settings2)
        reportsChip = view.findViewById(R.id.f_tracks_assist_reports)
        downloadChip = view.findViewById(R.id.f_tracks_assist_download)
        settingsChip = view.findViewById(R.id.f_tracks_settings)
        setupPeriodicChip = view.findViewById(R.id.f_tracks_assist_setup_periodic)

        reportsChip!!.setOnClickListener(ActionClickListener(this, 0))
        downloadChip!!.setOnClickListener(
            ActionClickListener(
                this,
                1
            )
        )
        settingsChip!!.setOnClickListener(ActionClickListener(this, 2))
        settingsButton!!.setOnClickListener(ActionClickListener(this, 3))
        setupPeriodicChip!!.setOnClickListener(
            ActionClickListener(
                this,
                5
            )
        )

        // The provider uses the fragment's viewModelStore rather than the view's, so the same
        // TrackListViewModel survives view recreation; MapController is the factory and receives
        // the context and preferences.
        val tracksViewModel = ViewModelProvider(
            viewModelStore,
            MapController(
                requireContext(),
                preferences
            ),
            defaultViewModelCreationExtras,
        )[TrackListViewModel::class]
        this.tracksViewModel = tracksViewModel

        // Observers use viewLifecycleOwner, so they are removed with the view and added again on
        // the next onCreateView without piling up.
        tracksViewModel.trackListData.observe(
            viewLifecycleOwner,
            FragmentCallbacks(this, 0)
        )
        tracksViewModel.loadingData.observe(
            viewLifecycleOwner,
            FragmentCallbacks(this, 1)
        )
        tracksViewModel.loadingStatus.observe(
            viewLifecycleOwner,
            FragmentCallbacks(this, 2)
        )

        // Observe the server tracks sync work (tagged SYNC_SERVER_TRACKS by ServerSyncTask)
        WorkManager.getInstance(requireContext())
            .getWorkInfosByTagLiveData("SYNC_SERVER_TRACKS")
            .observe(viewLifecycleOwner, FragmentCallbacks(this, 3))

        // The first load starts only after every observer is attached, so its results reach them.
        tracksViewModel.reloadAll()

        val mainActivity = activity as MainActivity3?
        if (mainActivity != null) {
            // The nullable cast yields null when the fragment has no activity, and the button then
            // keeps its inflated state.
            updateFabVisibility(mainActivity)
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the executor from accepting new tasks; tasks already queued still run.
        executor?.shutdown()
    }

    override fun onPause() {
        super.onPause()
        // A swipe still waiting for applyPendingTrackChange is dropped here: the track is unpinned
        // and the pending fields are cleared, so a later callback finds nothing to apply.
        val pending = pendingTrack
        if (pending != null && tracksViewModel != null) {
            tracksViewModel!!.setTrackPinned(pending.trackId, false)
            pendingTrack = null
            pendingAction = 0
        }
        // Selection and the context toolbar are cleared on every pause, so a selection never
        // carries over into the next resume.
        clearSelection()

        val activity = activity as MainActivity3?
        activity?.showBottomToolbar2()
    }

    override fun onResume() {
        super.onResume()
        val activity = requireActivity() as MainActivity3

        val toolbar = activity.toolbar!!
        // The activity owns the toolbar, so its menu is cleared first; inflateMenu appends, and
        // each resume would otherwise add another copy of the items.
        toolbar.menu.clear()
        toolbar.inflateMenu(R.menu.tracks_menu)
        toolbar.setOnMenuItemClickListener(FragmentCallbacks(this, 8))

        MileageUtils.isRateStateValid(preferences)
        updateFabVisibility(activity)
        // Re-reads preferences in case they changed while stopped; onStart makes the same call,
        // and repeated calls act only on differences.
        refreshFromPreferences()

        val prefs = preferences
        if (prefs != null && tracksAdapter != null) {
            val recordingTrackId = prefs.getLong(
                getString(R.string.recording_track_key), -1
            )
            // Redraws the current recording track row on every resume, even when its id has not
            // changed.
            tracksAdapter!!.notifyTrackChanged(recordingTrackId)
        }

        val needsReviewChip = view?.findViewById<Chip>(R.id.f_tracks_filter_needs_review)
        if (needsReviewChip != null) {
            updateNeedsReviewChipVisibility(needsReviewChip)
        }
        // Runs after the menu is inflated above, because it looks up items in that fresh menu.
        updateMarkAllReviewedItem()
    }

    override fun onStart() {
        super.onStart()
        val prefs = preferences
        if (prefs != null && prefsListener != null) {
            // Listener and EventBus registration are paired with onStop, so preference changes and
            // events arrive only while the fragment is started.
            prefs.registerOnSharedPreferenceChangeListener(prefsListener)
        }
        refreshFromPreferences()

        // Because handleSyncServerTracksEvent is a sticky subscriber, EventBus delivers the last
        // posted ServerTracksSyncEvent right at registration, so a sync that started or ended
        // while stopped shows at once.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        val prefs = preferences
        if (prefs != null && prefsListener != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener)
        }
        // Unregistering comes before super.onStop, mirroring onStart, which registers after
        // super.onStart.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Unchecks each date chip other than selected, compared by reference; passing null unchecks
     * all five, and nothing happens once the view is gone.
     */
    fun uncheckOtherFilterChips(selected: Chip?) {
        val root = view ?: return
        intArrayOf(
            R.id.f_tracks_filter_today,
            R.id.f_tracks_filter_yesterday,
            R.id.f_tracks_filter_this_month,
            R.id.f_tracks_filter_previous_month,
            R.id.f_tracks_filter_this_year
        ).forEach { id ->
            root.findViewById<Chip>(id)?.let { if (it !== selected) it.setChecked(false) }
        }
    }

    fun clearSelection() {
        val adapter = tracksAdapter
        if (adapter != null) {
            val selectedIds = adapter.selectedIds
            if (!selectedIds.isEmpty()) {
                // Ids are copied before the clear so their rows can still be found afterwards;
                // each row still in the list is rebound with the payload_selection payload for a
                // partial rebind, and ids no longer present (position -1) are skipped.
                val snapshot: List<Long> = ArrayList(selectedIds)
                selectedIds.clear()
                for (trackId in snapshot) {
                    val position = adapter.findPositionOfId(trackId)
                    if (position != -1) {
                        adapter.notifyItemChanged(position, "payload_selection")
                    }
                }
            }
        }
        val activity = activity
        if (activity is MainActivity3) {
            // The activity's context selection is cleared even when the adapter is missing or
            // nothing was selected.
            activity.clearContextSelection()
        }
    }

    /**
     * Returns a track only when exactly one row is selected; with zero or several selected it
     * returns null, and a selected id at or below zero also gives null. The track is fetched
     * through tracksRepository on each read.
     */
    val selectedTrack: Track?
        get() {
            if (tracksAdapter!!.selectedIds.size != 1) return null
            val selectedTrackIds = tracksAdapter!!.selectedIds
            val selectedId =
                if (selectedTrackIds.isEmpty()) -1L else selectedTrackIds.iterator().next()
            if (selectedId <= 0L) return null
            return tracksRepository!!.getTrackById(selectedId)
        }

    /**
     * Walks toolbar, menu, menu_more, its submenu and then menu_mark_all_reviewed, returning
     * quietly at any missing step; the item is visible only when manual category review is
     * enabled.
     */
    fun updateMarkAllReviewedItem() {
        if (!isAdded) return
        val activity = activity as? MainActivity3 ?: return
        val toolbar = activity.toolbar ?: return
        val menu = toolbar.menu ?: return
        val moreItem = menu.findItem(R.id.menu_more)
        if (moreItem == null) return
        val submenu = moreItem.subMenu
        if (submenu == null) return
        val item = submenu.findItem(R.id.menu_mark_all_reviewed)
        if (item != null) {
            item.isVisible = PreferenceStore.isManualCategoryReviewEnabled(preferences)
        }
    }

    /**
     * Posts ActionRunnable case 5 to run later on the list's main thread rather than inside the
     * current call; with no RecyclerView nothing is posted.
     */
    fun postListRefresh() {
        val rv = recyclerView ?: return
        rv.post(ActionRunnable(this, 5))
    }

    /**
     * loadingVisible is set first because updateFabVisibility at the end reads it to hide the add
     * button. While loading, the list is disabled and the overlay and progress text are visible;
     * hiding the overlay hides the text but keeps its content.
     */
    fun setLoadingState(show: Boolean) {
        loadingVisible = show
        loadingOverlay?.visibility = if (show) View.VISIBLE else View.GONE
        progressText?.let {
            if (show) {
                it.visibility = View.VISIBLE
                if (it.text.isEmpty()) it.text = ""
            } else {
                it.visibility = View.GONE
            }
        }
        recyclerView?.isEnabled = !show
        val mainActivity = activity as MainActivity3?
        if (mainActivity != null) {
            if (show) {
                mainActivity.showBottomToolbar2()
            }
            updateFabVisibility(mainActivity)
        }
    }

    fun showTrackSettingsDialog() {
        // A dialog already registered under this tag blocks a second one, so repeated taps open
        // only one sheet.
        if (parentFragmentManager.findFragmentByTag("TrackSettingsBottomSheetDialog") != null) {
            return
        }
        TrackSettingsBottomSheetDialog()
            .show(parentFragmentManager, "TrackSettingsBottomSheetDialog")
    }

    fun updateFabVisibility(mainActivity: MainActivity3) {
        // Returns when onCreateView has not yet assigned the button. Loading takes priority: while
        // the overlay is shown the button is hidden whatever the toolbar state, and otherwise it
        // shows only when toolbarState is 1.
        if (!::addTrackButton.isInitialized) return
        if (loadingVisible) {
            addTrackButton.hide()
            return
        }
        if (mainActivity.toolbarState == 1) {
            addTrackButton.show()
        } else {
            addTrackButton.hide()
        }
    }

    fun refreshFromPreferences() {
        val prefs = preferences ?: return
        val recordingTrackIdKey = getString(R.string.recording_track_key)
        val currentRecordingTrackId = prefs.getLong(recordingTrackIdKey, -1L)
        // Both the old and the new recording rows are redrawn, so the old row loses its recording
        // state and the new row gains it; for example, a change from 12 to 20 notifies ids 12 and
        // 20. Equal ids notify nothing.
        val oldRecordingTrackId = lastRecordingTrackId
        if (oldRecordingTrackId != currentRecordingTrackId) {
            lastRecordingTrackId = currentRecordingTrackId
            tracksAdapter?.let {
                it.notifyTrackChanged(oldRecordingTrackId)
                it.notifyTrackChanged(currentRecordingTrackId)
            }
        }
        val showMap = PreferenceStore.isTrackMapInListEnabled(prefs)
        val colorMap = PreferenceStore.isTrackPathCarColor(prefs)
        // The list is refreshed when either display flag flipped; the baseline fields are updated
        // in both cases, so the next call compares against current values.
        var flagsChanged = (showMap != lastTrackMapInList) || (colorMap != lastTrackPathCarColor)
        lastTrackMapInList = showMap
        lastTrackPathCarColor = colorMap
        if (flagsChanged) {
            postListRefresh()
        }
    }

    // Retries every 200 ms, at most 30 times, until the notified track appears in the list
    fun scrollToNotifiedTrack() {
        // Needs a positive id, a list and an adapter; otherwise it returns without touching the
        // retry count.
        if (notificationTrackId <= 0 || recyclerView == null || tracksAdapter == null) return
        val currentList = tracksAdapter!!.currentList
        var position = -1
        // Linear search of the adapter's current list for a TrackMapKey row with this id; other
        // row types are skipped.
        for (i in currentList.indices) {
            val item = currentList[i]
            if (item is TrackMapKey && item.trackId == notificationTrackId) {
                position = i
                break
            }
        }
        if (position >= 0) {
            // stopScroll halts any fling first, so ongoing motion does not override the jump from
            // scrollToPosition.
            recyclerView!!.stopScroll()
            recyclerView!!.scrollToPosition(position)
            AppLog.logger.debug("Scrolled to trackId=%d at position=%d", notificationTrackId, position)
            notificationTrackId = -1L
            notificationScrollRetries = 0
            return
        }
        // After 30 failed retries the target is dropped; at 200 ms per retry, that gives the track
        // about six seconds to appear.
        if (notificationScrollRetries >= 30) {
            AppLog.logger.warn("Unable to locate trackId=%d for notification scroll.", notificationTrackId)
            notificationTrackId = -1L
            notificationScrollRetries = 0
            return
        }
        notificationScrollRetries++
        recyclerView!!.postDelayed(ActionRunnable(this, 6), 200L)
    }

    /**
     * A null chip is ignored. When manual review is disabled, the chip is hidden and unchecked so
     * it is not left checked while hidden; when review is enabled, the chip is only shown and
     * keeps its checked state.
     */
    fun updateNeedsReviewChipVisibility(chip: Chip?) {
        if (chip == null) return
        val enabled = PreferenceStore.isManualCategoryReviewEnabled(preferences)
        chip.visibility = if (enabled) View.VISIBLE else View.GONE
        if (!enabled) {
            chip.isChecked = false
        }
    }

    /**
     * Only state 1 and states 2 or 3 are handled, and any other state does nothing. Start resets
     * the progress counters and text, clears the selection and shows the overlay; an end resets
     * them again, hides the overlay and reloads the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun handleSyncServerTracksEvent(event: ServerTracksSyncEvent?) {
        if (event == null || !isAdded) return
        val status = event.state
        val isFinished = status == 2 || status == 3
        if (status == 1) {
            AppLog.logger.debug("ZZZ TracksFragment2 event: sync START")
            progressDone = 0
            progressTotal = 0
            progressText?.text = ""
            clearSelection()
            setLoadingState(true)
        }
        if (isFinished) {
            AppLog.logger.debug("ZZZ TracksFragment2 event: sync END")
            progressText?.text = ""
            progressDone = 0
            progressTotal = 0
            setLoadingState(false)
            if (tracksViewModel != null) {
                tracksViewModel!!.reloadAll()
            }
        }
    }

    /**
     * Each event's done value is added onto progressDone, and the total comes only from the first
     * event with a positive value; negative values are raised to zero. With total 40 and events of
     * 10, the text reads 25%, 50% and 75%; once the sum exceeds 40, min caps it at 100%. Before
     * any positive total, progressTotal is 0, so 0 * 100 / 0 gives NaN in float math, Math.round
     * turns NaN into 0, and the text reads 0%.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleSyncServerTracksProgressEvent(event: SyncServerTracksProgressEvent?) {
        if (!isAdded || event == null || progressText == null) return
        val done = max(0, event.done).toLong()
        val total = max(0L, event.total)
        if (progressTotal == 0L && total > 0) {
            progressTotal = total
            if (progressTotal == 0L) {
                progressTotal = 1
            }
        }
        progressDone += done
        val effectiveDone = min(progressDone, progressTotal)
        val percent = Math.round(effectiveDone * 100.0f / progressTotal)
        val clamped = min(100, percent)
        progressText!!.visibility = View.VISIBLE
        progressText!!.text = "$clamped%"
    }

    companion object {

        // Applies the pending swipe change if requestId is still the latest request
        @JvmStatic
        fun applyPendingTrackChange(fragment: TracksFragment, requestId: Int) {
            // Returns early when there is no view model, when requestId is stale or when no track
            // is pending. Otherwise the pending fields are cleared before any work, so a second
            // call with the same requestId finds nothing to apply.
            val state = fragment.tracksViewModel ?: return
            if (requestId != fragment.requestId) {
                return
            }
            val jobState = fragment.pendingTrack ?: return
            val action = fragment.pendingAction
            fragment.pendingTrack = null
            fragment.pendingAction = 0
            // Action 4 targets category 0, and any other action targets category 1. For example, a
            // track in category 1 swiped with action 4 gets target 0, so its category changes and
            // syncStatus is set to 0.
            val targetKind = if (action == 4) 0 else 1
            val trackId = jobState.trackId
            val changeFlag = jobState.track.category
            // When both review preferences are on, the update also sets reviewed to 1; an update
            // happens if the category differs, or if that setting applies and reviewed is not yet
            // 1.
            val shouldResetFlag = PreferenceStore.isManualCategoryReviewEnabled(
                state.prefs
            ) && PreferenceStore.isManualReviewOnCategoryChangeEnabled(state.prefs)

            val updateCategoryRunnable = changeFlag != targetKind ||
                    (shouldResetFlag && jobState.track.reviewed != 1)

            if (updateCategoryRunnable) {
                // Inside a lock on tracksById, the row is replaced by the result of copyTrackItem
                // with the changes applied; a track missing from the map is skipped here but still
                // gets the background task below.
                synchronized(state.tracksById) {
                    val item = state.tracksById.get(trackId)
                    if (item != null) {
                        val copy = TrackListViewModel.copyTrackItem(item)
                        if (changeFlag != targetKind) {
                            copy.category = targetKind
                            copy.syncStatus = 0
                        }
                        if (shouldResetFlag) {
                            copy.reviewed = 1
                        }
                        state.tracksById.put(trackId, copy)
                    }
                }
                // The in-memory change is posted to trackListData first, and then
                // CategoryUpdateTask is queued on the view model's executor with the track id and
                // target category.
                TrackListViewModel.postRows(state, false, state.trackListData)
                state.executor.execute(
                    CategoryUpdateTask(
                        state,
                        trackId,
                        targetKind,
                        1
                    )
                )
            }
            // The track is unpinned whether or not anything changed.
            fragment.tracksViewModel?.setTrackPinned(
                jobState.trackId,
                false
            )
        }

        @JvmStatic
        fun runSelectedTracksAction(fragment: TracksFragment, action: Int) {
            // Copies selectedIds so later selection changes do not reach the task, and an empty
            // selection does nothing. It then stores the current time through PreferenceStore and
            // queues TrackUpdateTask with another copy of the ids on the fragment's single-thread
            // executor.
            val adapter = fragment.tracksAdapter!!
            val ids: List<Long> = ArrayList(adapter.selectedIds)
            if (ids.isEmpty()) return
            PreferenceStore.setSelectedCategoryIdSetTimestamp(
                System.currentTimeMillis(), fragment.preferences
            )
            fragment.executor!!.execute(TrackUpdateTask(fragment, ArrayList(ids), action, 0))
        }

        @JvmStatic
        fun showContextToolbar(fragment: TracksFragment) {
            // Rebuilds the context toolbar: a visible one is cleared first, then the context menu
            // is inflated with MultiRoleListener case 23 as its callback and a back arrow is
            // shown.
            val mainActivity = fragment.requireActivity() as MainActivity3
            if (mainActivity.contextToolbarHelper.isToolbarVisible()) {
                mainActivity.clearContextSelection()
            }
            val menuCallback = MultiRoleListener(
                fragment,
                23
            )
            mainActivity.contextToolbarHelper.inflateToolbarMenu(R.menu.tracks_context_menu)
            mainActivity.contextToolbarHelper.setMenuCallback(menuCallback)
            mainActivity.contextToolbarHelper.showBackArrow()
            // The helper's holder is cast to MaterialToolbar to reach its menu; a null menu is
            // logged and skips all item setup.
            val menu: Menu? = (mainActivity.contextToolbarHelper.holder as MaterialToolbar).menu
            if (menu == null) {
                AppLog.logger.warn(
                    "showTracksContextToolbar(): menu is null, skip update"
                )
                return
            }
            val selectedCount = fragment.tracksAdapter!!.selectedIds.size
            val deleteItem = menu.findItem(R.id.menu_delete)
            val cloneItem = menu.findItem(R.id.menu_clone)
            val changePersonalItem = menu.findItem(
                R.id.menu_change_to_personal
            )
            val changeBusinessItem = menu.findItem(
                R.id.menu_change_to_business
            )
            val reviewedItem = menu.findItem(R.id.menu_mark_reviewed)
            val notReviewedItem = menu.findItem(
                R.id.menu_mark_not_reviewed
            )
            val editItem = menu.findItem(R.id.menu_edit)
            val showItem = menu.findItem(R.id.menu_show)
            val repairItem = menu.findItem(
                R.id.menu_repair_track
            )
            val moreItem = menu.findItem(R.id.menu_more)
            // In both branches, the review items are visible only when manual category review is
            // enabled.
            var showNeedsReviewItems: Boolean =
                PreferenceStore.isManualCategoryReviewEnabled(fragment.preferences)
            // With several tracks selected, delete and both category changes are enabled, while
            // clone, edit, show, repair and more are disabled.
            if (selectedCount > 1) {
                deleteItem?.isEnabled = true
                cloneItem?.isEnabled = false
                changePersonalItem?.isEnabled =
                    true
                changeBusinessItem?.isEnabled =
                    true
                if (showNeedsReviewItems) {
                    reviewedItem?.isVisible = true
                    notReviewedItem?.isVisible =
                        true
                } else {
                    reviewedItem?.isVisible = false
                    notReviewedItem?.isVisible =
                        false
                }
                editItem?.isEnabled = false
                showItem?.isEnabled = false
                repairItem?.isEnabled = false
                moreItem?.isEnabled = false
            } else {
                // With one track selected, it is loaded through selectedTrack, and edit is visible
                // only when the track's enabled field is 1. The track currently recording, matched
                // against the recording_track_key preference, gets delete and clone disabled and
                // more and repair hidden.
                val selectedTrack = fragment.selectedTrack
                val recordingTrackId = fragment.preferences!!.getLong(
                    fragment.getString(R.string.recording_track_key), -1
                )
                val isRecordingTrack = selectedTrack != null && selectedTrack.id == recordingTrackId
                if (selectedTrack != null) {
                    editItem?.isVisible =
                        selectedTrack.enabled == 1
                    if (isRecordingTrack) {
                        deleteItem?.isEnabled =
                            false
                        cloneItem?.isEnabled = false
                        moreItem?.isVisible = false
                        repairItem?.isVisible = false
                    }
                }
                // Clone is set again after that block, so it ends up enabled for every single
                // selection except the recording track, including when selectedTrack returned
                // null.
                cloneItem?.isEnabled = !isRecordingTrack
                changePersonalItem?.isEnabled = true
                changeBusinessItem?.isEnabled = true
                if (showNeedsReviewItems) {
                    reviewedItem?.isVisible = true
                    notReviewedItem?.isVisible = true
                } else {
                    reviewedItem?.isVisible = false
                    notReviewedItem?.isVisible = false
                }
            }
        }
    }
}
