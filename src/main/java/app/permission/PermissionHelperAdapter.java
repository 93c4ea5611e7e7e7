/*
 * Permission helper bound to a host held in the inherited field a, with variant choosing how that
 * host is treated. Permission requests, rationale checks and the context cast a to an Activity or
 * Context and go through PermissionCompat, whatever the variant. Only f() differs. Variant 0 shows
 * a platform RationaleDialog through the Activity's fragment manager, and every other variant
 * shows a RationaleDialogCompat through an AppCompatActivity's support fragment manager. In both
 * branches, a dialog already registered under the same tag stops a new one from being shown.
 */
package app.permission;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.foundation.lazy.layout.m0_2;

import compat.PermissionCompat;

import rationale.RationaleDialog;
import rationale.RationaleDialogCompat;

public final class PermissionHelperAdapter extends m0_2 {
    public final int variant;

    public PermissionHelperAdapter(Object host, int variant) {
        super(host);
        this.variant = variant;
    }

    @Override
    public final void b(String[] perms, int requestCode) {
        switch (variant) {
            // Both branches make the same call; the host must be an Activity or the cast throws
            // ClassCastException.
            case 0 -> PermissionCompat.requestPermissions((Activity) a, perms, requestCode);
            default -> PermissionCompat.requestPermissions((Activity) a, perms, requestCode);
        }
    }

    @Override
    public final boolean e(String perm) {
        return switch (variant) {
            case 0 -> PermissionCompat.shouldShowRequestPermissionRationale((Activity) a, perm);
            default -> PermissionCompat.shouldShowRequestPermissionRationale((Activity) a, perm);
        };
    }

    @Override
    public final Context c() {
        return switch (variant) {
            // The host is returned as the Context, so it must be one.
            case 0 -> (Context) a;
            default -> (Context) a;
        };
    }

    @Override
    public final void f(
            String msg, String posBtn, String negBtn, int theme, String... perms) {
        switch (variant) {
            case 0 -> {
                Activity activity = (Activity) a;
                FragmentManager manager = activity.getFragmentManager();
                // The tag is used both to find an existing dialog and to register the new one, so
                // the two uses must stay equal.
                String fragTag = "RationaleDialogFragment";

                // Avoid showing sequential dialogs
                if (manager.findFragmentByTag(fragTag) instanceof RationaleDialog) {
                    Log.d("ActPermissionHelper", "Found existing fragment, not showing rationale.");
                } else {
                    RationaleDialog rationaleDialog = new RationaleDialog();
                    Bundle args = new Bundle();
                    args.putString("positiveButton", posBtn);
                    args.putString("negativeButton", negBtn);
                    args.putString("rationaleMsg", msg);
                    args.putInt("theme", theme);
                    // The dialog always receives request code 1001, whatever code b() was given.
                    args.putInt("requestCode", 1001);
                    args.putStringArray("permissions", perms);
                    rationaleDialog.setArguments(args);

                    // && binds tighter than ||, so the dialog is skipped when the manager has
                    // saved its state on API 26 or later, or on any API when the new dialog's
                    // stateSaved flag is set. isStateSaved is only called on API 26 or later,
                    // where the platform provides it.
                    if (
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                    && manager.isStateSaved()
                                    || rationaleDialog.stateSaved
                    ) {
                        return;
                    }
                    // Showing under fragTag lets the lookup above find this dialog on the next
                    // call.
                    rationaleDialog.show(manager, fragTag);
                }
            }
            default -> {
                // Any non-zero variant needs an AppCompatActivity host; any other host throws
                // ClassCastException here.
                AppCompatActivity activity = (AppCompatActivity) a;
                androidx.fragment.app.FragmentManager manager = activity.getSupportFragmentManager();
                String fragTag = "RationaleDialogFragmentCompat";

                // Avoid showing sequential dialogs
                if (manager.C(fragTag) instanceof RationaleDialogCompat) {
                    Log.d("BSPermissionsHelper", "Found existing fragment, not showing rationale.");
                } else {
                    RationaleDialogCompat rationaleDialog = new RationaleDialogCompat();
                    Bundle args = new Bundle();
                    args.putString("positiveButton", posBtn);
                    args.putString("negativeButton", negBtn);
                    args.putString("rationaleMsg", msg);
                    args.putInt("theme", theme);
                    args.putInt("requestCode", 1001);
                    args.putStringArray("permissions", perms);
                    rationaleDialog.setArguments(args);

                    // When N() on the support manager returns true, the dialog is dropped without
                    // being shown.
                    if (manager.N()) {
                        return;
                    }
                    // E receives the same tag that the C lookup uses, so a later call finds this
                    // dialog.
                    rationaleDialog.E(manager, fragTag);
                }
            }
        }
    }
}
