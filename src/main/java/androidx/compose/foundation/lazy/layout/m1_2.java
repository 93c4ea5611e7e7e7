/*
 * Runs one of several app callbacks, chosen by the kind fixed at construction, with primary and
 * secondary holding the two values that callback casts and uses. As a WorkManager observer it
 * waits for a finished WorkInfo, reads its linkUrl output, adds campaign query parameters and
 * opens the result in a browser or the in-app web view, showing an error when the work did not
 * succeed. As a Task listener it starts the Play in-app review flow; as a millisecond callback it
 * stores a schedule time; as a preference listener it may send the start-auto-tracking broadcast.
 * Each body casts primary and secondary to the types its kind expects, so a kind paired with the
 * wrong arguments fails with a ClassCastException only when the callback fires.
 */
package androidx.compose.foundation.lazy.layout;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.lifecycle.Observer;
import androidx.preference.Preference;

import com.google.android.play.core.review.ReviewInfo;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.AutoRecordingSettingsActivity;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.OnlineTrackingSettingsActivity;
import com.synovia.mycartracks.activity.PlanUpgradeActivity;
import com.synovia.mycartracks.activity.RecordingSettingsActivity2;
import com.synovia.mycartracks.activity.WebViewActivity;
import com.synovia.mycartracks.fragment.PlanUpgradeMessageFragment;
import com.synovia.mycartracks.receiver.AutoTrackingReceiver;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.DateFormats;
import com.synovia.mycartracks.support.MillisCallback;
import com.synovia.mycartracks.support.UserSessionManager;

import java.util.Locale;


/**
 * The app's callbacks by kind: work observers (3 plan-upgrade card, 13 online-tracking settings,
 * else the plan-upgrade screen), the in-app review request (MainActivity3), the schedule time
 * (kind 14) and the activity-recognition preference switches (11 and else). The other roles (a
 * transition cancel, Remote Config fetch and realtime tasks, a Firebase component registrar, a
 * throttler, a future completer, messaging intent kind 9 and several library factories) were
 * dropped as copies of library internals that nothing in the app creates.
 */
public final class m1_2 implements Observer, com.google.android.gms.tasks.OnCompleteListener, Preference.OnPreferenceChangeListener, MillisCallback {
    /**
     * First context value, usually the fragment or activity the callback acts on; its type depends
     * on kind and on which interface method is called.
     */
    public final Object primary;
    /**
     * Second context value, such as a Context, an email string, a ReviewManager or
     * SharedPreferences, again cast according to kind.
     */
    public final Object secondary;
    // Selects which callback body runs.
    public final int kind;

