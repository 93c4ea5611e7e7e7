/*
 * Handles a button press in one of several main-activity dialogs, with kind choosing the action.
 * Kind 0 opens the app's store page, 1 records background location approval and requests location
 * permissions, 2 opens the app's system settings page, and any other value only requests
 * permissions. Each branch dismisses the dialog itself.
 */
package app.ui.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity2;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;

import java.util.Date;

public final class DialogActionListener implements DialogInterface.OnClickListener {
  public final int kind;
  public final MainActivity2 activity;

  public DialogActionListener( MainActivity2 activity, int kind ) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final void onClick( DialogInterface dialog, int eventId ) {
    switch (kind) {
      case 0:
        try {
          String pckgName = activity.getApplicationContext().getPackageName();
          // The market scheme needs an app-store handler; if none exists, a message is shown
          // instead and the dialog still closes.
          activity.startActivity( new Intent( Intent.ACTION_VIEW,
                  Uri.parse( "market://details?id=" + pckgName ) ) );
        } catch( ActivityNotFoundException anfe ) {
          // display message
          String noBrowserMessage = activity.getString( R.string.no_browser_to_open_page );
          AppUtils.showMessage( activity, noBrowserMessage );
        }
        // The dialog is marked as shown whether or not the store page opened.
        AppUtils.markUpdateDialogShown(activity.preferences);
        dialog.dismiss();
        return;
      case 1:
        // Approval and the current time in milliseconds are stored before permissions are
        // requested.
        PreferenceStore.setBackgroundLocationApproval(activity.preferences);
        PreferenceStore.setBackgroundLocationCheckTime(new Date().getTime(), activity.preferences);
        dialog.dismiss();
        MainActivity2.requestLocationPermissions(activity);
        return;
      case 2:
        // open the application details in system settings
        Intent intent = new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
        // A package-scheme URI with the app's own package name selects this app's details page.
        Uri uri = Uri.fromParts( "package", activity.getPackageName(), null );
        intent.setData( uri );
        activity.startActivity( intent );
        dialog.dismiss();
        return;
      default:
        MainActivity2.requestLocationPermissions(activity);
        dialog.dismiss();
        return;
    }
  }
}
