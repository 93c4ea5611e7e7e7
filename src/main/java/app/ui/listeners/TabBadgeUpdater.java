/*
 * Refreshes the three badges on the main screen's bottom buttons from counts and flags captured
 * when the task was created. The home badge shows without a number when there is an error or
 * something pending. The tracks badge shows the unsynced track count, and the more badge shows the
 * unsynced car count. Each badge is created and attached to its button once, stored on
 * MainActivity3, and reused on later runs.
 */
package app.ui.listeners;

import android.util.TypedValue;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.support.AppUtils;
import app.logging.AppLog;

import java.util.concurrent.ExecutorService;

/**
 * Runnable that updates the badge texts.
 */
public final class TabBadgeUpdater implements Runnable {
    public final boolean hasError;
    public final boolean showing;
    public final MainActivity3 activity;
    public final int notSyncCarsCount;
    public final int notSyncTracksCount;

    /**
     * The track count comes before the car count, and the error and pending flags fill hasError
     * and showing.
     */
    public TabBadgeUpdater(MainActivity3 mainActivity3, int tracksCount, int carsCount, boolean error, boolean
            pending) {
        activity = mainActivity3;
        notSyncTracksCount = tracksCount;
        notSyncCarsCount = carsCount;
        hasError = error;
        showing = pending;
    }

    @Override
    public final void run() {
        ExecutorService service = MainActivity3.executor;

        AppLog.logger.debug("notSyncTracksCount: %d, notSyncCarsCount: %d", notSyncTracksCount, notSyncCarsCount);

        if (activity.homeBadge == null) {
            // The first run creates the home badge and offsets it 11 dp on both axes. Later runs
            // skip this block, so the offsets are set only once.
            activity.homeBadge = BadgeDrawable.create(activity);
            int dimension = AppUtils.dpToPx(11, activity);
            BadgeDrawable badgeDrawable = activity.homeBadge;
            // The horizontal offset with and without text both get the same 11 dp value.
            badgeDrawable.setHorizontalOffset(dimension);

            activity.homeBadge.setVerticalOffset(AppUtils.dpToPx(11, activity));
            BadgeUtils.attachBadgeDrawable(activity.homeBadge, activity.homeButton);
        }
        if (hasError || showing) {
            activity.homeBadge.setVisible(true);
            // An error takes priority: with both flags true, the badge gets the theme's
            // colorError. Pending alone gets the orange color.
            if (hasError) {
                TypedValue typedValue = new TypedValue();
                activity.getTheme().resolveAttribute(R.attr.colorError, typedValue, true);
                activity.homeBadge.setBackgroundColor(typedValue.data);
            } else {
                activity.homeBadge.setBackgroundColor(activity.getColor(R.color.orange3));
            }
        } else {
            // This method never sets a number on the home badge; it only clears the number when
            // hiding the badge.
            activity.homeBadge.clearNumber();
            activity.homeBadge.setVisible(false);
        }
        if (activity.tracksBadge == null) {
            activity.tracksBadge = BadgeDrawable.create(activity);
            BadgeUtils.attachBadgeDrawable(activity.tracksBadge, activity.tracksButton);
        }
        // A count of zero or below hides the badge and clears its number. For example, 3 unsynced
        // tracks shows 3 on the tracks button, and 0 hides the badge.
        if (notSyncTracksCount > 0) {
            BadgeDrawable badge = activity.tracksBadge;
            int max = Math.max(0, notSyncTracksCount);
            badge.setNumber(max);
            activity.tracksBadge.setVisible(true);
        } else {
            activity.tracksBadge.clearNumber();
            activity.tracksBadge.setVisible(false);
        }
        if (activity.moreBadge == null) {
            activity.moreBadge = BadgeDrawable.create(activity);
            BadgeUtils.attachBadgeDrawable(activity.moreBadge, activity.moreButton);
        }
        // Same rule for cars on the more button. The hide branch below runs only when this
        // condition fails.
        if (notSyncCarsCount > 0) {
            BadgeDrawable badge = activity.moreBadge;
            int max = Math.max(0, notSyncCarsCount);
            badge.setNumber(max);
            activity.moreBadge.setVisible(true);
            return;
        }
        activity.moreBadge.clearNumber();
        activity.moreBadge.setVisible(false);
    }
}
