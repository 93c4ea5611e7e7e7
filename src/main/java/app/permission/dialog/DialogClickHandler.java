/*
 * Routes button clicks from several dialogs to one action chosen by kind, with _this, first and
 * second holding that action's inputs untyped and cast on each click. Kind 0 serves the permission
 * rationale dialogs: it asks the host for the permissions or reports denial. Kind 1 joins the
 * addresses of checked Bluetooth devices, kind 2 deletes all tracks and resets server-track
 * markers, kind 3 saves a chosen Bluetooth module, and every other kind asks to exempt the app
 * from battery optimisation. A handler made for one kind must get fields of the types that kind
 * casts to, or the click throws ClassCastException.
 */
package app.permission.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;
import androidx.appcompat.app.AppCompatActivity;

import pub.devrel.easypermissions.helper.PermissionHelper;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import tasks.TaskDispatcher;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.BTModuleActivity;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.PermissionsActivity;
import com.synovia.mycartracks.component.BluetoothDeviceItem;
import com.synovia.mycartracks.support.MileageRatePrefs;

import com.synovia.mycartracks.support.PreferenceStore;
import ej.b_2;
import ej.d_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction and selects the branch in onClick; any value other than 0 to 5 falls
     * to the default branch, which does the same as kinds 4 and 5.
     */
    public final int kind;
    /**
     * Role depends on kind: the denial listener for kind 0, a BTModuleActivity for kind 3 and a
     * MainActivity3 for kind 4 and above; kinds 1 and 2 never read it.
     */
    public Object _this;
    /**
     * The permission host for kind 0, device item list for 1, provider utils for 2, address list
     * for 3 and PowerManager for 4 and above.
     */
    public Object first;
    /**
     * PermissionDialogArgs for kind 0, checked flags for 1, SharedPreferences for 2, name list for
     * 3 and the package name for 4 and above.
     */
    public Object second;

    /**
     * Leaves kind 0 with every field null; kind 0 reads second on any click, so second must be
     * assigned before the dialog is clicked.
     */
    public DialogClickHandler() {
        this.kind = 0;
    }


    public DialogClickHandler(Object _this, Object first, Object second, int kind) {
        this.kind = kind;
        this._this = _this;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                PermissionDialogArgs args = (PermissionDialogArgs) this.second;
                int requestCode = args.requestCode;
                String[] permissions = args.permissions;
                // Only the positive button requests; the negative button, or any other which
                // value, takes the denial path.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Object o = this.first;
                    // A Fragment host is tested before Activity, so a fragment that is also passed
                    // here makes its own request with the same request code.
                    if (o instanceof Fragment) {
                        ((Fragment) o).requestPermissions(permissions, requestCode);
                    } else {
                        if (o instanceof Activity) {
                            Activity host = (Activity) o;
                            // For an Activity host the same request code and permissions go to the
                            // EasyPermissions helper built for that activity.
                            PermissionHelper<? extends Activity> permissionHelper = PermissionHelper.newInstance(host);

                            permissionHelper.directRequestPermissions(requestCode, permissions);
                        } else {
                            // Any other host, null included, since null is no instance of either
                            // type, ends the click with this exception.
                            throw new RuntimeException("Host must be an Activity or Fragment!");
                        }
                    }
                } else {
                    // Denial is reported only if a listener was attached. Any PermissionCallbacks
                    // implementation is accepted, whether an activity or a fragment.
                    PermissionCallbacks listener = (PermissionCallbacks) this._this;
                    if (listener != null) {
                        // Arrays.asList wraps the array as a fixed-size list, so the listener gets
                        // the permissions in the order the dialog was given.
                        List<String> permList = Arrays.asList(permissions);
                        listener.onPermissionsDenied(requestCode, permList);
                    }
                }
            }
            break;
            case 1: {
                // Nothing creates kind 1 (AutoRecordingOnBTDevicesDialog has its own OK listener); its
                // host, of a class that exists nowhere, is dropped with the statements that used it.
                // Kind 1: first holds the device items, second one checked flag per item at the
                // same index. The array must be at least as long as the list.

                ArrayList<BluetoothDeviceItem> items = (ArrayList<BluetoothDeviceItem>) this.first;
                boolean[] checkedArray = (boolean[]) this.second;

                ArrayList<BluetoothDeviceItem> checkedDevices = new ArrayList<BluetoothDeviceItem>();
                // Collects, in list order, each item whose flag at the same index is true.
                for (int i = 0; i < items.size(); i++) {
                    boolean checked = ((boolean[]) checkedArray)[i];
                    b_2 logger = d_2.a;
                    String msg = "device: " + items.get(i).name + " checked: " + checked;
                    logger.a(msg);

                    if (checked) {
                        checkedDevices.add(items.get(i));
                    }
                }
                d_2.a.a("getCheckedBTDeviceItemsAsString()");

                // Commas go only between entries: with A, B and C listed and A and C checked the
                // result is "A,C"; one checked gives no comma and none gives an empty string.
                StringBuilder result = new StringBuilder();
                for (int i = 0; i < checkedDevices.size(); i++) {
                    result.append(checkedDevices.get(i).address);
                    if (i != checkedDevices.size() - 1) {
                        result.append(",");
                    }
                }
                b_2 logger = d_2.a;
                String msg = "result.toString(): " + result.toString();
                logger.a(msg);

                String checkedBTItemsAsString = result.toString();

                logger.a("setting selectedBTDevices: " + checkedBTItemsAsString);
                logger.a("checkedBTItemsAsString: " + checkedBTItemsAsString);

                // Dismissed only after the address string is built and logged.
                dialog.dismiss();
            }
            break;
            case 2: {
                // Kind 2: first is the provider utils and second the preferences. _this carries
                // the old TracksActivity2 (the only creator) in a holder that exists nowhere, so the
                // statements that cleared its selected track and ran its follow-up task are dropped.
                dialog.dismiss();
                // Dismissal comes before the delete, so the dialog is already closed if deleteAll
                // throws.
                Log.w("MyCarTracks", "deleting all!");
                MyTracksProviderUtilsImpl myTracksProviderUtils = (MyTracksProviderUtilsImpl) this.first;
                myTracksProviderUtils.deleteAll();

                SharedPreferences preferences = (SharedPreferences) this.second;
                SharedPreferences.Editor editor = preferences.edit();

                editor.commit();
                // Resets the four server-track markers kept in the same preferences: epoch,
                // history epoch, history end timestamp and remaining history count.
                PreferenceStore.resetServerTracksEpochTimestamp(preferences);
                PreferenceStore.resetServerTracksHistoryEpochTimestamp(preferences);
                PreferenceStore.resetServerTracksHistoryEndTimestamp(preferences);
                PreferenceStore.resetServerTracksHistoryCountRemaining(preferences);

            }
            break;
            case 3:
                b_2 logger = d_2.a;
                logger.a("which: " + which);

                // Needs the androidx AlertDialog; a platform AlertDialog here throws
                // ClassCastException.
                AlertDialog n_2Dialog = (AlertDialog) dialog;

                ListView alertListView = n_2Dialog.getListView();
                ListAdapter adapter = alertListView.getAdapter();
                adapter.getItem(alertListView.getCheckedItemPosition());

                // The saved choice comes from the list's checked position, not from which, and
                // indexes both lists, so each must hold an entry there; with addresses [X, Y],
                // names [N1, N2] and the second row checked, X is skipped and Y and N2 are stored.
                int checkedItemPos = (alertListView).getCheckedItemPosition();

                logger.a("index: " + checkedItemPos);

                BTModuleActivity btModuleActivity = (BTModuleActivity)this._this;
                SharedPreferences prefs = btModuleActivity.preferences;
                // Without preferences on the activity nothing is stored; this branch does not
                // dismiss the dialog either way.
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("preference_bt_module_device_address", ((ArrayList<String>)this.first).get(checkedItemPos));
                    editor.putString("preference_bt_module_device_name", ((ArrayList<String>)this.second).get(checkedItemPos));
                    editor.commit();
                }
            break;
            case 4: {
                // battery optimisations prompt
                MainActivity3 mainActivity = (MainActivity3) this._this;
                // The package name, used both for the exemption check and as the request's data
                // URI.
                String context = (String) this.second;
                try {
                    Intent intent = new Intent();
                    PowerManager powerManager = (PowerManager) this.first;
                    boolean hasIgnoreBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(context);
                    // The system request opens only while the package is not yet exempt; a package
                    // "pkg" gives the data "package:pkg".
                    if (!hasIgnoreBatteryOptimizations) {
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + context));
                        mainActivity.startActivity(intent);
                    }
                } catch (Exception e) {
                }

                // Approval is recorded even when the check or the launch threw, because the catch
                // above swallows every Exception.
                MileageRatePrefs.setPowerSavingApproval(mainActivity.prefs);

                // dismiss the dialog.
                dialog.dismiss();
            }
            break;
            case 5: {
                // battery optimisations prompt
                MainActivity3 mainActivity = (MainActivity3) this._this;
                String context = (String) this.second;
                try {
                    Intent intent = new Intent();
                    PowerManager powerManager = (PowerManager) this.first;
                    boolean hasIgnoreBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(context);
                    if (!hasIgnoreBatteryOptimizations) {
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + context));
                        mainActivity.startActivity(intent);
                    }
                } catch (Exception e) {
                }

                MileageRatePrefs.setPowerSavingApproval(mainActivity.prefs);

                // dismiss the dialog.
                dialog.dismiss();
            }
            break;
            default: {
                // battery optimisations prompt
                MainActivity3 mainActivity = (MainActivity3) this._this;
                String context = (String) this.second;
                try {
                    Intent intent = new Intent();
                    PowerManager powerManager = (PowerManager) this.first;
                    boolean hasIgnoreBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(context);
                    if (!hasIgnoreBatteryOptimizations) {
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + context));
                        mainActivity.startActivity(intent);
                    }
                } catch (Exception e) {
                }

                MileageRatePrefs.setPowerSavingApproval(mainActivity.prefs);

                // dismiss the dialog.
                dialog.dismiss();
            }
        }
    }
}
