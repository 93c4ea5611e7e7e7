/*
 * Wraps many small, unrelated actions behind one zero-argument function, and the integer kind
 * picks which one runs against the untyped target. Each branch casts target to the type that
 * branch expects, so a kind paired with a target of another type fails with a ClassCastException.
 * Branches return a computed value, a Boolean, a File or Unit. Some branches guard shared state:
 * one records file paths in a set held under a lock, another scans a node map's metadata words to
 * flag nodes for recomposition. Any kind outside 0 to 18 falls to the final branch.
 */
package app.lambdas

import android.content.Context
import android.os.Trace
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager

import androidx.compose.runtime.k3_2
import androidx.compose.runtime.f0_2
import androidx.compose.ui.window.PopupLayout

import app.continuation.DataStoreFile

import com.google.android.material.internal.p0_2

import app.values.ItemSource
import app.values.ValueHolder

import app.files.FileSupplier

import app.diagnostics.ComposeLog

import app.subcompose.NodeProvider
import app.subcompose.NodeState

import java.io.File

import javax.net.ssl.SSLPeerUnverifiedException

import app.nodes.LayoutController

import app.scopes.ScopeHandle
import app.scopes.StoreHolder

import app.collections.StateStore

import app.measure.MeasureOwner

import app.content.ContentHolder

import app.transition.ExitState

import app.multi.TransitionState

import app.positions.PositionDispatcher

import app.text.StringUtils2

import app.state.ValueState

import xh.Closeables

import app.boxes.ValueBox

// Zero-argument function whose body is selected by [kind] and which works on [target].
class DispatchLambda(val target: Any?, val kind: Int) : Function0<Any?> {
    // Runs the wrapped function and returns its list, or an empty list when the peer is unverified.
    constructor(target: kotlin.jvm.functions.Function0<*>) : this(target, 9)

    /**
     * Kinds 7 and 8 only cast target and return it, and kind 11 ignores target and returns Unit.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> ((target as AndroidViewHost).view as View).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        1 -> BaseInputConnection((target as InputConnectionHost).view, false)
        2 -> (target as ValueHolder).value
        3 -> (target as ItemSource).currentItem()
        4 -> run {
            val cfg = target as NodeState
            // The composition's p() runs only while activeState holds false, and a null
            // composition is skipped.
            if (!((cfg.activeState as k3_2<*>).value as Boolean)) {
                (cfg.composition as f0_2?)?.p()
            }
            Unit
        }
        5 -> run {
            val cfg = (target as NodeProvider).requireState()
            val cfgRef = cfg.root
            val curVersion = ((cfgRef.stateStore() as StateStore).box as ValueBox).version
            // Nodes are flagged and remeasure is requested only when the store's version differs
            // from the one recorded on the state.
            if (cfg.lastVersion != curVersion) {
                // Flag every occupied slot of the node map for recomposition.
                val bh = cfg.nodes
                val slots = bh.values
                val longArr = bh.metadata
                // The final metadata word is never scanned, and a metadata array shorter than two
                // words skips the loop.
                val last = longArr.size - 2
                if (last >= 0) {
                    var i = 0
                    while (true) {
                        var lo = longArr[i]
                        // A metadata word is skipped whole when the mask test holds for it;
                        // otherwise each of its bytes is checked in turn.
                        if (!(((lo.inv() shl 7) and lo and -9187201950435737472L) == -9187201950435737472L)) {
                            // span is 8 for every word before last and 7 for last itself, for
                            // example last 3 and i 3 gives 8 minus 1.
                            val span = 8 - ((i - last).inv() ushr 31)
                            repeat(span) { bi ->
                                val st = (0xffL and lo) < 128L
                                if (st) {
                                    // The slot index is the word index times 8 plus the byte
                                    // index, for example word 2 byte 5 gives slot 21.
                                    val idx = (i shl 3) + bi
                                    (slots[idx] as NodeState).forceRecompose = true
                                }
                                lo = lo shr 8
                            }
                            // A shortened span only occurs on the last word, so the scan stops
                            // there.
                            if (span != 8) break
                        }
                        if (i == last) break
                        i++
                    }
                }
                // Lookahead remeasure is requested when a lookahead root exists, otherwise a
                // normal remeasure, and neither is requested while one is already pending.
                if (cfgRef.lookaheadRoot != null) {
                    if (!cfgRef.layoutDelegate.lookaheadMeasurePending) {
                        LayoutController.requestLookaheadRemeasure(cfgRef, false, 7)
                    }
                } else if (!cfgRef.isMeasurePending()) {
                    LayoutController.requestRemeasure(cfgRef, false, 7)
                }
            }
            Unit
        }
        6 -> { (target as LayoutController).layoutDelegate.run { measurePassDelegate.childDelegatesDirty = true; lookaheadPassDelegate?.lookaheadChildDelegatesDirty = true } }
        7 -> target as ContentHolder
        8 -> target as List<*>
        9 -> {
            try { (target as kotlin.jvm.functions.Function0<List<*>>)() } catch (e: SSLPeerUnverifiedException) { emptyList<Any?>() }
        }
        10 -> run { val cfg = (target as ScopeHandle); Closeables.cancel(cfg.scope, null); Unit }
        11 -> Unit
        12 -> run {
            val store = (target as StoreHolder).holder.store as p0_2
            // When u is already true the error is reported, but a() still runs and u is set again.
            if (!store.t) {
                if (store.u) {
                    ComposeLog.reportError("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?")
                }
                store.a()
                store.u = true
            }
            Unit
        }
        // Returns true only when the parent coordinates exist and are attached and the popup
        // content size is known.
        13 -> { run { val bb = target as PopupLayout; val w = bb.parentLayoutCoordinates; w != null && w.isAttached() && bb.popupContentSize != null } }
        14 -> { (target as MeasureOwner).refresh(); Unit }
        15 -> { run { val cfg = (target as TransitionState); cfg.currentState() == ExitState.PostExit && (cfg.targetState as k3_2<*>).value == ExitState.PostExit } }
        16 -> run {
            val cfg = target as DataStoreFile
            val file = cfg.produceFile.invoke() as File
            val absolutePath = file.absolutePath
            // The check and the add share the lock, so two callers cannot both register the same
            // absolute path; a duplicate throws before the set changes.
            synchronized(DataStoreFile.activeFilesLock) {
                val set = DataStoreFile.activeFiles
                if (set.contains(absolutePath)) {
                    throw IllegalStateException("There are multiple DataStores active for the same file: $file. You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).")
                }
                set.add(absolutePath)
            }
            file
        }
        // pendingDispatch is cleared before dispatching, and finally closes the trace section even
        // if dispatch throws.
        17 -> { run { val cfg = (target as PositionDispatcher); cfg.pendingDispatch = null; Trace.beginSection("OnPositionedDispatch"); try { cfg.dispatch() } finally { Trace.endSection() }; Unit } }
        // A name such as data.preferences_pb passes, while data.json throws; the file is returned
        // only after the check.
        18 -> { run { val cfg = (target as FileSupplier); val file = cfg.invoke() as File; val sfx = StringUtils2.substringAfterLastDot(file.name, ""); if (sfx != "preferences_pb") { throw IllegalStateException("File extension for file: $file does not match required extension for Preferences file: preferences_pb") }; file } }
        else -> run { val cfg = target as ValueState; (cfg.trigger as k3_2<Any?>).value = Unit; Unit }
    }
}
