/*
 * Shows the popup state with Default priority for kind 0 and with UserInput priority for every
 * other kind.
 */
package app.work

import app.ui4.PopupState
import base.Priority

class InputSyncJob(
    private val kind: Int,
    private val syncer: PopupState
) {
    suspend operator fun invoke() {
        when (kind) {
            0 -> syncer.show(Priority.Default)
            else -> syncer.show(Priority.UserInput)
        }
    }
}
