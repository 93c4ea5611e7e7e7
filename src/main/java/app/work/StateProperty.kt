package app.work

import androidx.compose.runtime.m1_2
import kotlin.jvm.internal.MutablePropertyReference0Impl

class StateProperty(
    receiver: Any?, owner: Class<*>, name: String,
    signature: String, flags: Int
) : MutablePropertyReference0Impl(receiver, owner, name, signature, flags) {
    /**
     * receiver must be an m1_2, or the cast throws.
     */
    override fun get(): Any? = (this.receiver as m1_2).value
}
