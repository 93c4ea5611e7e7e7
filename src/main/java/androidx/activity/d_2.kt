/*
 * A Function0 whose invoke picks one of many small tasks by the index s and casts t_3 to the type
 * that task needs. Each branch returns Unit, null, or the value it builds, such as a
 * SQLiteOpenHelper, an InputMethodManager, a BaseInputConnection or a BigInteger. Any s outside
 * 0–28 falls through to the n3.e_2 branch at the end. The secondary constructor fixes s at 3,
 * which matches the branch that reads s1.o_2.c, and drops its Long argument.
 */
package androidx.activity

import android.app.ActivityOptions
import android.app.PendingIntent
import android.app.RemoteAction
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager

import androidx.compose.runtime.k3_2
import androidx.lifecycle.q0_2
import androidx.lifecycle.u_2
import androidx.lifecycle.z0_2

import com.synovia.mycartracks.ui.activity.WorkHoursSetDaysActivity2

import app.textinput.s1_2
import app.textinput.u0_2

import java.io.File
import java.lang.reflect.Modifier
import java.math.BigInteger

import q.w0_2

import app.multi.c1_2

import v.u1_2

import app.ui4.m0_2

import app.work.n0_2
import app.work.o0_2

import x.h1_2

import x6.l0_2

class d_2(@JvmField val t_3: Any?, @JvmField val s: Int) : Function0<Any?> {

    constructor(t_3: s1.n_2, ignored: Long) : this(t_3, 3)

