/*
 * Keypad screen that checks the entered text against the PartialLockConfig held in TaggedHolder's
 * shared instance. A match finishes with RESULT_OK; a mismatch posts a StartupTask to the UI
 * thread. Back clears that config's session and sends the user to the home screen rather than to
 * the previous screen.
 */
package com.synovia.mycartracks.activity.passcode;

import android.content.Intent;
import android.os.Bundle;

import com.synovia.mycartracks.R;

import app.notifications.TaggedHolder;

import runnables.StartupTask;

import lock.PartialLockConfig;

/**
 * Activity to unlock the screen.
 * <p>
 * It is used to unlock the screen, for activities which should not be accessible without entering the right passcode.
 */
@Deprecated
public class PasscodeUnlockActivity extends AbstractPasscodeActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.passcode_lock);

        getSharedPreferences("com.synovia.mycartracks", 0);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void submitPasscode() {
        // Unlike the manage screen, this screen does not clear the field before checking it.
        final String entry = passcodeField.getText().toString();

        if (((PartialLockConfig) TaggedHolder.getSharedInstance().value).checkPasscode(entry)) {
            setResult(RESULT_OK);
            finish();
        } else {
            runOnUiThread(new StartupTask(this, 2));
        }
    }

    @Override
    public final void onBackPressed() {
        ((PartialLockConfig) TaggedHolder.getSharedInstance().value).session = null;

        // After the session is cleared, an ACTION_MAIN intent with CATEGORY_HOME opens the
        // launcher. Back therefore leaves the app instead of returning to the screen below.
        Intent startMain = new Intent();
        startMain.setAction(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
        finish();
    }
}
