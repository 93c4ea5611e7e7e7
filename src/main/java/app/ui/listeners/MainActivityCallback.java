/*
 * Serves the main activity as two callbacks. onResult runs after a remote configuration fetch and
 * may start SensorHarvestService. b shows or hides the recording-settings backdrop while locking
 * or unlocking the navigation drawer. Both only read and change fields of the held MainActivity.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.github.clans.fab.k_2;
import com.synovia.mycartracks.activity.MainActivity;
import com.synovia.mycartracks.service.SensorHarvestService;
import com.synovia.mycartracks.support.FetchCallback;

import config.ConfigFetchHandler;
import formatting.LogFormatter;
import logging.AppLog;
import logging.Logger;

public final class MainActivityCallback implements k_2, FetchCallback {
    public final MainActivity activity;

    public MainActivityCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onResult(boolean success) {
        ConfigFetchHandler fetchHandler = (ConfigFetchHandler) activity.remoteConfigManager.remoteConfig;
        // A null config object ends the callback with a warning, so no harvest starts.
        if (fetchHandler == null) {
            Logger logger = AppLog.logger;
            logger.warn("Unable to fetch remote config, firebase not initialized!", new Object[0]);
            return;
        }
        boolean shouldCollectData = fetchHandler.getBoolean("is_harvest_on");
        MainActivity mainActivity = activity;
        // -1 stands for "never sent" when the preference is absent.
        long lastHarvestSent = mainActivity.preferences.getLong("preference_last_harvest_sent", -1);

        Logger logger = AppLog.logger;
        String message = LogFormatter.concat("isHarvestOn: ", shouldCollectData);
        logger.debug(LogFormatter.logAndBuild(logger, message, new Object[0], "lastHarvestSent: ")
                .append(lastHarvestSent).toString());

        // A harvest starts if the flag is on and either none was ever sent or the last one is more
        // than 5 hours old (18,000,000 ms). For example, after a send at time T, the next start is
        // allowed only once the clock passes T + 18,000,000.
        if (shouldCollectData && (lastHarvestSent == -1 || lastHarvestSent + 5 * 60 * 60 * 1000 < System.currentTimeMillis())) {
            mainActivity.startService(new Intent(mainActivity, SensorHarvestService.class));
        }
    }

    @Override
    public void b(boolean locked) {
        // When locked, the backdrop is visible and the drawer is held closed. When unlocked, the
        // backdrop is gone and the drawer can open again.
        if (locked) {
            activity.recordingSettingsBackView.setVisibility(View.VISIBLE);
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            activity.recordingSettingsBackView.setVisibility(View.GONE);
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }
}
