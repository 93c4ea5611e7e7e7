/*
 * Click action that opens a settings screen. It reads the PartialLockConfig from TaggedHolder's
 * shared instance. If isEnabled() is true, it launches PasscodeUnlockAndManageActivity through the
 * settings object's launcher. Otherwise it starts the target activity directly from the stored
 * Context. Variant 0 targets RecordingSettingsActivity2, and any other value targets
 * CategorySettingsActivity.
 */
package app.settings.ui;

import android.content.Context;
import android.content.Intent;

import com.synovia.mycartracks.activity.CategorySettingsActivity;
import com.synovia.mycartracks.activity.RecordingSettingsActivity2;
import com.synovia.mycartracks.activity.passcode.PasscodeUnlockAndManageActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import lock.PartialLockConfig;

import app.notifications.TaggedHolder;

public final class SettingsNavigationAction implements Function0 {
    public final int variant;

    public SettingsNavigationAction(RecordingModeDialog settings, Context context, int variant) {
        this.variant = variant;
        this.settings = settings;
        this.context = context;
    }
    public final RecordingModeDialog settings;
    public final Context context;

    @Override
    public final Object invoke() {
        switch (this.variant) {
        case 0:
            // With a passcode set, the settings are opened through the unlock screen.
            if (((PartialLockConfig) TaggedHolder.getSharedInstance().value).isEnabled()) {
                Context context = this.context;
                // The unlock intent does not name the target screen. Whatever happens after the
                // unlock depends on the launcher returned by getLauncher().
                this.settings.getLauncher().launch(new Intent(context, (Class<?>) PasscodeUnlockAndManageActivity.class));
            } else {
                Context context2 = this.context;
                context2.startActivity(new Intent(context2, (Class<?>) RecordingSettingsActivity2.class));
            }
            break;
        default:
            // The cast throws ClassCastException if the shared holder's value is not a
            // PartialLockConfig.
            if (((PartialLockConfig) TaggedHolder.getSharedInstance().value).isEnabled()) {
                this.settings.getLauncher().launch(new Intent(this.context, (Class<?>) PasscodeUnlockAndManageActivity.class));
            } else {
                // Without a lock, the category screen opens directly from the stored Context.
                this.context.startActivity(new Intent(this.context, (Class<?>) CategorySettingsActivity.class));
            }
            break;
        }
        return Unit.INSTANCE;
    }
}
