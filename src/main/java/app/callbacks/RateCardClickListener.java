/*
 * Handles the two buttons of the rate card in a RateMessageFragment. Each button logs its own
 * analytics event, stores the click time through PreferenceStore and hides the card. Code 0 then
 * also opens the app's store listing by a market URI.
 */
package app.callbacks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.fragment.RateMessageFragment;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.PreferenceStore;

public final class RateCardClickListener implements View.OnClickListener {

    public final RateMessageFragment fragment;
    public final int action;

    public RateCardClickListener(final RateMessageFragment owner, final int i) {
        this.action = i;
        this.fragment = owner;
    }

    @Override
    public final void onClick(final View v) {
        switch (this.action) {
            case 0: {
                final RateMessageFragment localFragment = fragment;
                FirebaseManager.getInstance(localFragment.getContext()).logEvent("rate_card_button_clicked");
                // The timestamp is stored before launching, so the click counts even when no
                // activity can open the link.
                PreferenceStore.setRateCardLastClickTimestamp(System.currentTimeMillis(), localFragment.preferences);
                localFragment.setCardVisible(false);
                try {
                    final Intent intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + localFragment.getContext().getPackageName()));
                    localFragment.getContext().startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    String message = localFragment.getString(R.string.no_browser_to_open_page);
                    AppUtils.showToast(localFragment.getContext(), message);
                }
                return;
            }
            // Every code other than 0 counts as a dismissal.
            default: {
                final RateMessageFragment localFragment2 = fragment;
                FirebaseManager.getInstance(localFragment2.getContext()).logEvent("rate_card_dismiss_button_clicked");
                PreferenceStore.setRateCardLastClickTimestamp(System.currentTimeMillis(), localFragment2.preferences);
                localFragment2.setCardVisible(false);
            }
        }
    }
}
