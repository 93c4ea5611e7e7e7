/*
 * Reports a failed Google API client connection by showing the unable-to-authenticate message on
 * the hosting screen.
 */
package app.ui.listeners;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.DefaultAccountActivity;
import com.synovia.mycartracks.activity.GoogleAccountSettingsActivity;
import com.synovia.mycartracks.support.AppUtils;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    public final int activityType;
    public final FragmentActivity activity;

    public ConnectionFailedListener(int type, FragmentActivity drawerActivity) {
        this.activityType = type;
        this.activity = drawerActivity;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        // The connection result is not inspected, so every failure shows the same text. Type 0
        // casts the activity to the default account screen and any other type to the Google
        // account settings screen, so the activity passed in must match the type or the cast
        // throws ClassCastException.
        switch (activityType) {
            case 0:
                AppUtils.showMessage(1, (DefaultAccountActivity) activity,
                        activity.getString(R.string.unable_authenticate));
                break;
            default:
                AppUtils.showMessage(1, (GoogleAccountSettingsActivity) activity,
                        activity.getString(R.string.unable_authenticate));
        }
    }

}
