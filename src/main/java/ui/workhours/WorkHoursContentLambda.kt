/*
 * A single Function2 serves as the composable body for several screens. The primary constructor
 * fixes caseIndex, and invoke casts the five Any? fields to the types that case expects. Case 1
 * hands the work to an activity helper and case 2 to a fragment helper. Case 3 builds two
 * callbacks and passes them to SelectionView. Case 0 and the fallback branch emit layout nodes
 * themselves: they call composer.e0, then either composer.k with NodeOps.factory or composer.o0,
 * then the NodeOps setters, then the children, and close with composer.p(true). Cases 0 and 3 and
 * the fallback check composer.S first and call only composer.V() when it returns false.
 */
package ui.workhours

import androidx.compose.runtime.k3_2
import androidx.compose.runtime.m1_2
import androidx.compose.runtime.x_2
import builders.DataBuilder
import com.synovia.mycartracks.ui.activity.WorkHoursSetDaysActivity2
import components.Appearance
import components.Labels
import app.ui4.MaterialButtons
import components.Palette
import components.SelectionCallback
import components.SelectionState
import components.SelectionView
import components.StatsRecordingFragment
import components.TierComparatorFunction
import components.WorkerWrapper
import content.ContentHost
import entries.EmptyEntry
import functions.HeaderEntry
import java.text.SimpleDateFormat
import lambdas.ComposableLambdas
import lambdas.CompositionKey
import layout.Arrangements
import layout.BoxPolicies
import layout.ColumnPolicies
import layout.DefaultModifiers
import layout.OrientedOffset
import modifiers.ModifierCallbacks
import node.NodeOps
import app.textinput.MutableStateUpdater
import ui.Alignments
import ui.ModifierChain
import ui.ModifierMaterializer
import visual.Display
import work.LongValue
import work.Options
import wrappers.ContentWrapper

