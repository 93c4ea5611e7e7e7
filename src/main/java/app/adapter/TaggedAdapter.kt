package app.adapter

import android.app.Service
import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.os.BadParcelableException
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.NetworkOnMainThreadException
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.util.SparseBooleanArray
import android.view.ContentInfo
import android.view.View
import android.view.WindowInsetsController

import androidx.work.impl.WorkDatabase

import app.callbacks.CarsAdapter

import app.database.DeviceLogLogger
import app.database.TaskState
import app.database.TrackDatabaseHelper

import app.location.BaseProxy

import app.multi.SpringFloatSpec
import app.multi.ValueHolder
import app.multi.ValueProvider

import app.sync.ServerSync

import app.tasks3.Defaults

import app.ui.listeners.TrackStatsMapCallback

import app.ui2.Channel

import accessibility.ApiLevel26Listener
import accessibility.BackStackEntry
import accessibility.LegacyListener

import actionmode.ActionModeHolder

import analytics.AnalyticsHandler

import breadcrumbs.BreadcrumbHandler

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.internal.measurement.h1_2
import com.google.android.gms.internal.measurement.i1_2
import com.google.android.gms.internal.measurement.j1_2
import com.google.android.material.internal.p0_2
import com.synovia.mycartracks.activity.AccountIdSettingsActivity
import com.synovia.mycartracks.activity.MainActivity3
import com.synovia.mycartracks.activity.TrackStatsActivity
import com.synovia.mycartracks.activity.cars.CarsActivity2
import com.synovia.mycartracks.support.AccountStatus
import com.synovia.mycartracks.support.AppUtils
import com.synovia.mycartracks.support.ModeChangeListener

import compose.ComposeLog

import config.ConfigConstants

import connection.Connection
import connection.ConnectionPool

import crash.AnalyticsBreadcrumbReceiver
import crash.BreadcrumbTask

import dates.DateFormatter

import debug.DebugLog

import errors.RemoteCallException

import events.EventListener

import eventsource.EventSource

import eventstore.EventStore

import inject.ContextProvider

import insets.LegacyInsetsController

import instantapps.InstantAppCheck

import java.net.Socket
import java.util.ArrayList
import java.util.Calendar
import java.util.Objects
import java.util.concurrent.Callable

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

import layout.DepthSortedSet
import layout.EmptyNodeSet
import layout.LayoutController

import loader.Callback

import loaders.LogHandler

import measurement.ComponentListener
import measurement.ResultReceiverHost
import measurement.ServiceComponent
import measurement.ServiceLog

import modifiers.EmptyModifier
import modifiers.Modifier2
import modifiers.OffsetModifier
import modifiers.Sizer

import org.json.JSONException
import org.json.JSONObject

import platform.VersionChecks

import remote.RemoteMeasurementProxy

import service.ServiceHandler

import sessions.SharedSessionSet

import sockets.SocketUtils

import tasks.Task
import tasks.TaskContinuation

import viewcompat.ContentInfoSource
import viewcompat.InsetsController

/**
 * Multi-purpose implementation whose behaviour is selected by [kind];
 * [target] holds the object the current kind works on.
 */
open class TaggedAdapter : AnalyticsHandler, ContentInfoSource, ServiceHandler, ComponentListener, BreadcrumbHandler, EventSource, TaskContinuation, TrackStatsMapCallback, LogHandler, ValueProvider, ModeChangeListener {
    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun toJsonEvent(str: String?, bundle: Bundle): String {
            // Output has the shape {"name":"x","parameters":{"k":1}}. With a null name,
            // JSONObject.put drops the "name" key.
            val jSONObject = JSONObject()
            val jSONObject2 = JSONObject()
            for (key in bundle.keySet()) {
                // Values are stored as returned by Bundle.get. A NaN or infinite double makes put
                // throw JSONException.
                jSONObject2.put(key, bundle.get(key))
            }
            jSONObject.put("name", str)
            jSONObject.put("parameters", jSONObject2)
            val jSONObject3 = jSONObject.toString()
            return jSONObject3
        }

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

    constructor(receiver: ResultReceiverHost?, tag: String?) {
        this.kind = 16
        this.target = receiver
    }

