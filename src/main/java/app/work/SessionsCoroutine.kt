/*
 * Dispatches on kind to one of ten unrelated suspend bodies. Each body casts input and arg to the
 * types it needs, so a wrong pairing fails with ClassCastException at the first cast. Several
 * bodies forward to another suspend call and drop its result. Kind 3 loops while its scope is
 * active. Kind 7 checks subscriber data collection and settings before binding
 * SessionLifecycleService and registering a listener. The default branch sends the client's
 * messages to the service messenger, handing each one to client.b when no messenger is set or
 * sending throws RemoteException.
 */
package app.work

import android.content.Context
import android.content.Intent
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import com.google.firebase.sessions.SessionLifecycleService
import app.textinput.x0_2
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import x.a1_2
import x.f2_2
import x.g1_2
import x.k1_2
import x.y0_2
import x.z1_2
import xh.h1_2

/**
 * Coroutine bodies selected by [kind]. For kinds 2 and 3, [input] is the coroutine scope the body runs in.
 */
internal class SessionsCoroutine(val kind: Int, val input: Any?, val arg: Any?) {

    @Suppress("UNCHECKED_CAST")
    suspend fun invokeSuspend(): Any? {
        when (kind) {
            0 -> {
                val state = input as d_2
                val target = arg as h0.f_2
                // Builds x0_2 from state and target with the literal 2 and awaits xh.a0_2.c with
                // it.
                suspendCoroutineUninterceptedOrReturn<Any?> { xh.a0_2.c(x0_2(state, target, null, 2), it) }
                return Unit
            }
            1 -> {
                val block = input as suspend (w5.u_2) -> Any?
                val value = arg as w5.u_2
                // Unlike the other branches, kind 1 returns the block's own result instead of
                // Unit.
                return block(value)
            }
            2 -> {
                // The job from xh.d0_2.l is created before the wait on arg, and job.f(null) runs
                // in finally on every exit path, whether the read returns, throws or is cancelled.
                val job = xh.d0_2.l(input as xh.z_2, null, null, ai.j_2(2, null), 3)
                try {
                    val channel = arg as zh.i_2
                    val event = suspendCoroutineUninterceptedOrReturn<Any?> { channel.c(it) }
                    // The resumed value is cast to a1_2; any other type throws inside the try, so
                    // the finally block still runs.
                    return event as a1_2
                } finally {
                    job.f(null)
                }
            }
            3 -> {
                val handler = arg as g1_2
                try {
                    val scope = input as xh.z_2
                    // The loop ends only when xh.d0_2.j is false for the scope's context or a
                    // suspend call throws; handler.g is set to null in finally either way.
                    while (xh.d0_2.j(scope.coroutineContext)) {
                        val event = suspendCoroutineUninterceptedOrReturn<Any?> { handler.e.c(it) } as a1_2
                        // Both y0_2 values are converted through handler.d.W again for each event,
                        // so they follow any change in handler.d between events.
                        val firstPx = handler.d.W(y0_2.a)
                        val secondPx = handler.d.W(y0_2.b)
                        val scrollState = handler.a
                        suspendCoroutineUninterceptedOrReturn<Any?> {
                            g1_2.a(handler, scrollState, event, firstPx, secondPx, it)
                        }
                    }
                } finally {
                    handler.g = null
                }
                return Unit
            }
            4 -> {
                val state = input as f2_2
                // The priority is fixed to UserInput; block is passed to state.f unchanged.
                val priority = v.y0_2.UserInput
                val block = arg as Function2<Any?, Any?, Any?>
                suspendCoroutineUninterceptedOrReturn<Any?> { state.f(priority, block, it) }
                return Unit
            }
            5 -> {
                val scroll = input as x.u_2
                // scroll.b flips both components: packed (3.0f, -2.0f) with b true gives x = -3.0f
                // and y = 2.0f.
                val sign = if (scroll.b) -1.0f else 1.0f
                val state = (arg as z1_2).f0
                val packed = scroll.a
                // The high 32 bits hold the first float and the low 32 bits hold the second.
                val x = java.lang.Float.intBitsToFloat((packed shr 32).toInt()) * sign
                val y = java.lang.Float.intBitsToFloat((packed and 0xFFFFFFFFL).toInt()) * sign
                // Both scaled components are packed back into one Long.
                val offset = ((java.lang.Float.floatToRawIntBits(x).toLong() shl 32) or
                        (java.lang.Float.floatToRawIntBits(y).toLong() and 4294967295L))
                // The repacked offset goes to state.b with false as its second argument.
                suspendCoroutineUninterceptedOrReturn<Any?> { state.b(offset, false, it) }
                return Unit
            }
            6 -> {
                val job = input as h1_2
                // The calls are sequential: target.d starts only after job.v has resumed.
                suspendCoroutineUninterceptedOrReturn<Any?> { job.v(it) }
                val target = arg as k1_2
                suspendCoroutineUninterceptedOrReturn<Any?> { target.d(it) }
                return Unit
            }
            7 -> {
                val session = input as zd.l_2
                val settings = session.b
                // Listening proceeds only if at least one subscriber's a.b() is true. The same
                // debug message is logged for an empty map and for a map with no such subscriber.
                val subscribers = suspendCoroutineUninterceptedOrReturn<Any?> { ae.c_2.a.b(it) } as Map<*, *>
                val values = subscribers.values
                if (values.isEmpty()) {
                    Log.d("FirebaseSessions", "No Sessions subscribers. Not listening to lifecycle events.")
                    return Unit
                }
                val iterator = values.iterator()
                while (true) {
                    if (!iterator.hasNext()) {
                        Log.d("FirebaseSessions", "No Sessions subscribers. Not listening to lifecycle events.")
                        return Unit
                    }
                    if ((iterator.next() as rc.j_2).a.b()) break
                }
                // Settings are awaited before they are read. The value from settings.a.B() wins,
                // then settings.b.a() is used, and enabled defaults to true only when both are
                // null.
                suspendCoroutineUninterceptedOrReturn<Any?> { settings.b(it) }
                val localEnabled = settings.a.B()
                val enabled: Boolean = localEnabled ?: (settings.b.a() ?: true)
                if (!enabled) {
                    Log.d("FirebaseSessions", "Sessions SDK disabled. Not listening to lifecycle events.")
                    return Unit
                }
                val dispatcherContext = arg as CoroutineContext
                val client = zc.b_2(dispatcherContext)
                val binder = ec.g_2.c().b(zd.m0_2::class.java) as zd.m0_2
                val messenger = Messenger(androidx.appcompat.app.j_2(dispatcherContext))
                val connection = client.d as gf.c_2
                val binderImpl = binder as zd.n0_2
                val app = binderImpl.a
                app.a()
                val applicationContext: Context = app.a_3.getApplicationContext()
                val intent = Intent(applicationContext, SessionLifecycleService::class.java)
                Log.d("LifecycleServiceBinder", "Binding service to application.")
                // The process id becomes the intent action, and the messenger is attached as the
                // ClientCallbackMessenger extra.
                intent.setAction(android.os.Process.myPid().toString())
                intent.putExtra("ClientCallbackMessenger", messenger)
                val bindService: Boolean = try {
                    // A SecurityException is logged and counted as a failed bind.
                    applicationContext.bindService(intent, connection, 65)
                } catch (e: SecurityException) {
                    Log.w("LifecycleServiceBinder", "Failed to bind session lifecycle service to application.", e)
                    false
                }
                if (!bindService) {
                    // Any failed bind, including one caught above, still calls unbindService on
                    // the same connection.
                    applicationContext.unbindService(connection)
                    Log.i("LifecycleServiceBinder", "Session lifecycle service binding failed.")
                }
                // The client is stored in zd.o0_2.u. If zd.o0_2.t is set, it is cleared before
                // client.c(1), so one set flag yields one call.
                zd.o0_2.u = client
                if (zd.o0_2.t) {
                    zd.o0_2.t = false
                    client.c(1)
                }
                val sessionApp = session.a
                val listener = t1.d_2(19)
                sessionApp.a()
                // Each run of kind 7 that gets this far adds a new t1.d_2(19) listener to
                // sessionApp.j.
                sessionApp.j.add(listener)
                return Unit
            }
            8 -> {
                val context = (input as zd.y_2).a
                // The store is chosen by zd.y_2.f.a with the first element of zd.v_2.a, and arg is
                // wrapped in r0.g_2 before dataStore.c.
                val dataStore = zd.y_2.f.a(context, zd.v_2.a[0])
                val preference = r0.g_2(arg as String, null, 2)
                suspendCoroutineUninterceptedOrReturn<Any?> { dataStore.c(v4.c_2(preference, null, 1), it) }
                return Unit
            }
            else -> {
                val messages = arg as ArrayList<*>
                val client = input as zc.b_2
                val subscribers = suspendCoroutineUninterceptedOrReturn<Any?> { ae.c_2.a.b(it) } as Map<*, *>
                // Unlike kind 7, an empty map and a map whose subscribers all return false from
                // a.b() log different messages; both send nothing.
                if (subscribers.isEmpty()) {
                    Log.d("SessionLifecycleClient", "Sessions SDK did not have any dependent SDKs register as dependencies. Events will not be sent.")
                    return Unit
                }
                val values = subscribers.values
                if (!values.any { (it as rc.j_2).a.b() }) {
                    Log.d("SessionLifecycleClient", "Data Collection is disabled for all subscribers. Skipping this Event")
                    return Unit
                }
                // Results of zc.b_2.a for arguments 2 and then 1 are combined. The combined list
                // is passed with a new zd.j0_2 through ch.g_2.q0, and that result is cast to a
                // list of Message.
                val list = ch.g_2.d0(ch.c_2.T(arrayOf(
                    zc.b_2.a(client, messages, 2),
                    zc.b_2.a(client, messages, 1),
                )))
                val items = ch.g_2.q0(zd.j0_2(), list) as List<Message>
                for (message in items) {
                    // client.b is read again inside the try, and the safe call skips the send if
                    // that second read is null.
                    if ((client.b as Messenger?) != null) {
                        try {
                            Log.d("SessionLifecycleClient", "Sending lifecycle ${message.what} to service")
                            val serviceMessenger = client.b as Messenger?
                            serviceMessenger?.send(message)
                        } catch (e: RemoteException) {
                            // The failed message is logged with its what code and handed to
                            // client.b, the same path taken when no messenger is set.
                            Log.w("SessionLifecycleClient", "Unable to deliver message: ${message.what}", e)
                            client.b(message)
                        }
                    } else {
                        client.b(message)
                    }
                }
                return Unit
            }
        }
    }
}
