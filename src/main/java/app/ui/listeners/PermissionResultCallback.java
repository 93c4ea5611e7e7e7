/*
 * Chains runtime permission requests for MainActivity2 from the result map of each launcher. The
 * default variant handles the location request. With fine location granted on API 29 or later, it
 * requests background location. Variant 1 then requests activity recognition, and variant 0 ends
 * the chain by calling checkPowerSaving3. A denial at any step logs a warning and calls
 * showRationaleDialog3 instead of continuing.
 */
package app.ui.listeners;

import android.os.Build;

import com.synovia.mycartracks.activity.MainActivity2;

import logging.AppLog;
import logging.Logger;
import app.activityresult.ResultCallback;

import java.util.Map;

public final class PermissionResultCallback implements ResultCallback {
    public final int variant;
    public final MainActivity2 activity;

    public PermissionResultCallback(MainActivity2 mainActivity2, int i) {
        variant = i;
        activity = mainActivity2;
    }

    @Override
    public final void onResult(Object obj) {
        int i = variant;
        MainActivity2 mainActivity2 = activity;
        // The result is a map from permission name to a Boolean grant. A permission missing from
        // the map is treated as denied, for example if the request was cancelled and the map is
        // empty.
        Map map = (Map) obj;
        switch (i) {
            case 0: {
                int noAction = MainActivity2.NO_ACTION;
                Boolean recognitionGranted = (Boolean) map.get("android.permission.ACTIVITY_RECOGNITION");
                if (recognitionGranted == null) {
                    recognitionGranted = Boolean.FALSE;
                }
                if (recognitionGranted.booleanValue()) {
                    Logger logger = AppLog.logger;
                    Object[] args = new Object[0];
                    logger.debug("All granted.", args);
                    mainActivity2.checkPowerSaving3();
                    break;
                }
                Logger logger = AppLog.logger;
                Object[] args = new Object[0];
                logger.warn("No activity recognition access granted.", args);
                mainActivity2.showRationaleDialog3();
                break;
            }
            case 1: {
                int noAction = MainActivity2.NO_ACTION;
                Boolean backgroundGranted = (Boolean) map.get("android.permission.ACCESS_BACKGROUND_LOCATION");
                if (backgroundGranted == null) {
                    backgroundGranted = Boolean.FALSE;
                }
                if (backgroundGranted.booleanValue()) {
                    // Activity recognition is requested only after background location is granted,
                    // so it is the last request in the chain and its result arrives in variant 0.
                    mainActivity2.activityRecognitionLauncher.launch(new String[]{"android.permission.ACTIVITY_RECOGNITION"});
                    break;
                }
                Logger logger = AppLog.logger;
                logger.warn("No background location access granted.", new Object[0]);
                mainActivity2.showRationaleDialog3();
                break;
            }
            default: {
                int noAction = MainActivity2.NO_ACTION;
                Boolean fineGranted = (Boolean) map.get("android.permission.ACCESS_FINE_LOCATION");
                if (fineGranted == null) {
                    fineGranted = Boolean.FALSE;
                }
                Boolean coarseGranted = (Boolean) map.get("android.permission.ACCESS_COARSE_LOCATION");
                if (coarseGranted == null) {
                    coarseGranted = Boolean.FALSE;
                }
                // Fine location is checked before coarse. Coarse alone counts as insufficient and
                // leads to the rationale dialog, with its own log message.
                if (fineGranted.booleanValue()) {
                    // Below API 29 there is no separate background location or activity
                    // recognition runtime permission, so older devices skip both steps and go
                    // straight to the power-saving check.
                    if (Build.VERSION.SDK_INT >= 29) {
                        mainActivity2.backgroundLocationLauncher.launch(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"});
                        break;
                    }
                    Logger logger = AppLog.logger;
                    logger.debug("All granted.", new Object[0]);
                    mainActivity2.checkPowerSaving3();
                } else if (coarseGranted.booleanValue()) {
                    Logger logger = AppLog.logger;
                    logger.warn("Only approximate location access granted.", new Object[0]);
                    mainActivity2.showRationaleDialog3();
                } else {
                    Logger logger = AppLog.logger;
                    logger.warn("No location access granted.", new Object[0]);
                    mainActivity2.showRationaleDialog3();
                }
                break;
            }
        }
    }
}