    constructor(context: AccountIdSettingsActivity?,
                activity: AccountIdSettingsActivity) {
        this.kind = 21
        this.target = context
        activity.getSharedPreferences("com.synovia.mycartracks", 0)
    }

    constructor(workDatabase: WorkDatabase) {
        this.kind = 0
        this.target = workDatabase
    }

    constructor(function: Function1<*, *>) {
        this.kind = 26
        this.target = function as Lambda<*>
    }

    constructor(what: Int) {
        this.kind = what
        when (what) {
            8 -> {
                // On API 26 and above, ApiLevel26Listener is used; older releases get
                // LegacyListener.
                val str = if (Build.VERSION.SDK_INT >= 26) ApiLevel26Listener(this) else LegacyListener(this)
                this.target = str
            }
            9 -> {
                val str =
                    ConnectionPool(
                        Defaults.keepAlive
                    )
                this.target = str
            }
            10 -> {
                val str = p0_2()
                this.target = str
                // The store may only be installed into one composition.
                if (!str.t) {
                    if (str.u) {
                        ComposeLog.report("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?")
                    }
                    str.a()
                    str.u = true
                }
            }
            else -> {
                this.target = DepthSortedSet(
                    EmptyNodeSet.EMPTY
                )
            }
        }
    }

    constructor(view: View) {
        this.kind = 5
        // On API 30 and above, the view-backed InsetsController is used; older releases get
        // LegacyInsetsController.
        if (Build.VERSION.SDK_INT >= 30) {
            val controller = InsetsController(view, 6)
            controller.view = view
            target = controller
        } else {
            target = LegacyInsetsController(view, 6)
        }
    }

    constructor(i0: WindowInsetsController?) {
        this.kind = 5
        val i04 =
            InsetsController(
                null,
                6
            )
        i04.insetsController = i0
        target = i04
    }

    constructor(uri: ContentInfo) {
        this.kind = 4
        Objects.requireNonNull(uri)
        target = uri
    }

    constructor(
        what: Float,
        what2: Float
    ) {
        this.kind = 25
        this.target = SpringFloatSpec(
            what, what2, 0.01f
        )
    }

