package androidx.preference;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.synovia.mycartracks.activity.BTModuleActivity;

/**
 * The app's checked-change listener (written here under the name its callers use); kind 3 is the
 * Bluetooth module's on/off switch of BTModuleActivity. Switching on from API 31 first asks for the
 * three Bluetooth permissions that the module needs when one is missing (the permission result
 * then stores the switch); otherwise the state is stored at once, and the screen follows the stored
 * preference.
 */
public final class a_2 implements CompoundButton.OnCheckedChangeListener {
    public final Object target;
    public final int kind;

    public a_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        BTModuleActivity activity = (BTModuleActivity) this.target;
        if (isChecked && Build.VERSION.SDK_INT >= 31) {
            String[] permissions = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE};
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    activity.permissionLauncher.launch(permissions);
                    return;
                }
            }
        }
        activity.preferences.edit().putBoolean("preference_bt_module_enabled", isChecked).commit();
    }
}
