/*
 * For one gesture, waits for the first down and ignores it unless its pointer type is 1 or 3. It
 * then waits for an Initial-pass event, limited by the configured press timeout. On timeout it
 * launches a follow-up job in the scope with the flow and popup state, then waits for release.
 */
package app.work

import androidx.compose.runtime.k2_2
import app.coroutines.FlowState
import app.coroutines.InputConnectionHost
import app.coroutines.MutableFlow
import app.ui4.PopupState
import base.AwaitEventBlock
import gestures.PressDetection
import xh.CoroutineLauncher
import jobs.Scope
import jobs.StartMode
import pointer.EventPass
import pointer.EventScope
import pointer.EventTimeoutException
import pointer.PointerChange

class StateObserver(
    private val scope: Scope,
    private val syncer: PopupState,
) {
    suspend operator fun invoke(repository: EventScope) {
        val encoder = InputConnectionHost.create(false)
        val separator = repository.config().pressTimeout()
        val interspersedWith = EventPass.Initial
        val connState = PressDetection.awaitDown(repository, 1)
        val connStateRepository = connState as PointerChange
        // Only pointer types 1 and 3 are handled
        if (connStateRepository.type != 1 && connStateRepository.type != 3) {
            return
        }
        try {
            try {
                repository.withTimeLimit(separator, AwaitEventBlock(interspersedWith, null, 1))
            } catch (r: EventTimeoutException) {
                // No event before the timeout: start the follow-up and wait for release
                recover(repository, encoder, interspersedWith)
            }
        } finally {
            // Runs even when the wait throws, so the flow is reset once a down has been accepted;
            // a rejected pointer type returns before the flow is reset.
            finish(encoder)
        }
    }

    private suspend fun recover(repository: EventScope, encoder: MutableFlow, prevState: EventPass) {
        // The job is launched before waiting for the release, so it runs while the press is still
        // held.
        CoroutineLauncher.launch(
            scope, null,
            StartMode.UNDISPATCHED,
            k2_2(encoder, syncer, null, 15),
            1
        )
        // A null result means no release was found, and nothing is consumed.
        val p = PressDetection.awaitUp(repository, prevState) as PointerChange?
        p?.consume()
    }

    /**
     * Resets the flow by calling update(null, false); this requires the flow to be a FlowState, or
     * the cast throws.
     */
    private fun finish(encoder: MutableFlow) {
        (encoder as FlowState).update(null, false)
    }
}
