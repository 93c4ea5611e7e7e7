/*
 * Handles picks from the main overflow popup menu that MainTabClickListener opens. Each item id
 * starts one screen from the owner's MainActivity3. The mileage report settings item builds a URL
 * from the user's identifiers and opens it in WebViewActivity. Settings go through a passcode
 * screen when a partial lock is on, the HUD item opens the stats screen with extra flags, and ids
 * that match no branch do nothing.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.notifications.TaggedHolder;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.AboutActivity;
import com.synovia.mycartracks.activity.BTModuleActivity;
import com.synovia.mycartracks.activity.CarsActivity3;
import com.synovia.mycartracks.activity.FeedbackActivity;
import com.synovia.mycartracks.activity.JobsActivity;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.PlanUpgradeActivity;
import com.synovia.mycartracks.activity.SettingsActivity;
import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.activity.SummaryActivity;
import com.synovia.mycartracks.activity.TourActivity;
import com.synovia.mycartracks.activity.TrackingChecklistActivity;
import com.synovia.mycartracks.activity.WebViewActivity;
import com.synovia.mycartracks.activity.mileage.MileageRatesActivity;
import com.synovia.mycartracks.activity.passcode.PasscodeUnlockAndManageActivity;
import com.synovia.mycartracks.activity.share.ShareLocationActivity;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.UserSessionManager;
import logging.LogFormatter;
import lock.PartialLockConfig;

import java.util.Locale;

/**
 * Click listener for the main menu items.
 */
public final class MainMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * This is the tab listener that opened the menu. Only its activity is used, and it is read on
     * every click.
     */
    public final MainTabClickListener owner;

    public MainMenuItemClickListener(MainTabClickListener mainTabClickListener) {
        owner = mainTabClickListener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        MainActivity3 activity = owner.activity;
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_cars) {
            activity.startActivity(new Intent(activity, CarsActivity3.class));
        } else if (itemId == R.id.menu_jobs) {
            activity.startActivity(new Intent(activity, JobsActivity.class));
        } else if (itemId == R.id.menu_sharings) {
            activity.startActivity(new Intent(activity, ShareLocationActivity.class));
        } else if (itemId == R.id.menu_reports) {
            activity.startActivity(new Intent(activity, SummaryActivity.class));
        } else if (itemId == R.id.menu_mileage_rates) {
            activity.startActivity(new Intent(activity, MileageRatesActivity.class));
        } else if (itemId == R.id.menu_mileage_report_settings) {
            // The user email comes from the activity's prefs and the registration id from the
            // session manager. Both pass through Uri.encode, so characters such as "&", "=" or
            // spaces cannot break the query string.
            String encodedExtraUserId = AppUtils.getUserEmail(activity.prefs);
            String registrationId =
                    UserSessionManager.getInstance(activity).getSavedRegistrationId
                            (activity);
            String language = Locale.getDefault().getLanguage();
            // The query takes the form ue=<email>&uid=<registration id>&lang=<language>, and only
            // the language code is appended without encoding. For example, a French device
            // language ends the URL with lang=fr.
            String url = LogFormatter.concat("https://www.vehicle-log.example/mileageReportSetting?ue=",
                    Uri.encode(encodedExtraUserId), "&uid=", Uri.encode(registrationId), "&lang=").append(language).toString();
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("extra_url", url);
            intent.putExtra("extra_title", activity.getString(R.string.reports));
            activity.startActivity(intent);
        } else if (itemId == R.id.menu_settings) {
            // The shared holder's value is cast to PartialLockConfig. When its lock is enabled,
            // the passcode activity opens for a result with request code 1003 instead of settings
            // opening directly.
            if (((PartialLockConfig) TaggedHolder.getSharedInstance().value).isEnabled()) {
                activity.startActivityForResult(new Intent(activity,
                        PasscodeUnlockAndManageActivity.class), 1003);
            } else {
                activity.startActivity(new Intent(activity, SettingsActivity.class));
            }
        } else if (itemId == R.id.menu_hud) {
            // The stats screen opens with the HUD shown and finishOnBack set, and the intent also
            // carries a launch flag.
            Intent hudIntent = new Intent(activity, StatsActivity3.class);
            hudIntent.putExtra("hudVisible", true);
            hudIntent.putExtra("finishOnBack", true);
            hudIntent.setFlags(536870912);
            activity.startActivity(hudIntent);
        } else if (itemId == R.id.menu_bt_extensions) {
            activity.startActivity(new Intent(activity, BTModuleActivity.class));
        } else if (itemId == R.id.menu_tracking_checklist) {
            activity.startActivity(new Intent(activity, TrackingChecklistActivity.class));
        } else if (itemId == R.id.menu_upgrade) {
            activity.startActivity(new Intent(activity, PlanUpgradeActivity.class));
        } else if (itemId == R.id.menu_tour) {
            Intent tourIntent = new Intent(activity, TourActivity.class);
            // Tells the tour screen to show its home menu item.
            tourIntent.putExtra("show_home_menu_item", true);
            activity.startActivity(tourIntent);
        } else if (itemId == R.id.menu_feedback) {
            activity.startActivity(new Intent(activity, FeedbackActivity.class));
        } else if (itemId == R.id.menu_about) {
            activity.startActivity(new Intent(activity, AboutActivity.class));
        }
        // Returns false for every item, whether or not a screen was started.
        return false;
    }
}
