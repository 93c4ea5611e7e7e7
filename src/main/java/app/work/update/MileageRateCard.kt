/*
 * Draws a full-width card with a message above a row of two buttons: a text button that calls
 * onDismiss and a filled button that calls onSetup. The object holds no state, so the caller
 * decides what either click does and whether the card stays shown.
 */
package app.work.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.synovia.mycartracks.R

/**
 * The home card that invites the user to set up mileage rates (RateCardComposable draws it): the
 * message, a dismiss button and a setup button, as the view version (f_mileage_rate_message) has.
 */
object MileageRateCard {

    @Composable
    fun show(text: String, onDismiss: () -> Unit, onSetup: () -> Unit) {
        // The 8 dp padding comes after fillMaxWidth, so it makes a margin outside the card, while
        // the Column's 16 dp pads the content inside it.
        Card(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(text = text, style = MaterialTheme.typography.bodyMedium)
                // spacedBy with End alignment puts both buttons at the right edge, 8 dp apart,
                // with the dismiss button first.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, alignment = androidx.compose.ui.Alignment.End)
                ) {
                    TextButton(onClick = onDismiss) { Text(stringResource(R.string.not_now)) }
                    Button(onClick = onSetup) { Text(stringResource(R.string.setup_mileage_rates)) }
                }
            }
        }
    }
}
