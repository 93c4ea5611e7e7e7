/*
 * Saves the auto-recording mode picked from the main activity's recording settings menu, then
 * closes that menu. Variant 1 stores "move", 2 stores "bluetooth" and 3 stores "charger". Variant
 * 0 saves nothing, and any other variant stores "manual".
 */
package app.ui.listeners;

import android.view.View;

import com.synovia.mycartracks.activity.MainActivity;
import com.synovia.mycartracks.support.AppUtils;

public final class RecordingModeClickListener implements View.OnClickListener {
    public final int variant;
    public final MainActivity activity;

    public RecordingModeClickListener(MainActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = activity;
        switch (variant) {
            case 2:
                AppUtils.saveAutoRecordingMode(mainActivity.preferences, "bluetooth");
                break;
            case 0:
                break;
            case 3:
                AppUtils.saveAutoRecordingMode(mainActivity.preferences, "charger");
                break;
            case 1:
                AppUtils.saveAutoRecordingMode(mainActivity.preferences, "move");
                break;
            default:
                AppUtils.saveAutoRecordingMode(mainActivity.preferences, "manual");
        }
        // Every variant closes the menu, including 0, which does nothing else.
        mainActivity.recordingSettingsMenu.close(true);
    }
}