    /**
     * Stores the kind and both values without checking them, so any type mismatch shows up later
     * inside the callback.
     */
    public m1_2(int i, Object primary, Object secondary) {
        this.kind = i;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Handles WorkInfo updates for kinds 3 and 13, and for every other kind through the
     * plan-upgrade screen branch; a null WorkInfo is ignored.
     */
    @Override
    public void onChanged(Object object) {
        switch (this.kind) {
            case 3: {
                PlanUpgradeMessageFragment fragment = (PlanUpgradeMessageFragment) this.primary;
                Context context = (Context) this.secondary;
                androidx.work.WorkInfo workInfo = (androidx.work.WorkInfo) object;
                if (workInfo != null) {
                    androidx.work.WorkInfo.State state = workInfo.getState();
                    // ENQUEUED, RUNNING and BLOCKED states are not finished, so those emissions
                    // are skipped and the observer waits for a later update.
                    if (state.isFinished()) {
                        // FAILED and CANCELLED are finished but not SUCCEEDED, so they take the
                        // error branch.
                        if (state.equals(androidx.work.WorkInfo.State.SUCCEEDED)) {
                            String linkUrl = workInfo.getOutputData().getString("linkUrl");
                            String message = "linkUrl: " + linkUrl;
                            ej.b_2 logger = ej.d_2.a;
                            logger.a(message, new Object[0]);
                            try {
                                // A link with no query ends up with utm_source=mct_android,
                                // utm_medium=plan_upgrade_card and utm_campaign=free_users
                                // appended; appendQueryParameter encodes each value and keeps any
                                // parameters already present.
                                Uri uri = Uri.parse(linkUrl).buildUpon()
                                        .appendQueryParameter("utm_source", "mct_android")
                                        .appendQueryParameter("utm_medium", "plan_upgrade_card")
                                        .appendQueryParameter("utm_campaign", "free_users").build();
                                logger.a("updatedUrl: " + uri.toString());
                                // ACTION_VIEW hands the link to whichever app handles it, and
                                // throws ActivityNotFoundException when none is installed, which
                                // the catch turns into a toast.
                                fragment.startActivity(new Intent("android.intent.action.VIEW", uri));
                            } catch (ActivityNotFoundException activityNotFoundException) {
                                AppUtils.showToast(context, fragment.getString(R.string.no_browser_to_open_page));
                            }
                            // Runs after the try and catch, so the card is hidden (8 is View.GONE)
                            // whether or not a browser opened.
                            fragment.parentView.setVisibility(8);
                            fragment.setCardVisible2(false);
                        } else {
                            AppUtils.showMessage(R.string.plan_upgrade_error, context);
                        }
                    }
                }
                return;
            }
            // Same flow as kind 3 but tagged plan_upgrade_settings; it leaves the screen as it is
            // and reports failure with a toast rather than a message.
            case 13: {
                OnlineTrackingSettingsActivity activity = (OnlineTrackingSettingsActivity) this.primary;
                Context context = (Context) this.secondary;
                androidx.work.WorkInfo workInfo = (androidx.work.WorkInfo) object;
                if (workInfo != null) {
                    androidx.work.WorkInfo.State state = workInfo.getState();
                    if (state.isFinished()) {
                        if (state.equals(androidx.work.WorkInfo.State.SUCCEEDED)) {
                            String linkUrl = workInfo.getOutputData().getString("linkUrl");
                            String message = "linkUrl: " + linkUrl;
                            ej.b_2 logger = ej.d_2.a;
                            logger.a(message, new Object[0]);
                            try {
                                Uri uri = Uri.parse(linkUrl).buildUpon()
                                        .appendQueryParameter("utm_source", "mct_android")
                                        .appendQueryParameter("utm_medium", "plan_upgrade_settings")
                                        .appendQueryParameter("utm_campaign", "free_users").build();
                                logger.a("updatedUrl: " + uri.toString());
                                activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                            } catch (ActivityNotFoundException activityNotFoundException) {
                                AppUtils.showToast(context, activity.getString(R.string.no_browser_to_open_page));
                            }
                        } else {
                            AppUtils.showToast(context, context.getString(R.string.plan_upgrade_error));
                        }
                    }
                }
                return;
            }
            default: {
                PlanUpgradeActivity planUpgradeActivity = (PlanUpgradeActivity) this.primary;
                String email = (String) this.secondary;
                androidx.work.WorkInfo workInfo = (androidx.work.WorkInfo) object;
                if (workInfo != null) {
                    androidx.work.WorkInfo.State state = workInfo.getState();
                    if (state.isFinished()) {
                        if (state.equals(androidx.work.WorkInfo.State.SUCCEEDED)) {
                            String linkUrl = workInfo.getOutputData().getString("linkUrl");
                            String message = "linkUrl: " + linkUrl;
                            ej.d_2.a.a(message, new Object[0]);
                            // Hides the status before the WebView starts, and also on the error
                            // path below, so it only stays visible while the work is unfinished.
                            planUpgradeActivity.setStatusVisible(false);
                            try {
                                // Picks the medium from the launching intent: a from_notification
                                // extra of true gives plan_upgrade_notification, and a missing or
                                // false extra gives plan_upgrade_screen.
                                boolean fromNotification = planUpgradeActivity.getIntent()
                                        .getBooleanExtra("from_notification", false);
                                String registrationId = UserSessionManager.getInstance(planUpgradeActivity)
                                        .getSavedRegistrationId(planUpgradeActivity);
                                // The default locale's language code, such as "en", is sent as the
                                // lang parameter.
                                String language = Locale.getDefault().getLanguage();
                                Uri uri = Uri.parse(linkUrl).buildUpon()
                                        .appendQueryParameter("utm_source", "mct_android")
                                        .appendQueryParameter("utm_medium",
                                                fromNotification ? "plan_upgrade_notification" : "plan_upgrade_screen")
                                        .appendQueryParameter("utm_campaign", "free_users")
                                        .appendQueryParameter("uid", Uri.encode(registrationId))
                                        .appendQueryParameter("ue", email)
                                        .appendQueryParameter("hh", "1").appendQueryParameter("mav", "1")
                                        .appendQueryParameter("lang", language).build();
                                // Loads the tagged link in the app's own WebViewActivity, passing
                                // the URL and a title as extras rather than using an external
                                // browser.
                                Intent intent = new Intent(planUpgradeActivity, WebViewActivity.class);
                                intent.putExtra("extra_url", uri.toString());
                                intent.putExtra("extra_title", planUpgradeActivity.getString(R.string.upgrade_your_plan));
                                planUpgradeActivity.startActivity(intent);
                            } catch (ActivityNotFoundException activityNotFoundException) {
                                AppUtils.showToast(planUpgradeActivity, planUpgradeActivity.getString(R.string.no_browser_to_open_page));
                            }
                            // Closes the plan-upgrade screen once the work has succeeded, whether
                            // or not the WebView started.
                            planUpgradeActivity.finish();
                        } else {
                            // On failure the activity stays open so the user can retry from the
                            // same screen.
                            AppUtils.showToast(planUpgradeActivity, planUpgradeActivity.getString(R.string.plan_upgrade_error));
                            planUpgradeActivity.setStatusVisible(false);
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Every kind runs this body: a successful task yields the ReviewInfo that launchReviewFlow
     * needs, and a failed task is only logged.
     */
    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        switch (this.kind) {
            default: {
                MainActivity3 mainActivity3 = (MainActivity3) this.primary;
                com.google.android.play.core.review.ReviewManager reviewManager = (com.google.android.play.core.review.ReviewManager) this.secondary;
                if (task.isSuccessful()) {
                    // The flow is started with the activity held in primary; the returned Task is
                    // not observed.
                    reviewManager.launchReviewFlow(mainActivity3, (ReviewInfo) task.getResult());
                } else {
                    Exception exception = task.getException();
                    ej.d_2.a.d(exception, "Unable to show in-app rate dialog!", new Object[0]);
                }
                return;
            }
        }
    }

    /**
     * Every kind runs this body: it receives the picked schedule time in epoch milliseconds and
     * saves it.
     */
    @Override
    public void accept(long l) {
        com.synovia.mycartracks.activity.ScheduleTimePickerListener listener = (com.synovia.mycartracks.activity.ScheduleTimePickerListener) this.primary;
        SharedPreferences sharedPreferences = (SharedPreferences) this.secondary;
        // The time is formatted only for the debug log; the raw millisecond value is what gets
        // stored.
        String message = "formattedDatetime: " + DateFormats.DATE_TIME_FORMAT.format(Long.valueOf(l));
        logging.Logger logger = logging.AppLog.logger;
        logger.debug(message, new Object[0]);
        logger.debug("setting schedule in time: " + l);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the refresh below already sees the new value.
        sharedPreferences.edit().putLong("preference_schedule_in_time", l).apply();
        // The context comes from the listener's fragment, so it is null if that fragment is no
        // longer attached.
        AppUtils.updateScheduleInTimeAndDay(listener.fragment.getContext());
    }

    /**
     * Always returns true, so the preference framework keeps the new value whether or not a
     * broadcast was sent.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object object) {
        switch (this.kind) {
            default: {
                RecordingSettingsActivity2.RecordingSettingsFragment recordingSettingsFragment = (RecordingSettingsActivity2.RecordingSettingsFragment) this.primary;
                SharedPreferences sharedPreferences = (SharedPreferences) this.secondary;
                // The cast requires the preference to pass a Boolean; any other value type throws
                // a ClassCastException here.
                Object[] args = {(Boolean) object};
                ej.d_2.a.a("activityRecognitionPreference.onPreferenceChange(): %s", args);
                // The broadcast is sent only when activity recognition is enabled and the mode is
                // "move". The check reads the new value passed in object and the stored mode.
                if (Boolean.TRUE.equals(object) && "move".equals(AppUtils.getAutoTrackingMode(sharedPreferences))) {
                    Context context = recordingSettingsFragment.getContext();
                    // An explicit intent aimed at AutoTrackingReceiver, so only that receiver gets
                    // the start action.
                    Intent intent = new Intent(context, AutoTrackingReceiver.class);
                    intent.setAction("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST");
                    context.sendBroadcast(intent);
                }
                return true;
            }
            // Same logic as the default branch, for the auto-recording settings fragment instead
            // of the recording settings fragment.
            case 11: {
                AutoRecordingSettingsActivity.AutoRecordingPreferenceFragment autoRecordingPreferenceFragment = (AutoRecordingSettingsActivity.AutoRecordingPreferenceFragment) this.primary;
                SharedPreferences sharedPreferences = (SharedPreferences) this.secondary;
                Object[] args = {(Boolean) object};
                ej.d_2.a.a("activityRecognitionPreference.onPreferenceChange(): %s", args);
                // Turning the switch off, or any mode other than "move", leaves auto tracking
                // untouched, so nothing is sent.
                if (Boolean.TRUE.equals(object) && "move".equals(AppUtils.getAutoTrackingMode(sharedPreferences))) {
                    Context context = autoRecordingPreferenceFragment.getContext();
                    Intent intent = new Intent(context, AutoTrackingReceiver.class);
                    intent.setAction("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST");
                    context.sendBroadcast(intent);
                }
                return true;
            }
        }
    }
}
