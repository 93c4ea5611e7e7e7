/*
 * Extends an existing location share by the number of days picked in an ActionDialog. It follows
 * the same steps as creating a share, with three differences: it passes the stored
 * sharedLocationId to ShareLocationTask instead of -1, it uses the prolong texts, and its
 * ShareActionResult uses mode 1, so that result casts its action back to this class.
 */
package sharelocation;

import android.content.Context;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.share.ShareLocationActivity;
import com.synovia.mycartracks.component.ActionDialog;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.ShareLocationTask;

public final class ProlongLocationShareAction
        extends ActionDialog {

    public ProlongLocationShareAction(
            final ShareLocationActivity activity,
            Context context,
            long sharedLocationId) {

        super(context);
        this.activity = activity;
        this.sharedLocationId = sharedLocationId;
    }

    @Override
    public final void onActionSelected(final int days) {
        Car car;

        final ShareLocationActivity activity;

        activity = this.activity;
        // The car comes from the selected car id in preferences, not from the shared location; a
        // missing car returns silently.
        car = activity.locationStore.getCarById(AppUtils.getSelectedCarId(activity.preferences));
        if (car != null) {
            if (car.lastUpdate != -1L) {

                final ShareActionResult result;

                result = new ShareActionResult(this, activity, 1);
                new ShareLocationTask(
                        result,
                        car.lastUpdate,
                        this.sharedLocationId,
                        days,
                        activity.getString(R.string.shared_location_prolonged),
                        activity.getString(R.string.shared_location_prolong_problem)).execute(new Void[]{null, null, null});
            } else {
                AppUtils.showMessage(activity, activity.getString(R.string.sync_your_vehicle_first));
            }
        }
    }

    public final ShareLocationActivity activity;
    /**
     * Id of the share to prolong, fixed at construction; ShareMenuListener passes the id of the
     * selected StatusRecord.
     */
    public final long sharedLocationId;
}
