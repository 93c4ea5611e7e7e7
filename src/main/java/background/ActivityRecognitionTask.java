package background;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.tasks.Tasks;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.GeofenceTransitionSetup;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import logging.AppLog;

import java.util.concurrent.TimeUnit;

/**
 * Background work of AutoTrackingReceiver, run on its own thread after every broadcast while the
 * broadcast is kept open (pendingResult). Kind 0: activity recognition is used only by the move
 * mode with the battery-saving recognition on (AutoTrackingService registers it); when auto
 * tracking is off or another mode or no recognition is set, the activity and transition updates
 * still registered on the movement intent are removed. The broadcast is finished in every case.
 */
public final class ActivityRecognitionTask implements Runnable {
    public final Context context;
    public final SharedPreferences preferences;
    public final MyTracksProviderUtilsImpl providerUtils;
    public final BroadcastReceiver.PendingResult pendingResult;
    public final int kind;

    public ActivityRecognitionTask(Context context, SharedPreferences preferences,
                                   MyTracksProviderUtilsImpl providerUtils,
                                   BroadcastReceiver.PendingResult pendingResult, int kind) {
        this.context = context;
        this.preferences = preferences;
        this.providerUtils = providerUtils;
        this.pendingResult = pendingResult;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            boolean autoTrackingEnabled = AppUtils.isAutoTrackingEnabled(preferences);
            String action = AppUtils.getAutoRecordingAction(preferences);
            // Any action other than manual, charger and bluetooth runs AutoTrackingService (move),
            // as in AutoTrackingReceiver.
            boolean moveMode = !"manual".equals(action) && !"charger".equals(action)
                    && !"bluetooth".equals(action);
            boolean recognitionEnabled = AppUtils.isActivityRecognitionBatterySave(preferences);
            AppLog.logger.debug("ActivityRecognitionTask: autoTrackingEnabled: " + autoTrackingEnabled
                    + ", moveMode: " + moveMode + ", recognitionEnabled: " + recognitionEnabled);
            if (autoTrackingEnabled && moveMode && recognitionEnabled) {
                return;
            }
            PendingIntent updateIntent = GeofenceTransitionSetup.getUpdateIntent(context);
            ActivityRecognitionClient client = ActivityRecognition.getClient(context);
            try {
                Tasks.await(client.removeActivityTransitionUpdates(updateIntent), 10, TimeUnit.SECONDS);
                Tasks.await(client.removeActivityUpdates(updateIntent), 10, TimeUnit.SECONDS);
                AppLog.logger.debug("Activity recognition updates removed.");
            } catch (Exception e) {
                AppLog.logger.warn(e, "Unable to remove activity recognition updates.");
            }
        } finally {
            if (pendingResult != null) {
                pendingResult.finish();
            }
        }
    }
}
