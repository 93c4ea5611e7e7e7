/*
 * Click listener for CarsActivity2 whose action is fixed by the kind given at construction. Kind 0
 * opens CarDetailActivity, kind 1 opens the help page with a VIEW intent, and any other value
 * opens online tracking settings, going through the passcode screen when a lock is enabled.
 */
package app.cars.list;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.synovia.mycartracks.activity.CarDetailActivity;
import com.synovia.mycartracks.activity.OnlineTrackingSettingsActivity;
import com.synovia.mycartracks.activity.cars.CarsActivity2;
import com.synovia.mycartracks.activity.passcode.PasscodeUnlockAndManageActivity;

import lock.PartialLockConfig;
import app.notifications.TaggedHolder;

public final class CarsActionListener implements View.OnClickListener {
    public final int kind;
    public final CarsActivity2 activity;

    public CarsActionListener(CarsActivity2 activity, int what) {
        this.kind = what;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        CarsActivity2 carsActivity2;
        Intent intent;
        switch (this.kind) {
            case 0:
                carsActivity2 = this.activity;
                intent = new Intent(carsActivity2, CarDetailActivity.class);
                // carId -1 is passed rather than an existing id, and the result returns to the
                // activity under request code 101.
                intent.putExtra("carId", -1L);
                carsActivity2.startActivityForResult(intent, 101);
                break;
            case 1:
                intent = new Intent("android.intent.action.VIEW", Uri.parse("https://help.vehiclelog.example/"));
                this.activity.startActivity(intent);
                break;
            default:
                // With a passcode set, the settings are only reachable after unlocking.
                if (((PartialLockConfig) TaggedHolder.getSharedInstance().value).isEnabled()) {
                    carsActivity2 = this.activity;
                    intent = new Intent(carsActivity2, PasscodeUnlockAndManageActivity.class);
                    carsActivity2.startActivityForResult(intent, 1004);
                } else {
                    carsActivity2 = this.activity;
                    intent = new Intent(carsActivity2, OnlineTrackingSettingsActivity.class);
                    carsActivity2.startActivity(intent);
                }
        }

    }
}
