/*
 * Closes an account-settings screen once the UserSessionManager email check reports back, choosing
 * by kind which activity class to finish, which preferences get the saved account state and
 * whether a full sync follows. Kind 0 comes from the two-activity constructor and the other kinds
 * come from the three-argument one.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.synovia.mycartracks.activity.AccountIdSettingsActivity;
import com.synovia.mycartracks.activity.AccountSettingsActivity;
import com.synovia.mycartracks.activity.GoogleAccountSettingsActivity;
import com.synovia.mycartracks.support.AppUtils;

public final class ActivityFinisher extends com.synovia.mycartracks.support.UserSessionManager {
    /**
     * Selects the branch in both callbacks: 0 is any activity (and tolerates null), 1
     * AccountIdSettingsActivity, 2 AccountSettingsActivity, and any other value
     * GoogleAccountSettingsActivity.
     */
    public final int kind;
    public final Activity activity;

    /**
     * The host supplies the context for the superclass; target, which may be null, is the screen
     * to close.
     */
    public ActivityFinisher(Activity host, Activity target) {
        super(host, 0);

        this.kind = 0;
        this.activity = target;
    }

    @Override
    public final void onEmailUnchanged() {
        switch (this.kind) {
            case 0:
                if (this.activity != null) {
                    this.activity.finish();
                }
                return;
            case 1:
                ((AccountIdSettingsActivity) this.activity).finish();
                return;
            case 2:
                ((AccountSettingsActivity) this.activity).finish();
                return;
            default:
                ((GoogleAccountSettingsActivity) this.activity).finish();
                return;
        }
    }

    @Override
    public final void onEmailChangeFinished() {
        switch (this.kind) {
            case 0:
                // Kind 0 writes to the superclass's own preferences and always syncs, while kinds
                // 1 and 2 skip the sync on a first-time run.
                AppUtils.saveAccountState(false, this.preferences);
                if (this.activity != null) {
                    this.activity.finish();
                }
                this.syncAll();
                return;
            case 1:
                Activity accountIdActivity = this.activity;

                // Only the account-id screen saves true; every other kind saves false.
                AppUtils.saveAccountState(true, ((AccountIdSettingsActivity) accountIdActivity).prefs);
                ((AccountIdSettingsActivity) accountIdActivity).finish();

                if (!((AccountIdSettingsActivity) accountIdActivity).firstTime) {
                    this.syncAll();
                }
                return;
            case 2:
                Activity accountActivity = this.activity;

                AppUtils.saveAccountState(false, ((AccountSettingsActivity) accountActivity).prefs);
                ((AccountSettingsActivity) accountActivity).finish();

                if (!((AccountSettingsActivity) accountActivity).firstTime) {
                    this.syncAll();
                }

                return;
            default:
                Activity googleAccountActivity = this.activity;

                AppUtils.saveAccountState(false, ((GoogleAccountSettingsActivity) googleAccountActivity).preferences);
                ((GoogleAccountSettingsActivity) googleAccountActivity).finish();
                this.syncAll();

                return;
        }
    }

    /**
     * kind must match the runtime class of target, or the casts in both callbacks throw
     * ClassCastException.
     */
    public ActivityFinisher(AppCompatActivity target, Context context, int kind) {
        super(context, 0);

        this.kind = kind;
        this.activity = target;
    }
}
