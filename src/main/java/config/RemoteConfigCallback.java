package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.support.FetchCallback;
import com.synovia.mycartracks.support.FirebaseManager;

import logging.AppLog;

/**
 * Answer to the main screen's remote config fetch (kind 10): the fetched flags say whether the
 * in-app rating prompt and the rating card may be shown; MainActivity3 reads them in its rate
 * checks. With no remote config (Firebase not set up) both stay as they were.
 */
public final class RemoteConfigCallback implements FetchCallback {

    public final int kind;
    public final MainActivity3 activity;
    public final FirebaseManager manager;
    public final boolean force;

    public RemoteConfigCallback(int kind, MainActivity3 activity, FirebaseManager manager, boolean force) {
        this.kind = kind;
        this.activity = activity;
        this.manager = manager;
        this.force = force;
    }

    @Override
    public void onResult(boolean result) {
        AppLog.logger.debug("checkRemoteConfigs(), fetched: " + result);
        if (!(manager.store instanceof FirebaseRemoteConfig)) {
            AppLog.logger.warn("Unable to read remote config, firebase not initialized!");
            return;
        }
        FirebaseRemoteConfig remoteConfig = (FirebaseRemoteConfig) manager.store;
        activity.showInAppRate = remoteConfig.getBoolean("show_in_app_rate");
        activity.showRateCard = remoteConfig.getBoolean("show_rate_card");
        AppLog.logger.debug("showInAppRate: " + activity.showInAppRate + ", showRateCard: " + activity.showRateCard);
    }
}
