/*
 * Lays out the detail screen as an outer column emitted directly through the composer. The
 * displayed start and end times come from startTime and endTime. Each row's click handler is built
 * from the separate startTimeState or endTimeState holder with selector 15 or 16. The two buttons
 * below, in a nested column, call onStartPickerClick and onEndPickerClick and use the content
 * lambdas from WorkHoursComposables. Both columns follow the same sequence: e0, then k or o0, then
 * five l_2 setter calls, and each is closed by its own p(true) at the end.
 */
package app.addtrack

import com.synovia.mycartracks.R
import com.synovia.mycartracks.ui.activity.WorkHoursDetailActivity2

/** Content of the work hours detail screen: start and end time rows followed by two buttons. */
class WorkHoursTimePickers(
    private val activity: WorkHoursDetailActivity2,
    private val startTime: androidx.compose.runtime.m1_2<Long>,
    private val startTimeState: androidx.compose.runtime.m1_2<Long>,
    private val endTime: androidx.compose.runtime.m1_2<Long>,
    private val endTimeState: androidx.compose.runtime.m1_2<Long>,
    private val onStartPickerClick: () -> Unit,
    private val onEndPickerClick: () -> Unit,
) : (b0.k1_2, androidx.compose.runtime.r_2, Int) -> Unit {

    override fun invoke(padding: b0.k1_2, composer: androidx.compose.runtime.r_2, type: Int) {
        // The incoming flags are copied so bits derived from padding can be added.
        var type = type
        val composerImpl = composer as androidx.compose.runtime.x_2
        // When the bits under 6 are clear, they become 4 if f(padding) is true and 2 otherwise.
        // For example, type 0 becomes 4 or 2.
        if (type and 6 == 0) type = type or if (composerImpl.f(padding)) 4 else 2
        // A computed 4 or 2 never matches 18 under mask 0x13, so content is built. For example, a
        // caller passing 18 keeps its bits and reaches E(), and V() runs instead when E() is true.
        if (type and 0x13 == 18 && composerImpl.E()) {
            composerImpl.V()
        } else {
            val modifier = l1.m_2.a
            // Padding is applied to the base modifier before the 16f step, and only then is the
            // result passed through v.n_2.j.
            val columnModifier = v.n_2.j(b0.b_2.k(b0.b_2.j(modifier, padding), 16f), v.n_2.g(composer))
            val spacing = b0.h.g(20f)
            val alignment = l1.c_2.m
            val columnPolicy = b0.r_2.a(spacing, alignment, composer, 6)
            // Long.hashCode folds the high and low 32 bits of T with xor.
            val keyHash = java.lang.Long.hashCode(composerImpl.T)
            val localMap = composerImpl.l()
            val materializedModifier = l1.a_2.c(composer, columnModifier)
            val nodeFactory = k2.h.b
            composerImpl.e0()
            // k(nodeFactory) is called when S is true and o0() otherwise. Either way, the five
            // setter calls below must follow in this order.
            if (composerImpl.S) {
                composerImpl.k(nodeFactory)
            } else {
                composerImpl.o0()
            }
            val setPolicy = k2.h.f
            androidx.compose.runtime.l_2.s(composer, columnPolicy, setPolicy)
            val setLocalMap = k2.h.e
            androidx.compose.runtime.l_2.s(composer, localMap, setLocalMap)
            val setKeyHash = k2.h.g
            androidx.compose.runtime.l_2.i(composer, keyHash, setKeyHash)
            val onNodeApplied = k2.h.h
            androidx.compose.runtime.l_2.p(composer, onNodeApplied)
            val setModifier = k2.h.d
            androidx.compose.runtime.l_2.s(composer, materializedModifier, setModifier)

            // Start time row; its click handler is remembered across recompositions
            val startTimeInMillis: Long = startTime.value
            // Each b0 call is paired with the p(false) that follows the remembered value. The end
            // row repeats the same key in its own group.
            composerImpl.b0(5004770)
            var rememberedStartClick = composerImpl.P()
            val empty = androidx.compose.runtime.q_2.a
            if (rememberedStartClick === empty) {
                // A new handler is built and stored with l0 only when P() returns the q_2.a
                // object; otherwise the stored value is reused.
                rememberedStartClick = androidx.compose.foundation.lazy.layout.h0_2(startTimeState, 15)
                composerImpl.l0(rememberedStartClick)
            }
            val onStartTimeClick = rememberedStartClick as () -> Unit
            composerImpl.p(false)
            // The same flag value, 6 or 384, is passed to both TimeRow calls.
            activity.TimeRow(R.string.start_time, startTimeInMillis, onStartTimeClick, composer, 6 or 384)

            // End time row
            val endTimeInMillis: Long = endTime.value
            composerImpl.b0(5004770)
            var rememberedEndClick = composerImpl.P()
            if (rememberedEndClick === empty) {
                rememberedEndClick = androidx.compose.foundation.lazy.layout.h0_2(endTimeState, 16)
                composerImpl.l0(rememberedEndClick)
            }
            val onEndTimeClick = rememberedEndClick as () -> Unit
            composerImpl.p(false)
            activity.TimeRow(R.string.end_time, endTimeInMillis, onEndTimeClick, composer, 6 or 384)

            // Nested column holding the two buttons
            val buttonsPolicy = b0.r_2.a(b0.h.g(12f), alignment, composer, 6)
            // T is read again here, after both rows, rather than reusing the outer keyHash.
            val buttonsKeyHash = java.lang.Long.hashCode(composerImpl.T)
            val buttonsLocalMap = composerImpl.l()
            val buttonsModifier = l1.a_2.c(composer, modifier)
            // The button column repeats the outer sequence with 12f spacing, the same alignment,
            // and the plain base modifier instead of the padded one.
            composerImpl.e0()
            if (composerImpl.S) {
                composerImpl.k(nodeFactory)
            } else {
                composerImpl.o0()
            }
            androidx.compose.runtime.l_2.s(composer, buttonsPolicy, setPolicy)
            androidx.compose.runtime.l_2.s(composer, buttonsLocalMap, setLocalMap)
            androidx.compose.runtime.l_2.i(composer, buttonsKeyHash, setKeyHash)
            androidx.compose.runtime.l_2.p(composer, onNodeApplied)
            androidx.compose.runtime.l_2.s(composer, buttonsModifier, setModifier)
            val firstButtonStyle = v0.r_2.e(composer)
            // The first button gets onStartPickerClick and the second gets onEndPickerClick. The
            // other arguments are the same for both, apart from the style object obtained for each
            // call and the content lambda.
            v0.q0_2.h(
                onStartPickerClick, firstButtonStyle, null, false, null, null, null,
                WorkHoursComposables.firstButtonContent, composer, 805306368, 508,
            )
            val secondButtonStyle = v0.r_2.e(composer)
            v0.q0_2.h(
                onEndPickerClick, secondButtonStyle, null, false, null, null, null,
                WorkHoursComposables.secondButtonContent, composer, 805306368, 508,
            )
            // The first p(true) closes the button column and the second closes the outer column,
            // in the reverse order of opening.
            composerImpl.p(true)
            composerImpl.p(true)
        }
    }
}
