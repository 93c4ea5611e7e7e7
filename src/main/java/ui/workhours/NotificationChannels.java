package ui.workhours;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import androidx.annotation.RequiresApi;

/**
 * The app's three notification channels, made by MainApplication on API 26 and later. The ids are
 * the ones the notification builders name: "1003" general (recording, plan upgrade), "2003"
 * important (reviews, jobs) and "3003" alert (tracking checklist issues, push alerts).
 */
@RequiresApi(26)
public final class NotificationChannels {

    public static final String GENERAL_CHANNEL_ID = "1003";
    public static final String IMPORTANT_CHANNEL_ID = "2003";
    public static final String ALERT_CHANNEL_ID = "3003";

    private NotificationChannels() {
    }

    public static NotificationChannel createGeneralChannel(String name) {
        return new NotificationChannel(GENERAL_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel createImportantChannel(String name) {
        return new NotificationChannel(IMPORTANT_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel createAlertChannel(String name) {
        return new NotificationChannel(ALERT_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
    }
}
