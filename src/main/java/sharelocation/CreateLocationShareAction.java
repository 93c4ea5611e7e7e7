/*
 * Handles the choice made in an ActionDialog by starting a new location share for the car chosen
 * in the activity's preferences. It looks the car up in the activity's location store and requires
 * a synced car. It then hands a ShareActionResult in mode 0 to a ShareLocationTask, together with
 * the car's lastUpdate, -1 as the shared location id, and the chosen day count.
 */
package sharelocation;

import android.content.Context;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.share.ShareLocationActivity;
import com.synovia.mycartracks.component.ActionDialog;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.ShareLocationTask;

public final class CreateLocationShareAction
        extends ActionDialog {

    public CreateLocationShareAction(
            final ShareLocationActivity activity,
            Context context) {

        super(context);
        this.activity = activity;
    }

    @Override
    public final void onActionSelected(final int days) {
        Car car;

        final ShareLocationActivity activity;

        activity = this.activity;
        // If no car is found for the selected car id, the method ends without any message.
        car = activity.locationStore.getCarById(AppUtils.getSelectedCarId(activity.preferences));
        if (car != null) {
            // A lastUpdate of -1 shows the sync-first message instead of starting a task.
            if (car.lastUpdate != -1L) {

                final ShareActionResult result;

                result = new ShareActionResult(this, activity, 0);
                new ShareLocationTask(
                        result,
                        car.lastUpdate,
                        -1L,
                        days,
                        activity.getString(R.string.shared_location_created),
                        activity.getString(R.string.shared_location_create_problem)).execute(new Void[]{null, null, null});
            } else {
                AppUtils.showMessage(activity, activity.getString(R.string.sync_your_vehicle_first));
            }
        }
    }

    public final ShareLocationActivity activity;
}