    open fun performAction(id: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    open fun registerEventListener(listener: EventListener) {
        val proxy = target as i1_2
        // The duplicate check and the add share one lock on proxy.e, so two threads cannot both
        // add the same listener. Listeners are matched with equals on the pair's first element.
        val stub = synchronized(proxy.e) {
            for (index in 0 until proxy.e.size) {
                if (listener == (proxy.e[index] as Pair<*, *>).first) {
                    Log.w(proxy.a, "OnEventListener already registered.")
                    return
                }
            }
            val created = h1_2(listener)
            proxy.e.add(Pair(listener, created))
            created
        }
        // When proxy.h is null, registration goes straight to the fallback below.
        if (proxy.h != null) {
            try {
                proxy.h.registerOnMeasurementEventListener(stub)
                return
            } catch (error: Exception) {
                // Only these exception types lead to the fallback. Any other exception is
                // rethrown, and the stub stays in proxy.e.
                if (error is RemoteException || error is BadParcelableException || error is IllegalArgumentException || error is IllegalStateException || error is NetworkOnMainThreadException || error is NullPointerException || error is SecurityException || error is UnsupportedOperationException) {
                    Log.w(proxy.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
                } else {
                    throw error
                }
            }
        }
        // Reached when proxy.h is null or the direct call failed with one of the listed types.
        proxy.e(j1_2(proxy, stub, 2))
    }

    open fun remove(node: LayoutController): Boolean {
        // An unattached node is reported, but the removal still happens.
        if (!node.isAttached()) {
            DebugLog.report("DepthSortedSet.remove called on an unattached node")
        }
        return (target as DepthSortedSet).remove(node)
    }

    open fun add(node: LayoutController) {
        // An unattached node is reported, but it is still added.
        if (!node.isAttached()) {
            DebugLog.report("DepthSortedSet.add called on an unattached node")
        }
        (target as DepthSortedSet).add(node)
    }

    // Each of the following sends a disabled (0) flag to the remote delegate with its transaction code.
    open fun disableRemoteOption8() {
        try {
            val proxy: BaseProxy = target as RemoteMeasurementProxy
            val parcel = proxy.obtainParcel()
            val flag = ConfigConstants.DEFAULT
            parcel.writeInt(0)
            proxy.transactVoid(parcel, 8)
        } catch (e: RemoteException) {
            throw RemoteCallException(e, 9)
        }
    }

    open fun disableRemoteOption2() {
        try {
            val proxy: BaseProxy = target as RemoteMeasurementProxy
            val parcel = proxy.obtainParcel()
            val flag = ConfigConstants.DEFAULT
            parcel.writeInt(0)
            proxy.transactVoid(parcel, 2)
        } catch (e: RemoteException) {
            throw RemoteCallException(e, 9)
        }
    }

    open fun disableRemoteOption16() {
        try {
            val proxy: BaseProxy = target as RemoteMeasurementProxy
            val parcel = proxy.obtainParcel()
            val flag = ConfigConstants.DEFAULT
            parcel.writeInt(0)
            proxy.transactVoid(parcel, 16)
        } catch (e: RemoteException) {
            throw RemoteCallException(e, 9)
        }
    }

    open fun disableRemoteOption18() {
        try {
            val proxy: BaseProxy = target as RemoteMeasurementProxy
            val parcel = proxy.obtainParcel()
            val flag = ConfigConstants.DEFAULT
            parcel.writeInt(0)
            proxy.transactVoid(parcel, 18)
        } catch (e: RemoteException) {
            throw RemoteCallException(e, 9)
        }
    }

    open fun disableRemoteOption3() {
        try {
            val proxy: BaseProxy = target as RemoteMeasurementProxy
            val parcel = proxy.obtainParcel()
            val flag = ConfigConstants.DEFAULT
            parcel.writeInt(0)
            proxy.transactVoid(parcel, 3)
        } catch (e: RemoteException) {
            throw RemoteCallException(e, 9)
        }
    }

    open fun disableRemoteOption7() {
        try {
            val proxy: BaseProxy = target as RemoteMeasurementProxy
            val parcel = proxy.obtainParcel()
            val flag = ConfigConstants.DEFAULT
            parcel.writeInt(0)
            proxy.transactVoid(parcel, 7)
        } catch (e: RemoteException) {
            throw RemoteCallException(e, 9)
        }
    }

    open fun disableRemoteOption4() {
        try {
            val proxy: BaseProxy = target as RemoteMeasurementProxy
            val parcel = proxy.obtainParcel()
            val flag = ConfigConstants.DEFAULT
            parcel.writeInt(0)
            proxy.transactVoid(parcel, 4)
        } catch (e: RemoteException) {
            throw RemoteCallException(e, 9)
        }
    }

    open fun disableRemoteOption6() {
        try {
            val proxy: BaseProxy = target as RemoteMeasurementProxy
            val parcel = proxy.obtainParcel()
            val flag = ConfigConstants.DEFAULT
            parcel.writeInt(0)
            proxy.transactVoid(parcel, 6)
        } catch (e: RemoteException) {
            throw RemoteCallException(e, 9)
        }
    }

    open fun disableRemoteOption1() {
        try {
            val proxy: BaseProxy = target as RemoteMeasurementProxy
            val parcel = proxy.obtainParcel()
            val flag = ConfigConstants.DEFAULT
            parcel.writeInt(0)
            proxy.transactVoid(parcel, 1)
        } catch (e: RemoteException) {
            throw RemoteCallException(e, 9)
        }
    }

    open fun disableRemoteOption5() {
        try {
            val proxy: BaseProxy = target as RemoteMeasurementProxy
            val parcel = proxy.obtainParcel()
            val flag = ConfigConstants.DEFAULT
            parcel.writeInt(0)
            proxy.transactVoid(parcel, 5)
        } catch (e: RemoteException) {
            throw RemoteCallException(e, 9)
        }
    }

    open fun getLogger(): ServiceLog {
        val logger = ServiceComponent.getInstance(target as Service, null, null).logger
        ServiceComponent.checkInitialized(logger)
        return logger
    }

    override fun getClip(): ClipData? {
        return (target as ContentInfo).clip
    }

    override fun onMapLoaded() {
        TrackStatsActivity.showStatsFragment((target as TrackStatsFragment).activity)
    }

    override fun registerReceiver(receiver: AnalyticsBreadcrumbReceiver?) {
        // Replaces target. From now on, onEvent uses this receiver, and a null receiver turns
        // onEvent into a no-op.
        target = receiver
        // Level 3 is Log.DEBUG.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null)
        }
    }

    override fun onCancelled(loader: Callback?) {
    }

    override fun getFlags(): Int {
        return (target as ContentInfo).flags
    }

    override fun onLoadFinished(loader: Callback?, result: Any?) {
        // A non-null result that is not Void throws ClassCastException before the activity
        // finishes.
        val ignored = result as Void?
        val signInHubActivity = target as SignInHubActivity
        signInHubActivity.setResult(
            signInHubActivity.w,
            signInHubActivity.x
        )
        signInHubActivity.finish()
    }

    override fun onResponse(url: String?, status: Int, error: Throwable?, body: ByteArray?, headers: Map<Any?, Any?>?) {
        (target as ResultReceiverHost).onResult(true, status, error, body)
    }

    override fun get(): Any {
        val context = (target as ContextProvider).get() as Context
        // The context comes from the ContextProvider held in target. The store is built anew on
        // every call.
        val intValue: Int = Integer.valueOf(EventStore.SCHEMA_VERSION)
        return EventStore(intValue, context, "com.google.android.datatransport.events")
    }

    override fun onModeEnabled(position: Int) {
        val carsActivity2 = this.target as CarsActivity2
        val carsAdapter = carsActivity2.carsRecyclerView.adapter as CarsAdapter
        // Read before refreshSelection and before the current action mode is finished.
        val z = carsAdapter.getSelectedPositions().contains(position)
        carsAdapter.refreshSelection()
        val mode = carsActivity2.mCabContractualListener
        if (mode != null) {
            mode.finish()
        }
        // If the position was already selected, the call ends after the action mode is finished,
        // and no new mode is started.
        if (z) {
            return
        }
        val selectionAdapter = carsActivity2.carsRecyclerView.adapter as CarsAdapter
        val sparseArray: SparseBooleanArray = selectionAdapter.selectedItems
        // Toggles this one position, then starts a fresh action mode.
        if (sparseArray.get(position, false)) {
            sparseArray.delete(position)
        } else {
            sparseArray.put(position, true)
        }
        selectionAdapter.notifyItemChanged(position)
        carsActivity2.mCabContractualListener =
            carsActivity2.startSupportActionMode(carsActivity2.mSubscriptionFrom0Listener)
    }

    override fun getContent(): ContentInfo? {
        return target as ContentInfo
    }

    override fun onItemClicked(i: Int) {
        val carsActivity2 = this.target as CarsActivity2
        // Stores the clicked item's id as the selected car before MainActivity3 opens.
        AppUtils.setSelectedCarId(
            carsActivity2.listHolder.adapter.getItemId(i), carsActivity2.preferences
        )
        carsActivity2.startActivity(
            Intent(
                carsActivity2.applicationContext,
                MainActivity3::class.java
            )
        )
    }

    override fun getSource(): Int {
        return (target as ContentInfo).source
    }

    override fun onEvent(name: String?, bundle: Bundle) {
        val receiver = this.target as AnalyticsBreadcrumbReceiver?
        if (receiver != null) {
            try {
                val str2 =
                    "\$A\$:" + toJsonEvent(name, bundle)
                val core = receiver.core
                // Milliseconds elapsed since core.startTime, not wall-clock time.
                val systemCurrentTime = System.currentTimeMillis() - core.startTime
                val controller = core.controller
                controller.worker.submit(
                    BreadcrumbTask(
                        controller,
                        systemCurrentTime,
                        str2
                    )
                )
            } catch (e: JSONException) {
                Log.w(
                    "FirebaseCrashlytics",
                    "Unable to serialize Firebase Analytics event to breadcrumb.",
                    null
                )
            }
        }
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

    override fun createSessionChannel(): Callback {
        val signInHubActivity = this.target as SignInHubActivity
        val sessions = SharedSessionSet.sessions
        synchronized(sessions) {}
        return Channel(signInHubActivity, sessions)
    }

    open fun onCustomEvent(
        id: Int,
        entry: BackStackEntry?,
        key: String?,
        bundle: Bundle?
    ) {
    }

    open fun applyOffset(with: Modifier2): Modifier2 {
        // An EmptyModifier is returned unchanged rather than wrapped.
        if (with is EmptyModifier) {
            return with
        }
        // The offset is the negative of the measured size. A measure of 12 gives an offset of -12.
        return OffsetModifier(-(target as Sizer).measure(), with)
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
                    if (entry != null && entry.getId() > 0) {
                        builder.append(entry.getId())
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
            args[0] = DateFormatter.formatDate(calendar.time)
            // The cutoff is formatted by DateFormatter and compared with "<" against the
            // device_log column. Which rows match depends on how that column's values order
            // against the formatted string.
            db.delete("device_logs", "device_log<?", args)
        } catch (e: Exception) {
            e.printStackTrace()
            DeviceLogLogger.log("f", "DeviceLogTable: Exception occurred while deleteAllDeviceLogs: $e", null)
        }
    }

    override fun then(task: Task): Any? {
        // The task argument is ignored. The callable runs on the calling thread, and its
        // exceptions propagate.
        return (target as Callable<*>).call()
    }

    override fun toString(): String {
        when (this.kind) {
            // Only kinds 4 and 7 have their own text. Every other kind falls back to
            // Object.toString.
            4 -> {
                return "ContentInfoCompat{" + (target as ContentInfo) + "}"
            }
            7 -> {
                return (target as DepthSortedSet).toString()
            }
        }
        return super.toString()
    }

    open fun createEntry(id: Int): BackStackEntry? {
        return null
    }

    // Closes and removes every connection that has no active calls.
    open fun evictIdleConnections() {
        val pool = target as ConnectionPool
        val iterator = pool.connections.iterator()
        while (iterator.hasNext()) {
            val connection = iterator.next() as Connection
            // The empty-calls check, the removal from the pool and setting noNewExchanges all
            // happen while holding the connection's lock. The socket is closed only after the lock
            // is released.
            val socket: Socket? = synchronized(connection) {
                if (connection.calls.isEmpty()) {
                    iterator.remove()
                    connection.noNewExchanges = true
                    // Throws NullPointerException if an idle connection has no socket.
                    connection.socket!!
                } else {
                    null
                }
            }
            if (socket != null) {
                SocketUtils.closeQuietly(socket)
            }
        }
        // The cleanup queue is cancelled only when this pass has left the pool with no connections
        // at all.
        if (pool.connections.isEmpty()) {
            pool.cleanupQueue.cancelAll()
        }
    }

    open fun findEntry(id: Int): BackStackEntry? {
        return null
    }

    @Throws(PackageManager.NameNotFoundException::class)
    open fun getApplicationInfo(flags: Int, packageName: String): ApplicationInfo {
        // Throws NameNotFoundException when packageName is not installed.
        return (target as Context).packageManager.getApplicationInfo(packageName, flags)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    open fun getPackageInfo(flags: Int, packageName: String): PackageInfo {
        return (target as Context).packageManager.getPackageInfo(packageName, flags)
    }

    open fun isCallerInstantApp(): Boolean {
        val context = target as Context
        // When the caller is this process's own uid, the check is made on this app itself.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantAppCheck.isInstantApp(context)
        }
        if (VersionChecks.supportsInstantApps()) {
            // The caller's package name can be null, and in that case the method returns false.
            val nameForUid = context.packageManager.getNameForUid(Binder.getCallingUid())
            if (nameForUid != null) {
                return context.packageManager.isInstantApp(nameForUid)
            }
        }
        // Also reached on versions where supportsInstantApps is false.
        return false
    }

    override fun get(index: Int): ValueHolder {
        // The index is ignored, and every index returns the same SpringFloatSpec.
        return target as SpringFloatSpec
    }
}