// Shared composable lambda; caseIndex selects which body runs.
class WorkHoursContentLambda(
    val owner: Any?,
    val items: Any?,
    val handler: Any?,
    val content: Any?,
    val block: Any?,
    val caseIndex: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * This constructor always selects case 1 and keeps the activity, the list and the three
     * functions in the matching fields.
     */
    constructor(
        owner: WorkHoursSetDaysActivity2,
        items: List<*>,
        block: Function0<*>,
        handler: Function1<*, *>,
        content: Function2<*, *, *>,
        i: Int,
    ) : this(owner, items, handler, content, block, 1)

    /**
     * This constructor always selects case 2. Cases 0 and 3 and the fallback can only be reached
     * through the primary constructor.
     */
    constructor(
        owner: ModifierChain,
        items: EmptyEntry,
        content: Appearance,
        block: WorkerWrapper,
        handler: CompositionKey,
        i: Int,
    ) : this(owner, items, handler, content, block, 2)

    /**
     * flags must be an Int and composerArg an r_2, and in cases 0 and 3 and the fallback also an
     * x_2, or the casts throw ClassCastException. The field casts in each case also throw unless
     * the fields hold the types that caseIndex expects.
     */
    override fun invoke(composerArg: Any?, flags: Any?): Any? {
        // Cases 0 and 3 compare this marker by identity with the value from composer.P() to decide
        // whether a new callback or updater must be built.
        val empty: androidx.compose.runtime.h = androidx.compose.runtime.q_2.a
        when (caseIndex) {
            0 -> {
                val modifier = this.owner as ModifierChain
                val state = this.items as m1_2
                val key = this.handler as CompositionKey
                val host = this.content as ContentHost
                val function = this.block as Function0<Any?>
                val composition = composerArg as androidx.compose.runtime.r_2
                flags as Int
                // Only the low two bits count here. For example, flags 6 has low bits 2, so
                // changed is false, while low bits 0, 1 or 3 give true.
                val changed = (flags and 3) != 2
                val composer = composition as x_2
                if (composer.S(flags and 1, changed)) {
                    var updater = composer.P()
                    // A new MutableStateUpdater over state is built only when the slot value is
                    // the empty marker. Otherwise the returned object is cast and reused, so
                    // ModifierCallbacks.observe gets the same updater on later passes.
                    if (updater === empty) {
                        updater = MutableStateUpdater(state, 2)
                        composer.l0(updater)
                    }
                    // The box node below gets this observed modifier, not the raw one, once it is
                    // materialized.
                    val observedModifier = ModifierCallbacks.observe(modifier, updater as Function1<Any?, Any?>)
                    val measurePolicy = BoxPolicies.measurePolicy(Alignments.boxAlignment, true)
                    val hashCode = java.lang.Long.hashCode(composer.T)
                    val locals = composer.l()
                    val materialized = ModifierMaterializer.materialize(composer, observedModifier)
                    val factory = NodeOps.factory
                    // Everything down to composer.p(true) runs between this call and that closing
                    // call. That covers the choice of k with the factory or o0, the four NodeOps
                    // setters and the two child calls, so moving a step outside changes which node
                    // it applies to.
                    composer.e0()
                    if (composer.S) {
                        composer.k(factory)
                    } else {
                        composer.o0()
                    }
                    androidx.compose.runtime.l_2.s(composer, measurePolicy, NodeOps.setMeasurePolicy)
                    androidx.compose.runtime.l_2.s(composer, locals, NodeOps.setLocals)
                    androidx.compose.runtime.l_2.i(composer, hashCode, NodeOps.setHash)
                    androidx.compose.runtime.l_2.p(composer, NodeOps.attach)
                    androidx.compose.runtime.l_2.s(composer, materialized, NodeOps.setModifier)
                    // The children run after the setters: first the CompositionKey lambda with 0,
                    // then host.render with function.
                    key.invoke(composer, 0)
                    host.render(function, composer, 6)
                    composer.p(true)
                } else {
                    composer.V()
                }
            }

            // Case 1 hands the whole body to activity.composeDayList without checking composer.S,
            // passing l_2.v(1) as the final argument.
            1 -> {
                val activity = this.owner as WorkHoursSetDaysActivity2
                val list = this.items as List<*>
                val action = this.block as Function0<Any?>
                val onItem = this.handler as Function1<Any?, Any?>
                val itemContent = this.content as Function2<Any?, Any?, Any?>
                val composition = composerArg as androidx.compose.runtime.r_2
                flags as Int
                val format: SimpleDateFormat = WorkHoursSetDaysActivity2.timeFormat
                activity.composeDayList(list, action, onItem, itemContent, composition, androidx.compose.runtime.l_2.v(1))
            }

            // Like case 1, this case calls StatsRecordingFragment.drawContent straight away,
            // without first checking composer.S.
            2 -> {
                val modifier = this.owner as ModifierChain
                val entry = this.items as EmptyEntry
                val appearance = this.content as Appearance
                val wrapper = this.block as WorkerWrapper
                val key = this.handler as CompositionKey
                val composition = composerArg as androidx.compose.runtime.r_2
                flags as Int
                StatsRecordingFragment.drawContent(modifier, entry, appearance, wrapper, key, composition, androidx.compose.runtime.l_2.v(196615))
            }

            3 -> {
                val selection = this.owner as SelectionState
                val options = this.items as Options
                val labels = this.handler as Labels
                val palette = this.content as Palette
                val display = this.block as Display
                val composition = composerArg as androidx.compose.runtime.r_2
                flags as Int
                val changed = (flags and 3) != 2
                val composer = composition as x_2
                if (composer.S(flags and 1, changed)) {
                    // These three values are read fresh on every pass that is not skipped.
                    // valueState must hold a LongValue and styleState a TierComparatorFunction, or
                    // the casts throw.
                    val current = selection.currentValue()
                    val storedValue = ((selection.valueState as k3_2).value as LongValue).value
                    val index = selection.currentIndex()
                    // Each callback is rebuilt when its own composer.f(selection) call returns
                    // true or its slot holds the empty marker. The two checks are made separately,
                    // one before each slot read, and the callbacks are built with tag 1 and tag 2.
                    val stateChanged = composer.f(selection)
                    var firstCallback = composer.P()
                    if (stateChanged || firstCallback === empty) {
                        firstCallback = SelectionCallback(selection, 1)
                        composer.l0(firstCallback)
                    }
                    val function = firstCallback as Function1<Any?, Any?>
                    val stateChangedAgain = composer.f(selection)
                    var secondCallback = composer.P()
                    if (stateChangedAgain || secondCallback === empty) {
                        secondCallback = SelectionCallback(selection, 2)
                        composer.l0(secondCallback)
                    }
                    // Both callbacks go to SelectionView.render together with the index, the
                    // options, selection.bounds, the labels, the style comparator, the palette and
                    // the display.
                    SelectionView.render(current, storedValue, index, function, secondCallback as Function1<Any?, Any?>, options, selection.bounds, labels, (selection.styleState as k3_2).value as TierComparatorFunction, palette, display, composer, 0)
                } else {
                    composer.V()
                }
            }

            else -> {
                // This branch runs for any caseIndex outside 0 to 3. The three content slots may
                // be null, but content must be a Palette and block a HeaderEntry.
                val firstContent = this.owner as Function2<Any?, Any?, Any?>?
                val secondContent = this.items as Function2<Any?, Any?, Any?>?
                val thirdContent = this.handler as Function2<Any?, Any?, Any?>?
                val palette = this.content as Palette
                val header = this.block as HeaderEntry
                val composition = composerArg as androidx.compose.runtime.r_2
                flags as Int
                val changed = (flags and 3) != 2
                val skipBit = flags and 1
                val composer = composition as x_2
                if (composer.S(skipBit, changed)) {
                    // This branch builds a column holding a row and then an optional divider line,
                    // and both nodes use DefaultModifiers.base.
                    val baseModifier = DefaultModifiers.base
                    val columnPolicy = ColumnPolicies.measurePolicy(Arrangements.columnArrangement, Alignments.columnAlignment, composer, 0)
                    val hashCode = java.lang.Long.hashCode(composer.T)
                    val locals = composer.l()
                    val materialized = ModifierMaterializer.materialize(composer, baseModifier)
                    val factory = NodeOps.factory
                    composer.e0()
                    if (composer.S) {
                        composer.k(factory)
                    } else {
                        composer.o0()
                    }
                    val setPolicy = NodeOps.setMeasurePolicy
                    androidx.compose.runtime.l_2.s(composer, columnPolicy, setPolicy)
                    val setLocals = NodeOps.setLocals
                    androidx.compose.runtime.l_2.s(composer, locals, setLocals)
                    val setHash = NodeOps.setHash
                    // Unlike case 0, the hash is applied again only when composer.S is true or the
                    // composer.P() value differs from hashCode. A later pass with an equal hash
                    // therefore skips DataBuilder.applyHash.
                    if (composer.S || composer.P() != hashCode) {
                        DataBuilder.applyHash(hashCode, composer, hashCode, setHash)
                    }
                    val setModifier = NodeOps.setModifier
                    androidx.compose.runtime.l_2.s(composer, materialized, setModifier)
                    // Which slots are set picks the arrangement. First and second together give
                    // spreadArrangement, only first gives startArrangement, and only second or
                    // none gives endArrangement.
                    val rowPolicy = OrientedOffset.measurePolicy(
                        if (firstContent != null && secondContent != null) Arrangements.spreadArrangement else if (firstContent != null) Arrangements.startArrangement else Arrangements.endArrangement,
                        Alignments.rowAlignment,
                        composer,
                        48,
                    )
                    // The row is a second node opened inside the column. It uses the same factory
                    // and NodeOps setters, with its own hash, locals and materialized modifier.
                    val rowHashCode = java.lang.Long.hashCode(composer.T)
                    val rowLocals = composer.l()
                    val rowMaterialized = ModifierMaterializer.materialize(composer, baseModifier)
                    composer.e0()
                    if (composer.S) {
                        composer.k(factory)
                    } else {
                        composer.o0()
                    }
                    androidx.compose.runtime.l_2.s(composer, rowPolicy, setPolicy)
                    androidx.compose.runtime.l_2.s(composer, rowLocals, setLocals)
                    if (composer.S || composer.P() != rowHashCode) {
                        DataBuilder.applyHash(rowHashCode, composer, rowHashCode, setHash)
                    }
                    androidx.compose.runtime.l_2.s(composer, rowMaterialized, setModifier)
                    // The first slot is never called directly. It is wrapped in ContentWrapper(4,
                    // ...) inside a ComposableLambdas lambda and drawn through
                    // MaterialButtons.render with header.
                    if (firstContent != null) {
                        // Each branch passes its own constant to composer.b0 and then reaches the
                        // shared composer.p(false). This keeps the number of calls the same
                        // whichever branch runs.
                        composer.b0(-516028300)
                        MaterialButtons.render(header, ComposableLambdas.create(-738208900, ContentWrapper(4, firstContent), composer), composer, 48)
                    } else {
                        composer.b0(-580866598)
                    }
                    composer.p(false)
                    // The second slot, when set, is called directly with 0 inside the row, after
                    // the button.
                    if (secondContent == null) {
                        composer.b0(-515799087)
                    } else {
                        composer.b0(260455984)
                        secondContent.invoke(composer, 0)
                    }
                    composer.p(false)
                    // This p(true) comes after the row's children. The one at the end comes after
                    // the divider and pairs with the column opened first.
                    composer.p(true)
                    // The divider is drawn in palette.lineColor when at least one of the three
                    // slots is set, and left out only when all three are null.
                    if (thirdContent == null && firstContent == null && secondContent == null) {
                        composer.b0(-315631882)
                    } else {
                        composer.b0(-250360576)
                        StatsRecordingFragment.drawLine(null, 0.0f, palette.lineColor, composer, 0, 3)
                    }
                    composer.p(false)
                    composer.p(true)
                } else {
                    composer.V()
                }
            }
        }
        // Every case reaches this point, so callers always get Unit.
        return Unit
    }
}
