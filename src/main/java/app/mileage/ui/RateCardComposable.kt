package app.mileage.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import app.work.update.MileageRateCard

import com.synovia.mycartracks.R
import com.synovia.mycartracks.ui.fragment.MileageRateMessageFragmentCompose

/**
 * Index 0 draws the card; any other index is the themed wrapper around the index-0 content.
 */
class RateCardComposable(
    val fragment: MileageRateMessageFragmentCompose,
    val index: Int
) : @Composable () -> Unit
{
    @Composable
    override fun invoke() {
        when (index) {
            0 -> {
                // Nothing is emitted while the card's visibility state is false, so neither action
                // is created.
                if (!fragment.cardVisible2.value) {
                    return
                }

                val text = fragment.getString(R.string.setup_mileage_rates_desc)
                // The click actions are remembered and only recreated when the fragment changes
                val onDismiss = remember(fragment) { RateCardClickAction(fragment, 0) }
                // The two remembered actions differ only by index, 0 for dismiss and 1 for the
                // button.
                val onButton = remember(fragment) { RateCardClickAction(fragment, 1) }
                MileageRateCard.show(text, onDismiss, onButton)
                return
            }
            else -> {
                // The index-0 content is remembered and then drawn inside the theme.
                MaterialTheme { remember(fragment) { RateCardComposable(fragment, 0) }() }
                return
            }
        }
    }

}
