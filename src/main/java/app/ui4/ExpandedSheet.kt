/*
 * Builds an expanded top bar from params: it checks that expandedHeight is finite, animates the
 * container colour, and then sets up a box node whose modifier draws that colour behind, attaches
 * semantics and installs a pointer handler. Colours, title, text styles, the navigation icon,
 * actions, height and padding then go to TopBarLayout. Several values follow one pattern: the
 * value from P() is rebuilt and stored with l0 only when a change flag is set or it equals the
 * empty sentinel q_2.a. If the condition from S is false, only V() runs. In both cases a restart
 * block is attached to the scope when t() returns one.
 */
package app.ui4

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import animation.animateColor
import drawing.clipToBounds
import drawing.drawBehind
import graphics.ColorValue
import hashing.applyCompositeHash
import lambdas.rememberBlock
import layout.Arrangements
import layout.boxPolicy
import layout.insetsPadding
import modifiers.Alignments
import modifiers.EmptyModifier
import modifiers.materialize
import motion.MotionToken
import nodes.NodeOps
import pointer.pointerInput
import scroll.ScrolledOffset
import semantics.withSemantics

object ExpandedSheet {
    fun Content(params: TopBarParams, composer: androidx.compose.runtime.r_2, changed: Int) {
        val expandedHeight = params.expandedHeight
        val composerImpl = composer as androidx.compose.runtime.x_2
        composerImpl.c0(2137486921)
        // Starts from 4 when f(params) is true and 2 otherwise, then ORs in the caller's changed
        // bits. For example, changed 0 with f true gives dirty 4, so (dirty and 3) is 0 and the
        // second argument to S is true; with f false, dirty is 2 and that argument is false.
        val dirty = (if (composerImpl.f(params)) 4 else 2) or changed
        if (composerImpl.S(dirty and 1, (dirty and 3) != 2)) {
            val colors = params.colors
            // Rejects NaN as well as both infinities
            if (expandedHeight.isNaN() || (java.lang.Float.floatToRawIntBits(expandedHeight) and 0x7fffffff) >= 2139095040) {
                throw IllegalArgumentException("The expandedHeight is expected to be specified and finite")
            }
            // The cached container colour is rebuilt when either f call returns true or nothing
            // was stored yet; otherwise the stored object is reused.
            val colorsChanged = composerImpl.f(colors) or composerImpl.f(null)
            var containerColor = composerImpl.P()
            val empty = androidx.compose.runtime.q_2.a
            if (colorsChanged || containerColor === empty) {
                containerColor = androidx.compose.runtime.l_2.g(androidx.compose.runtime.y1_2(params, 2))
                composerImpl.l0(containerColor)
            }
            val animatedColor = animateColor(
                ((containerColor as androidx.compose.runtime.q3_2<*>).value as ColorValue).packedValue,
                motionSpecFor(MotionToken.DefaultEffects, composerImpl),
                composerImpl
            )
            // Built once through rememberBlock under a fixed key and handed to TopBarLayout as the
            // actions slot.
            val actions = rememberBlock(-1658896622, androidx.compose.runtime.z_2(params, 23), composerImpl)
            composerImpl.b0(690083313)
            composerImpl.p(false)
            val baseModifier = params.modifier.then(EmptyModifier)
            // Keying the draw block on the animated colour means each new colour frame creates a
            // new ColorDrawer, while an unchanged colour keeps the same block instance for
            // drawBehind.
            val colorChanged = composerImpl.f(animatedColor)
            var drawBlock = composerImpl.P()
            if (colorChanged || drawBlock === empty) {
                drawBlock = ColorDrawer(animatedColor, 0)
                composerImpl.l0(drawBlock)
            }
            val drawnModifier = drawBehind(baseModifier, drawBlock as (Any?) -> Unit)
            var semanticsBlock = composerImpl.P()
            // No change flag is checked, so ValueConverter(2) is created only on the first pass;
            // kind 2 calls markNode on the receiver.
            if (semanticsBlock === empty) {
                semanticsBlock = ValueConverter(2)
                composerImpl.l0(semanticsBlock)
            }
            val semanticModifier = withSemantics(drawnModifier, false, semanticsBlock as (Any?) -> Unit)
            var pointerHandler = composerImpl.P()
            if (pointerHandler === empty) {
                // PointerBlocker is stored once, and pointerInput is keyed on Unit, so the handler
                // stays the same across passes.
                pointerHandler = PointerBlocker
                composerImpl.l0(pointerHandler)
            }
            val inputModifier = pointerInput(semanticModifier, Unit, pointerHandler as PointerInputEventHandler)
            val measurePolicy = boxPolicy(Alignments.topStart, false)
            val compositeHash = composerImpl.T.hashCode()
            val localMap = composerImpl.l()
            val nodeModifier = materialize(composerImpl, inputModifier)
            val factory = NodeOps.factory
            composerImpl.e0()
            if (composerImpl.S) {
                composerImpl.k(factory)
            } else {
                composerImpl.o0()
            }
            androidx.compose.runtime.l_2.s(composerImpl, measurePolicy, NodeOps.setMeasurePolicy)
            androidx.compose.runtime.l_2.s(composerImpl, localMap, NodeOps.setLocalMap)
            val setHash = NodeOps.setCompositeHash
            // The hash is passed to applyCompositeHash when S is true or when the value read by
            // P() differs from compositeHash.
            if (composerImpl.S || composerImpl.P() != compositeHash) {
                applyCompositeHash(compositeHash, composerImpl, compositeHash, setHash)
            }
            androidx.compose.runtime.l_2.s(composerImpl, nodeModifier, NodeOps.setModifier)
            // This chain starts fresh from the window insets rather than from inputModifier, so
            // the padding and clipping apply to the layout passed to TopBarLayout, not to the
            // outer node.
            val barModifier = clipToBounds(insetsPadding(params.windowInsets))
            // True only when bits 1 to 3 of dirty are exactly 0100. For example, changed 0 with f
            // true gives 4, which is true; changed 2 with f true gives 6, which is false, so the
            // offset is kept.
            val paramsChanged = (dirty and 0xe) == 4
            var offset = composerImpl.P()
            if (paramsChanged || offset === empty) {
                offset = TopBarOffset(params)
                composerImpl.l0(offset)
            }
            val scrolledOffset = offset as ScrolledOffset
            val navigationIconColor = colors.navigationIconContentColor
            val titleColor = colors.titleContentColor
            val actionIconColor = colors.actionIconContentColor
            val subtitleColor = colors.subtitleContentColor
            val title = params.title
            val titleTextStyle = params.titleTextStyle
            val subtitleTextStyle = params.subtitleTextStyle
            val arrangement = Arrangements.standard
            val navigationIcon = params.navigationIcon
            val height = params.expandedHeight
            val contentPadding = params.contentPadding
            var titleAlpha = composerImpl.P()
            if (titleAlpha === empty) {
                // Created only once, so TopBarLayout receives the same title alpha provider object
                // on every pass.
                titleAlpha = ConstantProvider(1)
                composerImpl.l0(titleAlpha)
            }
            TopBarLayout(
                barModifier,
                scrolledOffset,
                navigationIconColor,
                titleColor,
                subtitleColor,
                actionIconColor,
                title,
                titleTextStyle,
                subtitleTextStyle,
                titleAlpha as () -> Float,
                arrangement,
                navigationIcon,
                actions,
                height,
                contentPadding,
                composerImpl,
                0
            )
            // TopBarLayout runs between the e0 call and this p(true), so anything it emits falls
            // inside that span.
            composerImpl.p(true)
        } else {
            composerImpl.V()
        }
        // Registers the restart block so the scope can recompose this content on its own
        val scope = composerImpl.t()
        if (scope != null) {
            // The block captures the caller's original changed value, not dirty, along with 16 and
            // params.
            scope.d = androidx.compose.foundation.lazy.layout.y_2(this, changed, 16, params)
        }
    }
}
