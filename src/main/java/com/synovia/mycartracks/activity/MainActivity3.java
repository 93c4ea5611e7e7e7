/*
 * Runs the app's main screen: a three-page ViewPager2 that can't be swiped and is switched from
 * three bottom buttons, a top toolbar, and a docked toolbar that fades out while content scrolls.
 * onCreate does startup in order: splash, dismissing the notification that launched it, wiring the
 * views, deciding whether to start or stop auto tracking, reading a deep-link account id, sending
 * the user to onboarding screens when required steps are pending, then the Play services check,
 * remote config, user sync and mileage-rate and topic state. Background work goes through a shared
 * single-thread executor as MainActivityTask jobs. EventBus subscribers, registered only between
 * onStart and onStop, drive a sync loader counter, badge refreshes and rate prompts.
 */
package com.synovia.mycartracks.activity;

import app.lambdas.StringFormatter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.compose.foundation.lazy.layout.m1_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.viewpager2.widget.ViewPager2;

import events.CarsSyncSuccessEvent;
import events.RateCardEvent;
import events.SyncEvent2;
import events.TrackSyncSuccessEvent;
import events.TrackingChecklistUpdateEvent;
import events.MileageRateCardEvent;

import app.callbacks.FlagHolder;
import app.callbacks.MainFragment;
import app.callbacks.MultiActionTask;


import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dockedtoolbar.DockedToolbarLayout;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.firebase.messaging.FirebaseMessaging;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.RationaleCancelListener;
import com.synovia.mycartracks.model.UserDetails;
import com.synovia.mycartracks.receiver.AutoTrackingReceiver;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.BoxedTypefaceSpan;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.MileageRatePrefs;
import com.synovia.mycartracks.support.MileageUtils;
import com.synovia.mycartracks.support.PermissionHelper;
import com.synovia.mycartracks.support.UserSessionManager;
import com.synovia.mycartracks.worker.AppEventWorker;
import com.synovia.mycartracks.worker.UnreviewedTracksSummaryNotificationWorker;

import config.RemoteConfigCallback;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.ui.callbacks.MultiRoleListener;
import crash.CrashReporter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import app.permission.dialog.DialogClickHandler;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import logging.AppLog;
import logging.LogFormatter;

import messaging.TopicSubscriptionListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

import app.geofence.GeofenceHelper;

import com.google.android.material.badge.BadgeDrawable;

import pager.PageChangeCallback;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GooglePlayServicesUtil;


import androidx.core.splashscreen.SplashScreen;

import app.ui.listeners.ChecklistPagerAdapter;
import app.ui.listeners.DialogShowListener;
import app.ui.listeners.MainActivityTask;
import app.ui.listeners.MainNavClickListener;
import app.ui.listeners.MainNavigationListener;
import app.ui.listeners.MainTabClickListener;
import app.ui.listeners.WelcomeDialogClickListener;

import com.google.android.gms.tasks.Task;


import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Most state sits in public fields. Many listeners and tasks are built with this activity plus an
 * integer code, so those classes may read or change these fields.
 */
@SuppressLint("WrongViewCast")
public class MainActivity3 extends FragmentActivity {

    /**
     * Bundle key under which consumedIntent is read back in onCreate after the activity is
     * recreated.
     */
    public static final String SAVED_INSTANCE_STATE_CONSUMED_INTENT = "SAVED_INSTANCE_STATE_CONSUMED_INTENT";

    public ImageView accountButton;
    public MaterialToolbar toolbar;

    public BottomNavigationView bottomNavigation;
    public DockedToolbarLayout dockedToolbar;

    public GeofenceHelper contextToolbarHelper;

    public LinearProgressIndicator loader;

    public ViewPager2 viewPager;

    public SharedPreferences prefs;
    public MyTracksProviderUtilsImpl providerUtils;

    /**
     * Static, so one worker thread is shared by every instance and outlives any single activity.
     * Jobs run one at a time in submission order; onResume queues tasks 0, 6 (through
     * updateBottomNavigationBadges2) and then 1.
     */
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor();

    /**
     * Count of sync starts not yet matched by an end; the loader is visible only while it is above
     * zero. onStart, onStop and the early returns in onCreate reset it to zero.
     */
    public final AtomicInteger syncLoaderCount = new AtomicInteger();

    /**
     * Set to true if the intent is used.
     */
    public boolean consumedIntent;

