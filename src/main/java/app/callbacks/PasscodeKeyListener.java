package app.callbacks;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.synovia.mycartracks.R;

import app.notifications.TaggedHolder;

import keypad.ErrorUpdate;
import lock.PartialLockConfig;

/**
 * Keypad of PasscodeUnlockFragment: kind 0 serves the ten digit keys, kind 1 the erase key. When
 * a whole passcode has been typed it is handled by the fragment's type: -1 unlock, 0 set (entered
 * twice), 1 disable, 2 change (old passcode first, then the new one twice).
 */
public final class PasscodeKeyListener implements View.OnClickListener {

    public final PasscodeUnlockFragment fragment;
    public final int kind;

    public PasscodeKeyListener(PasscodeUnlockFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        Editable text = fragment.pinField.getText();
        switch (kind) {
            case 0:
                int digit = ErrorUpdate.digitOf(view);
                if (digit < 0 || text.length() >= ErrorUpdate.PASSCODE_LENGTH) {
                    return;
                }
                text.append(String.valueOf(digit));
                if (text.length() == ErrorUpdate.PASSCODE_LENGTH) {
                    String entry = text.toString();
                    // Every submission starts the next attempt with an empty field.
                    fragment.pinField.setText("");
                    submit(entry);
                }
                break;
            default:
                if (text.length() > 0) {
                    text.delete(text.length() - 1, text.length());
                }
                break;
        }
    }

    private void submit(String entry) {
        PartialLockConfig lock = (PartialLockConfig) TaggedHolder.getSharedInstance().value;
        switch (fragment.type) {
            case 0:
                // A new passcode has to be entered twice; pin holds the first entry.
                if (fragment.pin == null) {
                    fragment.pin = entry;
                    setPrompt(fragment.getString(R.string.passcode_re_enter_passcode));
                } else if (entry.equals(fragment.pin)) {
                    lock.setPasscode(entry);
                    fragment.dismissUnlock();
                } else {
                    fragment.pin = null;
                    setPrompt(fragment.getString(R.string.passcodelock_prompt_message));
                    fragment.showWrongPasscode();
                }
                break;
            case 1:
                if (lock.checkPasscode(entry)) {
                    lock.setPasscode(null);
                    fragment.dismissUnlock();
                } else {
                    fragment.showWrongPasscode();
                }
                break;
            case 2:
                // After the old passcode is verified the next two entries set the new one.
                if (lock.checkPasscode(entry)) {
                    fragment.type = 0;
                    fragment.pin = null;
                    setPrompt(fragment.getString(R.string.passcodelock_prompt_message));
                } else {
                    fragment.showWrongPasscode();
                }
                break;
            default:
                if (lock.checkPasscode(entry)) {
                    fragment.dismissUnlock();
                } else {
                    fragment.showWrongPasscode();
                }
                break;
        }
    }

    private void setPrompt(String message) {
        View view = fragment.getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.f_passcode_unlock_prompt)).setText(message);
        }
    }
}
