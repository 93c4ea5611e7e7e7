/*
 * Adapts a no-argument property reference to FloatSupplier, reading its value as a Number and
 * converting it to Float.
 */
package app.work

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.PropertyReference0Impl

class FloatStateAdapter(
    private val property: PropertyReference0Impl
) : FloatSupplier, FunctionAdapter {
    override fun invoke(): Float = (property.get() as Number).toFloat()
    override fun getFunctionDelegate(): Function<*> = property

    override fun equals(other: Any?): Boolean {
        // Equality and hashing go by the wrapped reference, so two adapters over the same
        // reference are equal.
        if (other !is FloatSupplier || other !is FunctionAdapter) return false
        return property == other.getFunctionDelegate()
    }

    override fun hashCode(): Int = property.hashCode()
}
