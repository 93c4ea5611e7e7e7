/*
 * Dispatches small UI tasks by taskType, each casting target to the activity, listener or job that
 * branch needs. Several branches do their work on the thread that runs this Runnable and post only
 * the follow-up step to the UI thread with runOnUiThread.
 */
package app.ui.listeners

import android.os.Bundle
import com.synovia.mycartracks.R
import com.synovia.mycartracks.activity.CarsActivity3
import com.synovia.mycartracks.activity.TrackDetailActivity
import com.synovia.mycartracks.activity.TrackingChecklistActivity
import com.synovia.mycartracks.ui.activity.AddTrackActivity
import app.callbacks.CarsFragment
import app.geofence.PreferencesReset as PreferencesResetter
import app.tracking.PreferenceChangeListener
import app.settings.SettingsBackupManager
import app.routing.CarRef
import category.CategoryStyles
import logging.AppLog
import kotlinx.coroutines.Job as Callback
import java.io.IOException

/**
 * Runs one of several actions chosen by taskType. target is cast to the type that branch expects.
 * Task types 4, 5, 7, 9 and the else branch were dropped as copies of library internals (Compose
 * ripple, ActivityRecreator, SideSheetBehavior settling, DynamicAnimation frame loop, EmojiCompat font
 * loading) that the library itself runs; so was type 6 (a coroutine timer whose classes exist nowhere,
 * created by nothing).
 */
class ActionRunnable(
    val target: Any?,
    val taskType: Int
) : Runnable {

    override fun run() {
        // A taskType with no branch below does nothing.
        when (taskType) {
            0 -> {
                val t = target as CarsActivity3
                // Skipping a closing activity avoids committing a fragment transaction to a host
                // that is finishing or destroyed.
                if (t.isFinishing || t.isDestroyed) return
                val args = Bundle()
                args.putBoolean("pickerMode", t.pickMode)
                args.putLong("pickerSelectedCar", t.currentCarId)
                val fragment = CarsFragment()
                fragment.arguments = args
                val fm = t.supportFragmentManager
                val tx = fm.beginTransaction()
                tx.setReorderingAllowed(true)
                tx.replace(R.id.a_cars_fragment_container, fragment, "cars")
                // commitAllowingStateLoss lets the replace go through even if the activity state
                // has already been saved, at the cost of the change possibly not being restored.
                tx.commitAllowingStateLoss()
            }

            1 -> {
                val t = target as TrackDetailActivity
                val repository = t.trackRepository
                // The lookup runs on the calling thread. If no car matches t.carId, nothing
                // changes and nothing is posted.
                val car: CarRef? = CategoryStyles.findCar(
                    repository,
                    t.carId
                )
                if (car == null) return
                t.carId = car.id
                t.runOnUiThread(
                    androidx.appcompat.app.u_2(
                        23,
                        t,
                        car
                    )
                )
            }

            2 -> {
                val listener = target as PreferenceChangeListener
                val t = listener.target as TrackingChecklistActivity
                // The checklist is built on the calling thread, and the finished list is handed to
                // the UI thread together with the listener.
                val items = t.buildChecklistItems()
                t.runOnUiThread(
                    androidx.appcompat.app.u_2(25, listener, items)
                )
            }

            3 -> {
                val t = target as PreferencesResetter
                try {
                    (t.backupManager as SettingsBackupManager).restore(null)
                } catch (e: IOException) {
                    // A failed restore is only logged; the exception does not leave run().
                    AppLog.logger.d(e, "Failed to reset preferences!", *arrayOfNulls<Any>(0))
                }
            }

            8 -> {
                val t = target as AddTrackActivity
                val state = t.getState()
                t.finish()
            }

            10 -> {
                // A null target is allowed and makes this branch a no-op.
                val t = target as Callback?
                t?.cancel(null)
            }
        }
    }
}
