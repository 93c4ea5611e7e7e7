/*
 * Checks what the app does with its shared preferences when the package-replaced broadcast
 * arrives. Each test seeds the preferences file, then calls update(). That helper reads the
 * installed version code, broadcasts ACTION_MY_PACKAGE_REPLACED to this package, and polls until
 * that code has been stored, so the assertions after it only run once the receiver has finished.
 * When an older stored version code is present, two settings are rewritten. When no version code
 * is stored, the seeded values are left alone and no recording action is written.
 */
package com.synovia.mycartracks.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app update (MY_PACKAGE_REPLACED) runs the version migration of the preferences of an older
 * install and stores the new version; a first install has nothing to migrate.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE; the tests seed this file and read it back.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.synovia.mycartracks", 0);

    @Test
    public void anOlderInstallsPreferencesAreMigrated() throws Exception {
        // A stored version code marks an earlier install. commit() writes synchronously, so the
        // values are in place before the broadcast goes out.
        prefs.edit().putInt("preference_package_version_code", 9343200)
                .putBoolean("preference_sends_alert_only_when_recording", false)
                .putBoolean("preference_auto_tracking_enabled", false).commit();

        update();

        assertTrue(prefs.getBoolean("preference_sends_alert_only_when_recording", false));
        assertEquals("manual", prefs.getString("preference_auto_recording_action", null));
    }

    @Test
    public void aFirstInstallOnlyStoresItsVersion() throws Exception {
        // No version code is stored, so the receiver sees a first install.
        prefs.edit().putBoolean("preference_sends_alert_only_when_recording", false)
                .putBoolean("preference_auto_tracking_enabled", false).commit();

        update();

        assertFalse(prefs.getBoolean("preference_sends_alert_only_when_recording", true));
        assertFalse(prefs.contains("preference_auto_recording_action"));
    }

    /** Delivers the update broadcast and waits until the new version code is stored. */
    private void update() throws Exception {
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        // The receiver's write may land after the broadcast is dispatched, so the loop idles the
        // main looper and sleeps 50 ms until the code appears, giving up after 100 rounds (about 5
        // s).
        for (int wait = 0; wait < 100 && prefs.getInt("preference_package_version_code", -1) != installed; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails the test if the polling above timed out without the version code being stored.
        assertEquals(installed, prefs.getInt("preference_package_version_code", -1));
    }
}
