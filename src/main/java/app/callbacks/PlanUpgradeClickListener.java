/*
 * Handles the two buttons of a PlanUpgradeMessageFragment card. Code 0 logs an analytics event,
 * enqueues a PlanUpgradeWorker request built from the user's email, and observes that work's
 * status for as long as the fragment's lifecycle allows. Any other code logs the dismissal and
 * hides the card.
 */
package app.callbacks;

import android.content.Context;
import android.view.View;

import com.synovia.mycartracks.fragment.PlanUpgradeMessageFragment;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.worker.PlanUpgradeWorker;

public final class PlanUpgradeClickListener implements View.OnClickListener {

    public final PlanUpgradeMessageFragment fragment;
    public final int action;

    public PlanUpgradeClickListener(final PlanUpgradeMessageFragment owner, final int i) {
        this.action = i;
        this.fragment = owner;
    }

    @Override
    public final void onClick(final View v) {
        switch (this.action) {
            case 0: {
                final PlanUpgradeMessageFragment localFragment = fragment;
                final Context context = localFragment.getContext();
                FirebaseManager.getInstance(context).logEvent("plan_upgrade_card_button_clicked");
                androidx.work.Data inputData = PlanUpgradeWorker.createPlanUpgradeRequest(AppUtils.getUserEmail(localFragment.preferences));
                androidx.work.OneTimeWorkRequest.Builder builder = new androidx.work.OneTimeWorkRequest.Builder(PlanUpgradeWorker.class);
                builder.setInputData(inputData);
                androidx.work.OneTimeWorkRequest workRequest = builder.build();
                androidx.work.WorkManager workManager = androidx.work.WorkManager.getInstance();
                workManager.enqueue(workRequest);
                // The observer is bound to the fragment as lifecycle owner, so updates stop once
                // the fragment is destroyed; the observer also receives the fragment and the
                // context captured earlier.
                workManager.getWorkInfoByIdLiveData(workRequest.getId()).observe(
                        localFragment, new androidx.compose.foundation.lazy.layout.m1_2(3, localFragment, context));
                return;
            }
            default: {
                final PlanUpgradeMessageFragment localFragment2 = fragment;
                FirebaseManager.getInstance(localFragment2.getContext()).logEvent("plan_upgrade_card_dismiss_button_clicked");
                // Hides the parent view at once and also passes false to setCardVisible.
                localFragment2.parentView.setVisibility(View.GONE);
                localFragment2.setCardVisible(false);
            }
        }
    }
}
