package app.mileage.ui

import androidx.compose.runtime.k3_2
import androidx.compose.runtime.q_2
import androidx.compose.runtime.r_2
import androidx.compose.runtime.x_2

import app.work.update.MileageRateCard

import com.synovia.mycartracks.R
import com.synovia.mycartracks.ui.fragment.MileageRateMessageFragmentCompose

import composeutil.ComposableLambdas

import theme.AppTheme

/**
 * Index 0 draws the card; any other index is the themed wrapper around the index-0 content.
 */
class RateCardComposable(
    val fragment: MileageRateMessageFragmentCompose,
    val index: Int
) : Function2<r_2, Int, Unit>
{
    override fun invoke(composer: r_2, changed: Int) {
        when (index) {
            0 -> {
                // Skipping is only considered when the low two bits of changed equal 2.
                if ((changed and 3) == 2) {
                    val composer = composer as x_2
                    if (composer.E()) {
                        composer.V()
                        return
                    }
                }
                // Nothing is emitted while the card's visibility state is false, so neither action
                // is created.
                if (!((fragment.cardVisibleState as k3_2).value as Boolean)) {
                    return
                }

                val text = fragment.getString(R.string.setup_mileage_rates_desc)
                val composerImpl = composer as x_2
                // The click actions are remembered and only recreated when the fragment changes
                composerImpl.b0(5004770)
                val dismissChanged = composerImpl.h(fragment)
                var dismissAction = composerImpl.P()
                if (dismissChanged || dismissAction == q_2.a) {
                    dismissAction = RateCardClickAction(fragment, 0)
                    composerImpl.l0(dismissAction)
                }

                val onDismiss = dismissAction as () -> Unit
                composerImpl.p(false)
                // Both groups use the same key; the two remembered actions differ only by index, 0
                // for dismiss and 1 for the button.
                composerImpl.b0(5004770)
                val buttonChanged = composerImpl.h(fragment)
                var buttonAction = composerImpl.P()
                if (buttonChanged || buttonAction == q_2.a) {
                    buttonAction = RateCardClickAction(fragment, 1)
                    composerImpl.l0(buttonAction)
                }

                val onButton = buttonAction as () -> Unit
                composerImpl.p(false)
                MileageRateCard.show(text, onDismiss, onButton, composerImpl, 0)
                return
            }
            else -> {
                if ((changed and 3) == 2) {
                    val composer = composer as x_2
                    if (composer.E()) {
                        composer.V()
                        return
                    }
                }

                // The index-0 content is passed through remember with a fixed key and then drawn
                // inside the app theme.
                AppTheme.wrap(
                    ComposableLambdas.remember(
                        -2024270944,
                        RateCardComposable(fragment, 0),
                        composer
                    ),
                    composer,
                    6
                )
                return
            }
        }
    }

}
