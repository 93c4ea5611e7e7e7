/*
 * On a tap, shows a power-saver alert dialog whose HTML text comes from one of two string
 * resources, chosen by the boolean flag given at construction. The message links become tappable
 * through LinkMovementMethod. That needs the message view, which exists only after show().
 */
package app.ui.listeners;

import android.content.ActivityNotFoundException;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.TrackingChecklistActivity;
import com.synovia.mycartracks.support.AppUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class PowerSaverAlertListener implements View.OnClickListener {

    public final TrackingChecklistActivity activity;
    public final boolean isSamsung;

    public PowerSaverAlertListener(TrackingChecklistActivity activity, boolean isSamsung) {
        this.activity = activity;
        this.isSamsung = isSamsung;
    }

    @Override
    public final void onClick(View view) {
        TrackingChecklistActivity activity = this.activity;
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
            // True selects the first of the two alert texts, and false selects the general vendor
            // text.
            String str = this.isSamsung ? activity.getString(R.string.samsung_power_saver_alert_text) : activity.getString(R.string.vendor_power_saver_alert_text);

            builder.setMessage(Html.fromHtml(str));
            builder.setIcon(null);
            builder.setPositiveButton(R.string.fix_it, new androidx.preference.g_2(this, 10));
            androidx.appcompat.app.AlertDialog create2 = builder.create();
            // When the activity is finishing, the dialog is built but not shown.
            if (!activity.isFinishing()) {
                create2.show();
                ((TextView) create2.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (ActivityNotFoundException e) {
            AppUtils.showMessage(activity, activity.getString(R.string.no_browser_to_open_page));
        }
    }
}
