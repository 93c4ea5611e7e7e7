/*
 * Result object that the create and prolong dialogs hand to ShareLocationTask. Its q override runs
 * a TaskDispatcher on the UI thread of the dialog's activity, and mode picks the dispatcher code.
 */
package sharelocation;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.i0_2;

import com.synovia.mycartracks.component.ActionDialog;

import tasks.TaskDispatcher;

public final class ShareActionResult
        extends i0_2 {
    public final int mode;

    public ShareActionResult(
            final ActionDialog action,
            Context context,
            final int mode) {

        super(context, 3);
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void q() {
        Activity localActivity;

        switch (this.mode) {
            // Any mode other than 0 requires a ProlongLocationShareAction as action; otherwise the
            // cast throws ClassCastException.
            default:
                localActivity = ((ProlongLocationShareAction) this.action).activity;
                localActivity.runOnUiThread(new TaskDispatcher(this, 19));
                break;

            case 0:
                localActivity = ((CreateLocationShareAction) this.action).activity;
                localActivity.runOnUiThread(new TaskDispatcher(this, 18));
                break;
        }
    }

    public final ActionDialog action;
}
