/*
 * Handles three kinds of click on PlanUpgradeActivity, chosen by action. Action 0 reacts only to
 * the upgrade button: it logs an analytics event, shows the status view, and builds a
 * PlanUpgradeWorker request from the user's email. It then enqueues that request on WorkManager
 * and observes the request's WorkInfo with an m1_2 observer built from 15, the activity and the
 * email. Action 1 closes the screen, and any other action opens the pricing web page in a browser.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.compose.foundation.lazy.layout.m1_2;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.PlanUpgradeActivity;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.worker.PlanUpgradeWorker;

public final class PlanUpgradeClickListener implements View.OnClickListener {
    public final int action;
    public final PlanUpgradeActivity activity;

    public PlanUpgradeClickListener(PlanUpgradeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PlanUpgradeActivity activity;
        switch (this.action) {
            case 0: {
                activity = this.activity;
                // Clicks on any other view under action 0 do nothing.
                if (view.getId() == R.id.a_plan_upgrade_button) {
                    int stable = PlanUpgradeActivity.defaultFlag;
                    FirebaseManager.getInstance(activity)
                            .logEvent("plan_upgrade_button_clicked");
                    activity.setStatusVisible(true);
                    activity.getApplicationContext();
                    String userEmail = AppUtils.getUserEmail(activity.preferences);
                    androidx.work.Data planUpgradeInput = PlanUpgradeWorker.createPlanUpgradeRequest(userEmail);
                    androidx.work.OneTimeWorkRequest.Builder requestBuilder = new androidx.work.OneTimeWorkRequest.Builder(PlanUpgradeWorker.class);
                    requestBuilder.setInputData(planUpgradeInput);
                    androidx.work.OneTimeWorkRequest paymentRequest = requestBuilder.build();
                    androidx.work.WorkManager workManager = androidx.work.WorkManager.getInstance();
                    workManager.enqueue(paymentRequest);
                    // Observing with the activity as lifecycle owner stops updates once the
                    // activity is destroyed; the status view is not hidden here.
                    workManager.getWorkInfoByIdLiveData(paymentRequest.getId()).observe(activity, new m1_2(15, activity, userEmail));
                }
                break;
            }
            case 1: {
                activity = this.activity;
                activity.finish();
                break;
            }
            // Every action other than 0 and 1 lands here, including negative values.
            default: {
                activity = this.activity;
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://www.vehiclelog.example/pricing"));
                activity.startActivity(intent);
            }
        }
    }
}
