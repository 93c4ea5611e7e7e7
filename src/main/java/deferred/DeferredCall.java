package deferred;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateUtils;

import androidx.core.content.ContextCompat;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.BTModuleActivity;
import com.synovia.mycartracks.activity.share.ShareLocationActivity;

import provider.StatusRecord;
import sharelocation.ShareLocationViewHolder;

/**
 * A Runnable by kind. Kind 18 keeps a share row's expiry line current: it shows the time left
 * until the bound sharing ends and posts itself again on the row's handler every second until
 * then. Kind 5 (target: BTModuleActivity) asks once, from API 31, for the Bluetooth permissions
 * that the module needs when the module is on and one of them is missing.
 */
public final class DeferredCall implements Runnable {
    public final int kind;
    public final Object target;
    public final Object context;

    public DeferredCall(int kind, Object target, Object context) {
        this.kind = kind;
        this.target = target;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5: {
                BTModuleActivity activity = (BTModuleActivity) this.target;
                if (Build.VERSION.SDK_INT < 31 || activity.isFinishing()
                        || !activity.preferences.getBoolean("preference_bt_module_enabled", false)) {
                    return;
                }
                String[] permissions = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_ADVERTISE};
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        activity.permissionLauncher.launch(permissions);
                        return;
                    }
                }
                return;
            }
            case 18: {
                ShareLocationViewHolder holder = (ShareLocationViewHolder) this.target;
                ShareLocationActivity activity = (ShareLocationActivity) this.context;
                // A rebind runs this again, so a pending refresh of the previous sharing is dropped.
                holder.handler.removeCallbacks(this);
                StatusRecord sharing = holder.sharing;
                if (sharing == null) {
                    return;
                }
                // The loader keeps the share's expiry time in startTime (endTime holds the server car id).
                long left = sharing.startTime - System.currentTimeMillis();
                if (left <= 0L) {
                    holder.expiresView.setText(activity.getString(R.string.share_expired));
                    return;
                }
                holder.expiresView.setText(activity.getString(R.string.share_expires_in, DateUtils.formatElapsedTime(left / 1000L)));
                holder.handler.postDelayed(this, 1000L);
                return;
            }
        }
    }
}
