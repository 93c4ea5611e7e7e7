/*
 * Runs the screen where the user picks an account, by Google sign-in or the other two buttons,
 * then waits for remote sync results. onCreate builds a Google sign-in client that asks for
 * e-mail, wires the three buttons to a shared click listener, and forwards an accountId extra to
 * AccountIdSettingsActivity. onResume resets both sync states and, if a user e-mail is stored,
 * shows the loading view and requests a user-details sync. Sync results arrive as EventBus events
 * on the main thread while the activity is started; each one stores its state and calls
 * updateSyncState. updateSyncState acts only once both states are nonzero, and it schedules at
 * most one delayed TaskDispatcher.
 */
package com.synovia.mycartracks.activity;


import events.AppSettingsSyncEvent;
import events.UserDetailsSyncEvent;
import app.ui.listeners.ConnectionFailedListener;
import logging.LogFormatter;
import tasks.TaskDispatcher;

import android.accounts.Account;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.UserSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DefaultAccountActivity extends FragmentActivity {
    public Button chooseAccountButton;
    public Button useDeviceCodeButton;
    public Button useEmailPassButton;
    public View buttonsLayout;
    public View loadingProgress;
    public GoogleApiClient googleApiClient;
    public SharedPreferences prefs;
    /**
     * Set true while a user-details request started in onResume is outstanding; cleared when
     * updateSyncState reaches an outcome.
     */
    public boolean signingIn = false;
    /**
     * Both states are 0 until an event arrives after onResume; updateSyncState reacts to the pairs
     * (3,3), (2,3) and (2,2).
     */
    public int userDetailsSyncState;
    public int appSettingsSyncState;
    /**
     * Once set it stays true, since onResume does not reset it, so later events cause no second
     * redirect.
     */
    public boolean redirectScheduled = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserDetailsSyncEvent(UserDetailsSyncEvent event) {
        String msg = "handleUserDetailsSyncEvent(), event: " + event;
        Object[] objectArray = new Object[0];
        ej.d_2.a.a(msg, objectArray);
        if(event != null) {
            this.userDetailsSyncState = event.state;
            // If user details report 3 before any app-settings event, app settings is set to 3
            // too, so updateSyncState can act on (3,3) without waiting.
            if(this.userDetailsSyncState == 3 && this.appSettingsSyncState == 0) {
                this.appSettingsSyncState = 3;
            }

            this.updateSyncState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAppSettingsSyncEvent(AppSettingsSyncEvent event) {
        String msg = "handleAppSettingsSyncEvent(), event: " + event;
        Object[] objectArray = new Object[0];
        ej.d_2.a.a(msg, objectArray);
        if(event != null) {
            this.appSettingsSyncState = event.state;
            this.updateSyncState();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the Google sign-in flow
        if(requestCode == 1001 && data != null) {
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Status status = signInResult.getStatus();
            String msg = status.getStatusMessage();
            String msg1 = "handleSignInResult:" + signInResult + ", status code: " + msg;
            Object[] objectArray = new Object[0];
            ej.b_2 logger = ej.d_2.a;

            StringBuilder stringBuilder = LogFormatter.logAndStartBuilder(logger, msg1, objectArray, "status code: ");
            stringBuilder.append(status.getStatusCode());

            Object[] objectArray1 = new Object[0];
            logger.a(LogFormatter.logAndConcat(logger, stringBuilder.toString(), objectArray1, "status message: ", msg));
            // On success the e-mail is stored and passed to Firebase as the user ID, and any
            // pending deep-link URL is cleared.
            if(status.isSuccess()) {
                String userEmail = signInResult.getSignInAccount().getEmail();
                AppUtils.setUserEmail(this.prefs, userEmail);
                FirebaseManager.getInstance(this);
                FirebaseManager.setUserId(this, userEmail);
                if(!TextUtils.isEmpty(PreferenceStore.getDeepLinkUrl(this.prefs))) {
                    PreferenceStore.setDeepLinkUrl(this.prefs, null);
                    return;
                }
            }
            else {
                String message = this.getString(R.string.authentication_failed);
                AppUtils.showToast(this, message);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.MainTheme_NoActionBar);
        super.onCreate(savedInstanceState);

        this.getWindow().getDecorView().setSystemUiVisibility(1280);
        this.getWindow().setStatusBarColor(Color.parseColor("#14000000"));

        this.setTitle(R.string.default_account);
        this.getWindow().addFlags(67108864);
        this.setContentView(R.layout.a_default_account);
        this.prefs = this.getSharedPreferences("com.synovia.mycartracks", 0);
        AppUtils.setRequiredSteps(1, this.prefs);

        Button chooseAccount = (Button) this.findViewById(R.id.a_default_account_choose_account);
        this.chooseAccountButton = chooseAccount;
        chooseAccount.setOnClickListener(this.clickListener);
        Button useDeviceCode = (Button) this.findViewById(R.id.a_default_account_use_device_code);
        this.useDeviceCodeButton = useDeviceCode;
        useDeviceCode.setOnClickListener(this.clickListener);
        Button useEmailPass = (Button) this.findViewById(R.id.a_default_account_use_email_pass);
        this.useEmailPassButton = useEmailPass;
        useEmailPass.setOnClickListener(this.clickListener);
        this.buttonsLayout = this.findViewById(R.id.a_default_account_buttons);
        this.loadingProgress = this.findViewById(R.id.a_default_account_loading_progress);
        TextView txtTitle = (TextView)this.findViewById(R.id.a_default_account_or_text);

        ((TextView)this.findViewById(R.id.a_default_account_title)).setText(Html.fromHtml(this.getString(R.string.default_account_title)));

        // Sign-in options: the default ones with the e-mail scope added
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle;
        // connection failures go to connectionListener.
        this.googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this.connectionListener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();

        boolean hasAccountId = this.getIntent().hasExtra("accountId");
        // A Boolean is used so that a missing saveAccountId extra stays null and is not forwarded,
        // while an explicit false is forwarded.
        Boolean saveAccountId = null;
        String accountId;
        if(hasAccountId) {
            accountId = this.getIntent().getStringExtra("accountId");
        }
        else {
            accountId = null;
        }

        if(this.getIntent().hasExtra("saveAccountId")) {
            saveAccountId = this.getIntent().getBooleanExtra("saveAccountId", false);
        }

        // A null or empty accountId opens nothing; otherwise AccountIdSettingsActivity starts with
        // first_time set to true.
        if(!TextUtils.isEmpty(accountId)) {
            Intent intent = new Intent(this, AccountIdSettingsActivity.class);
            intent.putExtra("first_time", true);
            intent.putExtra("accountId", accountId);
            if(saveAccountId != null) {
                intent.putExtra("saveAccountId", saveAccountId);
            }

            this.startActivity(intent);
        }
    }

    /**
     * Field initializers run before onCreate, so this listener already exists when the client
     * builder receives it.
     */
    public final ConnectionFailedListener connectionListener = new ConnectionFailedListener(0, this);

    public static final int defaultValue = 0;
    public final androidx.appcompat.app.c_2 clickListener = new androidx.appcompat.app.c_2(this, 19);


    @Override  // android.app.Activity
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.default_account_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override  // android.app.Activity
    public final void onResume() {
        super.onResume();

        // Reset on every resume, so an outcome needs fresh events from the sync requested below.
        this.userDetailsSyncState = 0;
        this.appSettingsSyncState = 0;

        FirebaseManager fb = FirebaseManager.getInstance(this);
        fb.logScreenView("activity_default_account", "DefaultAccountActivity");

        String oldAccountId = AppUtils.getUserEmail(this.prefs);
        AppUtils.getDeviceCode(this.prefs);
        this.signingIn = false;

        // With a stored e-mail the buttons are hidden behind the loading view until sync events
        // decide the outcome; without one the screen stays interactive.
        if(!TextUtils.isEmpty(oldAccountId)) {
            String msg = this.getString(R.string.requesting_account_details);
            AppUtils.showToast(this, msg);
            this.setLoading(true);
            new UserSessionManager(this, 0).requestUserDetailsSync();
            this.signingIn = true;
            return;
        }

        ej.b_2 logger = ej.d_2.a;
        Object[] objectArray = new Object[0];
        logger.i("User has not account!", objectArray);
        logger.a("userEmailOrAccountId: " + oldAccountId);
    }

    @Override  // android.app.Activity
    public final void onStart() {
        super.onStart();
        Object[] objectArray0 = new Object[0];
        ej.d_2.a.a("onStart()", objectArray0);
        // Events are delivered only between onStart and onStop; events posted while the activity
        // is stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override  // android.app.Activity
    public final void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Each view is null-checked, so the method can run before or after the views are found; each
     * button ends up enabled exactly when loading is false.
     */
    public final void setLoading(boolean loading) {
        if(this.loadingProgress != null) {
            int visibility;
            if(loading) {
                visibility = View.VISIBLE;
            }
            else {
                visibility = View.GONE;
            }

            this.loadingProgress.setVisibility(visibility);
        }

        if(this.buttonsLayout != null) {
            int visibility;

            if(loading) {
                // INVISIBLE rather than GONE keeps the buttons' space in the layout while the
                // progress view shows.
                visibility = View.INVISIBLE;
            }
            else {
                visibility = View.VISIBLE;
            }

            this.buttonsLayout.setVisibility(visibility);
        }

        boolean enabled = true;
        if(this.chooseAccountButton != null) {
            boolean disabled = false;

            if(!loading) {
                disabled = true;
            }

            this.chooseAccountButton.setEnabled(disabled);
        }
        if(this.useDeviceCodeButton != null) {
            this.useDeviceCodeButton.setEnabled(!loading);
        }

        if(this.useEmailPassButton != null) {
            if(loading) {
                enabled = false;
            }

            this.useEmailPassButton.setEnabled(enabled);
        }
    }

    // Reacts once both the user details and the app settings sync have reported a state
    public final void updateSyncState() {
        StringBuilder stringBuilder = new StringBuilder("handleSyncEvent(), userDetailsSyncState: ");
        stringBuilder.append(this.userDetailsSyncState);
        stringBuilder.append(", appSettingsSyncState: ");
        stringBuilder.append(this.appSettingsSyncState);
        String msg = stringBuilder.toString();
        Object[] objectArray = new Object[0];
        ej.d_2.a.a(msg, objectArray);
        // Nothing happens while either state is still 0 or after a redirect is scheduled; any pair
        // other than the three below, such as (3,2), is also ignored.
        if(!this.redirectScheduled && this.userDetailsSyncState != 0 && this.appSettingsSyncState != 0) {
            if(this.userDetailsSyncState == 3 && this.appSettingsSyncState == 3) {
                String err = this.getString(R.string.unable_get_account_details);
                AppUtils.showToast(this, err);
                this.signingIn = false;
                // Only the (3,3) failure restores the buttons; the other two outcomes keep the
                // loading view and redirect after 3000 ms.
                this.setLoading(false);
            }
            else if(this.userDetailsSyncState == 2 && this.appSettingsSyncState == 3) {
                String err = this.getString(R.string.unable_to_set_remote_settings);
                AppUtils.showToast(this, err);
                this.signingIn = false;
                if(!this.redirectScheduled) {
                    this.redirectScheduled = true;
                    // The TaskDispatcher runs on the handler of the thread that builds this
                    // Handler, 3000 ms after the toast.
                    new Handler().postDelayed(new TaskDispatcher(
                            this, 10), 3000L);
                }
            }
            else if(this.userDetailsSyncState == 2 && this.appSettingsSyncState == 2) {
                String err = this.getString(R.string.account_details_set);
                AppUtils.showToast(this, err);
                this.signingIn = false;
                if(!this.redirectScheduled) {
                    this.redirectScheduled = true;
                    new Handler().postDelayed(new TaskDispatcher(
                            this, 10), 3000L);
                }
            }
        }
    }
}
