package app.ui.listeners;

import android.util.TypedValue;

import app.badge.BadgeConfig;
import app.badge.ProgressDialogHelper;
import com.google.android.material.badge.BadgeState;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.support.AppUtils;
import logging.AppLog;
import app.util.EmojiCompatLoader;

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
     * tracksCount and carsCount drive the numbered tracks and more badges. error and pending only
     * toggle the home badge, which is never given a number here.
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

        // Badges are created on the first run and kept on the activity, so later runs only update
        // them.
        if (activity.homeBadge == null) {
            activity.homeBadge = ProgressDialogHelper.create(activity);
            int dimension = AppUtils.dpToPx(11, activity);
            ProgressDialogHelper badgeDrawable = activity.homeBadge;
            BadgeState.State overridingState = badgeDrawable.state.overridingState;
            BadgeState.State currentState = badgeDrawable.state.currentState;
            // Both states get the same 11 dp value so they stay in step, and bounds are recomputed
            // after each pair of writes.
            overridingState.O = dimension;
            currentState.O = dimension;
            badgeDrawable.updateBounds();
            overridingState.Q = dimension;
            currentState.Q = dimension;
            badgeDrawable.updateBounds();

            activity.homeBadge.setVerticalOffset(AppUtils.dpToPx(11, activity));
            EmojiCompatLoader.attach(activity.homeBadge, activity.homeButton);
        }
        // Error wins over pending: when both are set, the badge takes the theme error colour, not
        // orange.
        if (hasError || showing) {
            activity.homeBadge.setBadgeVisible(true);
            if (hasError) {
                TypedValue typedValue = new TypedValue();
                activity.getTheme().resolveAttribute(R.attr.colorError, typedValue, true);
                activity.homeBadge.setBadgeColor(typedValue.data);
            } else {
                activity.homeBadge.setBadgeColor(activity.getColor(R.color.orange3));
            }
        } else {
            activity.homeBadge.clearNumber();
            activity.homeBadge.setBadgeVisible(false);
        }
        if (activity.tracksBadge == null) {
            activity.tracksBadge = ProgressDialogHelper.create(activity);
            EmojiCompatLoader.attach(activity.tracksBadge, activity.tracksButton);
        }
        // A zero or negative count clears the number and hides the badge.
        if (notSyncTracksCount > 0) {
            ProgressDialogHelper badge = activity.tracksBadge;
            int max = Math.max(0, notSyncTracksCount);
            BadgeConfig config = badge.state;
            // Writing only on a change avoids needless redraws, and the redraw steps run only when
            // hasText() is false.
            if (config.currentState.C != max) {
                config.overridingState.C = max;
                config.currentState.C = max;
                if (!config.hasText()) {
                    badge.textHelper.textWidthDirty = true;
                    badge.updateText();
                    badge.updateBounds();
                    badge.invalidateSelf();
                }
            }
            activity.tracksBadge.setBadgeVisible(true);
        } else {
            activity.tracksBadge.clearNumber();
            activity.tracksBadge.setBadgeVisible(false);
        }
        if (activity.moreBadge == null) {
            activity.moreBadge = ProgressDialogHelper.create(activity);
            EmojiCompatLoader.attach(activity.moreBadge, activity.moreButton);
        }
        if (notSyncCarsCount > 0) {
            ProgressDialogHelper badge = activity.moreBadge;
            int max = Math.max(0, notSyncCarsCount);
            BadgeConfig config = badge.state;
            if (config.currentState.C != max) {
                config.overridingState.C = max;
                config.currentState.C = max;
                if (!config.hasText()) {
                    badge.textHelper.textWidthDirty = true;
                    badge.updateText();
                    badge.updateBounds();
                    badge.invalidateSelf();
                }
            }
            activity.moreBadge.setBadgeVisible(true);
            // Returns here so the hide steps below run only when the car count is not positive.
            return;
        }
        activity.moreBadge.clearNumber();
        activity.moreBadge.setBadgeVisible(false);
    }
}
