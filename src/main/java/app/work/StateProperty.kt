package app.work

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.MutablePropertyReference0Impl

class StateProperty(
    receiver: Any?, owner: Class<*>, name: String,
    signature: String, flags: Int
) : MutablePropertyReference0Impl(receiver, owner, name, signature, flags) {
    /**
     * receiver must be a MutableState, or the cast throws.
     */
    override fun get(): Any? = (this.receiver as MutableState<*>).value
}
