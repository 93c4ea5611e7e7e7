/*
 * Kind 0 runs a gesture loop that passes each gesture to a StateObserver. Other kinds cast the
 * dispatcher to InputNode and hand it a PressBlock.
 */
package app.work

import app.ui4.PopupState
import gestures.GestureLoop
import input.PressBlock
import jobs.Scope
import pointer.InputNode
import pointer.InputScope

class SessionLaunch(
    private val kind: Int,
    private val dispatcher: InputScope,
    private val syncer: PopupState
) {
    suspend operator fun invoke(scope: Scope) {
        when (kind) {
            0 -> GestureLoop.eachGesture(dispatcher, StateObserver(scope, syncer))
            else -> (dispatcher as InputNode).handle(PressBlock(scope, syncer, null))
        }
    }
}
