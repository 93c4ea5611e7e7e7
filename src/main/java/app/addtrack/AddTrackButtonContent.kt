/*
 * Reusable button content: each value is a lambda with a RowScope receiver, the receiver type of a
 * Material 3 button's content slot, and it emits one Text with a localized string. Because
 * stringResource reads the current configuration, these lambdas can run only inside composition,
 * and their text follows the device language.
 */
package app.addtrack

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.synovia.mycartracks.R

val CANCEL_TEXT_BUTTON: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

val OK_TEXT_BUTTON: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ok))
}

val NO_TEXT_BUTTON: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.no))
}

val YES_TEXT_BUTTON: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.yes))
}

/**
 * OK_TEXT_BUTTON, OK_TEXT_BUTTON_ALT and OK_DEFAULT_BUTTON all show R.string.ok. They are separate
 * values, so changing one leaves the others as they are.
 */
val OK_TEXT_BUTTON_ALT: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ok))
}

val CALCULATE_ROUTE_BUTTON: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.add_track_calculate_route))
}

val REVERSE_ROUTE_BUTTON: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.add_track_reverse_route))
}

val CANCEL_TEXT_BUTTON_ALT: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

/**
 * This and CANCEL_TEXT_BUTTON_ALT repeat CANCEL_TEXT_BUTTON's text.
 */
val CANCEL_TEXT_BUTTON_SECOND: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

val PICK_TIME_BUTTON: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.pick_time))
}

val USE_MON_FRI_BUTTON: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.use_for_other_mon_fri))
}

val USE_MON_SUN_BUTTON: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.use_for_other_mon_sun))
}

val OK_DEFAULT_BUTTON: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ok))
}
