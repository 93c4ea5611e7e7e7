/*
 * Describes a WorkTags element for a Value. It builds a new node with the value as its source, or
 * points an existing node at the value and invalidates it.
 */
package app.work

import model.Value
import node.EmptyNodeSet
import node.RateGroupFunction
import ui.ElementNode

class ValueHolder(val value: Value) : RateGroupFunction() {
    override fun create(): ElementNode {
        return WorkTags().apply { source = value }
    }

    override fun update(node: ElementNode) {
        (node as WorkTags).let {
            it.source = value
            EmptyNodeSet.invalidate(it)
        }
    }

    override fun equals(other: Any?): Boolean {
        // Two holders are equal only if they hold the same Value instance.
        return this === other || (other is ValueHolder && value === other.value)
    }

    override fun hashCode(): Int = value.hashCode()
}
