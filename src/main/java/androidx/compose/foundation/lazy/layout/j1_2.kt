/*
 * Bundles many unrelated zero-argument actions behind one Function0. invoke switches on the
 * integer selector s, casts t and u to the types that branch needs, and runs it, so a mismatched
 * selector and argument pair fails with a ClassCastException when invoke runs. Selectors 0 through
 * 28 each pick their own branch, and every other value falls to the last branch, which updates a
 * unique periodic work entry. The secondary constructor always uses selector 17. Most branches
 * return Unit; some return a built object, an Int code or true, and nothing is kept between calls
 * beyond the three constructor fields.
 */
package androidx.compose.foundation.lazy.layout

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.accessibility.AccessibilityManager
import android.view.textclassifier.TextClassification
import androidx.compose.runtime.b3_2
import androidx.compose.runtime.i2_2
import androidx.compose.runtime.k3_2
import androidx.compose.runtime.s2_2
import androidx.work.impl.WorkDatabase
import com.synovia.mycartracks.support.DatabaseTask
import dialog.ConfirmationDialogFragment
import app.settings.ui.TextInputDialogFragment
import java.util.Calendar
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.IntRange
import app.ui4.e7_2
import app.ui4.t6_2

/**
 * Runs one of several small deferred actions; [s] selects the action, [t] and [u] carry its inputs.
 */
class j1_2(@JvmField val s: Int, @JvmField val t: Any?, @JvmField val u: Any?) : Function0<Any?> {

    /**
     * Fixes the selector at 17, so t must be the scope and function the block that branch starts.
     */
    constructor(scope: xh.z_2, function: Function1<*, *>) : this(17, scope, function)

