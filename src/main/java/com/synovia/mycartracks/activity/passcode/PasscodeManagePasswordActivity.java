/*
 * Keypad screen that sets, removes or changes the stored passcode, chosen by the integer "type"
 * extra: 0 sets, 1 disables, 2 changes. submitPasscode reads the field, clears it, then acts on
 * type through the PasscodeManager held in TaggedHolder's shared instance. A change first verifies
 * the current passcode, then switches type to 0, so the next submissions run the two-entry set
 * flow. A successful set or disable ends with RESULT_OK; a failed check posts a StartupTask to the
 * UI thread.
 */
package com.synovia.mycartracks.activity.passcode;

import android.os.Bundle;
import android.widget.TextView;

import com.synovia.mycartracks.R;

import app.notifications.TaggedHolder;

import runnables.StartupTask;

import security.PasscodeManager;

/**
 * The {@link PasscodeManagePasswordActivity} is used for create, disable and change the passcode.
 */
@Deprecated
public class PasscodeManagePasswordActivity extends AbstractPasscodeActivity {

    /**
     * Stays -1 when the extra is missing, and -1 falls into the default branch, so submissions
     * then do nothing.
     */
    public int type = -1;
    public String firstEntry = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.passcode_lock);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getInt("type", -1);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void submitPasscode() {
        final String entry = passcodeField.getText().toString();
        // The field is cleared before the switch, so every branch leaves the keypad empty for the
        // next entry.
        passcodeField.setText("");

        switch (type) {
            // change: verify the current passcode, then continue with choosing a new one
            case 2:

                if (((PasscodeManager) TaggedHolder.getSharedInstance().value).checkPasscode(entry)) {
                    promptView.setText(R.string.passcodelock_prompt_message);
                    // Example: with type 2 and the correct old passcode, type becomes 0 while
                    // firstEntry is still null, so the next submission counts as the first entry
                    // of the new passcode.
                    type = 0;
                } else {
                    runOnUiThread(new StartupTask(this, 2));
                }
                break;

            // disable
            case 1:

                // Disabling is done by passing null to setPasscode, and only after the current
                // passcode matches.
                if (((PasscodeManager) TaggedHolder.getSharedInstance().value).checkPasscode(entry)) {
                    ((PasscodeManager) TaggedHolder.getSharedInstance().value).setPasscode(null);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    runOnUiThread(new StartupTask(this, 2));
                }

                break;

            // enable: the passcode has to be entered twice
            case 0:

                // firstEntry keeps the first entry between two submissions while the prompt asks
                // for it again.
                if (firstEntry == null) {
                    ((TextView) findViewById(R.id.a_abstract_passcode_prompt)).setText(R.string.passcode_re_enter_passcode);
                    firstEntry = entry;
                } else {
                    // Example: "1234" then "1243" do not match, so firstEntry is reset and the
                    // prompt restored. Both entries must then be typed again.
                    if (entry.equals(firstEntry)) {
                        ((PasscodeManager) TaggedHolder.getSharedInstance().value).setPasscode(entry);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        firstEntry = null;
                        promptView.setText(R.string.passcodelock_prompt_message);
                        runOnUiThread(new StartupTask(this, 2));
                    }
                }

                break;

            default:
                break;
        }
    }
}
