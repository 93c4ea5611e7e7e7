/*
 * Routes four Android callback types (toolbar menu clicks, fragment results, activity results and
 * lifecycle Observer changes) to a screen or view model given as target, cast to the type that
 * kind selects. Nothing is stored here beyond the two constructor values; each callback reads the
 * target's own fields and calls its methods. onFragmentResult ignores kind and treats target as
 * MainFragment. The other three compare kind with one number and send every other kind to a single
 * fallback type. A kind that does not match its target fails at the first cast with a
 * ClassCastException.
 */
package app.callbacks

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer

import com.synovia.mycartracks.R
import com.synovia.mycartracks.activity.BTModuleActivity
import com.synovia.mycartracks.activity.BaseToolbarActivity
import com.synovia.mycartracks.activity.FeedbackActivity
import com.synovia.mycartracks.activity.FeedbackRateActivity
import com.synovia.mycartracks.component.AutoRecordingOnBTDevicesDialog.AutoRecordingOnBTDevicesActivity
import com.synovia.mycartracks.support.AppUtils
import com.synovia.mycartracks.support.PreferenceStore
import app.sync.SyncManager
import app.tracklist.TrackListTask
import app.tracklist.TrackListViewModel


/**
 * Shared implementation of several callback interfaces; [kind] selects the target type and behaviour.
 * The Firebase component factory, text-field end-icon, datatransport event store (kinds 11-13 and its
 * uploader), FirebaseMessaging, Crashlytics deferred (kind 19 and its else), future resolver, snapshot
 * observer, input-content, window-insets, task-completion (kinds 24, 25 and else) and latch
 * continuation roles were dropped as copies of library internals that the library itself runs, and
 * so was kind 8 (a menu handler read from a library object). The failure-listener role (kinds 6 and
 * else) is gone too: nothing creates it, and failures.FailureCallback kind 20 is the live listener
 * of removeGeofences.
 */
