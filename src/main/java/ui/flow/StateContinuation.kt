/*
 * Keeps the resume state of a FlowOwner suspend function, namely its label, a FlowState slot and
 * the latest result, and sends each resumption back through owner.resume with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ui.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import state.FlowState

class StateContinuation(
    val owner: FlowOwner,
    completion: Continuation<Any?>,
) : ContinuationImpl(completion) {
    var coroutineState: FlowState? = null
    var result: Result<Any?>? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // High bit marks that the suspend function is being resumed.
        label = label or Int.MIN_VALUE
        return owner.resume(this)
    }
}
