/*
 * Subclass of b1_2 that passes its three constructor arguments straight to the superclass. Each of
 * its seven overrides, a, c, r, s, t, u and v, throws IllegalStateException at once. So an
 * instance can be built wherever a b1_2 is required, but any call to those methods fails.
 */
package app.callbacks2

import androidx.recyclerview.widget.b1_2
import c9.j0_2

class NopDelegate(i: Int, first: String, second: String) : b1_2(i, first, second) {

    override fun a(connection: e6.a_2) {
        throw IllegalStateException("NOP delegate should never be called")
    }

    override fun c(connection: e6.a_2) {
        throw IllegalStateException("NOP delegate should never be called")
    }

    override fun r(connection: e6.a_2) {
        throw IllegalStateException("NOP delegate should never be called")
    }

    override fun s(connection: e6.a_2) {
        throw IllegalStateException("NOP delegate should never be called")
    }

    override fun t(connection: e6.a_2) {
        throw IllegalStateException("NOP delegate should never be called")
    }

    override fun u(connection: e6.a_2) {
        throw IllegalStateException("NOP delegate should never be called")
    }

    /**
     * v declares a j0_2 result, yet like the others it never returns.
     */
    override fun v(connection: e6.a_2): j0_2 {
        throw IllegalStateException("NOP delegate should never be called")
    }

}
