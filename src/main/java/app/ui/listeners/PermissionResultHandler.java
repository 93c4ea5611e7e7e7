/*
 * Receives the grant map returned by a multiple-permission request launched from the tracking
 * checklist, and reacts according to its mode. In the foreground branch, a fine location grant
 * immediately triggers a background location request through the activity's fourth launcher. In
 * the background branch, a refusal shows a rationale dialog whose only button carries the settings
 * label. Both branches log the outcome.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.text.Html;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.TrackingChecklistActivity;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import androidx.activity.result.ActivityResultCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import logging.AppLog;
import logging.Logger;

/**
 * Handles location permission results: mode 0 for the background location request,
 * any other mode for the fine/coarse location request.
 */
public final class PermissionResultHandler implements ActivityResultCallback {

    public final int mode;
    public final TrackingChecklistActivity activity;


    public PermissionResultHandler(TrackingChecklistActivity a, int i) {
        this.mode = i;
        this.activity = a;
    }


    @Override
    public final void onActivityResult(Object result) {
        switch (this.mode) {
            case 0:
                TrackingChecklistActivity checklistActivity = this.activity;
                // The result maps each permission name to its grant flag. A missing entry is
                // treated as denied.
                Map<String, Boolean> map = (Map<String, Boolean>) result;
                ExecutorService executorService = TrackingChecklistActivity.backgroundExecutor;
                boolean backgroundAccessValue = false;
                Boolean accessBackgroundLocationGranted = map.get("android.permission.ACCESS_BACKGROUND_LOCATION");
                if (accessBackgroundLocationGranted != null) {
                    backgroundAccessValue = accessBackgroundLocationGranted;
                }
                if (backgroundAccessValue) {
                    Logger logger = AppLog.logger;
                    Object[] objArr = new Object[0];
                    logger.debug("Background location granted.", objArr);
                } else {
                    Logger logger = AppLog.logger;
                    Object[] objArr = new Object[0];
                    logger.info("No background location access granted.", objArr);
                    Logger logger2 = AppLog.logger;
                    logger2.debug("showRationaleAgainDialog()");
                    // The rationale is HTML text from resources, shown with the icon removed and a
                    // single positive button.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(checklistActivity, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
                    builder.setMessage(Html.fromHtml(checklistActivity.getString(R.string.background_location_rationale)));
                    builder.setIcon(null);
                    builder.setPositiveButton(R.string.settings, new androidx.preference.g_2(checklistActivity, 11));
                    Dialog create = builder.create();
                    // Neither the back key nor a tap outside can close the dialog, so the user
                    // must press its button.
                    create.setCancelable(false);
                    create.setCanceledOnTouchOutside(false);
                    // The dialog is skipped while the activity is finishing, since showing it over
                    // a finishing window can fail.
                    if (!checklistActivity.isFinishing()) {
                        create.show();
                        return;
                    }
                    return;
                }
                return;
            default:
                TrackingChecklistActivity requestingActivity = this.activity;
                Map<String, Boolean> map2 = (Map<String, Boolean>) result;
                ExecutorService executorService2 = TrackingChecklistActivity.backgroundExecutor;
                // Missing map entries default to false, so the checks below never unbox null.
                Boolean fineGranted = map2.get("android.permission.ACCESS_FINE_LOCATION");
                if (fineGranted == null) {
                    fineGranted = false;
                }
                Boolean coarseGranted = map2.get("android.permission.ACCESS_COARSE_LOCATION");
                if (coarseGranted == null) {
                    coarseGranted = false;
                }
                if (fineGranted) {
                    Logger logger3 = AppLog.logger;
                    Object[] objArr2 = new Object[0];
                    logger3.debug("Fine location granted.", objArr2);
                    // Background location is requested only after fine location is granted,
                    // because the platform grants background access only on top of foreground
                    // access.
                    requestingActivity.fourthResultLauncher.launch(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"});
                } else if (coarseGranted) {
                    Logger logger4 = AppLog.logger;
                    Object[] objArr3 = new Object[0];
                    logger4.info("Only approximate location access granted.", objArr3);
                } else {
                    Logger logger5 = AppLog.logger;
                    Object[] objArr4 = new Object[0];
                    logger5.info("No location access granted.", objArr4);
                }
        }
    }
}
