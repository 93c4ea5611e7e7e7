/*
 * Handles the buttons of a MapStatsFragment2, one instance per action code, and the code chooses
 * the behavior in onClick. Code 0 opens a location settings screen, code 1 asks the hosting
 * StatsActivity3 to show HUD stats, and code 2 either warns that GPS is off or restarts the
 * my-location request. Codes 3 to 6, and any other value, store a map type number in the shared
 * preferences and close the fragment's FAB menu. The my-location path shares fragment state
 * through keepLocationVisible, pendingTask and lastLocation, and it hands work to the fragment's
 * LocationHelper through that helper's handler.
 */
package app.callbacks;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.factory.PlatformAdapterFactory;
import app.location.LocationHelper;
import app.location.LocationHelperTask;
import app.location.LocationSettingsIntents;
import app.locationmode.LocationModeAdapter;
import app.platform.PlatformAdapter;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.fragment.MapStatsFragment2;
import com.synovia.mycartracks.support.AppUtils;

public final class MapStatsClickListener implements View.OnClickListener {

    public final MapStatsFragment2 fragment;
    public final int action;

    public MapStatsClickListener(final MapStatsFragment2 owner, final int i) {
        this.action = i;
        this.fragment = owner;
    }

    @Override
    public final void onClick(final View v) {
        switch (this.action) {
            case 0: {
                // Acts only when the fragment is resumed, so a tap that arrives as the fragment
                // pauses starts nothing.
                if (fragment.isResumed()) {
                    final Context context = fragment.getActivity();
                    final Uri settingsUri = LocationSettingsIntents.SETTINGS_URI;
                    final Intent googleSettings = new Intent("com.google.android.gsf.GOOGLE_APPS_LOCATION_SETTINGS");
                    final String action;
                    // Google's location settings are used when available, unless location mode applies and is on
                    if (context.getPackageManager().resolveActivity(googleSettings, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        final PlatformAdapter adapter = PlatformAdapterFactory.getAdapter();
                        // Example: with Google's screen installed and an adapter that is not a
                        // LocationModeAdapter, the Google action is used whatever getLocationMode
                        // returns.
                        if (!(adapter instanceof LocationModeAdapter) || LocationSettingsIntents.getLocationMode(context) == 0) {
                            action = "com.google.android.gsf.GOOGLE_LOCATION_SETTINGS";
                        } else {
                            action = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                        }
                    } else {
                        action = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                    }
                    final Intent intent = new Intent(action);
                    // NEW_TASK runs the settings screen in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    fragment.startActivity(intent);
                }
                return;
            }
            case 1: {
                // The cast throws ClassCastException if any other activity hosts the fragment.
                final StatsActivity3 activity = (StatsActivity3)fragment.getActivity();
                activity.showHudInfoStats();
                return;
            }
            case 2: {
                final CallbackRef existingTask;
                if (!fragment.locationHelper.isGpsEnabled()) {
                    final Context context = fragment.getActivity();
                    final Uri settingsUri = LocationSettingsIntents.SETTINGS_URI;
                    final PlatformAdapter adapter = PlatformAdapterFactory.getAdapter();
                    // The message names the settings screen to open, chosen by the same test as in
                    // action 0, so the text matches what action 0 would launch.
                    final int messageId =
                    adapter instanceof LocationModeAdapter
                            ? R.string.gps_disabled_my_location_location_mode
                            : R.string.gps_disabled_my_location;
                    final Intent googleSettings = new Intent("com.google.android.gsf.GOOGLE_APPS_LOCATION_SETTINGS");
                    final int settingsNameId;
                    if (context.getPackageManager().resolveActivity(googleSettings, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        final PlatformAdapter currentAdapter = PlatformAdapterFactory.getAdapter();
                        if (!(currentAdapter instanceof LocationModeAdapter) || LocationSettingsIntents.getLocationMode(context) == 0) {
                            settingsNameId = R.string.gps_google_location_settings;
                        } else {
                            settingsNameId = R.string.gps_location_access;
                        }
                    } else {
                        settingsNameId = R.string.gps_location_access;
                    }
                    String message =
                    context.getString(messageId, context.getString(settingsNameId));
                    AppUtils.showToast(Toast.LENGTH_LONG, fragment.getActivity(), message);
                } else {
                    fragment.keepLocationVisible = true;
                    // An earlier request that is still pending is posted to the helper with code 1
                    // before it is replaced, so pendingTask only ever refers to the newest
                    // CallbackRef.
                    existingTask = fragment.pendingTask;
                    if (existingTask != null) {
                        final LocationHelper helper = fragment.locationHelper;
                        helper.handler.post(new LocationHelperTask(helper, existingTask, 1));
                        fragment.pendingTask = null;
                    }
                    final ComponentCallbacks callbacks = fragment;
                    final CallbackRef ref = new CallbackRef(callbacks, 0);
                    fragment.pendingTask = ref;
                    // lastLocation is cleared before the new request is posted with this fragment
                    // as callbacks and code 0; the helper's handler runs the request later, not
                    // inside this click.
                    fragment.lastLocation = null;
                    final LocationHelper locationHelper = fragment.locationHelper;
                    locationHelper.handler.post(new LocationHelperTask(locationHelper, ref, 0));
                }
                return;
            }
            case 3: {
                final SharedPreferences prefs =
                fragment.getActivity().getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
                // commit writes synchronously and its boolean result is ignored; each action
                // stores its own number: 3 stores 1, 4 stores 3, 5 stores 2 and 6 stores 5.
                prefs.edit().putInt(fragment.getString(R.string.map_type_key), 1).commit();
                fragment.fabMenu.close(true);
                return;
            }
            case 4: {
                final SharedPreferences prefs =
                fragment.getActivity().getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
                prefs.edit().putInt(fragment.getString(R.string.map_type_key), 3).commit();
                fragment.fabMenu.close(true);
                return;
            }
            case 5: {
                final SharedPreferences prefs =
                fragment.getActivity().getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
                prefs.edit().putInt(fragment.getString(R.string.map_type_key), 2).commit();
                fragment.fabMenu.close(true);
                return;
            }
            case 6: {
                final SharedPreferences prefs = fragment.getActivity().getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
                prefs.edit().putInt(fragment.getString(R.string.map_type_key), 5).commit();
                fragment.fabMenu.close(true);
                return;
            }
            // Any action code other than 0 to 6 lands here and stores 4.
            default: {
                final SharedPreferences prefs =
                fragment.getActivity().getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
                prefs.edit().putInt(fragment.getString(R.string.map_type_key), 4).commit();
                fragment.fabMenu.close(true);
            }
        }
    }
}
