/*
 * Applies an on/off flag according to kind. Kind 0 dismisses the PopupState target only when the
 * flag is false. Other kinds switch RescheduleReceiver for the Context target; a target of the
 * wrong type throws.
 */
package app.work

import android.content.Context
import androidx.work.impl.background.systemalarm.RescheduleReceiver
import app.adapter.ComponentSwitch
import app.ui4.PopupState

class ReceiverToggle(
    private val kind: Int,
    private val target: Any,
) {
    operator fun invoke(enabled: Boolean) {
        when (kind) {
            0 -> { if (!enabled) (target as PopupState).dismiss() }
            else -> ComponentSwitch.setEnabled(target as Context, RescheduleReceiver::class.java, enabled)
        }
    }
}
