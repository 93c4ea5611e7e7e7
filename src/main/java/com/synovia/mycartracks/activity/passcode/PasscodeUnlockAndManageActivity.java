/*
 * Hosts PasscodeUnlockFragment and passes on the "type" int extra (-1 if absent) and the optional
 * "message" string as fragment arguments. The type is also kept in a field. Back clears the
 * PartialLockConfig session and opens the home screen, the same way PasscodeUnlockActivity does.
 */
package com.synovia.mycartracks.activity.passcode;

import app.lambdas.StringFormatter;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.callbacks.PasscodeUnlockFragment;

import com.synovia.mycartracks.R;

import app.notifications.TaggedHolder;

import lock.PartialLockConfig;

/**
 * The {@link PasscodeUnlockAndManageActivity} hosts the passcode fragment,
 * which is given the requested type and message.
 */
public class PasscodeUnlockAndManageActivity extends FragmentActivity {

    public int type = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_passcode);

        type = getIntent().getIntExtra("type", -1);
        // message stays null when the extra is absent, and that null is put into the arguments as
        // is.
        String message = null;
        if (getIntent().hasExtra("message"))
            message = getIntent().getStringExtra("message");

        Fragment fragment = new PasscodeUnlockFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        arguments.putString("message", message);
        fragment.setArguments(arguments);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A fragment is built on every create but added only on first creation. After recreation
        // the fragment manager restores the earlier fragment, and adding again would stack a
        // second copy. The commit runs either way, with an empty transaction on recreation.
        if (savedInstanceState == null)
            fragmentTransaction.add(R.id.fragment_container, fragment, null);
        fragmentTransaction.commit();
    }

    @Override
    public final void onBackPressed() {
        ((PartialLockConfig) TaggedHolder.getSharedInstance().value).session = null;

        Intent startMain = new Intent();
        startMain.setAction(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
        finish();
    }

}
