/*
 * Full-screen upgrade offer that shows an HTML description, an upgrade button, a close image and
 * an underlined compare link. Each click is served by one of three PlanUpgradeClickListener
 * instances created with 0, 1 and 2. setStatusVisible swaps between the status view and the
 * upgrade button, so after each call exactly one of the two is visible. Each resume logs a screen
 * view and an opened event through FirebaseManager.
 */
package com.synovia.mycartracks.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.ui.listeners.PlanUpgradeClickListener;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.FirebaseManager;

public class PlanUpgradeActivity extends ComponentActivity {

    public View statusView;
    public Button upgradeButton;
    public SharedPreferences preferences;

    /**
     * Handler for the upgrade button. The close and compare handlers are the same class, created
     * in onCreate with 1 and 2.
     */
    public final PlanUpgradeClickListener upgradeListener = new PlanUpgradeClickListener(this, 0);

    public static final int defaultFlag = 0;

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies to the window being created.
        setTheme(R.style.MainTheme_NoActionBar);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_plan_upgrade);

        setTitle(R.string.upgrade_your_plan);

        // The same constant is passed as both flag and mask, which turns fullscreen on and hides
        // the status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getIntent().getBooleanExtra("show_home_menu_item", true);

        statusView = findViewById(R.id.a_plan_upgrade_status);

        findViewById(R.id.a_plan_upgrade_body);

        TextView upgradeDescriptionTextView
                = (TextView) findViewById(R.id.a_plan_upgrade_desc);

        upgradeDescriptionTextView
                .setText(Html.fromHtml(getString(R.string.get_longer_data_history)));

        preferences = getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

        upgradeButton = (Button) findViewById(R.id.a_plan_upgrade_button);
        upgradeButton.setOnClickListener(upgradeListener);

        ImageView closeImageView = (ImageView) findViewById(R.id.a_plan_upgrade_close);
        closeImageView.setOnClickListener(new PlanUpgradeClickListener(this, 1));

        TextView compareTextView = (TextView) findViewById(R.id.a_plan_upgrade_compare);
        // Underlined so the compare text reads as a link.
        compareTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        compareTextView
                .setOnClickListener(
                    new PlanUpgradeClickListener(this, 2));

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen from another one logs both entries
        // again.
        FirebaseManager.getInstance(this)
                .logScreenView("activity_plan_upgrade", "PlanUpgradeActivity");
        FirebaseManager.getInstance(this)
                .logEvent("plan_upgrade_screen_opened");
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * True shows the status view and hides the upgrade button; false does the reverse. Both views
     * are looked up in onCreate, so this must only be called after that.
     */
    public final void setStatusVisible(boolean visible) {
        statusView.setVisibility(visible ? View.VISIBLE : View.GONE);
        upgradeButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

}
