package keypad;

import android.text.Editable;
import android.view.View;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.passcode.AbstractPasscodeActivity;

/**
 * Keypad of AbstractPasscodeActivity: kind 1 serves the ten digit keys, kind 0 the erase key. A
 * whole passcode is handed to the activity's submitPasscode.
 */
public final class ErrorUpdate implements View.OnClickListener {

    /** Digits of a passcode. */
    public static final int PASSCODE_LENGTH = 4;

    private static final int[] DIGIT_KEYS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3,
            R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    public final AbstractPasscodeActivity activity;
    public final int kind;

    /** The digit of a keypad key, or -1 for another view. */
    public static int digitOf(View key) {
        for (int i = 0; i < DIGIT_KEYS.length; i++) {
            if (DIGIT_KEYS[i] == key.getId()) {
                return i;
            }
        }
        return -1;
    }

    public ErrorUpdate(AbstractPasscodeActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        Editable text = activity.passcodeField.getText();
        switch (kind) {
            case 1:
                int digit = digitOf(view);
                if (digit < 0 || text.length() >= PASSCODE_LENGTH) {
                    return;
                }
                text.append(String.valueOf(digit));
                if (text.length() == PASSCODE_LENGTH) {
                    activity.submitPasscode();
                }
                break;
            default:
                if (text.length() > 0) {
                    text.delete(text.length() - 1, text.length());
                }
                break;
        }
    }
}
