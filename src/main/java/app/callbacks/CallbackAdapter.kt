package app.callbacks

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.Intent
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer

import com.google.android.material.internal.CheckableImageButton
import com.google.firebase.messaging.FirebaseMessaging
import com.synovia.mycartracks.R
import com.synovia.mycartracks.activity.BTModuleActivity
import com.synovia.mycartracks.activity.BaseToolbarActivity
import com.synovia.mycartracks.activity.FeedbackActivity
import com.synovia.mycartracks.activity.FeedbackRateActivity
import com.synovia.mycartracks.component.AutoRecordingOnBTDevicesDialog.AutoRecordingOnBTDevicesActivity
import com.synovia.mycartracks.support.ActivityTransitionManager
import com.synovia.mycartracks.support.AppUtils
import com.synovia.mycartracks.support.GeofenceManager
import com.synovia.mycartracks.support.MenuItemHandler
import com.synovia.mycartracks.support.PreferenceStore
import com.synovia.mycartracks.support.TriCallbackAdapter

import j4.z1_2

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledFuture

/**
 * Shared implementation of several callback interfaces; [kind] selects the target type and behaviour.
 */
class CallbackAdapter(@JvmField val target: Any?, @JvmField val kind: Int) :
    Toolbar.OnMenuItemClickListener,
    androidx.fragment.app.FragmentResultListener,
    com.google.android.material.internal.b_2,
    com.google.android.material.internal.h0_2,
    androidx.activity.result.ActivityResultCallback<Any?>,
    ta.f_2,
    h8.b_2,
    lc.e_2,
    j4.v_2,
    kd.a_2,
    m3.j_2,
    ta.c_2,
    ta.g_2,
    ta.e_2,
    Observer<Any?> {

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        (target as AutoRecordingFragment).apply {
            // A missing key yields -1, which skips both the update and refreshViews. Indexes 0 to
            // 3 map to a type; any other non-negative index is logged but still refreshes the
            // views.
            val selectedIndex = result.getInt("selectedIndex", -1)
            if (selectedIndex >= 0) {
                when (selectedIndex) {
                    0 -> AppUtils.saveAutoRecordingMode(PreferenceStore.getPreferences(appContext), "move")
                    1 -> AppUtils.saveAutoRecordingMode(PreferenceStore.getPreferences(appContext), "bluetooth")
                    2 -> AppUtils.saveAutoRecordingMode(PreferenceStore.getPreferences(appContext), "charger")
                    3 -> AppUtils.saveAutoRecordingMode(PreferenceStore.getPreferences(appContext), "manual")
                    else -> {
                        logging.AppLog.logger.info("Unknown auto recording option!")
                    }
                }
                refreshViews()
            }
        }
    }

    /**
     * container is ignored; target is returned as is.
     */
    override fun b(container: wc.b_2): Any? {
        return target
    }

    override fun c() {
        (target as com.google.android.material.textfield.v_2).let {
            val button: CheckableImageButton = it.v
            si.l_2.f0(button, it.A, button.contentDescription)
        }
    }

    override fun onActivityResult(value: Any?) {
        when (kind) {
            5 -> {
                val activity = target as AutoRecordingOnBTDevicesActivity
                (value as Map<*, *>).let {
                    // A missing key reads as null and counts as not granted. All three permissions
                    // must be true to continue.
                    val bluetoothScanPerm = it["android.permission.BLUETOOTH_SCAN"] as Boolean?
                    val bluetoothConnectPerm = it["android.permission.BLUETOOTH_CONNECT"] as Boolean?
                    val bluetoothAdvertisePerm = it["android.permission.BLUETOOTH_ADVERTISE"] as Boolean?
                    if (bluetoothScanPerm == true && bluetoothConnectPerm == true && bluetoothAdvertisePerm == true) {
                        logging.AppLog.logger.debug("Bluetooth permissions granted.")
                        r0.m_2(activity as Activity).H()
                    } else {
                        val logger: logging.Logger = logging.AppLog.logger
                        logger.info("No bluetooth permissions granted.")
                        logger.debug("showRationaleDialog()")
                        val dialogBuilder = com.google.android.material.dialog.MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog)
                        val message: Spanned = Html.fromHtml(activity.getString(R.string.bluetooth_rationale))
                        dialogBuilder.setMessage(message)
                        dialogBuilder.setIcon(null as android.graphics.drawable.Drawable?)
                        dialogBuilder.setPositiveButton(R.string.settings, androidx.preference.g_2(activity, 2))
                        val dialog: Dialog = dialogBuilder.create()
                        // The dialog cannot be dismissed by back or an outside tap, so it is left
                        // only through its button.
                        dialog.setCancelable(false)
                        dialog.setCanceledOnTouchOutside(false)
                        // The dialog is skipped if the activity is already finishing.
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
                        logging.AppLog.logger.debug("Bluetooth permissions granted.")
                        activity.apply {
                            val prefsEdit: SharedPreferences.Editor = preferences.edit()
                            prefsEdit.putBoolean("preference_bt_module_enabled", true)
                            // commit writes synchronously, and its boolean result is ignored.
                            prefsEdit.commit()
                        }
                    } else {
                        val logger: logging.Logger = logging.AppLog.logger
                        logger.info("No bluetooth permissions granted.")
                        logger.debug("showRationaleDialog()")
                        val dialog: Dialog = AlertDialog.Builder(activity)
                            .setMessage(Html.fromHtml(activity.getString(R.string.bluetooth_rationale)))
                            .setIcon(null)
                            .setPositiveButton(R.string.settings, androidx.preference.g_2(activity, 5)).create()
                        dialog.setCancelable(false)
                        dialog.setCanceledOnTouchOutside(false)
                        // Unlike kind 5, this dialog is shown without checking whether the
                        // activity is finishing.
                        dialog.show()
                        // The switch is turned back off so it does not stay on without the
                        // permissions.
                        activity.moduleSwitch.isChecked = false
                    }
                }
            }
        }
    }

    override fun e(): Any? {
        when (kind) {
            11 -> {
                val store = target as g8.g_2
                val builder = rd.n_2()
                builder.t = null
                builder.u = ArrayList<Any?>()
                builder.v_3 = null
                builder.s = ""
                val map = HashMap<Any?, Any?>()
                val db: SQLiteDatabase = store.d()
                db.beginTransaction()
                // If the query throws, setTransactionSuccessful is never reached, so
                // endTransaction rolls back and the exception propagates.
                return try {
                    val metrics = g8.g_2.v(
                        db.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", arrayOf<String>()),
                        TriCallbackAdapter(store, map, builder, 4)
                    ) as c8.a_2
                    db.setTransactionSuccessful()
                    metrics
                } finally {
                    db.endTransaction()
                }
            }
            12 -> {
                return (target as g8.g_2).let { thiz ->
                    val cutoffTime = thiz.t.a() - thiz.v.d
                    // Rows with timestamp_ms below this cutoff are expired. For example, if t.a()
                    // returns 10000 and v.d is 3000, the cutoff is 7000.
                    val db: SQLiteDatabase = thiz.d()
                    db.beginTransaction()
                    try {
                        val args = arrayOf(cutoffTime.toString())
                        // Expired rows are counted per transport before the delete, because those
                        // rows are gone afterwards. The same args make the count and the delete
                        // cover the same rows inside one transaction.
                        db.rawQuery(
                            "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                            args
                        ).use { cursor ->
                            while (cursor.moveToNext()) {
                                thiz.m(
                                    cursor.getInt(0),
                                    c8.c_2.MESSAGE_TOO_OLD,
                                    cursor.getString(1)
                                )
                            }
                        }
                        // The number of deleted rows is the result of this call.
                        val deleted = db.delete("events", "timestamp_ms < ?", args)
                        db.setTransactionSuccessful()
                        deleted
                    } finally {
                        db.endTransaction()
                    }
                }
            }
            13 -> {
                val store = (target as f8.j_2).i as g8.g_2
                val db: SQLiteDatabase = store.d()
                db.beginTransaction()
                // Clearing the dropped-event rows and setting the last upload time share one
                // transaction, so either both take effect or neither does.
                try {
                    val removeAllExpiration = db.compileStatement("DELETE FROM log_event_dropped")
                    removeAllExpiration.execute()
                    val updateLastTime = db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.t.a())
                    updateLastTime.execute()
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                return null
            }
            else -> {
                (target as rd.n_2).let { thiz ->
                    for (item in (thiz.t as g8.g_2).g(a3.o0_2(18)) as Iterable<z7.i_2>) {
                        (thiz.u as a3.p_2).A(item, 1, false)
                    }
                }
                return null
            }
        }
    }

    override fun f(value: Any?) {
        val messaging = target as FirebaseMessaging
        val asyncHandler = value as rd.s_2
        // The handler runs only when this check passes; otherwise the value is ignored.
        if (messaging.e.b()) {
            asyncHandler.f()
        }
    }

    override fun g(provider: kd.b_2) {
        when (kind) {
            19 -> {
                (target as oc.a_2).let {
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null)
                    }
                    it.b.set(provider.get() as oc.a_2)
                }
            }
            else -> {
                val subscriber = target as oc.b_2
                val holder = (provider.get() as ud.i_2).a().k
                (holder.v_3 as MutableSet<Any?>).add(subscriber)
                val task: ta.k_2 = (holder.s as vd.d_2).b()
                task.d(holder.u as Executor, TriCallbackAdapter(holder, task, subscriber, 8))
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "Registering RemoteConfig Rollouts subscriber", null)
                }
            }
        }
    }

    override fun h(completer: m3.i_2): Any? {
        val deferred: xh.o1_2 = target as xh.g0_2
        deferred.Q(e2.f0_2(12, completer, deferred))
        // This returns a fixed label, not a result. The outcome reaches completer through the
        // handler registered on deferred.
        return "Deferred.asListenableFuture"
    }

    fun i() {
        val observer = target as Function2<*, *, *>
        synchronized(j1.n_2.c) {
            (j1.n_2.h as List<*>).let { list ->
                var removed = false
                // Removes only the first matching entry.
                j1.n_2.h = list.filter {
                    if (!removed && it == observer) {
                        removed = true
                        false
                    } else {
                        true
                    }
                }
            }
        }
    }

    fun j(contentInfo: j1.i_2, flags: Int, opts: Bundle?): Boolean {
        val editTextTarget = target as AppCompatEditText
        val sdkInt = Build.VERSION.SDK_INT
        var newFlags = opts
        // Bit 1 of flags asks for permission before inserting. If that request fails, nothing is
        // inserted and false is returned.
        if (sdkInt >= 25 && (flags and 1) != 0) {
            try {
                (contentInfo.t as l4.h).b()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }

            val inputContentInfo = (contentInfo.t as l4.h).g() as Parcelable
            // The caller's Bundle is copied rather than modified, and a new one is created when
            // none was given.
            newFlags = if (newFlags == null) {
                Bundle()
            } else {
                Bundle(newFlags)
            }
            newFlags.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
        }

        val info = contentInfo.t as l4.h
        val clip = ClipData(info.f(), ClipData.Item(info.a()))

        // Both branches build the payload from the same clip with the value 2.
        val payload: j4.d_2 = if (sdkInt >= 31) {
            fe.e_2(clip, 2)
        } else {
            j4.e_2().apply {
                t = clip
                u = 2
            }
        }
        payload.c(info.c())
        payload.setExtras(newFlags)

        // Returns true only when m returns null; any other result counts as not handled.
        return j4.u0_2.m(editTextTarget, payload.build()) == null
    }

    override fun m(exception: Exception) {
        when (kind) {
            6 -> {
                (target as ActivityTransitionManager).apply {
                    logging.AppLog.logger.warn(exception, "removeActivityTransitionUpdates failure.")
                    onFailure(exception)
                }
            }
            else -> {
                (target as GeofenceManager).apply {
                    logging.AppLog.logger.warn(exception, "removeGeofences failure.")
                    onFailure(exception)
                }
            }
        }
    }

    override fun onApplyWindowInsets(view: View, insets: z1_2): z1_2 {
        return (target as m4.e_2).let {
            val initialStateMap = it.b
            val impl: j4.w1_2 = insets.a
            val newLeftPadding = z3.b_2.b(impl.g(519), impl.g(64))
            val newRightPadding = z3.b_2.b(impl.h(519), impl.h(64))
            // The cached paddings are updated only when one side changed; otherwise the insets are
            // returned untouched.
            if ((newLeftPadding != it.c) || (newRightPadding != it.d)) {
                it.c = newLeftPadding
                it.d = newRightPadding
                for (i in (initialStateMap.size - 1) downTo 0) {
                    val list = (initialStateMap[i] as m4.b_2).a
                    val last = list.size - 1
                    if (last >= 0) {
                        throw a3.s_2.h(last, list)
                    }
                }
            }

            insets
        }
    }

    override fun onChanged(value: Any?) {
        (target as FeedbackActivity).apply {
            (value as androidx.work.WorkInfo).let {
                val logger: logging.Logger = logging.AppLog.logger
                logger.debug("observer()")

                val state = it.state
                logger.debug("state: $state")
                when (state) {
                    androidx.work.WorkInfo.State.SUCCEEDED -> {
                        AppUtils.showMessage(this, getString(R.string.send_feedback_success))

                        // Only a rating of 9 or more opens the rate screen. For example, 9.0 opens
                        // it but 8.5 does not.
                        if (rate.value >= 9f) {
                            val intent = Intent(this, FeedbackRateActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        }

                        finish()
                        showProgress(false)
                    }
                    // Any other state, such as a running one, leaves the screen unchanged.
                    androidx.work.WorkInfo.State.FAILED, androidx.work.WorkInfo.State.CANCELLED -> {
                        AppUtils.showMessage(this, getString(R.string.send_feedback_error))
                        showProgress(false)
                    }
                }
            }
        }
    }

    override fun onComplete(task: ta.k_2) {
        when (kind) {
            24 -> {
                rd.v_2.b(target as Intent?)
            }
            25 -> {
                (target as rd.x_2).apply {
                    b.d(null)
                }
            }
            else -> {
                (target as ScheduledFuture<*>).cancel(false)
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (kind) {
            0 -> {
                (target as SyncFragment).apply {
                    if (item.itemId == R.id.menu_synchronize_all) {
                        executor.execute(a3.h0_2(this, 6))
                    }
                }
            }
            8 -> {
                val handler = (target as rd.n_2).v_3 as MenuItemHandler?
                return handler?.handle(item.itemId) ?: false
            }
            else -> {
                (target as BaseToolbarActivity).apply {
                    return onToolbarItemClick(item)
                }
            }
        }

        // Kind 0 reaches this point and reports the click as not consumed, even when it started a
        // sync.
        return false
    }

    override fun then(task: ta.k_2): Any? {
        (target as CountDownLatch).countDown()
        return null
    }
}
