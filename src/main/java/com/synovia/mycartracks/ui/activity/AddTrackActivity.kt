/*
 * Hosts the add-track Compose screen and keeps its whole UI state in one Compose-observed
 * AddTrackUiState, which is replaced by copying rather than changed in place. onCreate builds the
 * provider and result launcher, seeds the car selection from shared preferences, and queues
 * LoadTrackTask work on the thread pool before setting the content. Address suggestions go through
 * the companion: scheduleGeocode raises a per-field request counter, swaps the pending
 * AutocompleteTask and posts it to the main handler. clearPending withdraws that task and raises
 * the counter again. geocodeAddresses checks both addresses, raises the loading flag and hands a
 * state snapshot to GeocodeAddressesTask.
 */
package com.synovia.mycartracks.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.addtrack.AddTrackScreen
import app.addtrack.AddTrackUiState
import app.addtrack.AutocompleteTask
import app.addtrack.LoadTrackTask
import app.ui.listeners.CallbackDispatcher
import app.mycartracks.provider.MyTracksProviderUtilsImpl
import app.routing.CarRef
import com.synovia.mycartracks.R
import com.synovia.mycartracks.support.AppUtils
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class AddTrackActivity : ComponentActivity() {

    lateinit var provider: MyTracksProviderUtilsImpl
    lateinit var pickerLauncher: ActivityResultLauncher<Intent>
    /**
     * The newest AutocompleteTask made for each field, kept so that a later keystroke or
     * clearPending can remove it from mainHandler before it runs.
     */
    var pendingStartTask: AutocompleteTask? = null
    var pendingEndTask: AutocompleteTask? = null
    /**
     * Runs LoadTrackTask and GeocodeAddressesTask off the main thread; with three threads, up to
     * three of these run at once.
     */
    @JvmField
    val executor = Executors.newFixedThreadPool(3)
    @JvmField
    val backgroundExecutor = Executors.newFixedThreadPool(3)
    /**
     * Raised on every scheduleGeocode and clearPending for the start field, so each new task gets
     * an id larger than any handed out before.
     */
    @JvmField
    val startRequestCount = AtomicInteger(0)  // Counter for start address requests
    @JvmField
    val endRequestCount = AtomicInteger(0)    // Counter for end address requests
    val mainHandler = Handler(Looper.getMainLooper())
    val loadingState = mutableStateOf(false)
    @JvmField
    var started = false
    /**
     * Backed by mutableStateOf, so each assignment of a new copy makes the composables that read
     * it recompose.
     */
    private var uiState by mutableStateOf(AddTrackUiState())

    fun setState(state: AddTrackUiState) {
        uiState = state
    }

    fun getState(): AddTrackUiState = uiState

    /** The screen state as the Kotlin handlers read and replace it. */
    var state: AddTrackUiState
        /**
         * The JVM names are changed because the default getState/setState accessors would clash
         * with the methods of the same signature above.
         */
        @JvmName("currentState") get() = uiState
        @JvmName("replaceState") set(value) {
            uiState = value
        }

    /**
     * Builds the next state from the current one, so callers only name the fields they change.
     */
    fun updateState(transform: (AddTrackUiState) -> AddTrackUiState) {
        uiState = transform(uiState)
    }

    /**
     * A missing extra reads as -1, so this is true only for a positive clone id once route points
     * have already reached the state.
     */
    fun hasCloneTrack() =
        intent.getLongExtra("extra_clone_track_id", -1) > 0 && getState().routePoints.isNotEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {

        // The theme must be set before super.onCreate so that it applies to the window being
        // created.
        setTheme(R.style.MainTheme_NoActionBar)

        super.onCreate(savedInstanceState)
        provider = MyTracksProviderUtilsImpl(contentResolver)
        // Registration has to happen during creation, before the activity is started.
        pickerLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                CallbackDispatcher(this, 5).onActivityResult(result)
            }

        val prefs = getSharedPreferences("com.synovia.mycartracks", MODE_PRIVATE)
        val activeTrackId = AppUtils.getActiveTrackId(prefs)
        val selectedCarId = AppUtils.getSelectedCarId(prefs)
        updateState { it.copy(carSelection = CarRef(selectedCarId)) }

        // The track lookup runs on the pool thread rather than the main thread; when no active
        // track is found, -1L is passed as the car id.
        executor.execute { LoadTrackTask(this, provider.getTrackById(activeTrackId)?.carId ?: -1L, 0).run() }
        val cloneTrackId = intent.getLongExtra("extra_clone_track_id", -1)
        // Only ids above zero start the clone load; it shares the pool with the first load, so the
        // two may run at the same time.
        if (cloneTrackId > 0) executor.execute(LoadTrackTask(this, cloneTrackId, 1))

        setContent { AddTrackScreen(this) }
    }

    override fun onDestroy() {
        executor.shutdown()
        super.onDestroy()
    }


    /**
     * Only the exception itself is checked, not its cause: an IOException wrapping an
     * UnknownHostException gets the generic message.
     */
    fun getErrorMessage(exception: Throwable): String {
        return if (exception is UnknownHostException ||
            exception is ConnectException ||
            exception is SocketTimeoutException ||
            exception is UnknownServiceException
        ) {
            getString(R.string.add_track_geo_error_no_connection)
        } else {
            getString(R.string.add_track_geo_error_generic)
        }
    }

    fun geocodeAddresses() {
        // The task gets the state as it was before the loading flag was set
        val state = getState()
        // isBlank treats whitespace-only input as missing; the error is shown and no work is
        // queued.
        if (state.startAddress.isBlank() || state.endAddress.isBlank()) {
            updateState {
                it.copy(
                    errorMessage = getString(R.string.add_track_address_required),
                )
            }
            return
        }
        // Clears any earlier error and shows loading before the task is queued.
        updateState { it.copy(isRouteLoading = true, errorMessage = null) }
        executor.execute(GeocodeAddressesTask(state, this))
    }

    companion object {
        @JvmField
        val DEFAULT_FLAG: Int = 0

        /**
         * Removing the queued task and raising the counter leaves any task already handed out with
         * an id that is no longer the latest; the field's loading flag is also reset.
         */
        fun clearPending(activity: AddTrackActivity, isStart: Boolean) {
            val handler = activity.mainHandler
            if (isStart) {
                activity.pendingStartTask?.let { handler.removeCallbacks(it) }
                activity.pendingStartTask = null
                activity.startRequestCount.incrementAndGet()
                activity.updateState { it.copy(startSuggestionsLoading = false) }
            } else {
                activity.pendingEndTask?.let { handler.removeCallbacks(it) }
                activity.pendingEndTask = null
                activity.endRequestCount.incrementAndGet()
                activity.updateState { it.copy(endSuggestionsLoading = false) }
            }
        }

        fun scheduleGeocode(activity: AddTrackActivity, isStart: Boolean, rawQuery: String) {
            val handler = activity.mainHandler
            val query = rawQuery

            // incrementAndGet returns the new value: with the counter at 4 this task gets id 5,
            // and a clearPending afterwards moves the counter to 6.
            val requestId =
                if (isStart) activity.startRequestCount.incrementAndGet() else activity.endRequestCount.incrementAndGet()

            val task = AutocompleteTask(
                isStart,
                query,
                requestId,
                activity,
                0
            )

            // The pending task is swapped before the length check, so even a short query cancels
            // the previously queued lookup.
            if (isStart) {
                activity.pendingStartTask?.let { handler.removeCallbacks(it) }
                activity.pendingStartTask = task
            } else {
                activity.pendingEndTask?.let { handler.removeCallbacks(it) }
                activity.pendingEndTask = task
            }



            // With "ab" the task is stored but never posted, and the suggestions are emptied; with
            // "abc" it is posted. An already empty list leaves the state object untouched.
            if (query.length < 3) {
                activity.updateState { state ->
                    when {
                        isStart && state.startSuggestions.isEmpty() -> state
                        !isStart && state.endSuggestions.isEmpty() -> state
                        else -> if (isStart) {
                            state.copy(startSuggestions = emptyList())
                        } else {
                            state.copy(endSuggestions = emptyList())
                        }
                    }
                }
                return
            }

            // Posted without delay, so the task runs on the main thread once the current message
            // finishes.
            handler.post(task)
        }
    }

}
