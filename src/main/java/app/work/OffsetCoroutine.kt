/*
 * Runs one of four parallel suspend steps chosen by kind. Each step reads one nullable slot of
 * state. When that slot is set, it computes a target from the matching measurer member, using
 * state.c and state.d. It then suspends in t.c_2.c with the slot, the target and state.b. A null
 * slot skips the call, and every branch returns Unit.
 */
package app.work

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * kind picks the pairing: 0 uses state.e with measurer.a, 1 uses state.f with measurer.b, 2 uses
 * state.g with measurer.d, and any other value uses state.h with measurer.c.
 */
internal class OffsetCoroutine(val kind: Int, val state: d_2, val measurer: h0.a_2) {

    suspend fun invokeSuspend(): Any? {
        when (kind) {
            0 -> {
                val animatable = state.e
                if (animatable != null) {
                    val targetValue = measurer.a.a(state.c, state.d)
                    val animationSpec = state.b
                    // If t.c_2.c returns anything but COROUTINE_SUSPENDED, that value is taken at
                    // once; otherwise the coroutine waits for the continuation to resume. Either
                    // way the result is discarded.
                    suspendCoroutineUninterceptedOrReturn<Any?> {
                        t.c_2.c(animatable, targetValue, animationSpec, null, it, 12)
                    }
                }
                return Unit
            }
            1 -> {
                val animatable = state.f
                if (animatable != null) {
                    val targetValue = measurer.b.a(state.c, state.d)
                    val animationSpec = state.b
                    suspendCoroutineUninterceptedOrReturn<Any?> {
                        t.c_2.c(animatable, targetValue, animationSpec, null, it, 12)
                    }
                }
                return Unit
            }
            2 -> {
                val animatable = state.g
                if (animatable != null) {
                    // Kind 2 pairs slot g with measurer.d, not measurer.c; the else branch is the
                    // one using measurer.c.
                    val targetValue = measurer.d.a(state.c, state.d)
                    val animationSpec = state.b
                    suspendCoroutineUninterceptedOrReturn<Any?> {
                        t.c_2.c(animatable, targetValue, animationSpec, null, it, 12)
                    }
                }
                return Unit
            }
            else -> {
                // Any kind outside 0..2, negatives included, lands here.
                val animatable = state.h
                if (animatable != null) {
                    val targetValue = measurer.c.a(state.c, state.d)
                    val animationSpec = state.b
                    suspendCoroutineUninterceptedOrReturn<Any?> {
                        t.c_2.c(animatable, targetValue, animationSpec, null, it, 12)
                    }
                }
                return Unit
            }
        }
    }
}
