/*
 * Serves the main screen in two roles. As the bottom navigation listener, it maps the home and
 * tracks items to pager pages 0 and 1. As a permission-result callback, it reads the result map
 * for the request its mode names: the default mode handles fine and coarse location, mode 2
 * handles background location, and mode 1 handles activity recognition. Each granted step either
 * launches the next request or calls checkPowerSaving4, and each refusal calls
 * showRationaleDialog4.
 */
package app.ui.listeners;

import android.os.Build;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultCallback;
import com.google.android.material.navigation.NavigationBarView;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import app.logging.AppLog;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Listeners for various events on the main screen.
 */
public final class MainNavigationListener implements NavigationBarView.OnItemSelectedListener, ActivityResultCallback {
    public final MainActivity3 activity;
    public final int mode;

    public MainNavigationListener(MainActivity3 activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Click listener for bottom navigation bar.
     * @param menuItem the clicked menu button
     * @return true if the item was handled, false otherwise
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        ExecutorService service = MainActivity3.executor;
        int itemId = menuItem.getItemId();
        MainActivity3 mainActivity3 = activity;
        // Returning true marks the item as selected. Any other item returns false and leaves the
        // pager as it is.
        if (itemId == R.id.menu_home) {
            mainActivity3.viewPager.setCurrentItem(0);
            return true;
        } else if (itemId != R.id.menu_tracks) {
            return false;
        } else {
            mainActivity3.viewPager.setCurrentItem(1);
            return true;
        }
    }

    /**
     * Handles the answer to a permission request; the mode tells which request it answers.
     */
    @Override
    public void onActivityResult(Object obj) {
        switch (mode) {
            default: {
                MainActivity3 mainActivity3 = activity;
                ExecutorService service = MainActivity3.executor;
                // The result must be a Map from permission name to Boolean. A missing key counts
                // as denied, so an empty map ends in the rationale dialog.
                Map map = (Map) obj;
                Boolean fineGranted = (Boolean) map.get("android.permission.ACCESS_FINE_LOCATION");
                if (fineGranted == null) {
                    fineGranted = Boolean.FALSE;
                }
                Boolean coarseGranted = (Boolean) map.get("android.permission.ACCESS_COARSE_LOCATION");
                if (coarseGranted == null) {
                    coarseGranted = Boolean.FALSE;
                }
                // Fine location is checked first, so this branch runs when both fine and coarse
                // are granted. On API 29 and above, background location must be requested on its
                // own, so it goes through stopTrackingLauncher. Below 29, no further request is
                // made here and the power-saving check follows.
                if (fineGranted.booleanValue()) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        mainActivity3.stopTrackingLauncher.launch(
                                new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"});
                        return;
                    }
                    AppLog.logger.debug("All granted.", new Object[0]);
                    mainActivity3.checkPowerSaving4();
                    return;
                } else if (coarseGranted.booleanValue()) {
                    AppLog.logger.info("Only approximate location access granted.", new Object[0]);
                    mainActivity3.showRationaleDialog4();
                    return;
                } else {
                    AppLog.logger.info("No location access granted.", new Object[0]);
                    mainActivity3.showRationaleDialog4();
                    return;
                }
            }

            case 2: {
                MainActivity3 mainActivity3 = activity;
                ExecutorService service = MainActivity3.executor;
                Map map = (Map) obj;
                Boolean backgroundGranted = (Boolean) map.get("android.permission.ACCESS_BACKGROUND_LOCATION");
                if (backgroundGranted == null) {
                    backgroundGranted = Boolean.FALSE;
                }
                // A granted background location leads to the activity recognition request through
                // startRecordingLauncher. A refusal shows the rationale dialog instead.
                if (backgroundGranted.booleanValue()) {
                    mainActivity3.startRecordingLauncher.launch(new String[]{"android.permission.ACTIVITY_RECOGNITION"});
                    return;
                } else {
                    AppLog.logger.info("No background location access granted.", new Object[0]);
                    mainActivity3.showRationaleDialog4();
                    return;
                }
            }

            case 1: {
                MainActivity3 mainActivity3 = activity;
                ExecutorService service = MainActivity3.executor;
                Boolean recognitionGranted = (Boolean) ((Map) obj).get("android.permission.ACTIVITY_RECOGNITION");
                if (recognitionGranted == null) {
                    recognitionGranted = Boolean.FALSE;
                }
                // Once activity recognition is granted, the flow ends with the same power-saving
                // check that the pre-29 location branch uses.
                if (recognitionGranted.booleanValue()) {
                    AppLog.logger.debug("All granted.", new Object[0]);
                    mainActivity3.checkPowerSaving4();
                    return;
                } else {
                    AppLog.logger.info("No activity recognition access granted.", new Object[0]);
                    mainActivity3.showRationaleDialog4();
                    return;
                }
            }
        }
    }
}
