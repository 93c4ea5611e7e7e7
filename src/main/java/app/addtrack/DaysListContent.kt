/*
 * Builds one of two column layouts, chosen by kind. Kind 0 treats content as a List of DayState
 * and context as a WorkHoursSetDaysActivity2. It renders each day through the activity's DayRow
 * with remembered click and select callbacks and a divider between rows. Any other kind treats
 * content as a String and renders a card: a header row with an icon and the setup_mileage_rates
 * title, then the text, then a row of two buttons wired to onClick and onSelect. What content,
 * onClick and onSelect must hold therefore depends entirely on kind, and a mismatched kind makes
 * the casts in invoke throw ClassCastException.
 */
package app.addtrack

import android.content.Context
import androidx.compose.foundation.lazy.layout.j1_2
import androidx.compose.runtime.r_2
import androidx.compose.runtime.x_2
import b0.k1_2
import b0.s1_2
import b0.x1_2
import cards.CardButtonLabel
import com.synovia.mycartracks.R
import com.synovia.mycartracks.ui.activity.WorkHoursSetDaysActivity2
import app.ui4.j7_2
import app.ui4.k7_2
import app.ui4.o3_2
import app.ui4.t5_2

/**
 * The fields are untyped so one class can serve both kinds; they are cast inside invoke. p1 is
 * read only by kind 0, as the padding applied to the column.
 */
