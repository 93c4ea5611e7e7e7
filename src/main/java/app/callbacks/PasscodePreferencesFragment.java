package app.callbacks;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.notifications.TaggedHolder;
import app.ui2.CallbackHolder;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.passcode.PasscodeUnlockAndManageActivity;

import lock.PartialLockConfig;

/**
 * The passcode settings that PasscodeSettingsActivity hosts: turn the passcode on (entered twice) or
 * off (the passcode first), change it, and choose whether it guards only settings and recording.
 * Each change goes through PasscodeUnlockAndManageActivity by its "type": 0 set, 1 disable,
 * 2 change; request codes are the same numbers.
 */
public class PasscodePreferencesFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener {

    public static final String ENABLED_KEY = "preference_passcode_enabled";
    public static final String CHANGE_KEY = "preference_passcode_change";

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName("com.synovia.mycartracks");
        Bundle arguments = getArguments();
        if (arguments != null && arguments.getBoolean("should-inflate", false)) {
            setPreferencesFromResource(R.xml.passcode_preferences, rootKey);
        }
        Preference enabled = findPreference(ENABLED_KEY);
        if (enabled != null) {
            enabled.setOnPreferenceChangeListener(this);
        }
        Preference partial = findPreference(PartialLockConfig.ONLY_PARTIAL_LOCK_KEY);
        if (partial != null) {
            partial.setOnPreferenceChangeListener(this);
        }
        Preference change = findPreference(CHANGE_KEY);
        if (change != null) {
            // Opens the passcode screen asking for the old passcode first (type 2, request 2).
            change.setOnPreferenceClickListener(new CallbackHolder(this, 0));
        }
        updatePreferences();
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        PartialLockConfig lock = (PartialLockConfig) TaggedHolder.getSharedInstance().value;
        boolean on = (Boolean) newValue;
        if (ENABLED_KEY.equals(preference.getKey())) {
            // The switch follows the passcode, which is only set or removed on the passcode screen.
            int type = on ? 0 : 1;
            Intent intent = new Intent(getActivity(), PasscodeUnlockAndManageActivity.class);
            intent.putExtra("type", type);
            if (!on) {
                intent.putExtra("message", getString(R.string.passcode_enter_old_passcode));
            }
            startActivityForResult(intent, type);
            return false;
        }
        // Only the partial lock: the app no longer locks itself when it comes back.
        if (on) {
            lock.applyPartialLock();
        } else {
            lock.registerLifecycleCallbacks();
        }
        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updatePreferences();
    }

    /**
     * Shows the passcode state: on while a passcode is set; change and partial lock need one.
     */
    public final void updatePreferences() {
        boolean on = ((PartialLockConfig) TaggedHolder.getSharedInstance().value).isEnabled();
        CheckBoxPreference enabled = findPreference(ENABLED_KEY);
        if (enabled != null) {
            enabled.setChecked(on);
        }
        Preference change = findPreference(CHANGE_KEY);
        if (change != null) {
            change.setEnabled(on);
        }
        Preference partial = findPreference(PartialLockConfig.ONLY_PARTIAL_LOCK_KEY);
        if (partial != null) {
            partial.setEnabled(on);
        }
    }
}
