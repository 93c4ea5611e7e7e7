/*
 * Result object for the ShareLocationTask runs started from ShareMenuListener. Its q override runs
 * a TaskDispatcher on the UI thread of the host activity, with code 20 for mode 0 and 21 for any
 * other mode.
 */
package sharelocation;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.i0_2;

import com.synovia.mycartracks.activity.share.ShareLocationActivity;

import tasks.TaskDispatcher;

public final class ShareMenuResult
        extends i0_2 {

    public ShareMenuResult(
            final ShareMenuListener owner,
            Context context,
            final int mode) {

        super(context, 3);
        // Mode 0 is used for the 15-minute extension and mode 1 for stopping a share.
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void q() {
        Activity localActivity;

        switch (this.mode) {
            default:
                localActivity = ((ShareLocationActivity) owner.host.activity);
                localActivity.runOnUiThread(new TaskDispatcher(this, 21));
                break;

            case 0:
                localActivity = ((ShareLocationActivity) owner.host.activity);
                localActivity.runOnUiThread(new TaskDispatcher(this, 20));
                break;
        }
    }

    public final int mode;
    public final ShareMenuListener owner;
}