class DaysListContent(
    @JvmField val content: Any,
    @JvmField val context: Context,
    @JvmField val onClick: Function<*>,
    @JvmField val onSelect: Function<*>,
    @JvmField val kind: Int,
) : (Any, r_2, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        p1: Any,
        p2: r_2,
        p3: Int
    ) {
        // Both layouts pass this same alignment to b0.r_2.a for their outer column.
        val startAlignment = l1.c_2.m
        when (kind) {
            0 -> {
                val paddingValues = p1 as k1_2
                val composer = p2
                val flags = p3

                // When the 2 and 4 bits of flags are both clear, f(paddingValues) decides which
                // one is added: 4 if it returns true, 2 otherwise. Example: flags 0 with f
                // returning false gives changed 2. Then (2 and 19) is 2, not 18, so the list is
                // drawn.
                var changed = flags
                if ((flags and 6) == 0) {
                    changed = flags or if ((composer as x_2).f(paddingValues)) 4 else 2
                }
                // Mask 19 keeps the 1, 2 and 16 bits. Only the value 18 (the 2 bit plus 16) lets
                // E() be consulted. Example: flags 16 with f false gives changed 18, which reaches
                // E().
                if ((changed and 19) == 18 && (composer as x_2).E()) {
                    composer.V()
                } else {
                    // The padding from p1 is applied to l1.m_2.a first, and v.n_2.j then combines
                    // the result with what v.n_2.g returns for this composer.
                    val modifier = v.n_2.j(b0.b_2.j(l1.m_2.a, paddingValues), v.n_2.g(composer))
                    // These casts throw if context is not a WorkHoursSetDaysActivity2 or a handler
                    // is not a function. The List cast does not check element types, so a
                    // non-DayState element fails only when the loop reaches it.
                    val days = content as List<DayState>
                    val activity = context as WorkHoursSetDaysActivity2
                    val onDayClick = onClick as (Any?) -> Unit
                    val onDaySelect = onSelect as (Any?, Any?) -> Unit

                    // Column layout node holding one row per day.
                    val columnPolicy = b0.r_2.a(b0.h.c, startAlignment, composer, 0)
                    // Each node here follows the same order. First the key hash and local map are
                    // read and the modifier is materialized. Then e0 is called, followed by
                    // k(nodeFactory) when S is true or o0 otherwise. Finally five l_2 calls pass
                    // the policy, local map, key hash and modifier against the matching k2.h
                    // entries. The header row and button row below repeat this order.
                    val composerImpl = composer as x_2
                    val keyHash = composerImpl.T.hashCode()
                    val localMap = composerImpl.l()
                    val materialized = l1.a_2.c(composer, modifier)
                    val nodeFactory = k2.h.b
                    composerImpl.e0()
                    if (composerImpl.S) {
                        composerImpl.k(nodeFactory)
                    } else {
                        composerImpl.o0()
                    }
                    androidx.compose.runtime.l_2.s(composer, columnPolicy, k2.h.f)
                    androidx.compose.runtime.l_2.s(composer, localMap, k2.h.e)
                    androidx.compose.runtime.l_2.i(composer, keyHash, k2.h.g)
                    androidx.compose.runtime.l_2.p(composer, k2.h.h)
                    androidx.compose.runtime.l_2.s(composer, materialized, k2.h.d)
                    composerImpl.b0(1875521478)
                    days.forEachIndexed { index, day ->
                        val empty = androidx.compose.runtime.q_2.a

                        // Remembered callbacks, recreated only when the handler or the day changes.
                        composerImpl.b0(-1633490746)
                        val clickChanged = composerImpl.f(onDayClick) or composerImpl.f(day)
                        var clickCallback = composerImpl.P()
                        // Both f calls always run, because Boolean or does not short-circuit. A
                        // new callback is built when either reports true or when P() hands back
                        // the q_2.a value, and it is then passed to l0.
                        if (clickChanged || clickCallback === empty) {
                            clickCallback = j1_2(19, onDayClick, day)
                            composerImpl.l0(clickCallback)
                        }
                        val onDayClicked = clickCallback as () -> Unit
                        composerImpl.p(false)

                        composerImpl.b0(-1633490746)
                        val selectChanged = composerImpl.f(onDaySelect) or composerImpl.f(day)
                        var selectCallback = composerImpl.P()
                        if (selectChanged || selectCallback === empty) {
                            // The select callback is cast to a one-argument function, while the
                            // click callback above is cast to a no-argument one. DayRow receives
                            // both, together with the day.
                            selectCallback = androidx.compose.foundation.lazy.layout.c_2(27, onDaySelect, day)
                            composerImpl.l0(selectCallback)
                        }
                        val onDaySelected = selectCallback as (Any?) -> Unit
                        composerImpl.p(false)

                        activity.DayRow(day, onDayClicked, onDaySelected, composer, 0)
                        composerImpl.b0(1875530760)
                        // Divider between rows, not after the last one.
                        if (index < days.lastIndex) {
                            // With three days lastIndex is 2, so dividers follow rows 0 and 1 and
                            // none follows row 2. A single day gets no divider, and an empty list
                            // emits no rows at all.
                            v0.q0_2.e(null, 0.0f, 0L, composer, 0, 7)
                        }
                        composerImpl.p(false)
                    }
                    // These two calls come in reverse order of b0(1875521478) and e0 above. Adding
                    // or removing one without its counterpart unbalances the sequence.
                    composerImpl.p(false)
                    composerImpl.p(true)
                }
            }
            else -> {
                val composer = p2
                val flags = p3

                // Example: flags 17 always draws the card; flags 16 draws it only when E() returns
                // false.
                if ((flags and 17) == 16 && (composer as x_2).E()) {
                    composer.V()
                } else {
                    val fullWidth = x1_2.a
                    // largeSpacing goes to b0.b_2.l for the card and to x1_2.k for the icon.
                    // mediumSpacing goes to b0.b_2.l and to the two x1_2.c spacers. smallSpacing,
                    // set below, goes to the spacer after the icon and to buttonModifier.
                    val largeSpacing = 24f
                    val mediumSpacing = 16f
                    val cardModifier = b0.b_2.l(fullWidth, mediumSpacing, largeSpacing)
                    val text = content as String
                    val onPrimaryClick = onClick as () -> Unit
                    val onSecondaryClick = onSelect as () -> Unit

                    val columnPolicy = b0.r_2.a(b0.h.c, startAlignment, composer, 0)
                    val composerImpl = composer as x_2
                    val keyHash = composerImpl.T.hashCode()
                    val localMap = composerImpl.l()
                    val materialized = l1.a_2.c(composer, cardModifier)
                    val nodeFactory = k2.h.b
                    composerImpl.e0()
                    if (composerImpl.S) {
                        composerImpl.k(nodeFactory)
                    } else {
                        composerImpl.o0()
                    }
                    val setMeasurePolicy = k2.h.f
                    androidx.compose.runtime.l_2.s(composer, columnPolicy, setMeasurePolicy)
                    val setLocalMap = k2.h.e
                    androidx.compose.runtime.l_2.s(composer, localMap, setLocalMap)
                    val setKeyHash = k2.h.g
                    androidx.compose.runtime.l_2.i(composer, keyHash, setKeyHash)
                    val applyNode = k2.h.h
                    androidx.compose.runtime.l_2.p(composer, applyNode)
                    val setModifier = k2.h.d
                    androidx.compose.runtime.l_2.s(composer, materialized, setModifier)

                    // Header row: icon and title.
                    val rowArrangement = b0.h.a
                    // The header row passes l1.c_2.k and 48, where the button row below passes
                    // l1.c_2.j and 0.
                    val headerPolicy = s1_2.a(rowArrangement, l1.c_2.k, composer, 48)
                    val headerKeyHash = composerImpl.T.hashCode()
                    val headerLocalMap = composerImpl.l()
                    val headerModifier = l1.a_2.c(composer, fullWidth)
                    composerImpl.e0()
                    if (composerImpl.S) {
                        composerImpl.k(nodeFactory)
                    } else {
                        composerImpl.o0()
                    }
                    androidx.compose.runtime.l_2.s(composer, headerPolicy, setMeasurePolicy)
                    androidx.compose.runtime.l_2.s(composer, headerLocalMap, setLocalMap)
                    androidx.compose.runtime.l_2.i(composer, headerKeyHash, setKeyHash)
                    androidx.compose.runtime.l_2.p(composer, applyNode)
                    androidx.compose.runtime.l_2.s(composer, headerModifier, setModifier)
                    val icon = si.l_2.T(R.drawable.ic_paid_circle_24dp, composer, 6)
                    val modifierRoot = l1.m_2.a
                    o3_2.a(icon, null, x1_2.k(modifierRoot, largeSpacing), 0L, composer, 440, 8)
                    val smallSpacing = 8f
                    b0.b_2.c(composer, x1_2.o(smallSpacing))
                    // The title is read with context.getString from the Context field, unlike the
                    // composer-based resource lookups used in the other files.
                    val title = context.getString(R.string.setup_mileage_rates)
                    val typography = k7_2.a
                    t5_2.b(
                        title,
                        null,
                        0L,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        (composerImpl.j(typography) as j7_2).h,
                        composer,
                        0,
                        0,
                        131070
                    )
                    // This p(true) ends the header row node, so the spacer, text and button row
                    // that follow are placed in the outer column.
                    composerImpl.p(true)

                    b0.b_2.c(composer, x1_2.c(modifierRoot, mediumSpacing))
                    // The String from content is shown here with the k entry of the k7_2.a
                    // typography value, while the title above uses its h entry.
                    t5_2.b(
                        text,
                        null,
                        0L,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        (composerImpl.j(typography) as j7_2).k,
                        composer,
                        0,
                        0,
                        131070
                    )
                    b0.b_2.c(composer, x1_2.c(modifierRoot, mediumSpacing))

                    // Button row.
                    val buttonRowPolicy = s1_2.a(rowArrangement, l1.c_2.j, composer, 0)
                    val buttonRowKeyHash = composerImpl.T.hashCode()
                    val buttonRowLocalMap = composerImpl.l()
                    val buttonRowModifier = l1.a_2.c(composer, modifierRoot)
                    composerImpl.e0()
                    if (composerImpl.S) {
                        composerImpl.k(nodeFactory)
                    } else {
                        composerImpl.o0()
                    }
                    androidx.compose.runtime.l_2.s(composer, buttonRowPolicy, setMeasurePolicy)
                    androidx.compose.runtime.l_2.s(composer, buttonRowLocalMap, setLocalMap)
                    androidx.compose.runtime.l_2.i(composer, buttonRowKeyHash, setKeyHash)
                    androidx.compose.runtime.l_2.p(composer, applyNode)
                    androidx.compose.runtime.l_2.s(composer, buttonRowModifier, setModifier)

                    // Of the four floats, only the third, smallSpacing (8), is non-zero. This
                    // modifier goes to the first button only; the second button gets null.
                    val buttonModifier = b0.b_2.o(
                        modifierRoot,
                        0.0f,
                        0.0f,
                        smallSpacing,
                        0.0f,
                        11
                    )

                    // The first button runs the onClick callback and is labelled by
                    // CardButtonLabel with index 0. The second runs the onSelect callback with
                    // index 1. Both pass v0.r_2.e(composer) as their second argument.
                    v0.q0_2.h(
                        onPrimaryClick,
                        v0.r_2.e(composer),
                        buttonModifier,
                        false,
                        null,
                        null,
                        null,
                        f1.l_2.c(1887497142, CardButtonLabel(context, 0), composer),
                        composer,
                        805306752,
                        504
                    )

                    v0.q0_2.h(
                        onSecondaryClick,
                        v0.r_2.e(composer),
                        null,
                        false,
                        null,
                        null,
                        null,
                        f1.l_2.c(-643458835, CardButtonLabel(context, 1), composer),
                        composer,
                        805306368,
                        508
                    )
                    // The first p(true) ends the button row node and the second ends the outer
                    // card column, in reverse order of how they were opened.
                    composerImpl.p(true)
                    composerImpl.p(true)
                }
            }
        }
    }
}
