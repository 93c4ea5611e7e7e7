/*
 * Handles clicks on the stats recording fragment's location and map controls, with mode choosing
 * the action. Mode 0 opens a location settings screen, and mode 1 asks the host activity to show
 * its HUD stats. Mode 2 either warns that GPS is off or restarts location updates through the
 * fragment's loader. Modes 3 to 6 and the default each store a different map type number in shared
 * preferences and then close the map menu.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.support.AppUtils;

import app.factory.PlatformAdapterFactory;
import app.location.LoaderTask;
import app.location.LocationSettingsIntents;
import app.location.TrackStatsLoader;
import app.locationmode.LocationModeAdapter;

public final class LocationClickListener implements View.OnClickListener {
    /**
     * 0 to 6 each pick an action. Any other value stores map type 4.
     */
    public final int mode;
    public final StatsRecordingFragment fragment;

    public LocationClickListener(StatsRecordingFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        StatsRecordingFragment fragment = this.fragment;
        switch (mode) {
            case 0: {
                // Ignored unless the fragment is resumed, so a late click on a paused fragment
                // starts nothing.
                if (fragment.isResumed()) {
                    Context context = fragment.getActivity();
                    Intent appsIntent = new Intent("com.google.android.gsf.GOOGLE_APPS_LOCATION_SETTINGS");
                    String action;
                    // 65536 is PackageManager.MATCH_DEFAULT_ONLY. The Google location screen is
                    // chosen when the apps-location intent resolves and either the platform
                    // adapter is not a LocationModeAdapter or the location mode reads 0. Otherwise
                    // the system location source screen is opened.
                    if (context.getPackageManager().resolveActivity(appsIntent, 65536) != null
                            && (!(PlatformAdapterFactory.getAdapter() instanceof LocationModeAdapter)
                                    || LocationSettingsIntents.getLocationMode(context) == 0)) {
                        action = "com.google.android.gsf.GOOGLE_LOCATION_SETTINGS";
                    } else {
                        action = "android.settings.LOCATION_SOURCE_SETTINGS";
                    }

                    Intent intent = new Intent(action);
                    // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(0x10000000);
                    fragment.startActivity(intent);
                }
                return;
            }
            case 1:
                ((StatsActivity3) fragment.getActivity()).showHudInfoStats();
                return;
            case 2: {
                if (!fragment.locationHelper.isGpsEnabled()) {
                    Context context = fragment.getActivity();
                    // The message names the same settings screen mode 0 would open, chosen by the
                    // same test.
                    int messageId = PlatformAdapterFactory.getAdapter() instanceof LocationModeAdapter
                            ? R.string.gps_disabled_my_location_location_mode
                            : R.string.gps_disabled_my_location;
                    Intent appsIntent = new Intent("com.google.android.gsf.GOOGLE_APPS_LOCATION_SETTINGS");
                    int settingsId;
                    if (context.getPackageManager().resolveActivity(appsIntent, 65536) != null
                            && (!(PlatformAdapterFactory.getAdapter() instanceof LocationModeAdapter)
                                    || LocationSettingsIntents.getLocationMode(context) == 0)) {
                        settingsId = R.string.gps_google_location_settings;
                    } else {
                        settingsId = R.string.gps_location_access;
                    }

                    // The chosen screen name is inserted into the chosen message, and the method
                    // returns without requesting a location.
                    String message = context.getString(messageId, context.getString(settingsId));
                    AppUtils.showMessage(1, fragment.getActivity(), message);
                    return;
                }

                // Any earlier callback is handed back to the loader with LoaderTask mode 1 and
                // dropped before a new one is made, so pendingRunnable holds at most one callback.
                fragment.keepLocationVisible = true;
                CallbackRef callbackRef = fragment.pendingRunnable;
                if (callbackRef != null) {
                    TrackStatsLoader loader = fragment.locationHelper;
                    loader.handler.post(new LoaderTask(loader, callbackRef, 1));
                    fragment.pendingRunnable = null;
                }

                callbackRef = new CallbackRef(fragment, 1);
                fragment.pendingRunnable = callbackRef;
                // Cleared before the new request is posted so no earlier location is left on the
                // fragment.
                fragment.lastLocation = null;
                TrackStatsLoader loader = fragment.locationHelper;
                // The new callback is posted with LoaderTask mode 0 on the loader's handler, not
                // run directly in the click.
                loader.handler.post(new LoaderTask(loader, callbackRef, 0));
                return;
            }
            case 3:
                // commit writes synchronously before the menu closes. Modes 3 to 6 and the default
                // differ only in the stored value.
                fragment.getActivity().getSharedPreferences("com.synovia.mycartracks", 0).edit().putInt(fragment.getString(R.string.map_type_key), 1).commit();
                fragment.mapFabMenu.close(true);
                return;
            case 4:
                fragment.getActivity().getSharedPreferences("com.synovia.mycartracks", 0).edit().putInt(fragment.getString(R.string.map_type_key), 3).commit();
                fragment.mapFabMenu.close(true);
                return;
            case 5:
                fragment.getActivity().getSharedPreferences("com.synovia.mycartracks", 0).edit().putInt(fragment.getString(R.string.map_type_key), 2).commit();
                fragment.mapFabMenu.close(true);
                return;
            case 6:
                fragment.getActivity().getSharedPreferences("com.synovia.mycartracks", 0).edit().putInt(fragment.getString(R.string.map_type_key), 5).commit();
                fragment.mapFabMenu.close(true);
                return;
            default:
                fragment.getActivity().getSharedPreferences("com.synovia.mycartracks", 0).edit().putInt(fragment.getString(R.string.map_type_key), 4).commit();
                fragment.mapFabMenu.close(true);
        }

    }
}
