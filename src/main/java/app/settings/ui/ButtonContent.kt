/*
 * Supplies the text label content for three dialog buttons as a composable lambda over
 * ButtonScope. The instance's kind picks the string resource: 0 for cancel, 1 for save and any
 * other value for the work hours schedule. The three companion instances are shared, and invoke
 * draws a MaterialButtons.TextButton with the chosen label.
 */
package app.settings.ui

import androidx.compose.runtime.Composer
import com.synovia.mycartracks.R
import layout.ButtonScope
import app.ui4.MaterialButtons
import resources.StringResources

internal class ButtonContent(
    val kind: Int
) : Function3<ButtonScope, Composer, Int, Unit> {

    companion object {
        @JvmField
        val workHoursButton = ButtonContent(2)
        @JvmField
        val saveButton = ButtonContent(1)
        @JvmField
        val cancelButton = ButtonContent(0)
    }

    // Draws the label unless the inputs are unchanged and the composer may skip the group.
    override fun invoke(p1: ButtonScope, p2: Composer, p3: Int) {
        when (kind) {
            0 -> {
                // With p3 = 16, p3 and 17 is 16, so the label is drawn only while the composer is
                // not skipping. With p3 = 0, 1 or 17 the result differs from 16, so it is always
                // drawn.
                if ((p3 and 17) != 16 || !p2.skipping) {
                    // Only the string argument differs between the three calls.
                    MaterialButtons.TextButton(
                        StringResources.stringResource(p2, R.string.cancel),
                        null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                        p2, 0, 0, 262142
                    )
                } else {
                    // The skip path must still close the group so the composition stays aligned.
                    p2.skipToGroupEnd()
                }
            }
            1 -> {
                if ((p3 and 17) != 16 || !p2.skipping) {
                    MaterialButtons.TextButton(
                        StringResources.stringResource(p2, R.string.save),
                        null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                        p2, 0, 0, 262142
                    )
                } else {
                    p2.skipToGroupEnd()
                }
            }
            else -> {
                if ((p3 and 17) != 16 || !p2.skipping) {
                    MaterialButtons.TextButton(
                        StringResources.stringResource(p2, R.string.work_hours_schedule),
                        null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                        p2, 0, 0, 262142
                    )
                } else {
                    p2.skipToGroupEnd()
                }
            }
        }
    }
}
