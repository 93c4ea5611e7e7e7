package app.ui2

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.text.TextUtils
import android.util.LruCache
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.d_2
import androidx.appcompat.app.m0_2
import androidx.appcompat.app.u0_2
import androidx.appcompat.widget.t3_2
import androidx.appcompat.widget.y3_2
import androidx.compose.runtime.c0_2
import androidx.compose.ui.platform.AndroidComposeView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.Preference
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.internal.ViewUtils
import com.google.android.material.internal.r0_2
import com.google.android.material.internal.s0_2
import com.google.android.material.navigationrail.NavigationRailView
import com.synovia.mycartracks.R
import com.synovia.mycartracks.activity.CarsActivity3
import com.synovia.mycartracks.activity.passcode.PasscodeUnlockAndManageActivity
import com.synovia.mycartracks.support.AppUtils
import com.synovia.mycartracks.support.ItemClickListener
import app.accessibility.ViewCommand
import app.api.ApiMethod
import app.api.ClientState
import app.api.ConnectingState
import app.api.ConnectionHolder
import app.api.ConnectionListener
import app.api.EmailSignInTask
import app.api.InputConnectionHost
import app.api.ListenerNotifier
import app.api.RemoteTask
import app.callbacks.CarContextCallback
import app.callbacks.CarsAdapter
import app.callbacks.CarsFragment
import app.callbacks.PasscodePreferencesFragment
import app.callbacks.TrackCarUpdateTask
import app.collection.LongMap
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.input.MapController
import app.insets.ApplyInsetsListener
import app.insets.WindowInsetsHolder
import app.libraries.SwitchableDelegate
import app.location.ListenerRegistration
import app.location.LocationClient
import app.location.LocationManagerProxy
import app.location.ParcelHelper
import app.mycartracks.provider.AndroidViewHost
import app.mycartracks.provider.RemoteClient
import app.pointer.PointerChange
import app.pointer.PointerData
import app.pointer.PointerEventBatch
import app.pointer.PointerState
import app.reflect.Allocator
import app.reflect.InstanceFactory
import app.tasks.CompletionSource
import app.text.ViewHolderHelper
import app.unit.TextUnitBits
import app.unit.UnitTypes
import java.util.Collections
import org.json.JSONException

/**
 * One class serves many callback roles. The kind value picks the role, and target holds the object
 * that role acts on. Each method casts target to the type it expects, so calling a method under
 * the wrong kind throws ClassCastException.
 */
