/*
 * Shows a no-cars message with a create-default-car button and starts a server car sync on every
 * resume. When a sync-success event arrives and the local provider already holds at least one car,
 * the activity replaces itself with MainActivity3. The EventBus subscription lives only between
 * onStart and onStop, so a sync that finishes while the activity is stopped is not handled here,
 * though the next onResume starts another sync. The button's visibility follows the stored user
 * details.
 */
package com.synovia.mycartracks.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.sync.SyncManager;

import events.CarsSyncSuccessEvent;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.UserDetails;
import com.synovia.mycartracks.support.AppUtils;

import logging.AppLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoCarsActivity extends BaseToolbarActivity {

    public SharedPreferences preferences;
    public MyTracksProviderUtilsImpl carsLoader;
    public Button createDefaultCarButton;

    public final androidx.appcompat.app.c_2 createDefaultCarListener = new androidx.appcompat.app.c_2(
            this, 28);

    public static final int defaultFlag = 0;

    /**
     * Runs on the main thread, so starting an activity and finishing from here is allowed. The
     * cars are read from the local provider rather than from the event, so a null or empty list
     * keeps the user on this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleServerCarsSyncSuccessEvent(CarsSyncSuccessEvent event) {
        AppLog.logger.log("serverCarsSuccessSyncReceiver.onReceive() 3");
        List cars = carsLoader.getCarsOrderedByName();
        if (cars != null && cars.size() > 0) {
            final Intent intent = new Intent(NoCarsActivity.this,
                    MainActivity3.class);
            // CLEAR_TOP removes any activities above an existing MainActivity3 in the task instead
            // of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.MainTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_no_cars);

        setupToolbar(getString(R.string.no_cars), null);

        preferences = getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

        // Created once and reused by every sync event to query the cars ordered by name.
        carsLoader = new MyTracksProviderUtilsImpl(getContentResolver(), 22);

        TextView messageTextView = (TextView) findViewById(R.id.a_no_cars_message);

        createDefaultCarButton = (Button) findViewById(R.id.a_no_cars_create_default);
        createDefaultCarButton.setText(getResources().getString(R.string.create_default_car));

        createDefaultCarButton.setOnClickListener(createDefaultCarListener);

    }

    @Override
    public final void onResume() {
        super.onResume();

        // Each resume requests a fresh server car sync; its success comes back through
        // handleServerCarsSyncSuccessEvent.
        SyncManager.getInstance(this).syncServerCars(false);

        // Hide 'add car' button if adding cars is not allowed
        UserDetails userDetails = AppUtils.getUserDetails(preferences);
        // Missing user details count as allowed, so the button is shown unless stored details
        // explicitly forbid adding cars.
        if (userDetails != null && !userDetails.isAddCarAllowed()) {
            createDefaultCarButton.setVisibility(View.GONE);
        } else {
            createDefaultCarButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        // Unregistering before super.onStop mirrors registering after super.onStart, so events are
        // only handled while the activity is started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
