/*
 * Produces and refreshes a TrackListFragment carrying a fixed alpha of 1.0 and the wrapped state.
 * f builds a new fragment and g overwrites both fields on an existing one.
 */
package worker.state

import androidx.compose.runtime.q3_2
import k2.a1_2

internal class StateElement(
    val state: q3_2
) : a1_2<TrackListFragment>() {
    override fun f() = TrackListFragment().apply {
        alpha = 1.0f
        value = state
    }

    override fun g(node: TrackListFragment) {
        node.alpha = 1.0f
        node.value = state
    }

    /**
     * Equality depends on state alone, since alpha is always 1.0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StateElement) return false
        if (state != other.state) return false
        return true
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        // Multiplies the state's hash by 961 and adds the hash of the constant 1.0f, so two equal
        // elements always hash the same.
        result = 31 * 31 * result + 1.0f.hashCode()
        return result
    }
}