class CallbackAdapter(@JvmField val target: Any?, @JvmField val kind: Int) :
    Toolbar.OnMenuItemClickListener,
    androidx.fragment.app.FragmentResultListener,
    androidx.activity.result.ActivityResultCallback<Any?>,
    Observer<Any?> {

    /**
     * requestKey is not read. A bundle without selectedIndex yields -1, which leaves settings and
     * view untouched.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        (target as MainFragment).apply {
            val selectedIndex = result.getInt("selectedIndex", -1)
            // Any non-negative index refreshes the main view, including one outside 0..3 that only
            // logs and stores nothing. For example, index 2 stores "charger" and then refreshes.
            if (selectedIndex >= 0) {
                when (selectedIndex) {
                    0 -> AppUtils.setAutoRecordingType(appContext, "move")
                    1 -> AppUtils.setAutoRecordingType(appContext, "bluetooth")
                    2 -> AppUtils.setAutoRecordingType(appContext, "charger")
                    3 -> AppUtils.setAutoRecordingType(appContext, "manual")
                    else -> {
                        ej.d_2.a.i("Unknown auto recording option!")
                    }
                }
                updateMainView2()
            }
        }
    }

    /**
     * value is the result map of a multiple-permission request, keyed by permission name. Kind 5
     * serves AutoRecordingOnBTDevicesActivity and every other kind serves BTModuleActivity.
     */
    override fun onActivityResult(value: Any?) {
        when (kind) {
            5 -> {
                val activity = target as AutoRecordingOnBTDevicesActivity
                (value as Map<*, *>).let {
                    // A permission absent from the map reads as null and counts as refused, just
                    // like false. All three must be true to take the granted path.
                    val bluetoothScanPerm = it["android.permission.BLUETOOTH_SCAN"] as Boolean?
                    val bluetoothConnectPerm = it["android.permission.BLUETOOTH_CONNECT"] as Boolean?
                    val bluetoothAdvertisePerm = it["android.permission.BLUETOOTH_ADVERTISE"] as Boolean?
                    if (bluetoothScanPerm == true && bluetoothConnectPerm == true && bluetoothAdvertisePerm == true) {
                        ej.d_2.a.a("Bluetooth permissions granted.")
                        // The activity is rebuilt now that the permissions are held.
                        activity.recreate()
                    } else {
                        val logger: ej.b_2 = ej.d_2.a
                        logger.i("No bluetooth permissions granted.")
                        logger.a("showRationaleDialog()")
                        val dialogBuilder = com.google.android.material.dialog.MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog)
                        val message: Spanned = Html.fromHtml(activity.getString(R.string.bluetooth_rationale))
                        dialogBuilder.setMessage(message)
                        dialogBuilder.setIcon(null as android.graphics.drawable.Drawable?)
                        dialogBuilder.setPositiveButton(R.string.settings, androidx.preference.g_2(activity, 2))
                        val dialog: Dialog = dialogBuilder.create()
                        // Back and outside taps cannot dismiss the dialog, so its settings button
                        // is the only way out of it.
                        dialog.setCancelable(false)
                        dialog.setCanceledOnTouchOutside(false)
                        // The dialog is shown only while the activity is not finishing.
                        if (!activity.isFinishing) {
                            dialog.show()
                        }
                    }
                }
            }
            else -> {
                val activity = target as BTModuleActivity
                (value as Map<*, *>).let {
                    val bluetoothScanPerm = it["android.permission.BLUETOOTH_SCAN"] as Boolean?
                    val bluetoothConnectPerm = it["android.permission.BLUETOOTH_CONNECT"] as Boolean?
                    val bluetoothAdvertisePerm = it["android.permission.BLUETOOTH_ADVERTISE"] as Boolean?
                    if (bluetoothScanPerm == true && bluetoothConnectPerm == true && bluetoothAdvertisePerm == true) {
                        ej.d_2.a.a("Bluetooth permissions granted.")
                        activity.apply {
                            // The granted path turns the module preference on. commit writes it
                            // synchronously before returning.
                            val prefsEdit: SharedPreferences.Editor = preferences.edit()
                            prefsEdit.putBoolean("preference_bt_module_enabled", true)
                            prefsEdit.commit()
                        }
                    } else {
                        val logger: ej.b_2 = ej.d_2.a
                        logger.i("No bluetooth permissions granted.")
                        logger.a("showRationaleDialog()")
                        val dialog: Dialog = AlertDialog.Builder(activity)
                            .setMessage(Html.fromHtml(activity.getString(R.string.bluetooth_rationale)))
                            .setIcon(null)
                            .setPositiveButton(R.string.settings, androidx.preference.g_2(activity, 5)).create()
                        dialog.setCancelable(false)
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.show()
                        // On refusal the enable switch is set back to off, so the screen does not
                        // show the module as enabled without the permissions.
                        activity.deviceEnabledSwitch.isChecked = false
                    }
                }
            }
        }
    }

    /**
     * Kind 10 handles track reloads. Every other kind treats value as the WorkInfo of the feedback
     * upload.
     */
    override fun onChanged(value: Any?) {
        if (kind == 10) {
            // The tracks page's reload callback (TrackRepository's observer): value is the changed
            // track's id, -1 for any track. The ids are collected until TrackListTask type 4 takes
            // the batch, so one task is queued at a time.
            (target as TrackListViewModel).apply {
                // The id is added under the lock before the flag is checked, so an id that arrives
                // while a task is already queued still joins that task's batch. Only a caller that
                // finds pendingScheduled false submits a task.
                synchronized(lock) {
                    pendingIds.add(value as Long)
                    if (pendingScheduled) return
                    pendingScheduled = true
                }
                // The task is submitted after the lock is released, so the executor call runs
                // without holding it.
                executor.execute(TrackListTask(this, 4))
            }
            return
        }
        (target as FeedbackActivity).apply {
            (value as androidx.work.WorkInfo).let {
                val logger: ej.b_2 = ej.d_2.a
                logger.a("observer()")

                val state = it.state
                logger.a("state: $state")
                // ENQUEUED, RUNNING and BLOCKED fall to the empty branch and change nothing, so
                // the status animation keeps running until a final state arrives.
                when (state) {
                    androidx.work.WorkInfo.State.SUCCEEDED -> {
                        AppUtils.showMessage(this, getString(R.string.send_feedback_success))

                        // A slider value of 9 or more also opens the rate screen. For example, 9.0
                        // opens it and 8.5 does not.
                        if (ratingSlider.value >= 9f) {
                            val intent = Intent(this, FeedbackRateActivity::class.java)
                            // Assigning flags replaces any earlier ones, and addFlags then ORs
                            // NEW_TASK in. The intent ends up carrying exactly CLEAR_TOP and
                            // NEW_TASK.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        }

                        // On success the feedback screen closes. On failure or cancellation it
                        // stays open with only the error message and the animation stopped.
                        finish()
                        animateStatus(false)
                    }
                    androidx.work.WorkInfo.State.FAILED, androidx.work.WorkInfo.State.CANCELLED -> {
                        AppUtils.showMessage(this, getString(R.string.send_feedback_error))
                        animateStatus(false)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Kind 0 serves CarsFragment and falls through to return false even after starting a sync.
     * Other kinds return whatever the activity's handleMenuItem decides.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (kind) {
            0 -> {
                (target as CarsFragment).apply {
                    if (item.itemId == R.id.menu_synchronize_all) {
                        // Only the synchronize-all item acts here; any other item id does nothing
                        // in this branch.
                        SyncManager.getInstance(requireContext().applicationContext).syncServerCars(true)
                    }
                }
            }
            else -> {
                (target as BaseToolbarActivity).apply {
                    return handleMenuItem(item)
                }
            }
        }

        return false
    }
}
