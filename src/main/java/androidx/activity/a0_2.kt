/*
 * A bound function reference whose invoke branches on A to run one of several actions on the
 * receiver t. Values 0 and 1 both call OnBackPressedDispatcher.updateEnabledCallbacks; this is the
 * hook addCallback gives each callback for enabled changes. Value 4 settles focus states for
 * invalidated event nodes around the active node and then empties the pending sets. Any A outside
 * 0–5 falls through to the l0_2 branch, and a receiver of the wrong type for its A throws at the
 * cast.
 */
package androidx.activity

import android.os.Build
import android.view.View

import k2.e1_2
import k2.j0_2

import kotlin.jvm.internal.FunctionReferenceImpl

import q.w0_2

import v.l0_2

class a0_2(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val A: Int,
) : FunctionReferenceImpl(arity, flags, owner, receiver, name, signature), Function0<Any?> {
    override fun invoke(): Any? {

        when (A) {
            0 -> {
                (t as OnBackPressedDispatcher).updateEnabledCallbacks()
                return Unit
            }
            1 -> {
                (t as OnBackPressedDispatcher).updateEnabledCallbacks()
                return Unit
            }
            2 -> {

                val rootView = t as View

                // a4.c_2.f runs only on API 30 and up, and the session lookup below needs API 29.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    a4.c_2.f(rootView)
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    val session = e7.c_2.a(rootView)

                    if (session != null) {
                        return n3.e_2(2, session, rootView)
                    }
                }

                // Reached below API 29 or when no session is found.
                return null
            }
            3 -> {
                return (t as p0.e_2).I()
            }
            4 -> {

                val frc = t as q1.i_2
                val invalidatedTargets: w0_2 = frc.c
                val invalidatedEventNodes: w0_2 = frc.d
                val focusOwner = frc.a

                val activeNode = focusOwner.h()
                if (activeNode == null) {
                    // without an active node every invalidated event node becomes Inactive;
                    // walks the occupied slots of the scatter set
                    val elements = invalidatedEventNodes.b
                    val metadata = invalidatedEventNodes.a
                    // If metadata has fewer than two longs, lastIndex is negative and nothing is
                    // visited. count is 8 for every group before lastIndex and 7 for the last.
                    // When i == lastIndex, (0).inv() is -1 and ushr 31 gives 1. When i <
                    // lastIndex, the difference is negative, its inverse is non-negative, and the
                    // shift gives 0.
                    val lastIndex = metadata.size - 2
                    if (lastIndex >= 0) {
                        var i = 0
                        while (true) {
                            var slot = metadata[i]
                            // A group is skipped only when none of its eight metadata bytes has
                            // the top bit clear. A byte below 128 marks an occupied slot, whose
                            // element sits at index i * 8 + j.
                            if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                val count = 8 - ((i - lastIndex).inv() ushr 31)
                                for (j in 0 until count) {
                                    if ((slot and 0xffL) < 128L) {
                                        (elements[(i shl 3) + j] as q1.g_2).n0(q1.a0_2.Inactive)
                                    }
                                    // Shifting right by eight moves the next slot's byte into the
                                    // low position.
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
                } else if (activeNode.F) {
                    // A pending invalidation on the active node itself goes through P0 before
                    // activeState is read.
                    if (invalidatedTargets.a(activeNode)) {
                        activeNode.P0()
                    }

                    val activeState = activeNode.O0()

                    // Guards the ancestor walk: when activeNode.s_3.F is false, h2.a_2.b receives
                    // the message.
                    if (!activeNode.s_3.F) {
                        h2.a_2.b("visitAncestors called on an unattached node")
                    }

                    // walks up the ancestors; the nearest event nodes get the active state,
                    // those above a further focus target get ActiveParent
                    var node: l1.o_2? = activeNode.s_3
                    var layoutNode: j0_2? = k2.l_2.f(activeNode)
                    // Counts nodes seen so far whose kind set has the 0x400 bit. Event nodes met
                    // while the count is at most 1 get activeState, and nodes met after that get
                    // ActiveParent.
                    var focusCount = 0
                    while (layoutNode != null) {
                        // A layout node whose Y.f.v_3 shares no bit with 0x1400 is passed over
                        // without scanning its nodes.
                        if ((layoutNode.Y.f.v_3 and 0x1400) != 0) {
                            while (node != null) {
                                val kindSet = node.u
                                if ((kindSet and 0x1400) != 0) {
                                    if ((kindSet and 0x400) != 0) {
                                        focusCount++
                                    }
                                    if (node is q1.g_2 && invalidatedEventNodes.a(node)) {
                                        if (focusCount <= 1) {
                                            node.n0(activeState)
                                        } else {
                                            node.n0(q1.a0_2.ActiveParent)
                                        }
                                        // Removing the node here stops the sweep below from also
                                        // setting it to Inactive.
                                        invalidatedEventNodes.l(node)
                                    }
                                }
                                node = node.w
                            }
                        }
                        layoutNode = layoutNode.r()
                        val chain: e1_2? = layoutNode?.Y
                        // The scan of the parent layout node restarts at its chain's e node; at
                        // the root, both node and layoutNode become null.
                        node = chain?.e
                    }

                    // the remaining event nodes are outside the active path
                    val elements = invalidatedEventNodes.b
                    val metadata = invalidatedEventNodes.a
                    val lastIndex = metadata.size - 2
                    if (lastIndex >= 0) {
                        var i = 0
                        while (true) {
                            var slot = metadata[i]
                            if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                val count = 8 - ((i - lastIndex).inv() ushr 31)
                                for (j in 0 until count) {
                                    if ((slot and 0xffL) < 128L) {
                                        (elements[(i shl 3) + j] as q1.g_2).n0(q1.a0_2.Inactive)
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
                }

                // Focus is cleared from the owner when no node is active, or when the state read
                // through focusOwner.c.O0() is Inactive.
                if (focusOwner.h() == null || focusOwner.c.O0() == q1.a0_2.Inactive) {
                    focusOwner.a.clearOwnerFocus()
                }

                // Both sets are emptied and e is reset only after every node has its new state, so
                // the next pass starts empty.
                invalidatedTargets.e()
                invalidatedEventNodes.e()
                frc.e = false

                return Unit
            }
            5 -> {
                val siv = t as u5.x_2
                // Runs in this order: xh.a0_2.b with siv.a and null, then g, then closing siv.e.f.
                xh.a0_2.b(siv.a, null)
                siv.g()
                siv.e.f.close()

                return Unit
            }
        }

        // Any A outside 0–5 lands here.
        return q1.b0_2.j0((t as l0_2).N)
    }
}