    override fun invoke(): Any? {

        when (s) {
            0 -> {
                val act = t_3 as ComponentActivity
                act.reportFullyDrawn()
                // Returns null rather than Unit after reportFullyDrawn.
                return null
            }
            1 -> {
                return q0_2.g(t_3 as z0_2)
            }
            2 -> {
                val self: u_2 = t_3 as b6.g_2

                val lifecycle = self.lifecycle
                // Passes b6.b_2(self, 0) to lifecycle.a on the receiver's own lifecycle.
                lifecycle.a(b6.b_2(self, 0))

                return Unit
            }
            3 -> {
                return ((t_3 as s1.n_2) as s1.o_2).c
            }
            4 -> {
                return t_3 as r1.c_2
            }
            5 -> {
                val fts = t_3 as f3.b_2
                val state = fts.u as k3_2
                // Returns fts.s.c only when the state's packed value a differs from the fixed
                // constant compared here and r1.e_2.c returns false for it; otherwise returns
                // null.
                return if (
                    (state.value as r1.e_2).a != 9205357640488583168L
                    && !r1.e_2.c((state.value as r1.e_2).a)
                ) {
                    fts.s.c
                } else {
                    null
                }
            }
            6 -> {
                val fpc = t_3 as g0.i_2
                fpc.f0.g(
                    !fpc.e0
                )

                return Unit
            }
            7 -> {
                val dbc = t_3 as g6.g_2
                val name = dbc.t
                // With a non-null name and v set, the file goes under noBackupFilesDir and the
                // helper gets its absolute path. Otherwise dbc.t is passed unchanged, even when it
                // is null.
                val sqo: SQLiteOpenHelper = if (name != null && dbc.v) {
                    dbc.s.noBackupFilesDir.let {
                        val dbn = File(it, name)
                        g6.f_2(
                            dbc.s,
                            dbn.absolutePath,
                            fe.e_2(2),
                            dbc.u,
                            dbc.w
                        )
                    }
                } else {
                    g6.f_2(
                        dbc.s,
                        dbc.t,
                        fe.e_2(2),
                        dbc.u,
                        dbc.w
                    )
                }

                // Write-ahead logging is set from y after construction, whichever branch built the
                // helper.
                sqo.setWriteAheadLoggingEnabled(dbc.y)

                return sqo
            }
            8 -> {
                return (t_3 as u0_2).d()
            }
            9 -> {
                return s1_2(t_3 as h1_2, 0.0f)
            }
            10 -> {
                val holder = t_3 as i1.c_2
                // Throws IllegalArgumentException when v has not been set.
                val ns = holder.v ?: throw IllegalArgumentException("Value should be initialized")

                return holder.s.d(holder, ns)
            }
            11 -> {
                val bundleSaver = t_3 as i1.k_2
                // Returns null when u is null, or when writing into the new bundle leaves it
                // empty.
                return bundleSaver.u?.let {
                    l0_2.g().apply {
                        it.b(this)
                    }.takeUnless { bundle -> bundle.isEmpty() }
                }
            }
            12 -> {
                val sss = t_3 as j1.s_2
                // The whole drain repeats while sss.b() returns true after a pass.
                do {
                    synchronized(sss.g) {
                        // c marks a drain in progress. A call that finds it set, under the lock on
                        // g, skips the body and only checks b again.
                        if (!sss.c) {
                            sss.c = true
                            try {
                                val pending = sss.f
                                val content = pending.s
                                val size = pending.u
                                for (index in 0 until size) {
                                    val entry = content[index] as j1.r_2
                                    val changed: w0_2 = entry.g
                                    @Suppress("UNCHECKED_CAST")
                                    val onChanged = entry.a as (Any?) -> Unit
                                    // walks the occupied slots of the scatter set
                                    val elements = changed.b
                                    val metadata = changed.a
                                    val lastIndex = metadata.size - 2
                                    if (lastIndex >= 0) {
                                        var i = 0
                                        while (true) {
                                            var slot = metadata[i]
                                            if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                                // For a metadata array of 3 longs, lastIndex is 1:
                                                // group 0 yields 8 slots, and group 1 yields 7 and
                                                // ends the walk.
                                                val count = 8 - ((i - lastIndex).inv() ushr 31)
                                                for (j in 0 until count) {
                                                    if ((slot and 0xffL) < 128L) {
                                                        onChanged(elements[(i shl 3) + j])
                                                    }
                                                    slot = slot shr 8
                                                }
                                                if (count != 8) {
                                                    break
                                                }
                                            }
                                            if (i == lastIndex) {
                                                break
                                            }
                                            i++
                                        }
                                    }
                                    // Each entry's changed set is emptied once its callbacks have
                                    // run, so the next pass sees only newer changes.
                                    changed.e()
                                }
                            } finally {
                                // Reset in finally, so a callback that throws does not lock out
                                // later drains.
                                sss.c = false
                            }
                        }
                    }
                } while (sss.b())

                return Unit
            }
            13 -> {
                return (t_3 as p0.e_2).I()
            }
            14 -> {
                val cb = t_3 as l0.g_2
                cb.close()

                return Unit
            }
            15 -> {
                val remAc = t_3 as RemoteAction
                val actionIntent = remAc.actionIntent
                // On API 34 and up, the intent is sent with a basic ActivityOptions passed through
                // a7.a_2.g, and a cancel is only logged. Below 34, send() has no catch, so
                // PendingIntent.CanceledException propagates.
                if (Build.VERSION.SDK_INT >= 34) {
                    try {
                        actionIntent.send(a7.a_2.g(ActivityOptions.makeBasic()).toBundle())
                    } catch (e: PendingIntent.CanceledException) {
                        Log.e(
                            "TextClassification",
                            "error sending pendingIntent: $actionIntent error: $e"
                        )
                    }
                } else {
                    actionIntent.send()
                }

                return Unit
            }
            16 -> {
                val fff = t_3 as o0.j_2
                // F chooses between o0.h.b(fff) and the fixed value l0.c_2.b.
                return if (fff.F) {
                    o0.h.b(fff)
                } else {
                    l0.c_2.b
                }
            }
            17 -> {
                val wve = t_3 as j1.i_2
                val pcl = wve.t as ClassLoader
                // loadClass and getDeclaredMethod throw when a class or the method is absent. The
                // result is true only for a public method whose return type is exactly the loaded
                // WindowExtensions class.
                val providerClass = pcl.loadClass("androidx.window.extensions.WindowExtensionsProvider")
                val declaredMethod = providerClass.getDeclaredMethod("getWindowExtensions")
                val extensionsClass = pcl.loadClass("androidx.window.extensions.WindowExtensions")
                return declaredMethod.returnType == extensionsClass
                        && Modifier.isPublic(declaredMethod.modifiers)
            }
            18 -> {
                val version = t_3 as q6.j_2
                // Packs s, t and u into one number, 32 bits each. For s=1, t=2, u=3 the result is
                // 2^64 + 2·2^32 + 3, so for non-negative parts a larger s wins, then t, then u.
                return BigInteger.valueOf(version.s.toLong()).shiftLeft(32)
                    .or(BigInteger.valueOf(version.t.toLong())).shiftLeft(32)
                    .or(BigInteger.valueOf(version.u.toLong()))
            }
            19 -> {
                val inMM = t_3 as r0.m_2
                // "input_method" is the value of Context.INPUT_METHOD_SERVICE, looked up on the
                // context of the view held in t.
                val imm = (inMM.t as View).context.getSystemService("input_method") as InputMethodManager
                return imm
            }
            20 -> {
                val connectionSource = t_3 as r0.t_2
                // Builds the connection on a with fullEditor set to false.
                return BaseInputConnection(connectionSource.a, false)
            }
            21 -> {
                val node = t_3 as s0.g_2
                // Q is cleared before k2.n_2 runs j, i and h in that order; the branch always
                // returns true.
                node.Q = null
                k2.n_2.j(node)
                k2.n_2.i(node)
                k2.n_2.h(node)

                return true
            }
            22 -> {
                val tzd = t_3 as xh.z_2
                return c1_2.f(tzd.coroutineContext)
            }
            23 -> {
                k2.n_2.h(t_3 as u0.a_2)

                return Unit
            }
            24 -> {
                val wha = t_3 as WorkHoursSetDaysActivity2
                wha.finish()

                return Unit
            }
            25 -> {
                val vtoParent = t_3 as ViewParent
                return vtoParent
            }
            26 -> {
                val txi = t_3 as u1_2
                // R gets the lookup result, and S gets a v.i_2 built from its fields a to d. Both
                // end up null when the lookup finds nothing.
                val info = k2.n_2.e(txi, v.h1_2.a) as v.j_2?
                txi.R = info

                txi.S = if (info != null) {
                    v.i_2(info.a, info.b, info.c, info.d)
                } else {
                    null
                }

                return Unit
            }
            27 -> {
                val cbk = t_3 as m0_2
                // Passes cbk.x0() and an ai.j_2 built from cbk and 11 to xh.d0_2.l, with nulls and
                // 3 for the other arguments.
                xh.d0_2.l(
                    cbk.x0(),
                    null,
                    null,
                    ai.j_2(
                        cbk,
                        null,
                        11
                    ),
                    3
                )

                return Unit
            }
            28 -> {
                val ntu = t_3 as n0_2
                // Combines o0_2.d, o0_2.e and ntu.b() through q9.g_2.O, then wraps the result in
                // h3.f_2.
                val utr = q9.g_2.O(o0_2.d, o0_2.e, ntu.b())
                return h3.f_2(utr)
            }
        }

        // Any s outside 0–28 reaches here and passes ":memory:" to n3.e_2.c.
        return (t_3 as n3.e_2).c(":memory:")
    }
}
