package runnables;

import android.widget.Toast;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.passcode.AbstractPasscodeActivity;

/**
 * UI task of the keypad passcode screens, run on the UI thread. Kind 2: the entered passcode was
 * wrong; the field is cleared and the user is told.
 */
public final class StartupTask implements Runnable {

    public final AbstractPasscodeActivity activity;
    public final int kind;

    public StartupTask(AbstractPasscodeActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                activity.passcodeField.setText("");
                Toast.makeText(activity, R.string.passcode_wrong_passcode, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
