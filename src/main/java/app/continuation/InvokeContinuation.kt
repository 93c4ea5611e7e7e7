/*
 * Stores the suspended state of DataStoreFile.process: its step label, last result and two saved
 * values. On each resume it re-enters process with two null arguments and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package app.continuation

import kotlin.coroutines.jvm.internal.ContinuationImpl

class InvokeContinuation(val owner: DataStoreFile, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: Result<Any?> = Result.success(null)
    var caller: DataStoreFile? = null
    var savedState: Any? = null
    var savedValue: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit and keeps the step number in the low bits.
        label = label or Integer.MIN_VALUE
        return owner.process(null, null, this)
    }
}
