package app.ui2

import android.app.Activity
import android.content.Intent
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import com.synovia.mycartracks.R
import com.synovia.mycartracks.activity.CarsActivity3
import com.synovia.mycartracks.activity.passcode.PasscodeUnlockAndManageActivity
import com.synovia.mycartracks.support.AppUtils
import com.synovia.mycartracks.support.ItemClickListener
import app.callbacks.CarContextCallback
import app.callbacks.CarsAdapter
import app.callbacks.CarsFragment
import app.callbacks.PasscodePreferencesFragment
import app.callbacks.TrackCarUpdateTask
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import androidx.emoji2.viewsintegration.EmojiTextViewHelper as ViewHolderHelper
import app.callbacks.StatsRecordingFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

/**
 * One class serves many callback roles. The kind value picks the role, and target holds the object
 * that role acts on. Each method casts target to the type it expects, so calling a method under
 * the wrong kind throws ClassCastException.
 * The Google sign-in storage and Firebase Sessions metadata holders (getInstance, kinds 0 and 15), the
 * Compose pointer and text-unit roles (kind 28), the DrawerLayout/ViewPager2 accessibility commands (kind
 * 10 and else), the GoogleApiClient connection, listener and remote-call roles, the appcompat drawer
 * toggle and toolbar menu roles, the NavigationRailView and CollapsingToolbarLayout insets and the Gson
 * instance factory were dropped as copies of library internals that the library itself runs.
 */
class CallbackHolder : ItemClickListener, Preference.OnPreferenceClickListener, GoogleMap.OnMapClickListener,
    GoogleMap.OnCameraMoveStartedListener {
    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    constructor(i: Int, z: Boolean) {
        this.kind = i
    }

    constructor(obj: Any?, i: Int) {
        this.kind = i
        this.target = obj
    }

    /**
     * Every kind gets an LRU cache capped at 200 entries.
     */
    constructor(i: Int) {
        this.kind = i
        when (i) {
            else -> this.target = LruCache<Any, Any>(200)
        }

    }

    constructor(activity: Activity, title: String, msg: String) {
        this.kind = 25
        val view = LayoutInflater.from(activity).inflate(R.layout.li_custom_progress_dialog, null)
        (view.findViewById<View>(R.id.message) as TextView).setText(msg)
        // The dialog is built once here, and show displays it only when it is not already showing.
        val builder = MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog)

        builder.setTitle(title)
        builder.setView(view)
        builder.setCancelable(false)
        this.target = builder.create()
    }

    constructor(textView: TextView) {
        this.kind = 2
        this.target = ViewHolderHelper(textView)
    }

    fun showIfHidden() {
        val t = target as androidx.appcompat.app.AlertDialog?
        if (t != null && !t.isShowing()) {
            t.show()
        }
    }

    override fun onItemLongClick(i: Int) {

        val t = target as CarsFragment
        val adapter =
            t.recyclerView.adapter as CarsAdapter?

        adapter?.let {
            // Position i toggles in or out of the selection, and then the contextual bar starts
            // for the car at i.
            it.refreshSelection()
            val selectedPositions = it.selectedPositions
            if (selectedPositions.get(i)) {
                selectedPositions.delete(i)
            } else {
                selectedPositions.put(i, true)
            }
            it.notifyItemChanged(i)
            it.notifyDataSetChanged()


            val activity = t.requireActivity() as CarsActivity3
            if (activity != null) {
                val itemId = it.getItemId(i)
                val car = t.carsHelper.getCarById(itemId)
                // Start a contextual action bar
                val contextCallback = CarContextCallback(
                    this,
                    car,
                    itemId,
                    it,
                    activity
                )
                activity.contextBar.setMenuResource(R.menu.cars_context_menu)
                activity.contextBar.setCallback(contextCallback)
                activity.contextBar.show()


            }


        }
    }

    override fun onItemClick(i: Int) {
        val t = target as CarsFragment
        val itemId = t.adapter.getItemId(i)
        val activity: CarsActivity3 = t.requireActivity() as CarsActivity3

        // If the fragment is opened in picker mode, just return the selected car id.
        if (t.pickerMode) {
            val resultIntent = Intent()
            resultIntent.putExtra("resultCarId", itemId)
            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()
            return
        }

        // Otherwise store the car as the currently selected one
        AppUtils.setSelectedCarId(itemId, t.preferences)
        // A value of -1 means no track is being recorded.
        val recordingTrack = t.preferences.getLong(t.getString(R.string.recording_track_key), -1)
        // A track is being recorded: hand it over together with the selected car
        if (recordingTrack != -1L) {
            val taskUI = TrackCarUpdateTask(this, recordingTrack, itemId)
            t.executor.execute(taskUI)
        }
        // The activity finishes in both modes. The track update runs on the executor and does not
        // delay it.
        activity.finish()

    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        val t = target as PasscodePreferencesFragment
        val intent = Intent(t.activity, PasscodeUnlockAndManageActivity::class.java)
        intent.putExtra("type", 2)
        intent.putExtra("message", t.getString(R.string.passcode_enter_old_passcode))
        t.startActivityForResult(intent, 2)
        return false
    }
    
    /**
     * Kind 17: the stats map's click listener. The recovered source holds no body for this role, so
     * a click on the map does nothing more than the map itself does.
     */
    override fun onMapClick(point: LatLng) {
    }

    /**
     * Kind 18: the recording map's camera-move listener. A move that the user starts with a gesture
     * stops the camera from following the latest trackpoint.
     */
    override fun onCameraMoveStarted(reason: Int) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            (target as StatsRecordingFragment).autoFollow = false
        }
    }
}
