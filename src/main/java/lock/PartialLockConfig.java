package lock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.synovia.mycartracks.activity.passcode.AbstractPasscodeActivity;
import com.synovia.mycartracks.activity.passcode.PasscodeUnlockActivity;
import com.synovia.mycartracks.activity.passcode.PasscodeUnlockAndManageActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * The app's passcode lock. MainApplication creates the one instance, keeps it in
 * TaggedHolder.getSharedInstance().value and registers it for the activity lifecycle unless only the
 * partial lock is wanted. With a passcode set, coming back to the app after more than level seconds
 * away opens the unlock screen. The partial lock only guards settings and recording, which the
 * screens check through isEnabled().
 */
public class PartialLockConfig implements Application.ActivityLifecycleCallbacks {

    public static final String PASSCODE_KEY = "preference_passcode";
    public static final String ONLY_PARTIAL_LOCK_KEY = "preference_only_partial_lock";

    /**
     * Seconds the app may stay in the background before it is locked again.
     */
    public int level;

    /**
     * The application, which starts the unlock screen and receives the lifecycle callbacks.
     */
    public Context context;

    /**
     * Preferences holding the passcode hash and the partial lock flag.
     */
    public SharedPreferences lockSetting;

    /**
     * When the app last lost focus, or was last unlocked. Null locks it at the next resume, which is
     * what the unlock screens do when they are left with back.
     */
    public Date session;

    /**
     * Adds this lock to the application's activity lifecycle callbacks.
     */
    public void registerLifecycleCallbacks() {
        ((Application) context).registerActivityLifecycleCallbacks(this);
    }

    /**
     * With only the partial lock the app no longer locks itself when it comes back, so the lifecycle
     * callbacks are removed.
     */
    public void applyPartialLock() {
        ((Application) context).unregisterActivityLifecycleCallbacks(this);
    }

    /**
     * True when a passcode is set.
     */
    public boolean isEnabled() {
        return lockSetting.contains(PASSCODE_KEY);
    }

    /**
     * True when the passcode guards only settings and recording, not the whole app.
     */
    public boolean isOnlyPartialLock() {
        return lockSetting.getBoolean(ONLY_PARTIAL_LOCK_KEY, false);
    }

    /**
     * Checks an entered passcode. A right one starts a new session, so the screen that is resumed
     * next is not locked again.
     */
    public boolean checkPasscode(String passcode) {
        String stored = lockSetting.getString(PASSCODE_KEY, null);
        if (stored == null || passcode == null) {
            return false;
        }
        if (stored.equals(hash(passcode))) {
            session = new Date();
            return true;
        }
        return false;
    }

    /**
     * Stores a new passcode; null removes it, which turns the lock off.
     */
    public void setPasscode(String passcode) {
        SharedPreferences.Editor editor = lockSetting.edit();
        if (passcode == null) {
            editor.remove(PASSCODE_KEY);
        } else {
            editor.putString(PASSCODE_KEY, hash(passcode));
            // The one who just set the passcode is not asked for it at once.
            session = new Date();
        }
        editor.apply();
    }

    private static String hash(String passcode) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(passcode.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The passcode screens themselves neither lock nor count as leaving the app.
     */
    private static boolean isPasscodeScreen(Activity activity) {
        return activity instanceof AbstractPasscodeActivity || activity instanceof PasscodeUnlockAndManageActivity;
    }

    /**
     * Locked when a passcode is set and the app was away longer than level seconds, or the session
     * was cleared.
     */
    public boolean mustLock() {
        if (!isEnabled()) {
            return false;
        }
        if (session == null) {
            return true;
        }
        long away = System.currentTimeMillis() - session.getTime();
        return away > level * 1000L;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isPasscodeScreen(activity)) {
            return;
        }
        session = new Date();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isPasscodeScreen(activity)) {
            return;
        }
        if (mustLock()) {
            Intent intent = new Intent(context, PasscodeUnlockActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