class CallbackHolder : ClientState, ConnectionListener, d_2, y3_2, ViewCommand, RemoteTask, ListenerNotifier,
    ItemClickListener, Preference.OnPreferenceClickListener, ApplyInsetsListener, r0_2, InstanceFactory {
    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    companion object {

        @JvmField
        var instance: CallbackHolder? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CallbackHolder {
            // The shared instance keeps only the application context, so it never holds on to an
            // Activity.
            val applicationContext = context.applicationContext
            synchronized(CallbackHolder::class.java) {
                var holder = instance
                if (holder == null) {
                    holder = CallbackHolder(applicationContext, 0)
                    instance = holder
                }

                return holder
            }
        }
    }

    constructor(i: Int, z: Boolean) {
        this.kind = i
    }

    constructor(obj: Any?, i: Int) {
        this.kind = i
        this.target = obj
    }

    /**
     * Kind 28 keeps the LongMap of pointer state that produce reads and updates. Every other kind
     * gets an LRU cache capped at 200 entries.
     */
    constructor(i: Int) {
        this.kind = i
        when (i) {
            28 -> this.target = LongMap(null)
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

    constructor(context: Context, i: Int) {
        this.kind = i
        when (kind) {
            // Kind 15 stores the app's meta-data, or Bundle.EMPTY when there is none, so
            // isSessionsEnabled never casts null.
            15 -> {
                val metaData: Bundle? = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
                this.target = metaData ?: Bundle.EMPTY
            }

            else -> {
                target = AndroidUtilsHolder.open(context)
                val utils = target as AndroidUtilsHolder
                utils.readDefaultAccount()
                val defaultGoogleSignInAccount = utils.getString("defaultGoogleSignInAccount")
                if (!TextUtils.isEmpty(defaultGoogleSignInAccount)) {
                    val options = utils.getString(AndroidUtilsHolder.prefixedKey("googleSignInOptions", defaultGoogleSignInAccount))
                    if (options != null) {
                        // If the stored options are malformed JSON, the error is swallowed so the
                        // constructor still completes.
                        try {
                            GoogleSignInOptions.h0(options)
                        } catch (unused: JSONException) {
                        }
                    }
                }
            }
        }
    }

    // Writes the unit type tag as a byte, followed by the value when the tag is not 0
    fun writeTextUnit(l: Long) {
        val b = TextUnitBits.rawType(l)
        // Raw type 0 maps to tag 0, 1L shl 32 (4294967296) maps to 1, and 2L shl 32 maps to 2. Any
        // other raw type is also tagged 0.
        val i =
            when {
                UnitTypes.isSame(b, 0L) -> 0
                UnitTypes.isSame(b, 4294967296L) -> 1
                UnitTypes.isSame(b, 8589934592L) -> 2
                else -> 0
            }
        writeByte(i.toByte())
        val b2 = TextUnitBits.rawType(l)
        if (!UnitTypes.isSame(b2, 0L)) {
            writeFloat(TextUnitBits.value(l))
        }
    }

    fun isSessionsEnabled(): Boolean? {
        val t = target as Bundle
        // This returns null when the key is absent, so callers can tell "not set" apart from
        // false.
        return if (t.containsKey("firebase_sessions_enabled")) {
            t.getBoolean("firebase_sessions_enabled")
        } else {
            null
        }
    }

    /**
     * Each current pointer is paired with the state saved for the same id. Pointers still down are
     * saved for the next batch, and lifted ones are dropped, so a later reuse of the id starts
     * fresh.
     */
    fun produce(m: MapController, view: AndroidComposeView): PointerEventBatch {
        val t = target as LongMap
        val pointers = m.pointers
        val changes = LongMap(pointers.size)
        var size = pointers.size
        var i = 0
        while (i < size) {
            val pointer = pointers[i] as PointerData
            val a = pointer.id
            val previous = t.get(a) as PointerState?
            val previousUptime: Long
            val z: Boolean
            val d: Long
            if (previous == null) {
                // With no saved state, the pointer is its own previous: same uptime and position,
                // not down.
                previousUptime = pointer.uptime
                d = pointer.position
                z = false
            } else {
                previousUptime = previous.uptime
                z = previous.down
                // Saved positions are in screen coordinates, so they are converted to this view's
                // local space.
                d = view.screenToLocal_MK_Hz9U(previous.positionOnScreen)
            }
            changes.put(
                PointerChange(pointer.id, pointer.uptime, pointer.position, pointer.down, pointer.pressure, previousUptime, d, z, pointer.type, pointer.historical, pointer.scrollDelta, pointer.originalPosition),
                pointer.id
            )
            val e = pointer.down
            if (e) {
                t.put(PointerState(pointer.uptime, pointer.positionOnScreen, e), a)
            } else {
                t.remove(a)
            }
            i++
        }
        return PointerEventBatch(changes, m)
    }

    fun show() {
        val t = target as androidx.appcompat.app.AlertDialog?
        if (t != null && !t.isShowing()) {
            t.show()
        }
    }

    @Synchronized
    fun clearStorage() {
        val utils: AndroidUtilsHolder = this.target as AndroidUtilsHolder
        val lock = utils.lock
        // Clearing holds the same lock as the other storage accesses, so it cannot interleave with
        // them.
        lock.lock()
        try {
            utils.preferences.edit().clear().apply()
        } finally {
            lock.unlock()
        }
    }


    override fun perform(view: View): Boolean {
        var z = false

        when (kind) {
            10 -> {
                val drawerLayout = target as DrawerLayout
                // The drawer closes only when it is open and its lock mode is not 2. The return
                // value says whether it closed.
                if (drawerLayout.isDrawerOpen(view) && (drawerLayout.getDrawerLockMode(view) != 2)) {
                    drawerLayout.closeDrawer(view)
                    z = true
                }
                return z

            }

            else -> {
                val viewPager2 = view as ViewPager2

                val accessibilityProvider = target as androidx.viewpager2.widget.n_2
                // On the first page this gives -1. The method reports handled even when user input
                // is disabled and nothing moves.
                val i = viewPager2.currentItem - 1

                val pager = accessibilityProvider.d
                if (pager.isUserInputEnabled) pager.setCurrentItemInternal(i, true)
                return true
            }
        }
    }

    override fun accept(o: Any?, o2: Any?) {
        val l = o2 as CompletionSource
        val t = SwitchableDelegate(l, 10)
        val eventHandler = EmailSignInTask(t)
        val r = (o as LocationClient).getService() as LocationManagerProxy
        val pendingIntent = target as PendingIntent
        val parcel = r.createInterfaceParcel()
        // The pending intent is written before the callback binder, and the receiver reads the
        // parcel in that same order.
        ParcelHelper.writeParcelable(parcel, pendingIntent)
        parcel.writeStrongBinder(eventHandler)
        r.setParcel(parcel, 73)
    }

    override fun onConnected(bundle: Bundle?) {
    }

    override fun execute(d: ApiMethod): ApiMethod {
        // Calls cannot run synchronously in this state; enqueue queues them instead.
        throw IllegalStateException("GoogleApiClient is not connected yet.")
    }

    override fun enqueue(d: ApiMethod): ApiMethod {
        val i = target as InputConnectionHost
        // The call waits in pendingCalls until a later state takes it, and the same object is
        // returned to the caller.
        i.apiClient.pendingCalls.add(d)
        return d
    }

    override fun e(): Boolean {
        val delegate = target as m0_2
        // E() runs before G is read, as it does in n and t.
        delegate.E()
        val actionBar = delegate.G
        // This is true only when an action bar exists and bit 4 of d() is set.
        return (actionBar != null) && (actionBar.d()) and 4 != 0
    }

    override fun connect() {
        val target = target as InputConnectionHost
        val m = target.lock
        m.lock()
        try {
            // The new state is built and started under the lock. Waiters are then woken while the
            // lock is still held, as Condition.signalAll requires.
            val d0 = ConnectingState(target, target.settings, target.apiFlags, target.availability, target.clientBuilder, target.lock, target.context)

            target.state = d0
            d0.begin()
            target.condition.signalAll()
        } finally {
            m.unlock()
        }
    }

    override fun notifyListener(o: Any?) {
        val target = target as ListenerRegistration
        val source = target.callback.taskSource as CompletionSource
        source.complete(null)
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
                val itemId = it.host.getItemId(i)
                val car = t.carsHelper.getCar(itemId)
                // Start a contextual action bar
                val contextCallback = CarContextCallback(
                    this,
                    car,
                    itemId,
                    it,
                    activity
                )
                activity.contextBar.setMenu(R.menu.cars_context_menu)
                activity.contextBar.setCallback(contextCallback)
                activity.contextBar.start()


            }


        }
    }

    override fun i(): Context {
        val t = target as m0_2
        return app.multi.B()
    }


    override fun onItemClick(i: Int) {
        val t = target as CarsFragment
        val itemId = t.adapter.host.getItemId(i)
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

    override fun k(view: View, z1: WindowInsetsHolder, s0: s0_2): WindowInsetsHolder {
        val a = z1.impl
        val f = a.getInsets(519)
        val f2 = a.getInsets(128)
        val t = target as NavigationRailView

        // Each side adds system insets to the initial padding in s0, but only if the rail opts in
        // for that side. End padding is left as is.
        if (t.shouldApplyWindowInsetPadding(t.paddingTopSystemWindowInsets)) {
            s0.b += f.b
        }
        if (t.shouldApplyWindowInsetPadding(t.paddingBottomSystemWindowInsets)) {
            s0.d += f.d
        }
        if (t.shouldApplyWindowInsetPadding(t.paddingStartSystemWindowInsets)) {
            // The start side takes the larger of the two inset kinds, read from the right edge
            // when the layout is RTL.
            if (ViewUtils.isLayoutRtl(view)) {
                s0.a += Math.max(f.c, f2.c)
            } else {
                s0.a += Math.max(f.a, f2.a)
            }
        }
        view.setPaddingRelative(s0.a, s0.b, s0.c, s0.d)
        // The insets are returned unconsumed, so child views still receive them.
        return z1


    }

    override fun onClientSuspended(i: Int) {
        var t: ConnectionHolder = target as ConnectionHolder
        val lock = t.lock
        lock.lock()
        try {
            // A suspension is forwarded straight to callbacks once, while peerResult passes i0().
            // The flag stops a repeat. Every other case resets the flag and is left to
            // handleSuspension.
            if (!t.suspendForwarded) {
                val peerResult = t.peerResult
                if ((peerResult != null) && peerResult.i0()) {
                    t.suspendForwarded = true
                    t.callbacks.onConnectionSuspended(i)
                    return
                }
            }

            t.suspendForwarded = false
            ConnectionHolder.handleSuspension(t, i)
        } finally {
            lock.unlock()
        }
    }

    override fun onClientConnected(n1: Bundle?) {
        var t: ConnectionHolder = target as ConnectionHolder
        t.lock.lock()
        try {

            val hint = t.connectionHint
            // A null n1 is stored only when no hint exists yet. Later hints merge into the first
            // bundle instead of replacing it.
            if (hint == null) {
                t.connectionHint = n1
            } else if (n1 != null) {
                hint.putAll(n1)
            }
            // The connection is marked with ConnectionResult.w, then completion is checked under
            // the same lock.
            t.connectionResult = ConnectionResult.w
            ConnectionHolder.checkCompleted(t)
        } finally {
            t.lock.unlock()
        }
    }

    override fun n(drawable: Drawable, i: Int) {
        val delegate = target as m0_2
        delegate.E()
        val actionBar = delegate.G
        if (actionBar != null) {
            actionBar.s(drawable)
            actionBar.r(i)
        }
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        val t = target as PasscodePreferencesFragment
        val intent = Intent(t.activity, PasscodeUnlockAndManageActivity::class.java)
        intent.putExtra("type", 2)
        intent.putExtra("message", t.getString(R.string.passcode_enter_old_passcode))
        t.startActivityForResult(intent, 2)
        return false
    }

    override fun onApplyWindowInsets(view: View, z1: WindowInsetsHolder): WindowInsetsHolder {
        val t = target as CollapsingToolbarLayout
        return t.onWindowInsetChanged(z1)
    }

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        val t = target as u0_2
        return t.b.onMenuItemSelected(0, menuItem)
    }

    override fun onConnectionSuspended(i: Int) {}

    override fun onConnectionFailed(connectionResult: ConnectionResult, androidViewHost: AndroidViewHost, z: Boolean) {}

    override fun begin() {
        val t = target as InputConnectionHost
        val values = t.clients.values
        // Every client is disconnected before the granted scopes are reset to an empty set.
        values.forEach { c ->
            (c as RemoteClient).disconnect()
        }
        t.apiClient.scopes = Collections.emptySet()
    }

    override fun s(): Drawable? {
        val t = target as m0_2

        val typedArray = t3_2.f(
            app.multi.B(),
            null,
            intArrayOf(androidx.appcompat.R.attr.homeAsUpIndicator)
        )
        val drawable = typedArray.b(0)
        typedArray.g()
        return drawable
    }

    override fun t(i: Int) {
        val delegate = target as m0_2
        delegate.E()
        val actionBar = delegate.G
        if (actionBar != null) {
            actionBar.r(i)
        }
    }

    override fun disconnect(): Boolean {
        return true
    }


    override fun onClientFailed(connectionResult: ConnectionResult) {
        val t = target as ConnectionHolder
        t.lock.lock()
        try {
            t.connectionResult = connectionResult
            ConnectionHolder.checkCompleted(t)
        } finally {
            t.lock.unlock()
        }
    }


    override fun newInstance(): Any? {
        val t = target as Class<*>
        return try {
            // Any allocation failure is rethrown as a RuntimeException that names the type and
            // keeps the cause.
            Allocator.instance.allocate(t)
        } catch (e: Exception) {
            throw RuntimeException("Unable to create instance of $t. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e)
        }
    }


    fun checkTarget() {
        val t = (target as c0_2)
        t::class.java


    }

    fun writeByte(b: Byte) {
        // writeTextUnit relies on this and writeFloat, so it works only when target is a Parcel.
        val t = target as Parcel
        t.writeByte(b)
    }

    fun writeFloat(f: Float) {
        val t = target as Parcel
        t.writeFloat(f)
    }
}
