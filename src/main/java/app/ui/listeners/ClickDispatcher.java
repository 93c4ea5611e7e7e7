package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.DefaultAccountActivity;
import com.synovia.mycartracks.activity.PermissionsActivity;
import com.synovia.mycartracks.activity.RemoveAccountActivity;
import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.activity.TourActivity;
import com.synovia.mycartracks.activity.TourActivity2;
import com.synovia.mycartracks.ui.activity.WorkHoursDetailActivity2;
import com.synovia.mycartracks.ui.activity.WorkHoursSetDaysActivity2;
import com.synovia.mycartracks.activity.share.ShareLocationActivity;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.TimePickerFragment;
import com.synovia.mycartracks.worker.RemoveAccountWorker;
import pub.devrel.easypermissions.EasyPermissions;
import sharelocation.CreateLocationShareAction;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * One click listener shared by several screens. kind picks the branch and fixes what target must
 * be: 0 PermissionsActivity, 1 RemoveAccountActivity, 2 StatsActivity3, 3 TourActivity, 4
 * TourActivity2, 5 WorkHoursDetailActivity, 6 WorkHoursSetDaysActivity, 7 ShareLocationActivity;
 * any other value does nothing. A mismatched pair fails with ClassCastException on the first click.
 * The default branch (za.d_2) was dropped as a copy of BottomSheetDialog's touch-outside cancel, a
 * library internal that the library itself runs.
 * Kinds 5 and 6 are created only by the old view pair WorkHoursDetailActivity/WorkHoursSetDaysActivity,
 * which stays out: kind 6 opens the live Compose pair (WorkHoursSetDaysActivity2 to
 * WorkHoursDetailActivity2); kind 5 (the old detail screen's time pickers and copy-to-other-days
 * buttons, whose members the Compose screen does not have) was dropped.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                PermissionsActivity activity = (PermissionsActivity) this.target;
                // Only the continue button reacts. Other views given this listener do nothing.
                if (view.getId() == R.id.a_permissions_continue) {
                    List<String> permissions = PermissionsActivity.requiredPermissions;
                    if (EasyPermissions.hasPermissions(activity, permissions.toArray(new String[permissions.size()]))) {
                        // permissions present so we can proceed
                        activity.routeToNextStep();
                    } else {
                        // permissions not present so lets go get them.
                        String rationale = activity.getString(R.string.permissions_rationale);
                        String[] permissionArray = permissions.toArray(new String[permissions.size()]);
                        pub.devrel.easypermissions.helper.PermissionHelper<? extends android.app.Activity> helper = pub.devrel.easypermissions.helper.PermissionHelper.newInstance(activity);
                        // A null rationale string falls back to the rationale_ask text from
                        // PermissionDialogStrings.
                        String rationaleText = rationale == null ? helper.getContext().getString(pub.devrel.easypermissions.R.string.rationale_ask) : rationale;
                        String okText = helper.getContext().getString(android.R.string.ok);
                        String cancelText = helper.getContext().getString(android.R.string.cancel);
                        String[] requested = permissionArray.clone();
                        // Permissions are checked again against helper.getContext(). This branch runs only
                        // if at least one is still missing.
                        if (!EasyPermissions.hasPermissions(helper.getContext(), requested.clone())) {
                            String[] pending = requested.clone();
                            int count = pending.length;

                            // The first permission for which e is true sends the rationale texts
                            // to f and returns, so b is not called on that click.
                            for (int index = 0; index < count; ++index) {
                                String requestedPermission = pending[index];
                                if (helper.shouldShowRequestPermissionRationale(requestedPermission)) {
                                    helper.showRequestPermissionRationale(rationaleText, okText, cancelText, -1, 1001, pending);
                                    return;
                                }
                            }

                            // Request code 1001 is the same one used for the already-granted path
                            // below, so the result handling sees one code for both paths.
                            helper.directRequestPermissions(1001, pending);
                        } else {
                            // Every permission is already held, so a result is built by hand. Each
                            // permission gets a 0 entry (PackageManager.PERMISSION_GRANTED), and
                            // the array goes to handleRequestResult as if the system had answered
                            // request 1001.
                            String[] granted = requested.clone();
                            int[] results = new int[granted.length];
                            int count = granted.length;

                            for (int index = 0; index < count; ++index) {
                                results[index] = 0;
                            }

                            EasyPermissions.onRequestPermissionsResult(1001, granted, results, activity);
                        }
                    }
                }
                break;
            }
            case 1: {
                RemoveAccountActivity activity = (RemoveAccountActivity) this.target;
                activity.setStatusVisible(true);
                String userEmail = AppUtils.getUserEmail(activity.preferences);
                // The device id is turned into a String because the input map holds only String
                // values.
                String deviceId = String.valueOf(AppUtils.getUserDeviceId(activity.preferences));
                LinkedHashMap<String, String> inputDataMap = new LinkedHashMap<>();
                inputDataMap.put("userEmail", userEmail);
                inputDataMap.put("deviceId", deviceId);
                androidx.work.Data removeAccountInput = new androidx.work.Data.Builder().putAll(inputDataMap).build();
                androidx.work.OneTimeWorkRequest.Builder requestBuilder = new androidx.work.OneTimeWorkRequest.Builder(RemoveAccountWorker.class);
                requestBuilder.setInputData(removeAccountInput);
                androidx.work.OneTimeWorkRequest removeAccountRequest = requestBuilder.build();
                androidx.work.WorkManager.getInstance(activity).enqueue(removeAccountRequest);
                // The listener is registered against the id of the same request enqueued just
                // above, with the activity passed along.
                androidx.work.WorkManager.getInstance(activity)
                        .getWorkInfoByIdLiveData(removeAccountRequest.getId())
                        .observe(activity, new CallbackDispatcher(activity, 1));
                activity.setStatusVisible(false);
                break;
            }
            case 2: {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://www.twitter.com/umanoapp"));
                ((StatsActivity3) this.target).startActivity(intent);
                break;
            }
            case 3: {
                // Only button2 is handled.
                if (view.getId() == R.id.button2) {
                    TourActivity activity = (TourActivity) this.target;
                    int defaultIndex = TourActivity.DEFAULT_INDEX;
                    // With showHomeItem true, the tour just finishes. Otherwise
                    // DefaultAccountActivity is started first. finish runs either way.
                    if (!activity.showHomeItem) {
                        Intent intent;
                        intent = new Intent(activity, DefaultAccountActivity.class);
                        // If set, and the activity being launched is already running in
                        // the current task,
                        // then instead of launching a new instance of that activity,
                        // all of the other activities on top of it will be closed
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // If set, this activity will become the start of a new task on
                        // this history stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                    activity.finish();
                }
                break;
            }
            case 4: {
                TourActivity2 activity = (TourActivity2) this.target;
                int pos = activity.currentPage;
                // Page index 3 counts as the last screen. Leaving from any other page logs
                // tour_skip.
                boolean isLastScreen = pos == 3;
                FirebaseManager.getInstance(activity)
                        .logEvent(isLastScreen ? "tour_complete" : "tour_skip");
                Intent intent2 = new Intent(activity, DefaultAccountActivity.class);
                activity.startActivity(intent2);
                activity.finish();
                break;
            }
            case 6: {
                Intent intent;
                intent = new Intent((WorkHoursSetDaysActivity2) this.target, WorkHoursDetailActivity2.class);
                // Day numbers are 1 Sunday, 2 Monday, 3 Tuesday, 4 Wednesday, 5 Thursday, 6 Friday
                // and 7 Saturday. A view matching none of the seven ids still starts the detail
                // screen, but with no "day" extra.
                if (view.getId() == R.id.a_work_hours_set_days_friday) {
                    intent.putExtra("day", 6);
                }

                if (view.getId() == R.id.a_work_hours_set_days_monday) {
                    intent.putExtra("day", 2);
                }

                if (view.getId() == R.id.a_work_hours_set_days_saturday) {
                    intent.putExtra("day", 7);
                }

                if (view.getId() == R.id.a_work_hours_set_days_sunday) {
                    intent.putExtra("day", 1);
                }

                if (view.getId() == R.id.a_work_hours_set_days_thursday) {
                    intent.putExtra("day", 5);
                }

                if (view.getId() == R.id.a_work_hours_set_days_tuesday) {
                    intent.putExtra("day", 3);
                }

                if (view.getId() == R.id.a_work_hours_set_days_wednesday) {
                    intent.putExtra("day", 4);
                }

                ((WorkHoursSetDaysActivity2) this.target).startActivity(intent);
                break;
            }
            case 7: {
                ShareLocationActivity activity = (ShareLocationActivity) this.target;
                // The activity is passed as both constructor arguments.
                CreateLocationShareAction createLocationShareAction =
                        new CreateLocationShareAction(activity, activity);
                createLocationShareAction.show();
                break;
            }
        }
    }
}
