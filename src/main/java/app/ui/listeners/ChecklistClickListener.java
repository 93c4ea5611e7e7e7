/*
 * Turns a tap on one tracking-checklist entry into a single action, chosen by the mode fixed at
 * construction. The action is one of these: open a system settings screen, start an in-app screen,
 * send a broadcast to the auto-tracking receiver, show an explanatory dialog, or launch a
 * permission request through one of the activity's result launchers. Permission results arrive
 * later, through whatever callbacks the activity registered on those launchers. Several branches
 * catch a start failure when no app handles the intent, and show another screen or a message
 * instead.
 */
package app.ui.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.FeedbackActivity;
import com.synovia.mycartracks.activity.OnlineTrackingSettingsActivity;
import com.synovia.mycartracks.activity.TrackingChecklistActivity;
import com.synovia.mycartracks.receiver.AutoTrackingReceiver;
import com.synovia.mycartracks.support.AppUtils;

import java.util.concurrent.ExecutorService;

import app.callbacks.DialogButtonListener2;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** Each mode opens the settings screen or permission request for one checklist entry. */
public final class ChecklistClickListener implements View.OnClickListener {

    /**
     * Selects the branch of onClick. Values 0 to 16 have their own case, and any other value falls
     * through to the Bluetooth permission request.
     */
    public final int mode;
    /**
     * Supplies the context for intents, dialogs and strings, and owns the result launchers used by
     * the permission modes.
     */
    public final TrackingChecklistActivity activity;

    public ChecklistClickListener(TrackingChecklistActivity context, int mode) {
        this.mode = mode;
        this.activity = context;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        TrackingChecklistActivity activity = this.activity;
        switch (mode) {
            case 0:
                try {
                    Intent intent = new Intent();
                // If the app is already exempt from battery optimizations, the general exemption
                // list opens. Otherwise the system prompt to exempt this one package is shown, and
                // that prompt needs the package: URI on the intent.
                if (((PowerManager) activity.getSystemService("power")).isIgnoringBatteryOptimizations(activity.getPackageName())) {
                    intent.setAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                } else {
                    intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                }
                activity.startActivity(intent);
                return;
                } catch (Exception e) {
                    Intent intent2 = new Intent();
                    intent2.setAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                    activity.startActivity(intent2);
                    return;
                }

            case 1:
                // Explicit intent, so the broadcast goes only to the auto-tracking receiver class
                // in this app, carrying the start action.
                Intent intent3 = new Intent(activity, AutoTrackingReceiver.class);
                intent3.setAction("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST");
                activity.sendBroadcast(intent3);
                return;

            case 2:
                activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                return;

            case 3:
                try {
                    ExecutorService executorService = TrackingChecklistActivity.backgroundExecutor;
                    Intent intent4 = new Intent();
                    // Opens the per-app background data setting for this package. Devices without
                    // that screen throw ActivityNotFoundException.
                    intent4.setAction("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS");
                    intent4.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent4);
                    return;
                } catch (ActivityNotFoundException e2) {
                    // With no screen to open, the user gets a dialog describing background data
                    // access instead.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
                    builder.setMessage(activity.getString(R.string.background_data_access_descritpion));
                    builder.setIcon(null);
                    builder.setPositiveButton(R.string.ok, new DialogButtonListener2(13));
                    builder.create().show();
                    return;
                }
            case 4:
                activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                return;

            case 5:
                Intent intent5 = new Intent();
                intent5.setAction("android.settings.BLUETOOTH_SETTINGS");
                activity.startActivity(intent5);
                return;

            case 6:
                activity.startActivity(new Intent(activity, OnlineTrackingSettingsActivity.class));
                return;

            case 7:
                try {
                    // Opens an external help page in whatever app handles VIEW for web links.
                    // Without a browser, a short message is shown instead.
                    Intent intent6 = new Intent("android.intent.action.VIEW");
                    intent6.setData(Uri.parse("https://support.google.com/android/answer/7431795"));
                    activity.startActivity(intent6);
                    return;
                } catch (ActivityNotFoundException e3) {
                    AppUtils.showMessage(activity, activity.getString(R.string.no_browser_to_open_page));
                    return;
                }

            case 8:
                try {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
                    // The string resource is a format pattern whose placeholder receives the help
                    // link. The result is parsed as HTML, so the link becomes a span.
                    builder.setMessage(Html.fromHtml(String.format(activity.getString(R.string.low_avg_accuracy_text), "https://help.example/knowledge-base/troubleshooting-gps-issues")));
                    builder.setIcon(null);
                    builder.setPositiveButton(R.string.got_it, new androidx.preference.g_2(this, 9));
                    androidx.appcompat.app.AlertDialog create2 = builder.create();
                    // Showing a dialog over an activity that is finishing can fail, so in that
                    // case the dialog is built but not shown.
                    if (!activity.isFinishing()) {
                        // The message view is looked up only after show(), once the dialog content
                        // exists. LinkMovementMethod then makes the HTML links respond to taps.
                        create2.show();
                        ((TextView) create2.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                        return;
                    }
                    return;
                } catch (ActivityNotFoundException e4) {
                    AppUtils.showMessage(activity, activity.getString(R.string.no_browser_to_open_page));
                    return;
                }

            case 9:
                activity.startActivity(new Intent("android.settings.BATTERY_SAVER_SETTINGS"));
                return;

            case 10:
                Intent intent7 = new Intent(activity, FeedbackActivity.class);
                intent7.putExtra("feedback_form_type_extra", 1);
                activity.startActivity(intent7);
                return;
            case 11:
                activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                return;

            case 12:
                // Modes 12 and 13 send the same request for fine and coarse location together, so
                // the user may grant either precise or approximate access.
                activity.fifthResultLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
                return;
            case 13:
                activity.fifthResultLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
                return;

            case 14:
                activity.secondResultLauncher.launch(new String[]{"android.permission.ACTIVITY_RECOGNITION"});
                return;

            case 15:
                activity.startActivity(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM"));
                return;

            case 16:
                activity.thirdResultLauncher.launch(new String[]{"android.permission.POST_NOTIFICATIONS"});
                return;

            default:
                // Any unmatched mode lands here and asks for the three Bluetooth permissions in
                // one request.
                activity.firstResultLauncher.launch(new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE"});
                return;

        }
    }
}