    /**
     * The three launchers are registered as field initializers, which runs during construction.
     * The activity result API needs that to happen before the activity reaches STARTED. Each hands
     * the permission result map to MainNavigationListener with its own code.
     */
    public final ActivityResultLauncher startRecordingLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), new MainNavigationListener(this, 1));

    public final ActivityResultLauncher stopTrackingLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), new MainNavigationListener(this, 2));

    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), new MainNavigationListener(this, 3));

    /**
     * Both flags default to false and are read only in handleTrackSyncSuccessEvent to gate the
     * in-app review and the rate card.
     */
    public boolean showInAppRate;
    public boolean showRateCard;

    public BadgeDrawable homeBadge;
    public BadgeDrawable tracksBadge;
    public BadgeDrawable moreBadge;

    /**
     * Sends an explicit broadcast to AutoTrackingReceiver with the stop action and
     * show_notification set to true. The receiver does the stopping; this method only logs the
     * current action setting first.
     */
    public final void stopAutoTracking() {

        String autoRecordingAction = AppUtils.getAutoRecordingAction(prefs);
        String msg = StringFormatter.concat("autoRecordingAction: ", autoRecordingAction);
        Object[] args = new Object[]{};
        AppLog.logger.log(msg, args);

        autoRecordingAction.equals("move");

        Intent intent1 = new Intent(this, AutoTrackingReceiver.class);
        intent1.setAction("com.synovia.mycartracks.STOP_AUTO_TRACKING_BROADCAST");
        intent1.putExtra("show_notification", true);
        sendBroadcast(intent1);
    }

    /**
     * Looks a page fragment up by the "f" + position tag, the form ViewPager2's
     * FragmentStateAdapter uses with item ids. It returns null when that page's fragment has not
     * been created or attached yet.
     */
    public final Fragment findFragmentAt(int position) {
        return getSupportFragmentManager()
                .findFragmentByTag("f" + position);
    }

    public MaterialButton homeButton;
    public MaterialButton tracksButton;
    public MaterialButton moreButton;

    /**
     * Kept so onResume can tell whether the permissions dialog is already on screen and avoid
     * stacking a second one.
     */
    public AlertDialog permissionsDialog;

    @SuppressLint("InvalidFragmentVersionForActivityResult")
    @Override
    @SuppressWarnings("detekt:NestedBlockDepth")
    public final void onCreate(Bundle savedInstanceState) {

        // The splash is installed before setTheme and super.onCreate. If installing it fails, the
        // exception is only logged and startup goes on without a splash.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                SplashScreen.installSplashScreen(this);
            } else {
                new MultiRoleListener(this, 26).install();
            }
        } catch (Exception e) {
            Object[] args = new Object[]{};
            AppLog.logger.exception(e, "Unable to create splash screen!", args);
        }

        // The theme must be set before super.onCreate and setContentView so the layout inflates
        // with the main theme rather than the launch theme.
        setTheme(R.style.MainTheme_NoActionBar);
        super.onCreate(savedInstanceState);

        // A launch from a notification carries its id. The default of -1, or any negative value,
        // means there is nothing to cancel.
        Intent startupIntent = getIntent();
        if (startupIntent != null) {
            int notificationId = startupIntent.getIntExtra("notificationId", -1);
            if (notificationId >= 0) {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    nm.cancel(notificationId);
                }
            }
        }

        setContentView(R.layout.a_main3);

        // prefs and providerUtils must be assigned here, before anything below reads settings or
        // syncs app state.
        prefs = getSharedPreferences(
                "com.synovia.mycartracks", MODE_PRIVATE);
        providerUtils = new MyTracksProviderUtilsImpl(getContentResolver(), 22);

        toolbar = findViewById(R.id.a_main_toolbar);

        // The app name is lowercased and BoxedTypefaceSpan covers its whole length, from 0 to
        // length.
        String appName = getString(R.string.app_name).toLowerCase();
        SpannableString appNameSpannable = new SpannableString(appName);
        BoxedTypefaceSpan boxedTypefaceSpan = new BoxedTypefaceSpan(this);
        appNameSpannable.setSpan(
                boxedTypefaceSpan, 0, appNameSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView toolbarTitle = findViewById(R.id.a_main_toolbar_title);
        toolbarTitle.setText(appNameSpannable);

        View toolbarParent = findViewById(R.id.a_main_toolbar_parent);
        // The toolbar area, help button and account button all use MainNavClickListener, each with
        // its own code.
        toolbarParent.setOnClickListener(
                new MainNavClickListener(MainActivity3.this, 2));

        ImageView helpButton = findViewById(R.id.a_main_help);
        helpButton.setOnClickListener(
                new MainNavClickListener(MainActivity3.this, 0));

        accountButton = findViewById(R.id.a_main_account);
        accountButton.setOnClickListener(
                new MainNavClickListener(MainActivity3.this, 1));

        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        toolbar.setOverflowIcon(null);

        // With resolveRefs set to true, typedValue.data holds the final colour. The toolbar
        // background is changed only when the theme defines colorSurface.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        boolean resolved = theme.resolveAttribute(R.attr.colorSurface, typedValue, true);
        if (resolved) {
            @ColorInt int colorSurface = typedValue.data;

            // Apply to the toolbar
            toolbar.setBackgroundColor(colorSurface);
        }

        // Because swiping is off, pages change only in code, for example setCurrentItem(1) in
        // handleOpenTrackIntent.
        viewPager = findViewById(R.id.a_main_view_pager);
        viewPager.setUserInputEnabled(false); // disable swipe

        bottomNavigation = findViewById(R.id.a_main_bottom_navigation);
        dockedToolbar = findViewById(R.id.a_main_docked_toolbar);

        homeButton = findViewById(R.id.a_main_home_button);
        tracksButton = findViewById(R.id.a_main_tracks_button);
        moreButton = findViewById(R.id.a_main_more_button);

        // The button and its parent view share one listener instance, so a tap on either reaches
        // the same handler. The same pattern is used for the tracks and more tabs.
        View homeButtonParent = findViewById(R.id.a_main_home_button_parent);
        MainTabClickListener homeButtonClickListener =
                new MainTabClickListener(MainActivity3.this, 0);
        homeButton.setOnClickListener(
                homeButtonClickListener);
        homeButtonParent.setOnClickListener(
                homeButtonClickListener);

        View tracksButtonParent = findViewById(R.id.a_main_tracks_button_parent);
        MainTabClickListener tracksButtonClickListener =
                new MainTabClickListener(MainActivity3.this, 1);
        tracksButton.setOnClickListener(
                tracksButtonClickListener);
        tracksButtonParent.setOnClickListener(
                tracksButtonClickListener);

        View moreButtonParent = findViewById(R.id.a_main_more_button_parent);
        MainTabClickListener moreButtonClickListener =
                new MainTabClickListener(MainActivity3.this, 2);
        moreButtonParent.setOnClickListener(
                moreButtonClickListener);
        moreButton.setOnClickListener(
                moreButtonClickListener);

        // The adapter must be attached before handleOpenTrackIntent below calls setCurrentItem.
        ChecklistPagerAdapter adapter = new ChecklistPagerAdapter(this);
        viewPager.setAdapter(adapter);

        viewPager.registerOnPageChangeCallback(new PageChangeCallback(this, 1));

        loader = findViewById(R.id.a_main_loader);

        bottomNavigation.setOnItemSelectedListener(
                new MainNavigationListener(MainActivity3.this, 0));

        // Handling the launch intent removes its open-track extras from the intent returned by
        // getIntent().
        handleOpenTrackIntent(getIntent());

        MaterialToolbar navBar = findViewById(
                R.id.context_toolbar);
        // clearContextSelection later uses this helper to hide the context toolbar.
        contextToolbarHelper = new GeofenceHelper(this, toolbar, navBar);

        long recordingTrackId = prefs.getLong(
                getString(R.string.recording_track_key), -1);
        boolean autoTrackingEnabled = AppUtils.isAutoTrackingEnabled(prefs);
        String autoRecordingAction = AppUtils.getAutoRecordingAction(prefs);
        Object[] args = new Object[]{};
        AppLog.logger.debug(LogFormatter.logAndConcat(AppLog.logger,
                LogFormatter.logAndConcat(AppLog.logger,
                        LogFormatter.logAndStartBuilder(AppLog.logger, "onCreate()", args, "recordingTrackId: ")
                                .append(recordingTrackId).toString(),
                        new Object[0], "autoTrackingEnabled: ", autoTrackingEnabled),
                new Object[0], "autoRecordingAction: ", autoRecordingAction));

        // Restoring the flag means a recreated activity, for example after rotation, does not act
        // on the launch extras a second time.
        if (savedInstanceState != null) {
            consumedIntent = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_CONSUMED_INTENT);
        }

        // A relaunch from recents, or an intent already handled before recreation, does not honour
        // one-shot extras. Instead it re-applies the stored setting: start auto tracking if
        // enabled, otherwise send a stop. A fresh intent is marked consumed and may carry
        // enableRecording.
        Intent intent = getIntent();
        if ((intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)
                || consumedIntent) {
            if (autoTrackingEnabled) {
                fireStartRecording4();
            } else {
                stopAutoTracking();
            }
        } else {
            consumedIntent = true;

            if (getIntent().hasExtra("enableRecording")) {
                boolean fireStartRecording = getIntent().getBooleanExtra("enableRecording", false);
                AppLog.logger.log(LogFormatter.concatFlag("enableRecording: ", fireStartRecording));
                if (fireStartRecording) {

                    // The extra is removed so a later read of the same intent does not start
                    // recording again.
                    getIntent().removeExtra("enableRecording");
                    fireStartRecording4();
                }
            }
        }

        // Both stay null when there is no deep link or no query string. They are forwarded to
        // DefaultAccountActivity only when set.
        String accountId = null;
        Boolean requestSaveAccountId = null;
        try {
            Uri data = getIntent().getData();
            // With no data URI, a deep link stored from the install referrer is used once. Storing
            // the value "set" marks it as used, and that value is skipped on later launches.
            if (data == null) {

                // Check deep link from referrer url.
                String deepLinkUrlFromReferrer =
                        MileageRatePrefs.getDeepLinkUrl(prefs);
                AppLog.logger.log("deepLinkUrlFromReferrer: " + deepLinkUrlFromReferrer);
                if (!TextUtils.isEmpty(deepLinkUrlFromReferrer)
                        && !deepLinkUrlFromReferrer.equals("set")) {

                    AppLog.logger.warn("Using deep link from referrer.");
                    data = Uri.parse(deepLinkUrlFromReferrer);

                    // Set deep link as used so that it is not used again next time.
                    MileageRatePrefs.setDeepLinkUrl(prefs, "set");
                }
            }

            if (data != null) {
                String host = data.getHost();
                String path = data.getPath();
                String query = data.getQuery();
                String fragment = data.getFragment();
                AppLog.logger.log("host: " + host);
                AppLog.logger.log("path: " + path);
                AppLog.logger.log("query: " + query);
                AppLog.logger.log("fragment: " + fragment);

                // Whenever a query exists, requestSaveAccountId becomes true or false, never null.
                // For example, "id=abc&s=t" gives accountId "abc" and true, while "id=abc" or
                // "s=x" gives false.
                if (data.getQuery() != null) {
                    Map<String, String> queryParams =
                            AppUtils.parseQuery(data.getQuery());

                    accountId = queryParams.get("id");
                    String s = queryParams.get("s");
                    requestSaveAccountId = (s != null && s.equals("t"));
                    AppLog.logger.log("accountId: " + accountId);
                    AppLog.logger.log("saveAccountId: " + requestSaveAccountId);
                }

                // If the link's id equals the stored id, only a message is shown and the steps are
                // left alone. If the ids differ, or no id is stored but the link has one, required
                // steps become 1, which routes to DefaultAccountActivity below. An empty link id
                // changes nothing.
                String prevAccountId = AppUtils.getAccountId(prefs);
                if (!TextUtils.isEmpty(prevAccountId)
                        && !TextUtils.isEmpty(accountId)
                        && prevAccountId.equals(accountId)) {

                    AppUtils.showMessage(this, getString(R.string.account_id_already_set));

                } else if (!TextUtils.isEmpty(prevAccountId)
                        && !TextUtils.isEmpty(accountId)
                        && !prevAccountId.equals(accountId)) {

                    int requiredSteps = 1;
                    AppUtils.setRequiredSteps(requiredSteps, prefs);

                } else if (!TextUtils.isEmpty(accountId)) {

                    int requiredSteps = 1;
                    AppUtils.setRequiredSteps(requiredSteps, prefs);
                }
            }
        } catch (Exception e) {
            // Any parse failure is logged and reported, and startup continues with whatever
            // accountId was set before the exception.
            Object[] args1 = new Object[]{};
            AppLog.logger.error(e, "Unable to parse deep link.", args1);

            // Caught unexpected exception error during parsing deep link.
            CrashReporter.getInstance().recordException(e);
        }

        // -1 means the required steps are done. 0 opens TourActivity2 and 1 opens
        // DefaultAccountActivity, and both return early. Any other value skips both routing and
        // the auto-tracking check in the else branch, then carries on with startup.
        int requiredSteps = AppUtils.getRequiredSteps(prefs);
        if (requiredSteps != -1) {
            if (requiredSteps == 0) {
                Intent intent2 = new Intent(this, TourActivity2.class);
                startActivity(intent2);
                finish();
                // The loader is reset before returning, because this return skips Play services,
                // remote config, syncs and topic handling.
                resetSyncLoader("required-steps-not-done");
                args = new Object[]{};
                AppLog.logger.warn("Required steps not done! Skip proceed.", args);
                return;

            } else if (requiredSteps == 1) {

                Intent intent2 = new Intent(this, DefaultAccountActivity.class);
                // CLEAR_TOP together with NEW_TASK makes the account screen start on top of a
                // cleared stack.
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (!TextUtils.isEmpty(accountId)) {
                    intent2.putExtra("accountId", accountId);
                }

                if (requestSaveAccountId != null) {
                    intent2.putExtra("saveAccountId", requestSaveAccountId);
                }

                startActivity(intent2);

                finish();

                resetSyncLoader("required-steps-not-done");

                args = new Object[]{};
                AppLog.logger.warn("Required steps not done! Skip proceed.", args);
                return;
            }
        } else {
            // First steps done. Check auto tracking.

            boolean autoTracking = AppUtils.isAutoTrackingEnabled(prefs);
            // Only the "move" action starts tracking at this point; other action values leave
            // tracking unchanged here.
            String autoRecordingAction1 = AppUtils.getAutoRecordingAction(prefs);
            if (autoTracking && autoRecordingAction1.equals("move")) {

                fireStartRecording4();
            }
        }

        // A non-success status is handled in one of two ways. If the error is user-recoverable,
        // the Play services error dialog is shown. Otherwise PermissionsActivity is opened and
        // this activity finishes.
        int gpStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this, 12451000);
        String gpStatusMessage = StringFormatter.concatInt(gpStatus,
                "GooglePlayServicesUtil.isGooglePlayServicesAvailable(): ");
        args = new Object[]{};
        AppLog.logger.log(gpStatusMessage, args);
        if (gpStatus != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(gpStatus)) {
                GooglePlayServicesUtil.getErrorDialog(gpStatus, this, 0).show();
            } else {
                AppLog.logger.warn("Google Play not available, device is not supported.");

                Intent intent2 = new Intent(this, PermissionsActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent2);
                finish();
            }
        }

        AppLog.logger.log("checkRemoteConfigs()");
        FirebaseManager firebaseManager = FirebaseManager.getInstance(this);
        // The remote config fetch is asynchronous, and RemoteConfigCallback receives the results
        // together with this activity and the manager.
        firebaseManager.fetchRemoteConfig(
                new RemoteConfigCallback(10, this, firebaseManager, false));

        // Callers can set skipAccountSync to stop a user-details sync from being requested on this
        // launch.
        boolean skipUserDetailsSync = intent != null
                && intent.getBooleanExtra("skipAccountSync", false);
        AppLog.logger.log(LogFormatter.concatFlag("skipUserDetailsSync: ", skipUserDetailsSync));

        if (!skipUserDetailsSync) {
            UserSessionManager sessionManager = new UserSessionManager(this, 0);
            sessionManager.requestUserDetailsSync();
        }

        AppLog.logger.log("checkMileageRatesDetails()");
        // The card flag is posted sticky, so a fragment that registers later still gets the latest
        // value. It is true only when user details exist, the user is not an account-id user,
        // mileage rates aren't permanently disabled and no rate details are saved. Every other
        // case posts false, which replaces any earlier sticky value.
        boolean mileageRatesDisabledPermanent =
                MileageRatePrefs.isMileageRateDisabled(prefs);
        Pair mileageRatesDetails =
                MileageUtils.loadRateDetails(prefs);
        UserDetails userDetails = AppUtils.getUserDetails(prefs);
        AppLog.logger.log(LogFormatter.concatFlag("mileageRatesDisabledPermanent: ", mileageRatesDisabledPermanent));
        AppLog.logger.log("mileageRatesDetails: " + mileageRatesDetails);
        AppLog.logger.log(LogFormatter.logAndStartBuilder(AppLog.logger, "userDetails: " + userDetails,
                        new Object[0], "userDetails.isAccountIdUser(): ")
                .append(userDetails != null ? Boolean.valueOf(userDetails.isAccountIdUser()) : null).toString());
        if (userDetails != null
                && !userDetails.isAccountIdUser()
                && !mileageRatesDisabledPermanent
                && mileageRatesDetails == null) {
            EventBus.getDefault().postSticky(new MileageRateCardEvent(true));
        } else {
            EventBus.getDefault().postSticky(new MileageRateCardEvent(false));
        }

        // Users with an active or potentially active package are unsubscribed from the free_users
        // topic, and everyone else is subscribed. When no user details are stored, the
        // subscription is left as it is.
        UserDetails userDetails1 = AppUtils.getUserDetails(prefs);
        if (userDetails1 != null) {
            if (userDetails1.isActivePackage() || userDetails1.isPotentiallyActivePackage()) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("free_users").addOnCompleteListener(
                        new TopicSubscriptionListener(19));
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("free_users").addOnCompleteListener(
                        new TopicSubscriptionListener(18));
            }
        }

        // The summary notification workers are scheduled on every full startup; this line is not
        // reached after the early returns above.
        UnreviewedTracksSummaryNotificationWorker.scheduleWorkers(this, prefs, false);

        // App state is synced only after background location has been approved; before that,
        // onResume keeps prompting for permissions.
        if (MileageRatePrefs.isBackgroundLocationApproved(prefs)) {

            PermissionHelper.syncAppState(this, prefs, providerUtils);

        } else {
            AppLog.logger.info("Skip app-state sync");
        }
    }

    /**
     * setIntent replaces the activity's intent, so later getIntent() calls see this one. Unlike
     * onCreate, this method only cancels the notification and handles the open-track extras;
     * enableRecording and deep links are not examined here.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Save the new intent for later use
        setIntent(intent);

        if (intent != null) {
            int notificationId = intent.getIntExtra("notificationId", -1);
            if (notificationId >= 0) {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    nm.cancel(notificationId);
                }
            }
        }

        handleOpenTrackIntent(intent);
    }

    /**
     * The permission prompt runs on every resume until background location is approved. The loop
     * stops at the first permission that is not granted. A null list from PermissionHelper skips
     * the check.
     */
    @Override
    public final void onResume() {
        super.onResume();

        Object[] args = new Object[]{};
        AppLog.logger.log("checkPermissions2()", args);

        boolean backgroundLocationApproved = MileageRatePrefs.isBackgroundLocationApproved(prefs);
        if (!backgroundLocationApproved) {

            String[] requiredPermissions =
                    PermissionHelper.getRequiredPermissions(prefs);
            if (requiredPermissions != null) {
                boolean missing = false;
                for (String permission : requiredPermissions) {

                    int result = ContextCompat.checkSelfPermission(
                            this, permission);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        missing = true;
                        break;
                    }
                }

                // Validate permissions.
                if (missing) {

                    // The dialog can't be cancelled by back or an outside touch, so only the
                    // continue button, handled by WelcomeDialogClickListener, closes it. It is not
                    // shown while the activity is finishing.
                    if (permissionsDialog != null && permissionsDialog.isShowing()) {
                        args = new Object[]{};
                        AppLog.logger.info("Required permissions dialog already shown!", args);
                    } else {
                        // Missing required permissions

                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                                this, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);

                        builder.setTitle(R.string.tracking_checklist_info_title);

                        CharSequence message =
                                Html.fromHtml(getString(R.string.tracking_checklist_info_description));
                        builder.setMessage(message);
                        builder.setIcon(null);

                        builder.setPositiveButton(R.string.continue_label,
                                new WelcomeDialogClickListener(this, 0));

                        builder.setCancelable(false);

                        permissionsDialog = builder.create();
                        permissionsDialog.setCanceledOnTouchOutside(false);

                        boolean finishing = isFinishing();
                        if (!finishing) {
                            permissionsDialog.show();
                        }
                    }
                }
            }
        }

        // The keep-screen-on flag is re-applied on each resume, so a change made in settings takes
        // effect when the user returns.
        boolean keepScreenOn = AppUtils.isKeepScreenOn(prefs);
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        AppUtils.initWorkHours(this);

        long recordingTrackId = prefs.getLong(
                getString(R.string.recording_track_key), -1);
        boolean autoTrackingEnabled = AppUtils.isAutoTrackingEnabled(prefs);

        String autoRecordingAction = AppUtils.getAutoRecordingAction(prefs);
        // The state the log calls deprecated is the manual action with a recording track id while
        // auto tracking is off. Repairing it returns early, so this resume skips the background
        // tasks and the badge refresh.
        if (autoRecordingAction.equals("manual") && recordingTrackId > 0 && !autoTrackingEnabled) {

            Object[] args1 = new Object[]{};
            AppLog.logger.info("Using deprecated manual recording states! Trying to repair...", args1);
            AppUtils.repairManualRecording(true, prefs);
            return;

        } else {
            // Auto tracking is enabled. Check if running if should.

            if (autoTrackingEnabled && recordingTrackId > 0) {
                // When auto tracking is on and a track is recorded, the receiver is asked to check
                // that tracking is actually running.
                Intent intent2 = new Intent(this, AutoTrackingReceiver.class);
                intent2.setAction("com.synovia.mycartracks.CHECK_IF_RUNNING_TRACKING_BROADCAST");
                sendBroadcast(intent2);
            }
        }

        // Tasks 0, 6 and 1 are queued on the single executor and run in that order, off the main
        // thread.
        MainActivityTask mainActivityTask =
                new MainActivityTask(this, 0);
        executor.execute(mainActivityTask);

        updateBottomNavigationBadges2();

        Object[] args3 = new Object[]{};
        AppLog.logger.log("updateTopToolbarBadges()", args3);

        MainActivityTask mainActivityTask2 =
                new MainActivityTask(this, 1);
        executor.execute(mainActivityTask2);
    }

    /**
     * Registering with EventBus delivers the last sticky CarsSyncSuccessEvent at once. Non-sticky
     * sync events posted while stopped were missed, so the loader count is reset instead of
     * trusted. An app-open event with true is then sent.
     */
    @Override
    public final void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        resetSyncLoader("onStart");

        sendAppOpenEvent(true);
    }

    /**
     * The count is reset and the activity unregistered before super.onStop. The app-open event
     * with false is queued afterwards.
     */
    @Override
    public final void onStop() {
        resetSyncLoader("onStop");

        EventBus.getDefault().unregister(this);
        super.onStop();

        sendAppOpenEvent(false);
    }

    /**
     * Opens the Tracks page (index 1) when openTracksPage is true or a positive track id is given.
     * The id goes to a MultiActionTask posted on the pager, so it runs later on the UI thread
     * after this call returns. Both extras are then removed from the intent, so handling the same
     * intent again does nothing.
     */
    public final void handleOpenTrackIntent(Intent intent) {
        if (intent == null) return;

        boolean openTracksPage = intent.getBooleanExtra("openTracksPage", false);
        long trackId = intent.getLongExtra("openTracksTrackId", -1);

        if (openTracksPage || trackId > 0) {
            viewPager.setCurrentItem(1); // switch to Tracks tab

            if (trackId > 0) {
                if (trackId > 0) {
                    viewPager.post(new MultiActionTask(this, 3, trackId));
                }
            }
        }

        // cleanup
        intent.removeExtra("openTracksPage");
        intent.removeExtra("openTracksTrackId");
    }

    /**
     * Shows the battery-optimization prompt at most once a day, and only while the app is not
     * exempt and the user hasn't approved it. If isIgnoringBatteryOptimizations throws, the app is
     * treated as not exempt.
     */
    public final void checkPowerSaving4() {
        Object[] args = new Object[]{};
        AppLog.logger.log("checkPowerSaving()", args);

        long powerSavingCheckTime =
                MileageRatePrefs.getPowerSavingCheckTime(prefs);
        boolean powerSavingApproved =
                MileageRatePrefs.isPowerSavingApproved(prefs);
        long now = System.currentTimeMillis();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        String packageName = getPackageName();
        boolean powerSavingDisabled = false;

        try {
            powerSavingDisabled =
                    powerManager.isIgnoringBatteryOptimizations(packageName);
        } catch (Exception e) {
            // Ignore exception;
        }

        // 86400000 ms is 24 hours. For example, if the last check was at T, a call at T+23h
        // returns here, while a call at T+25h stores the new time and shows the dialog.
        if (powerSavingDisabled || powerSavingApproved
                || now - powerSavingCheckTime < 86400000L) {

            return;
        }

        // The check time is saved before the dialog is built, so a skipped show while finishing
        // still waits a full day before the next attempt.
        MileageRatePrefs.setPowerSavingCheckTime(now, prefs);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                this, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);

        builder.setTitle(R.string.power_saving_title);

        final CharSequence message = getString(R.string.power_saving_text);

        builder.setMessage(message);
        builder.setIcon(null);

        // A null listener means the learn-more button only dismisses the dialog.
        // DialogClickHandler on OK receives the power manager and package name.
        builder.setNeutralButton(R.string.learn_more, null);

        builder.setPositiveButton(R.string.ok,
                new DialogClickHandler(this, powerManager, packageName, 6));

        Dialog confirmationDialog = builder.create();
        confirmationDialog.setCancelable(false);
        confirmationDialog.setCanceledOnTouchOutside(false);

        confirmationDialog.setOnShowListener(
                new DialogShowListener(2, this));

        boolean finishing = isFinishing();
        if (!finishing) {
            confirmationDialog.show();
        }
    }

    /**
     * Mirrors stopAutoTracking: it sends the start action to AutoTrackingReceiver with
     * show_notification set to true.
     */
    public final void fireStartRecording4() {
        Object[] args = new Object[]{};
        AppLog.logger.log("fireStartRecording()", args);

        String autoTrackingAction = AppUtils.getAutoRecordingAction(prefs);
        autoTrackingAction.equals("move");

        Intent intent1 = new Intent(this, AutoTrackingReceiver.class);
        intent1.setAction("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST");
        intent1.putExtra("show_notification", true);
        sendBroadcast(intent1);
    }

    /**
     * toolbarState is 1 when the bar is shown and 2 when hidden. scrollOffset adds up dy since the
     * last direction change, and lastDirection starts at 0, so the first scroll always resets the
     * offset.
     */
    public int toolbarState = 1; // 1 = visible, 2 = hidden
    public int scrollOffset = 0;
    public int lastDirection = 0; // 1 = down, -1 = up

    /**
     * Hides the docked toolbar after a downward scroll past about 56dp and shows it again after an
     * upward scroll of the same size. For example, at density 2.0 the threshold is (int)(112 +
     * 0.5) = 112 px, so downward dy values of 40, 40 and 40 reach 120 and hide the bar. A dy of 0
     * is ignored.
     */
    public final void handleScroll(int dy, boolean isAtTop, boolean isAtBottom) {

        if (dy != 0) {
            int direction = dy > 0 ? 1 : -1;

            // Content that is at both top and bottom cannot scroll, so the bar is forced visible
            // and no offset builds up.
            if (isAtTop && isAtBottom) {
                // content not scrollable → always show bar
                showBottomToolbar2();
                scrollOffset = 0;
                return;
            }

            // Reversing direction clears the offset, so a hide or show always needs a full
            // threshold of travel in one direction.
            if (direction != lastDirection) {
                scrollOffset = 0;
                lastDirection = direction;
            }

            scrollOffset += dy;

            // Rounds 56dp to the nearest whole pixel for the current density.
            int THRESHOLD = (int) (56 * getResources().getDisplayMetrics().density + 0.5f);

            if (isAtTop) {
                showBottomToolbar2();
                scrollOffset = 0;
            } else if (direction > 0 && scrollOffset > THRESHOLD && toolbarState == 1) {
                // Fade out the docked toolbar
                toolbarState = 2;

                View toolbar = dockedToolbar;

                // Cancelling first stops a running show animation from fighting the fade-out. The
                // GONE end action runs only if the fade ends normally.
                toolbar.animate().cancel();

                toolbar.animate()
                        .alpha(0f)
                        .setDuration(180)
                        .withEndAction(() -> toolbar.setVisibility(View.GONE))
                        .start();
                scrollOffset = 0;
            } else if (direction < 0 && -scrollOffset > THRESHOLD && toolbarState == 2) {
                showBottomToolbar2();
                scrollOffset = 0;
            }
        }
    }

    /**
     * Returns at once when the bar is already visible. Otherwise it makes the bar VISIBLE before
     * fading alpha to 1, since a hidden bar is GONE with alpha 0.
     */
    public final void showBottomToolbar2() {
        if (toolbarState == 1) return; // already visible
        toolbarState = 1;

        View toolbar = dockedToolbar;

        // Cancelling a pending fade-out here keeps its end action from setting the bar back to
        // GONE after it is shown.
        toolbar.animate().cancel();

        toolbar.setVisibility(View.VISIBLE);
        toolbar.animate()
                .alpha(1f)
                .setDuration(180)
                .start();
    }

    /**
     * Hides the context toolbar only when it is currently visible.
     */
    public final void clearContextSelection() {

        if (contextToolbarHelper.isToolbarVisible()) {
            contextToolbarHelper.hideToolbarNavigation();
        }
    }

    /**
     * The badge refresh itself runs as task 6 on the shared executor, not on the main thread.
     */
    public final void updateBottomNavigationBadges2() {
        Object[] args = new Object[]{};
        AppLog.logger.log("updateBottomNavigationBadges()", args);

        MainActivityTask mainActivityTask =
                new MainActivityTask(this, 6);
        executor.execute(mainActivityTask);
    }

    /**
     * Because the subscription is sticky, this also runs at once in onStart if such an event was
     * posted earlier. The work itself is queued as task 7.
     */
    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleServerCarsSyncSuccessEvent(
            CarsSyncSuccessEvent cloudBackupInfoSyncSuccessEvent) {

        Object[] args = new Object[]{};
        AppLog.logger.log("serverCarsSuccessSyncReceiver.onReceive() 2", args);

        MainActivityTask mainActivityTask =
                new MainActivityTask(this, 7);
        executor.execute(mainActivityTask);
    }

    /**
     * Does nothing when app events are disabled. Otherwise it queues a one-time AppEventWorker job
     * with the action, the open or close flag and the current time. Each call enqueues a separate
     * request, because no unique work name is used.
     */
    public final void sendAppOpenEvent(boolean value) {
        boolean analyticsEnabled = AppUtils.isAppEventsEnabled(prefs);
        if (!analyticsEnabled) {
            return;
        }

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("action", "com.synovia.mycartracks.APP_OPEN_EVENT_ACTION");

        params.put("appOpen", value);
        params.put("timestamp", System.currentTimeMillis());

        // Data.Builder.putAll accepts the boolean and long values placed in the map.
        Data data = new Data.Builder().putAll(params).build();

        OneTimeWorkRequest.Builder builder =
                new OneTimeWorkRequest.Builder(AppEventWorker.class);

        builder.setInputData(data);

        Constraints constraints = AppEventWorker.Companion.createDefaultRequest();
        builder.setConstraints(constraints);

        BackoffPolicy backoffMode = BackoffPolicy.EXPONENTIAL;
        TimeUnit unit = TimeUnit.MINUTES;

        OneTimeWorkRequest request = builder.build();
        WorkManager workManagerHolder = WorkManager.getInstance(this);
        workManagerHolder.enqueue(request);
    }

    // Resets the sync loader counter and hides the loader.
    public final void resetSyncLoader(String reason) {
        // INVISIBLE rather than GONE keeps the loader's layout space, so content doesn't jump. The
        // null check covers calls made before onCreate assigns the loader.
        syncLoaderCount.set(0);
        if (loader != null) {
            loader.setVisibility(View.INVISIBLE);
        }
        AppLog.logger.log("ZZZ MainActivity3 sync loader reset, reason=%s", reason);
    }

    /**
     * State 1 counts as a start, and 2 or 3 as an end. State 0 and unknown states only refresh
     * badges and leave the loader alone. For example, two starts and then two ends take the count
     * 0→1→2→1→0, and the loader is hidden again at 0.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSyncEvent(SyncEvent2 syncEvent2) {
        if (syncEvent2 == null) {
            AppLog.logger.log("Sync event is empty.", new Object[0]);
            return;
        }

        int before = syncLoaderCount.get();
        int state = syncEvent2.state;

        boolean isStart = false;
        boolean isEnd = false;

        switch (state) {
            case 0:
                isStart = false;
                isEnd = false;
                break;
            case 1:
                isStart = true;
                break;
            case 2:
            case 3:
                isEnd = true;
                break;
            default:
                break;
        }

        Object[] logArgs = new Object[]{Boolean.valueOf(isStart), Boolean.valueOf(isEnd), Integer.valueOf(before)};
        AppLog.logger.log("ZZZ MainActivity3 handleSyncEvent start=%s end=%s before=%d", logArgs);

        // Count only sync start/end transitions.
        if (isStart) {
            syncLoaderCount.incrementAndGet();
        } else if (isEnd) {
            // Decrement safely, but never go below zero
            int current;
            // The compare-and-set loop decrements only from a positive value, so an end with no
            // matching start, or one arriving after a reset, leaves the count at 0 instead of
            // going negative.
            do {
                current = syncLoaderCount.get();
                if (current == 0) {
                    break; // already clean
                }
            } while (!syncLoaderCount.compareAndSet(current, current - 1));
        } else {
            AppLog.logger.log("ZZZ MainActivity3 ignore loader sync event without terminal state: %s", syncEvent2.getClass().getSimpleName());
            updateBottomNavigationBadges2();
            return;
        }

        int after = syncLoaderCount.get();
        Object[] afterArgs = new Object[]{Integer.valueOf(after)};
        AppLog.logger.log("ZZZ MainActivity3 handleSyncEvent after=%d", afterArgs);

        // Visibility follows the count after each start or end; the loader is null only if this
        // runs before onCreate assigns it.
        if (loader != null) {
            if (after > 0) {
                loader.setVisibility(View.VISIBLE);
                AppLog.logger.log("ZZZ MainActivity3 mainLoader -> VISIBLE");
            } else {
                loader.setVisibility(View.INVISIBLE);
                AppLog.logger.log("ZZZ MainActivity3 mainLoader -> INVISIBLE");
            }
        }

        updateBottomNavigationBadges2();
    }

    /**
     * After a track sync it may offer the Play in-app review and the rate card. Both need a user
     * who is not an account-id user, no recording in progress (track id -1) and no visible
     * tracking checklist. Each prompt then has its own once-a-day rule.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTrackSyncSuccessEvent(TrackSyncSuccessEvent trackSyncSuccessEvent) {
        Object[] args = new Object[]{};
        AppLog.logger.log("handleTrackSyncSuccessEvent()", args);

        if (trackSyncSuccessEvent == null) {
            AppLog.logger.log("TrackSyncSuccessEvent event is empty.");
            return;
        }

        UserDetails userDetails = AppUtils.getUserDetails(prefs);
        boolean accountIdUser =
                userDetails != null && userDetails.isAccountIdUser();
        long recordingTrackId =
                prefs.getLong(getString(R.string.recording_track_key), -1);

        boolean trackingChecklistVisible = false;
        // The checklist counts as visible only when page 0 is a MainFragment whose
        // TrackingChecklistFragment card state has secondFlag set to TRUE. A missing fragment or
        // state counts as not visible.
        Fragment fragmentAt0 = findFragmentAt(0);
        if ((fragmentAt0 instanceof MainFragment)) {

            MainFragment mainFragment = ((MainFragment) fragmentAt0);
            FlagHolder flagHolder = (FlagHolder) mainFragment.cardFragmentStates.get("TrackingChecklistFragment");
            if (flagHolder != null) {
                if (Boolean.TRUE.equals(flagHolder.secondFlag)) {
                    trackingChecklistVisible = true;
                }
            }
        }

        AppLog.logger.log("GGG rate precheck: showInAppRate=%s showRateCard=%s accountIdUser=%s recordingTrackId=%s trackingChecklistVisible=%s",
                showInAppRate, showRateCard, accountIdUser, recordingTrackId, trackingChecklistVisible);

        if (showInAppRate && !accountIdUser && recordingTrackId == -1
                && !trackingChecklistVisible) {

            long lastShownTimestamp =
                    prefs.getLong("preference_in_app_rate_show_timestamp", -1);
            String msg = StringFormatter.concatLong("inAppRateShowTimestamp: ", lastShownTimestamp);
            AppLog.logger.log(msg);

            long now = System.currentTimeMillis();
            long dayMillis = 24 * 60 * 60 * 1000L; // 24 hours

            boolean canShow = false;

            long globalLastTimestamp = lastShownTimestamp;

            msg = StringFormatter.concatLong("lastShownTimestamp: ", globalLastTimestamp);
            AppLog.logger.log(msg);

            // A timestamp of -1 means the review was never shown. Otherwise at least 24 hours must
            // have passed; for example, a review at 10:00 yesterday blocks a sync at 09:00 today,
            // 23 hours later.
            if (globalLastTimestamp == -1 || (now - globalLastTimestamp) >= dayMillis) {
                // Enough time has passed since any in-app rate (or never shown)
                canShow = true;
            }

            if (canShow) {
                FirebaseManager firebaseManager =
                        FirebaseManager.getInstance(this);
                firebaseManager.logEvent("in_app_rate_shown");

                SharedPreferences preferences = prefs;
                AppLog.logger.log(StringFormatter.concatLong("setting inAppRateShowTimestamp: ", now));
                // The timestamp is saved before the review flow is requested, so a request that
                // fails still counts as shown for the next 24 hours.
                LogFormatter.putLong(preferences,
                        "preference_in_app_rate_show_timestamp", now);

                AppLog.logger.log("showInAppRate()");

                Context applicationContext = getApplicationContext();
                Context context = applicationContext == null ? this : applicationContext;
                ReviewManager reviewManager = ReviewManagerFactory.create(context);
                Task<ReviewInfo> reviewTask = reviewManager.requestReviewFlow();
                reviewTask.addOnCompleteListener(new m1_2(12, this, reviewManager));

                AppLog.logger.log("GGG in-app rate shown");
            } else {
                AppLog.logger.log("GGG in-app rate skipped (last shown within 24h)");
            }
        }

        // The rate-card check is separate from the review check above, so both can happen on the
        // same sync.
        long lastRateCardTimestamp =
                prefs.getLong("preference_rate_card_last_click_timestamp", -1);
        String msg = StringFormatter.concatLong("rateCardLastClickTimestamp: ", lastRateCardTimestamp);

        AppLog.logger.log(msg);

        long now1 = System.currentTimeMillis();
        long dayMillis1 = 24 * 60 * 60 * 1000L; // 24 hours
        // A click timestamp of -1 or 0 never blocks. For example, a click 2 hours ago gives
        // isWithin24h true, and the card is skipped.
        boolean isWithin24h =
                lastRateCardTimestamp > 0 && (now1 - lastRateCardTimestamp) < dayMillis1;

        if (showRateCard && !accountIdUser && recordingTrackId == -1
                && !trackingChecklistVisible && !isWithin24h) {

            FirebaseManager firebaseManager =
                    FirebaseManager.getInstance(this);
            firebaseManager.logEvent("rate_card_shown");

            // RateCardEvent is not sticky, so only subscribers registered at this moment receive
            // it.
            EventBus.getDefault().post(new RateCardEvent());

            AppLog.logger.log("GGG rate card shown");
        } else {
            AppLog.logger.log(
                    "GGG rate card skipped: showRateCard=%s accountIdUser=%s recordingTrackId=%s trackingChecklistVisible=%s isWithin24h=%s",
                    showRateCard, accountIdUser, recordingTrackId, trackingChecklistVisible, isWithin24h);
        }
    }

    /**
     * Any checklist update refreshes the navigation badges, in the same way as sync events.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTrackingChecklistUpdateEvent(TrackingChecklistUpdateEvent trackingChecklistUpdateEvent) {
        updateBottomNavigationBadges2();
    }

    /**
     * Shows rationale dialog explaining location and physical activity permissions.
     */
    public final void showRationaleDialog4() {
        Object[] args = new Object[]{};
        AppLog.logger.log("showRationaleDialog()", args);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                this, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);

        String message = getString(R.string.location_and_physical_permissions_rationale);
        builder.setMessage(message);
        builder.setIcon(null);

        // The Cancel button only dismisses the dialog. A button dismiss does not fire the cancel
        // listener, so RationaleCancelListener runs only when back is pressed.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok,
                new WelcomeDialogClickListener(this, 2));

        Dialog dialog2 = builder.create();
        dialog2.setCancelable(true);
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.setOnCancelListener(new RationaleCancelListener(this, 3));

        boolean finishing = isFinishing();
        if (!finishing) {
            dialog2.show();
        }
    }

    /**
     * Handles request codes through the older result API, and only a RESULT_OK result triggers
     * anything: 1001 starts tracking, 1002 stops it, 1003 opens settings, 1005 opens recording
     * settings, and 1004 opens online tracking settings limited to the account. Any other result
     * is only logged.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String msg = "onActivityResult(), requestCode: " + requestCode + ",  resultCode:" + resultCode;
        Object[] args = new Object[]{};
        AppLog.logger.log(msg, args);

        if (requestCode == 1001
                && resultCode == RESULT_OK) {

            fireStartRecording4();
            return;
        }

        if (requestCode == 1002
                && resultCode == RESULT_OK) {

            stopAutoTracking();
            return;
        }

        if (requestCode == 1003 && resultCode == RESULT_OK) {

            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return;
        }

        if (requestCode == 1005 && resultCode == RESULT_OK) {

            Intent intent = new Intent(this, RecordingSettingsActivity2.class);
            startActivity(intent);
            return;
        }

        if (requestCode == 1004 && resultCode == RESULT_OK) {

            Intent intent = new Intent(this, OnlineTrackingSettingsActivity.class);
            intent.putExtra("show_only_account", true);
            startActivity(intent);
        }
    }

}