    /**
     * Each branch reads t and u only through casts made inside that branch, so one instance runs
     * the same action every time invoke is called.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (s) {
            0 -> {
                val registry = t as i1.h
                val holder = u as i1.f_2
                // Builds i1_2 from the registry, the fixed value ch.h.s and the holder; no state
                // is read or changed here.
                return i1_2(registry, ch.h.s, holder)
            }
            1 -> {
                val sizeState = t as a3.p_2
                val requestState = u as i2_2
                // b() is called on the request state only when the value read through sizeState.t
                // equals 0; any other value leaves it untouched.
                if ((sizeState.t as f1.a_2).get() == 0) {
                    requestState.b()
                }
                return Unit
            }
            2 -> {
                val snapshotMap: q.h1_2 = t as q.w0_2

                val mutableState = u as androidx.compose.runtime.l0_2
                // keys holds the packed metadata words and values holds the entries; byte i of
                // word idx belongs to values index idx*8+i.
                val keys = snapshotMap.a
                val values = snapshotMap.b
                // capacity is the index of the last metadata word to scan; with fewer than two
                // words the scan is skipped and nothing is visited.
                val capacity = keys.size - 2
                // Walks the control bytes of the hash set and handles every occupied slot.
                if (capacity >= 0) {
                    var idx = 0
                    while (true) {
                        var word = keys[idx]
                        // Words that fail this mask test are skipped whole, without reading any of
                        // their bytes or values.
                        if ((((word.inv() shl 7) and word) and -9187201950435737472L) != -9187201950435737472L) {
                            // Worked example: keys.size 3 gives capacity 1; idx 0 yields offset 8,
                            // and idx 1, equal to capacity, yields 7, so the final word scans
                            // seven bytes.
                            val offset = 8 - ((idx - capacity).inv() ushr 31)
                            for (i in 0 until offset) {
                                val bits = 255L and word
                                // A low byte under 128 marks an occupied slot, and that slot's
                                // value is passed to B on the state.
                                if (bits < 128L) {
                                    val realKey = values[(idx shl 3) + i]
                                    (mutableState as androidx.compose.runtime.f0_2).B(realKey)
                                }
                                // Shifting by 8 moves the next slot's byte into the low position
                                // for the next pass.
                                word = word shr 8
                            }
                            // Only the word at capacity gives an offset other than 8, so this
                            // stops the scan after that word.
                            if (offset != 8) break
                        }
                        if (idx != capacity) idx++ else break
                    }
                }
                return Unit
            }
            3 -> {
                val callback = t as c_2
                val connectivityManager = u as ConnectivityManager
                // Removal, the emptiness check and the reset of d and e all happen under one lock,
                // so no other holder of that lock sees the set empty while the shared callback is
                // still registered.
                synchronized(b7.j_2.b) {
                    val currConstraintTrackers = b7.j_2.c
                    currConstraintTrackers.remove(callback)
                    // The shared network callback is unregistered only when the set is empty after
                    // this removal.
                    if (currConstraintTrackers.isEmpty()) {
                        x6.x_2.e().a(b7.m_2.a, "NetworkRequestConstraintController unregister shared callback")
                        connectivityManager.unregisterNetworkCallback(b7.j_2.a)
                        b7.j_2.d = null
                        b7.j_2.e = false
                    }
                }
                return Unit
            }
            4 -> {
                val constraintController = t as c7.b_2
                val listener = u as c7.a_2
                val tracker = constraintController.a
                synchronized(tracker.c) {
                    // tracker.d() runs only when this removal actually took out the listener and
                    // left the set empty; removing an absent listener does nothing.
                    if (tracker.d.remove(listener)) {
                        if (tracker.d.isEmpty()) {
                            tracker.d()
                        }
                    }
                }
                return Unit
            }
            5 -> {
                val focusedItems = t as androidx.compose.runtime.o0_2
                val layoutInfo = u as e0.b0_2
                val currDelegate = focusedItems.value as e0.g_2
                val focusedItemIndex = layoutInfo.d.f.value as IntRange
                // The focused item is built from the current index range and the delegate read
                // from focusedItems, and all three are passed to e0.i_2.
                val focusedItem = l1_2(focusedItemIndex, currDelegate)
                return e0.i_2(layoutInfo, currDelegate, focusedItem)
            }
            6 -> {
                val name = t as String
                val workManager = u as y6.r_2
                val database: WorkDatabase = workManager.d
                // The named task is handed to the database's p first; only after that does the
                // follow-up call receive the configuration, the same database and the scheduler
                // list.
                database.p(DatabaseTask(database, name, workManager, 2))
                y6.g_2.b(workManager.c, database, workManager.f)
                return Unit
            }
            7 -> {
                val workManager = t as y6.r_2
                val id = u as UUID
                val database = workManager.d
                // Same order as branch 6: the id-based task goes to p first, then the same
                // follow-up call runs.
                database.p(androidx.appcompat.app.u_2(13, workManager, id))
                y6.g_2.b(workManager.c, workManager.d, workManager.f)
                return Unit
            }
            8 -> {
                val newValue = t as a3.f0_2
                val valueState = u as androidx.compose.runtime.m1_2
                // The state is written only if b differs by the v2.l0_2.b check or c differs; when
                // both match, the state keeps its current object.
                if (!v2.l0_2.b(newValue.b, (valueState.value as a3.f0_2).b) ||
                    newValue.c != (valueState.value as a3.f0_2).c
                ) {
                    valueState.value = newValue
                }
                return Unit
            }
            9 -> {
                val recomposeScope = t as k1.i_2
                val value = u
                val composition = recomposeScope.s
                val table = composition.c
                // The reader must be closed, so the search runs inside try with c() in finally,
                // which also covers the labelled break and any exception.
                val reader = table.d()
                var match: k1.n_2? = null
                var group = 0
                // Finds the first group whose node or one of its slots holds the value.
                try {
                    search@ while (group < table.t) {
                        // Groups for which l is true are checked by node first; the node itself,
                        // or an s2_2 whose a is the value, gives a match with no slot index.
                        if (reader.l(group)) {
                            val node = reader.n(group)
                            if (node === value || (node as? s2_2)?.a === value) {
                                match = k1.n_2(group, null)
                                break
                            }
                        }
                        val groups = reader.b
                        val slotStart = b3_2.c(groups, group)
                        val next = group + 1
                        // Groups are stored as five ints each, and entry 4 of the following group
                        // is taken as where this group's slots end; the last group uses reader.e
                        // instead. Example: slotStart 10 and the next group's entry 14 give 4
                        // slots.
                        val slotCount = (if (next < reader.c) groups[next * 5 + 4] else reader.e) - slotStart
                        for (slot in 0 until slotCount) {
                            val slotValue = reader.h(group, slot)
                            if (slotValue === value || (slotValue as? s2_2)?.a === value) {
                                match = k1.n_2(group, slot)
                                // The labelled break leaves both loops at the first slot match, so
                                // earlier groups win over later ones.
                                break@search
                            }
                        }
                        group = next
                    }
                } finally {
                    reader.c()
                }
                val list = if (match != null) {
                    val groupIndex = match.a
                    val slotIndex = match.b
                    val pathReader = table.d()
                    // A second reader builds the path to the match and is closed in finally the
                    // same way.
                    val path = try {
                        k1.c_2.c(pathReader, groupIndex, slotIndex)
                    } finally {
                        pathReader.c()
                    }
                    // The path is followed by the items from composition.I(); when nothing
                    // matched, the list is empty.
                    path + (composition.I() as Iterable<Any?>)
                } else {
                    emptyList()
                }
                return k1.a_2(list)
            }
            10 -> {
                val currObserver = t as Ref.ObjectRef<Any?>
                val source = u as Function0<Any?>
                // Calls source now and stores its result, replacing whatever element held before.
                currObserver.element = source()
                return Unit
            }
            11 -> {
                val density = t as p0.e_2
                val coordinates = u as Function0<Any?>
                val size = ka.h.O(density.T(coordinates() as i2.w_2))
                return h3.j_2(size)
            }
            12 -> {
                val state = t as l0.d_2
                val stateObserver = u as l0.g_2
                state.d.g(stateObserver)
                return Unit
            }
            13 -> {
                val context = t as Context
                val textClassification = u as TextClassification
                // Texts with equal hash codes share a request code, and with FLAG_UPDATE_CURRENT
                // they share one PendingIntent whose intent is replaced; null text uses 0.
                val requestCode = textClassification.text?.hashCode() ?: 0
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    requestCode,
                    textClassification.intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
                // On API 34 and above, the send carries an options bundle from a7.a_2.g and a
                // cancelled intent is only logged; below that, send is called with no options and
                // no catch.
                if (Build.VERSION.SDK_INT >= 34) {
                  try {
                      pendingIntent.send(
                          a7.a_2.g(
                              ActivityOptions.makeBasic()
                          )
                              .toBundle()
                      )
                  } catch (ex: PendingIntent.CanceledException) {
                      Log.e(
                          "TextClassification",
                          "error sending pendingIntent: $pendingIntent error: $ex",
                      )
                  }
                } else {
                  pendingIntent.send()
                }
                return Unit
            }
            14 -> {
                val listener = t as r6.b_2
                val backEvent = u as r6.i_2
                val contextState = listener.c as s6.a_2
                contextState.a(backEvent)
                return Unit
            }
            15 -> {
                val channel = t as zh.i_2<Any?>
                channel.e(u)
                return Unit
            }
            16 -> {
                val manager = t as t0.z0_2
                val size = ((u as androidx.compose.runtime.m1_2).value as h3.l_2).a
                // When manager.k() is null, result keeps its initial value.
                val position = manager.k()
                // Packed unspecified offset (two NaN floats).
                var result = 9205357640488583168L
                if (position != null) {
                    val positionValue = position.a
                    val text = manager.o()
                    // Missing or empty text likewise returns the initial value.
                    if (text != null && text.t.length != 0) {
                        val handle = (manager.q as k3_2).value as i0.j0_2?
                        val handleCase = if (handle == null) -1 else t0.b1_2.`$SwitchMap$i0$j0_2`[handle.ordinal]
                        if (handleCase != -1) {
                            val packedIndex = when (handleCase) {
                                // p().b packs two ints: cases 1 and 2 take the high 32 bits, and
                                // case 3 takes the low 32 bits.
                                1, 2 -> manager.p().b shr 32
                                3 -> manager.p().b and 0xFFFFFFFFL
                                else -> throw NoWhenBranchMatchedException()
                            }
                            val index = packedIndex.toInt()
                            val layoutData = manager.d
                            if (layoutData != null) {
                                val textLayout = layoutData.d()
                                if (textLayout != null) {
                                    val textData = manager.d
                                    if (textData != null) {
                                        val annotatedString = textData.a.a
                                        if (annotatedString != null) {
                                            // The index goes through manager.b.s and is clamped to
                                            // the text length, so the line lookup stays in range.
                                            val bounded = manager.b.s(index).coerceIn(0, annotatedString.t.length)
                                            // x is the float stored in the high 32 bits of
                                            // d(positionValue).
                                            val x = Float.fromBits((textLayout.d(positionValue) shr 32).toInt())
                                            val layoutResult = textLayout.a
                                            val multiParagraph = layoutResult.b
                                            val lineIndex = multiParagraph.d(bounded)
                                            val lineLeft = layoutResult.d(lineIndex)
                                            val lineRight = layoutResult.e(lineIndex)
                                            // The bounds are ordered with min and max, so clamping
                                            // works even when lineLeft exceeds lineRight.
                                            val clampedX = x.coerceIn(min(lineLeft, lineRight), max(lineLeft, lineRight))
                                            // The point is kept if the size check against 0L
                                            // passes or x lies within half the width in size's
                                            // high 32 bits. Example: edges 10 and 50 with x 60
                                            // give clampedX 50, and width 30 allows 15, so 10
                                            // passes; x 70 would fail and leave the initial value.
                                            if (h3.l_2.a(size, 0L) ||
                                                !(abs(x - clampedX) > (size shr 32).toInt() / 2)
                                            ) {
                                                val top = multiParagraph.f(lineIndex)
                                                // y is the midpoint between top and b(lineIndex);
                                                // for example, 20 and 40 give 30.
                                                val y = (multiParagraph.b(lineIndex) - top) / 2 + top
                                                // clampedX's bits go into the high half and y's bits
                                                // into the low half, the same layout that x was read
                                                // from.
                                                result = (clampedX.toRawBits().toLong() shl 32) or
                                                    (y.toRawBits().toLong() and 0xFFFFFFFFL)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return r1.b_2(result)
            }
            17 -> {
                val scope = t as xh.z_2
                val block = u as Function1<Any?, Any?>
                // UNDISPATCHED is passed as the start mode, and block is wrapped by ai.j_2 before
                // the launch.
                xh.d0_2.l(scope, null, xh.b0_2.UNDISPATCHED, ai.j_2(block, null), 1)
                return Unit
            }
            18 -> {
                val onChange = t as (Long) -> Unit
                val newDateParts = u as t6_2
                // Starts from the current instant, sets fields 11 and 12 from l() and e(), and
                // zeroes fields 13 and 14; every other field keeps its current value before the
                // millis reach onChange.
                val calendar = Calendar.getInstance()
                calendar.set(11, newDateParts.l())
                calendar.set(12, newDateParts.e())
                calendar.set(13, 0)
                calendar.set(14, 0)
                onChange(calendar.timeInMillis)
                return Unit
            }
            19 -> {
                val stateObserver = t as Function1<Any?, Unit>
                val event = u as uf.s0_2
                val value = event.a
                stateObserver(value)
                return Unit
            }
            20 -> {
                val result = t as v.o_2
                val contextState = u as k2.l0_2
                // M is recomputed from H.a on each run, using s.b(), the layout direction and the
                // state itself.
                result.M = result.H.a(contextState.s.b(), contextState.layoutDirection, contextState)
                return Unit
            }
            21 -> {
                val placeable = t as Ref.ObjectRef<Any?>
                val nodeInfo = u as v.l0_2
                placeable.element = k2.n_2.e(nodeInfo, i2.d1_2.a)
                return Unit
            }
            22 -> {
                val firstPoint = t as androidx.compose.runtime.m1_2
                val secondPoint = u as androidx.compose.runtime.m1_2
                if (firstPoint.value == null || secondPoint.value == null) {
                    // Either point missing returns 0, so the result is always a code from 0 to 4.
                    return 0
                }
                val firstOffset = (firstPoint.value as i2.w_2).localToScreen_MK_Hz9U(0L)
                val secondOffset = (secondPoint.value as r1.b_2).a
                // firstX and firstY come from the second value's packed offset, and secondX and
                // secondY come from the first value's screen position, each split into high and
                // low 32 bits.
                val firstX = Float.fromBits((secondOffset shr 32).toInt())
                val secondX = Float.fromBits((firstOffset shr 32).toInt())
                val firstY = Float.fromBits((secondOffset and 0xFFFFFFFFL).toInt())
                val secondY = Float.fromBits((firstOffset and 0xFFFFFFFFL).toInt())
                // The result is 1 when firstX <= secondX and firstY < secondY, and 3 when firstX
                // <= secondX otherwise; 2 and 4 follow the same y rule when firstX is greater.
                // Example: firstX 5, secondX 10, firstY 30 and secondY 20 give 3.
                if (firstX <= secondX) {
                    return if (firstY < secondY) {
                        1
                    } else {
                        3
                    }
                }
                return if (firstY < secondY) {
                    2
                } else {
                    4
                }
            }
            23 -> {
                val stateListener = t as w0.c0_2
                val accessibilityManager = u as AccessibilityManager
                // The state listener is always removed; the touch listener only when v is set, and
                // on API 33 and up the listener in w is wrapped and removed through w0.z_2.b.
                accessibilityManager.removeAccessibilityStateChangeListener(stateListener)
                val listener = stateListener.v
                if (listener != null) {
                    accessibilityManager.removeTouchExplorationStateChangeListener(listener)
                }
                if (Build.VERSION.SDK_INT >= 33) {
                    val actionListener = stateListener.w
                    if (actionListener != null) {
                        w0.z_2.b(accessibilityManager, androidx.activity.o_2.g(actionListener))
                    }
                }
                return Unit
            }
            24 -> {
                val callback = t as zh.i_2<Any?>
                val element = u as h0.f_2
                callback.e(element)
                return Unit
            }
            25 -> {
                val scope = t as xh.z_2
                val event = u as e7_2
                xh.d0_2.l(
                    scope,
                    null,
                    null,
                    w0.f_2(event, null, 0),
                    3,
                )
                // Launches a block for the event and returns true without waiting for it.
                return true
            }
            26 -> {
                val requestKey = t as String
                val callback: androidx.fragment.app.p_2 = u as ConfirmationDialogFragment
                when {
                    // When requestKey passes the negated Y check, a bundle with "confirmed" set to
                    // true is delivered for that key; A() runs either way.
                    !vh.j_2.Y(requestKey) -> {
                        val result = Bundle()
                        result.putBoolean("confirmed", true)
                        y6.t_2.S(result, callback, requestKey)
                    }
                }
                callback.A()
                return Unit
            }
            27 -> {
                val requestKey = t as String
                val callback: androidx.fragment.app.p_2 = u as TextInputDialogFragment
                when {
                    !vh.j_2.Y(requestKey) -> {
                        val result = Bundle()
                        // The result bundle holds null under "result_text"; A() runs whether or
                        // not the bundle was sent.
                        result.putString("result_text", null)
                        y6.t_2.S(result, callback, requestKey)
                    }
                }
                callback.A()
                return Unit
            }
            28 -> {
                val callback = t as Function1<Any?, Any?>
                val valueState = u as androidx.compose.runtime.m1_2
                val value = valueState.value as a3.f0_2
                val layoutText = value.a.t
                callback(layoutText)
                return Unit
            }
            else -> {
                // Any selector outside 0 through 28 lands in this branch.
                val workManager = t as y6.r_2
                val request = u as x6.f0_2
                val workSpecDao = workManager.d.x()
                // f lists entries for the unique name, and more than one entry throws because the
                // update applies to a single entry.
                val idsAndStates = workSpecDao.f("tracking_checklist_issue_notification_periodic")
                if (idsAndStates.size > 1) {
                    throw UnsupportedOperationException("Can't apply UPDATE policy to the chains of work.")
                }
                val current = idsAndStates.firstOrNull() as f7.o_2?
                if (current == null) {
                    // With no entry, the request is wrapped by tc.j1_2.z and enqueued under the
                    // name with KEEP.
                    val requests = tc.j1_2.z(request)
                    g7.b_2.a(
                        y6.l_2(workManager, "tracking_checklist_issue_notification_periodic", x6.n_2.KEEP, requests, null)
                    )
                } else {
                    val currentId = current.a
                    // An id that is listed but has no spec throws IllegalStateException naming
                    // that id.
                    val currentSpec = workSpecDao.e(currentId)
                        ?: throw IllegalStateException(
                            "WorkSpec with $currentId, that matches a name \"tracking_checklist_issue_notification_periodic\", wasn't found"
                        )
                    // The existing spec must pass c(), or the update is refused.
                    if (!currentSpec.c()) {
                        throw UnsupportedOperationException(
                            "Can't update OneTimeWorker to Periodic Worker. Update operation must preserve worker's type."
                        )
                    }
                    // A cancelled entry is deleted through c(currentId), and the request is
                    // enqueued fresh under KEEP instead of being updated.
                    if (current.b == x6.i0_2.CANCELLED) {
                        workSpecDao.c(currentId)
                        val requests = tc.j1_2.z(request)
                        g7.b_2.a(
                            y6.l_2(workManager, "tracking_checklist_issue_notification_periodic", x6.n_2.KEEP, requests, null)
                        )
                    } else {
                        // newSpec copies request.b but keeps the existing entry's id, so the
                        // update targets the same entry.
                        val newSpec = f7.q_2.b(request.b, current.a, null, null, null, 0, 0L, 0, 0, 0L, 0, 33554430)
                        val processor = workManager.g
                        val database: WorkDatabase = workManager.d
                        val configuration = workManager.c
                        val schedulers = workManager.f
                        val tags = request.c
                        val oneTime = "OneTime"
                        val specId = newSpec.a
                        val oldSpec = database.x().e(specId)
                            ?: throw IllegalArgumentException("Worker with $specId doesn't exist")
                        // When oldSpec.b.a() is true, the whole update is skipped without an
                        // error.
                        if (!oldSpec.b.a()) {
                            if (oldSpec.c() xor newSpec.c()) {
                                throw UnsupportedOperationException(
                                    "Can't update " + (if (oldSpec.c()) "Periodic" else oneTime) + " Worker to " +
                                        (if (newSpec.c()) "Periodic" else oneTime) +
                                        " Worker. Update operation must preserve worker's type."
                                )
                            }
                            // isRunning is read while holding processor.k.
                            val isRunning = synchronized(processor.k) {
                                processor.c(specId) != null
                            }
                            // When nothing is running, each scheduler gets c(specId) before the
                            // database task, and the follow-up call runs after that task; a
                            // running item skips both steps.
                            if (!isRunning) {
                                for (scheduler in schedulers as List<y6.e_2>) {
                                    scheduler.c(specId)
                                }
                            }
                            // The database task receives both specs, the schedulers, the id, the
                            // tags and isRunning.
                            database.p(y6.v_2(database, oldSpec, newSpec, schedulers, specId, tags, isRunning))
                            if (!isRunning) {
                                y6.g_2.b(configuration, database, schedulers)
                            }
                        }
                    }
                }
                return Unit
            }
        }
    }
}
