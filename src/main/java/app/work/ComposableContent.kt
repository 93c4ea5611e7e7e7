/*
 * Draws a box-shaped node whose modifier reports position changes to the given state, then renders
 * the colour, style and content inside it through AsyncJobState. The modifier is wrapped with a
 * cached PositionCallback and materialized. The node is emitted and its alignment policy, locals,
 * key hash and modifier are set through NodeSetters before the content is rendered.
 */
package app.work

import androidx.compose.runtime.l_2
import androidx.compose.runtime.q3_2
import androidx.compose.runtime.q_2
import androidx.compose.runtime.x_2
import animation.AnimatedValue
import app.ui4.PositionCallback
import base.DataBuilder
import box.BoxPolicies
import functions.Style
import node.NodeSetters
import placement.Positioning
import ui.Alignments
import ui.Materializer
import ui.ModifierChain

class ComposableContent(
    state: AnimatedValue,
    private val color: Long,
    private val style: Style,
    private val content: Function2<x_2, Int, Unit>
) : Function3<ModifierChain, x_2, Int, Unit> {
    private val state: q3_2 = state

    override fun invoke(modifier: ModifierChain, composer: x_2, changed: Int) {
        var dirty = changed
        // When bits 4 and 2 (mask 6) of changed are both clear, f decides the bit for the
        // modifier; for example, changed 0 becomes 4 if f returns true, else 2.
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.f(modifier)) 4 else 2
        }
        // For example, dirty 18 gives (18 and 0x13) == 18, so false is passed; if S returns false,
        // V runs and nothing is emitted.
        if (!composer.S(dirty and 1, (dirty and 0x13) != 18)) {
            composer.V()
            return
        }
        val currentState = state
        val recomposeKey = composer.f(currentState)
        var callback = composer.P()
        // The callback is rebuilt and stored with l0 only when f reports a new state or P yields
        // q_2.a; otherwise the stored one is reused.
        if (recomposeKey || callback === q_2.a) {
            callback = PositionCallback(currentState, 1)
            composer.l0(callback)
        }
        @Suppress("UNCHECKED_CAST")
        val selectableModifier = Positioning.onPositioned(modifier, callback as (Any?) -> Unit)
        val boxAlignment = BoxPolicies.policyFor(Alignments.topStart, false)
        val density = composer.T.hashCode()
        val compositionCtx = composer.l()
        val composedModifier = Materializer.materialize(composer, selectableModifier)
        composer.e0()
        if (composer.S) composer.k(NodeSetters.factory) else composer.o0()

        l_2.s(composer, boxAlignment, NodeSetters.setPolicy)
        l_2.s(composer, compositionCtx, NodeSetters.setLocals)
        val updater = NodeSetters.setKeyHash
        // The key hash is written only when S is true or the value from P differs from density.
        if (composer.S || composer.P() != density) {
            DataBuilder.updateKeyHash(density, composer, density, updater)
        }
        l_2.s(composer, composedModifier, NodeSetters.setModifier)

        AsyncJobState.render(color, style, content, composer, 0)
        // p(true) comes after the content is rendered, so the child output falls between the e0
        // call and this one.
        composer.p(true)
    }
}
