package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synovia.mycartracks.activity.BTModuleActivity;

/**
 * The app's Bluetooth adapter state receiver (written here under the name its callers use); kind 6
 * is BTModuleActivity's: when the adapter is switched on or off, the module's status line is shown
 * again.
 */
public final class h0_2 extends BroadcastReceiver {
    public final Object target;
    public final int kind;

    public h0_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        BTModuleActivity activity = (BTModuleActivity) this.target;
        if (activity.deviceStatusView != null) {
            activity.deviceStatusView.setText(activity.getStatusSummary());
        }
    }
}
