/*
 * Onboarding gate that needs the location, accounts and storage permissions. It forwards to the
 * next onboarding screen once all three are held. onResume checks the full list every time the
 * screen returns, including after the system dialog or the app settings page. routeToNextStep
 * picks the destination from the stored onboarding step. Request results go to EasyPermissions,
 * which calls back onPermissionsGranted or onPermissionsDenied; only the denied path acts, by
 * opening this app's details settings.
 */
package com.synovia.mycartracks.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import pub.devrel.easypermissions.EasyPermissions;

import app.ui.listeners.ClickDispatcher;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;

import logging.AppLog;

import java.util.Arrays;
import java.util.List;

import androidx.core.app.ActivityCompat;

@Deprecated
public class PermissionsActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    public SharedPreferences preferences;

    /**
     * All three must be granted together; onResume passes the whole list as one array to a single
     * check.
     */
    public static final List<String> requiredPermissions = Arrays.asList(
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.GET_ACCOUNTS",
            "android.permission.WRITE_EXTERNAL_STORAGE");

    public final ClickDispatcher continueClickListener = new ClickDispatcher(
            this, 0);

    @Override
    public final void onBackPressed() {
        // Back closes the screen without routing anywhere.
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.MainTheme_NoActionBar);

        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);

        preferences = getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.a_permissions);

        TextView permissionsMessageTextView
                = (TextView) findViewById(R.id.a_permissions_message);
        // Parsed as HTML so markup in the string resource shows as formatting.
        permissionsMessageTextView
                .setText(Html.fromHtml(getString(R.string.allow_permissions_text)));
        Button continueButton = (Button) findViewById(R.id.a_permissions_continue);

        continueButton.setOnClickListener(continueClickListener);
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.default_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Only the default branch exists, so every item, including those from default_menu, is
            // handled by the superclass.
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Forwarding here lets EasyPermissions dispatch onPermissionsGranted or
        // onPermissionsDenied to this activity, which is passed as the callbacks receiver.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,
                this);
    }

    @Override
    public final void onResume() {
        super.onResume();

        List<String> requiredPermissions = PermissionsActivity.requiredPermissions;
        // If any permission is still missing, nothing happens and the screen stays up for the
        // continue button.
        if (EasyPermissions.hasPermissions(this, (String[]) requiredPermissions.toArray(new String[requiredPermissions.size()]))) {
            routeToNextStep();
        }

    }

    @Override
    public final void onPermissionsGranted(int requestCode, List perms) {
        // Moving on is left to onResume, which checks all required permissions together.
        AppLog.logger.debug("onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public final void onPermissionsDenied(int requestCode, List perms) {
        // Open the app settings for the first denied permission that needs no rationale
        AppLog.logger.log("onPermissionsDenied:" + requestCode + ":" + perms.size());
        // Only request code 1001 is handled; denials for other codes are only logged.
        if (requestCode == 1001) {
            for (Object permission : perms) {
                // The rationale check returns false for a permission the system will no longer
                // prompt for, which leaves the settings page as the only place to grant it.
                // Returning at the first match opens settings only once.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, (String) permission)) {
                    // A "package" URI with this app's package name targets this app's own details
                    // page.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                    return;
                }
            }
        }

    }

    public final void routeToNextStep() {
        // Steps 0 and 1 go to DefaultAccountActivity. Any other value, such as 2, goes to
        // MainActivity3.
        int onboardCurrentStep = AppUtils.getRequiredSteps(preferences);
        AppLog.logger.log("onboardCurrentStep: " + onboardCurrentStep);
        if (onboardCurrentStep == 0 || onboardCurrentStep == 1) {
            final Intent intent = new Intent(PermissionsActivity.this, DefaultAccountActivity.class);
            // Both routes start the next screen in a cleared task position and then finish, so
            // this screen is not left in the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            final Intent intent = new Intent(PermissionsActivity.this, MainActivity3.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

}
