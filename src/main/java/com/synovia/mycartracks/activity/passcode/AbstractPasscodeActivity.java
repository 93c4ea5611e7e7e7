/*
 * Base screen for typing a passcode on a ten-digit keypad. onCreate inflates the shared layout and
 * shows an optional prompt taken from the "message" extra. It gives every digit button one shared
 * ErrorUpdate instance and gives the erase button a second ErrorUpdate. It also prints the app
 * name with its version. Subclasses supply submitPasscode(), which works on the text in
 * passcodeField.
 */
package com.synovia.mycartracks.activity.passcode;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synovia.mycartracks.R;

import logging.AppLog;

import keypad.ErrorUpdate;
import keypad.FooterClickListener;

public abstract class AbstractPasscodeActivity extends Activity {

    public EditText passcodeField;
    public InputFilter[] inputFilters = null;
    public TextView promptView = null;

    /**
     * Click listener for all digit keys on the screen.
     */
    public final ErrorUpdate keypadClickListener = new ErrorUpdate(this, 1);

    /**
     * Filter for the passcode input.
     */
    public final FooterClickListener passcodeFilter = new FooterClickListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.a_abstract_passcode);
        promptView = (TextView) findViewById(R.id.a_abstract_passcode_prompt);

        // The prompt keeps its text from the layout unless the launching intent carries a non-null
        // "message" string.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String msg = extras.getString("message");
            if (msg != null) {
                promptView.setText(msg);
            }
        }

        // Android runs input filters in array order, so when this array is applied the
        // LengthFilter cuts input to one character before passcodeFilter sees it.
        inputFilters = new InputFilter[2];
        inputFilters[0] = new InputFilter.LengthFilter(1);
        inputFilters[1] = passcodeFilter;

        passcodeField = (EditText) findViewById(R.id.a_abstract_passcode_pin);

        // All ten digit buttons share one listener instance, built with 1. A digit button whose id
        // is not listed here gets no handler.
        findViewById(R.id.button0).setOnClickListener(keypadClickListener);
        findViewById(R.id.button1).setOnClickListener(keypadClickListener);
        findViewById(R.id.button2).setOnClickListener(keypadClickListener);
        findViewById(R.id.button3).setOnClickListener(keypadClickListener);
        findViewById(R.id.button4).setOnClickListener(keypadClickListener);
        findViewById(R.id.button5).setOnClickListener(keypadClickListener);
        findViewById(R.id.button6).setOnClickListener(keypadClickListener);
        findViewById(R.id.button7).setOnClickListener(keypadClickListener);
        findViewById(R.id.button8).setOnClickListener(keypadClickListener);
        findViewById(R.id.button9).setOnClickListener(keypadClickListener);
        // The erase button gets its own ErrorUpdate, built with 0 where the digit listener uses 1.
        ImageButton button = (ImageButton) findViewById(R.id.button_erase);
        // Erase button
        button.setOnClickListener(new ErrorUpdate(this, 0));
        // The backspace icon is tinted grey. SRC_ATOP keeps the icon's shape and replaces only its
        // colour.
        Drawable drawable = getDrawable(R.drawable.ic_backspace_black_24dp);
        drawable.setColorFilter(getColor(R.color.material_grey_600), PorterDuff.Mode.SRC_ATOP);
        button.setImageDrawable(drawable);

        TextView textView = (TextView) findViewById(R.id.a_abstract_passcode_version);
        // The version is only shown on screen. If the package lookup fails, the error is logged
        // and the version view keeps its layout text.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            textView.setText(getString(R.string.app_name) + " v" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logger.error(e, "Failed to get version info.", new Object[0]);
        }
    }

    /**
     * Each subclass decides what to do with the text in passcodeField.
     */
    public abstract void submitPasscode();

    @Override
    public final void onPause() {
        super.onPause();
    }
}
