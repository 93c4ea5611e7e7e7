package app.adapter

import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.SparseBooleanArray

import app.callbacks.CarsAdapter

import app.database.DeviceLogLogger
import app.database.TaskState
import app.database.TrackDatabaseHelper

import app.sync.ServerSync

import app.ui.listeners.TrackStatsMapCallback

import com.synovia.mycartracks.activity.AccountIdSettingsActivity
import com.synovia.mycartracks.activity.MainActivity3
import com.synovia.mycartracks.activity.TrackStatsActivity
import com.synovia.mycartracks.support.AccountStatus
import com.synovia.mycartracks.support.AppUtils
import com.synovia.mycartracks.support.ModeChangeListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.text.SimpleDateFormat

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

import org.json.JSONException
import org.json.JSONObject

/**
 * Multi-purpose implementation whose behaviour is selected by [kind];
 * [target] holds the object the current kind works on.
 * Kinds 0, 4, 5, 7-10, 16 and 25 and the roles without a kind (Analytics event listener and remote
 * options, Crashlytics breadcrumbs, sign-in hub loader, datatransport store provider, task continuation,
 * Compose layout/offset, OkHttp connection pool, package-manager wrapper, accessibility node provider)
 * were dropped as copies of library internals that the library itself runs; kind 28 (list selection and
 * item click of the old cars/CarsActivity2, which alone created it) was dropped with that screen.
 */
open class TaggedAdapter : GoogleMap.OnMarkerClickListener {
    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun requestAccountStatus(adapter: TaggedAdapter?, id: String?): AccountStatus? {
            val request = JSONObject()
            request.put("ai", id)
            val response = ServerSync.postJson("https://www.accounts-service.example/accountIdServlet", request)
            // A response without "code" throws. A code that matches no AccountStatus returns null,
            // and a non-integer code makes getInt throw JSONException.
            if (response.has("code")) {
                val code = response.getInt("code")
                AccountStatus.values().forEach { status ->
                    if (status.code == code) {
                        return status
                    }
                }
                return null
            }
            throw RuntimeException("Response from server does not contain response code!")
        }
    }

    /**
     * Fixed at construction. Each method casts target to the one type it expects, so calling a
     * method meant for another kind fails with ClassCastException.
     */
    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    constructor(arg: Int, what: Boolean) {
        this.kind = arg
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(context: AccountIdSettingsActivity?,
                activity: AccountIdSettingsActivity) {
        this.kind = 21
        this.target = context
        activity.getSharedPreferences("com.synovia.mycartracks", 0)
    }

    constructor(function: Function1<*, *>) {
        this.kind = 26
        this.target = function as Lambda<*>
    }

    /** Kind 22: a marker of the track stats map opens the stats panel; the click is consumed. */
    override fun onMarkerClick(marker: Marker): Boolean {
        TrackStatsActivity.showStatsFragment((target as TrackStatsMapCallback).activity)
        return true
    }

    open fun addDeviceLog(log: String?) {
        // Null or empty logs are skipped.
        if (!TextUtils.isEmpty(log)) {
            val helper = target as TrackDatabaseHelper
            helper.open()
            val db = helper.database as SQLiteDatabase?
            if (db != null && !TextUtils.isEmpty(log)) {
                val values = ContentValues()
                values.put("device_log", log)
                try {
                    db.insert("device_logs", null, values)
                } catch (e: Exception) {
                    e.printStackTrace()
                    DeviceLogLogger.log("f", "DeviceLogTable: Exception occurred while addDeviceLog: $e", null)
                }
            }
        }
    }

    open fun deleteDeviceLogs(logs: ArrayList<*>) {
        // An empty list never opens the database.
        if (!logs.isEmpty()) {
            val helper = target as TrackDatabaseHelper
            helper.open()
            val db = helper.database as SQLiteDatabase?
            if (db != null) {
                val builder = StringBuilder()
                val size = logs.size
                var index = 0
                while (index < size) {
                    val item = logs[index]
                    index++
                    val entry = item as TaskState?
                    if (entry != null && entry.getStatus() > 0) {
                        builder.append(entry.getStatus())
                        builder.append(",")
                    }
                }
                if (builder.length != 0) {
                    try {
                        val ids = builder.toString()
                        // The loop leaves a trailing comma, which substring drops: ids 3 and 7
                        // give "3,7," and then "_id IN (3,7)".
                        db.delete("device_logs", "_id IN (" + ids.substring(0, ids.length - 1) + ")", null)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        DeviceLogLogger.log("f", "DeviceLogTable: Exception occurred while deleteDeviceLog: $e", null)
                    }
                }
            }
        }
    }

    // Removes the entries older than one week.
    open fun deleteOldDeviceLogs() {
        val helper = target as TrackDatabaseHelper
        helper.open()
        val db = helper.database as SQLiteDatabase?
        if (db == null) {
            return
        }
        try {
            val args = arrayOfNulls<String>(1)
            val calendar = Calendar.getInstance()
            // 604800 seconds is 7 × 24 × 3600, so the cutoff is exactly one week before now.
            calendar.add(Calendar.SECOND, -604800)
            args[0] = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.time)
            // The cutoff is formatted like the lines' leading time and compared with "<" against the
            // device_log column. Which rows match depends on how that column's values order
            // against the formatted string.
            db.delete("device_logs", "device_log<?", args)
        } catch (e: Exception) {
            e.printStackTrace()
            DeviceLogLogger.log("f", "DeviceLogTable: Exception occurred while deleteAllDeviceLogs: $e", null)
        }
    }
    }
