/*
 * Handles the result of a multi-permission request for MainActivity, with the mode fixed at
 * construction choosing which permission is checked. The location mode, any value but 0 and 1,
 * launches the background location request on API 29 and later; the background mode launches the
 * activity recognition request; the recognition mode ends by calling checkPowerSaving2. Each
 * denial shows showRationaleDialog2 instead.
 */
package app.ui.listeners;

import android.os.Build;

import app.activityresult.ResultCallback;
import com.synovia.mycartracks.activity.MainActivity;

import java.util.Map;

import logging.AppLog;

public final class PermissionResultCallback2 implements ResultCallback {
    public final int mode;
    public final MainActivity activity;

    public PermissionResultCallback2(MainActivity activity, int k) {
        super();
        this.mode = k;
        this.activity = activity;
    }

    @Override
    public final void onResult(Object obj) {
        // The result is taken as a map from permission name to grant flag; a permission absent
        // from the map is treated as denied.
        var map = (Map<String, Boolean>) obj;
        switch (this.mode) {
            case 0: {
                int i = MainActivity.initialZero;
                MainActivity mainActivity = this.activity;
                Boolean isGranted2 = map.get("android.permission.ACTIVITY_RECOGNITION");
                if (isGranted2 == null) {
                    isGranted2 = Boolean.valueOf(false);
                }
                // Granting activity recognition is the last step, so the power-saving check
                // follows; denial shows the rationale dialog.
                if (isGranted2) {
                    AppLog.logger.info("All granted.", new Object[0]);
                    mainActivity.checkPowerSaving2();
                } else {
                    AppLog.logger.warn("No activity recognition access granted.", new Object[0]);
                    mainActivity.showRationaleDialog2();
                }
                return;
            }
            case 1: {
                int i = MainActivity.initialZero;
                MainActivity mainActivity = this.activity;
                Boolean isGranted = map.get("android.permission.ACCESS_BACKGROUND_LOCATION");
                if (isGranted == null) {
                    isGranted = Boolean.valueOf(false);
                }
                isGranted = isGranted.booleanValue();
                // Background location granted moves on to requesting activity recognition; the
                // early return skips everything else.
                if (isGranted) {
                    mainActivity.activityRecognitionLauncher.launch(new String[]{"android.permission.ACTIVITY_RECOGNITION"});
                    return;
                } else {
                    AppLog.logger.warn("No background location access granted.", new Object[0]);
                    mainActivity.showRationaleDialog2();
                }
                return;
            }
            default: {
                int i = MainActivity.initialZero;
                MainActivity mainActivity = this.activity;
                Boolean isGranted = map.get("android.permission.ACCESS_FINE_LOCATION");
                if (isGranted == null) {
                    isGranted = Boolean.valueOf(false);
                }
                isGranted = isGranted.booleanValue();
                Boolean isGranted2 = map.get("android.permission.ACCESS_COARSE_LOCATION");
                if (isGranted2 == null) {
                    isGranted2 = Boolean.valueOf(false);
                }
                isGranted2 = isGranted2.booleanValue();
                // Fine location decides the path; coarse is read only to pick the log message,
                // since the coarse-only and none-granted branches show the same rationale dialog.
                if (isGranted) {
                    // ACCESS_BACKGROUND_LOCATION is a separate permission from API 29; below that,
                    // fine location is enough and the flow goes straight to the power-saving
                    // check.
                    if (Build.VERSION.SDK_INT >= 29) {
                        mainActivity.backgroundLocationLauncher.launch(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"});
                    } else {
                        AppLog.logger.info("All granted.", new Object[0]);
                        mainActivity.checkPowerSaving2();
                    }
                } else if (isGranted2) {
                    AppLog.logger.warn("Only approximate location access granted.", new Object[0]);
                    mainActivity.showRationaleDialog2();
                } else {
                    AppLog.logger.warn("No location access granted.", new Object[0]);
                    mainActivity.showRationaleDialog2();
                }
                return;
            }
        }
    }
}
