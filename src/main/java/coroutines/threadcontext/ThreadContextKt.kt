@file:JvmName("ThreadContextKt")

package coroutines.threadcontext

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement
import lambdas.IndexedFunction

/**
 * Sentinel returned by updateThreadContext when the context has no thread elements;
 * restoreThreadContext compares it by identity.
 */
@JvmField
val NO_THREAD_ELEMENTS = NamedMarker("NO_THREAD_ELEMENTS", 0)

// Fold operations over the context elements
@JvmField
val countElements = IndexedFunction(6, 0.toByte())

@JvmField
val findElement = IndexedFunction(7, 0.toByte())

@JvmField
val updateState = IndexedFunction(8, 0.toByte())

/**
 * [restoreThreadContext] does one of two things:
 * - Resets all elements saved in `oldState`, if `oldState` is an instance of
 *   [ThreadState] returned by [updateThreadContext].
 * - Otherwise resets the single [ThreadContextElement] of the context to `oldState`.
 */
@Suppress("UNCHECKED_CAST")
fun CoroutineContext.restoreThreadContext(oldState: Any?) {
    // Nothing was updated, so there is nothing to restore.
    if (oldState === NO_THREAD_ELEMENTS) return
    if (oldState !is ThreadState) {
        // only one element in the context -- find it and restore its value
        val element = fold<Any?>(null, findElement) as ThreadContextElement<Any?>
        (element as RestorableThreadContextElement).restoreThreadContext(oldState)
        return
    }
    // restore original values from each of the saved elements, in reverse order
    val elements = oldState.elements
    for (i in elements.size - 1 downTo 0) {
        val element = elements[i]!!
        (element as RestorableThreadContextElement).restoreThreadContext(oldState.values[i])
    }
}

fun CoroutineContext.countThreadContextElements(): Any = fold<Any?>(0, countElements)!!

@Suppress("DEPRECATED_IDENTITY_EQUALS", "UNCHECKED_CAST")
fun CoroutineContext.updateThreadContext(oldState: Any?): Any? {
    // A non-null oldState is a count or single element from an earlier call, so the fold is
    // skipped.
    val countAll = oldState ?: countThreadContextElements()
    if (countAll === 0) return NO_THREAD_ELEMENTS // fast path when there are no elements
    if (countAll is Int) {
        // several elements -- collect their values into a ThreadState
        return fold<Any?>(ThreadState(countAll, this), updateState)
    }
    // Any non-Int value here is the context's single element, so it is updated directly with no
    // ThreadState.
    return ((countAll as ThreadContextElement<Any?>) as RestorableThreadContextElement).updateThreadContext(this)
}
