/*
 * Runs a suspending block under a time limit and returns null instead of throwing when that limit
 * expires. runWithTimeoutOrNull captures the caller's continuation in a TimedCoroutine and hands
 * it to startTimeout. startTimeout schedules the timeout through the context's Delays, registers a
 * completion handler holding the schedule handle, and starts the block without dispatching. A
 * result that is ready at once is returned; otherwise the caller suspends.
 */
package coroutines

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

internal object Timeouts {
    // Arms the timeout, then runs the block in the timed coroutine without dispatching.
    @JvmStatic
    fun startTimeout(coroutine: TimedCoroutine, block: suspend TimedCoroutine.() -> Any?): Any? {
        val handle = Delays.delayOf(coroutine.continuation.context)
            .scheduleTimeout(coroutine.timeMillis, coroutine, coroutine.context)
        // The handler is registered before the block starts, so it is in place even if the block
        // completes at once.
        JobStates.invokeOnCompletion(coroutine, true, DisposeHandler(handle, 0))
        var result: Any? = try {
            block.startCoroutineUninterceptedOrReturn(coroutine, coroutine)
        } catch (e: Throwable) {
            FailedState(false, e)
        }
        if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        val state = coroutine.makeCompleting(result)
        if (state === JobStates.WAITING_MARKER) return COROUTINE_SUSPENDED
        if (state is FailedState) {
            val cause = state.cause
            // Only a timeout raised by this coroutine itself is swallowed here.
            if (cause !is TimeoutCancelled || cause.coroutine !== coroutine) throw cause
            // This call's own timeout fired, but the block had already failed, so the block's
            // exception wins.
            if (result is FailedState) throw result.cause
        } else {
            result = JobStates.unwrapState(state)
        }
        return result
    }

    @JvmStatic
    suspend fun runWithTimeoutOrNull(timeout: Long, block: suspend TimedCoroutine.() -> Any?): Any? {
        // A zero or negative timeout returns null without running the block.
        if (timeout <= 0L) return null
        var coroutine: TimedCoroutine? = null
        try {
            return suspendCoroutineUninterceptedOrReturn { continuation ->
                val timedCoroutine = TimedCoroutine(timeout, continuation)
                coroutine = timedCoroutine
                startTimeout(timedCoroutine, block)
            }
        } catch (e: TimeoutCancelled) {
            // A timeout from another coroutine is rethrown; only this call's own timeout becomes
            // null.
            if (e.coroutine !== coroutine) throw e
            return null
        }
    }
}
