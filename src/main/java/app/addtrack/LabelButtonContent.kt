/*
 * Shows the label text of an AddressSuggestion through t5_2.b. Drawing is skipped only when the
 * flags masked with 17 equal 16 and E() returns true. Kind 0 and every other kind run identical
 * code, so kind has no effect on the output.
 */
package app.addtrack

import androidx.compose.runtime.r_2
import androidx.compose.runtime.x_2
import b0.u1_2
import app.routing.AddressSuggestion
import app.ui4.t5_2

/**
 * Only label.label is read; the p1 argument is ignored in both branches.
 */
class LabelButtonContent(
    @JvmField val label: AddressSuggestion,
    @JvmField val kind: Int,
) : (u1_2, r_2, Int) -> Unit {
    override fun invoke(
        p1: u1_2,
        p2: r_2,
        p3: Int
    ) {
        when (kind) {
            0 -> {
                val composer = p2
                val changedFlags = p3

                // Example: flags 17 gives 17 and 17 = 17, so the text is always emitted; flags 16
                // gives 16, and E() then decides.
                if ((changedFlags and 17) == 16 && (composer as x_2).E()) {
                    composer.V()
                } else {
                    t5_2.b(
                        label.label,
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
                        null,
                        composer,
                        0,
                        0,
                        262142
                    )
                }
            }
            else -> {
                val composer = p2
                val bitmask = p3

                // Same check as the kind 0 branch, with the flags held in bitmask.
                if ((bitmask and 17) == 16 && (composer as x_2).E()) {
                    composer.V()
                } else {
                    t5_2.b(
                        label.label,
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
                        null,
                        composer,
                        0,
                        0,
                        262142
                    )
                }
            }
        }
    }
}
