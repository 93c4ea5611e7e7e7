package com.synovia.mycartracks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartHost;

/** The settings hub that the more-menu opens: each entry opens its settings screen, the links open their pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StartHost.createProviders(context);
        context.getSharedPreferences("com.synovia.mycartracks", 0).edit().putInt("preference_required_steps", -1).commit();
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) hub.getSupportFragmentManager().getFragments().get(0);

        List<String> opened = new ArrayList<>();
        for (Preference entry : entries(fragment.getPreferenceScreen(), new ArrayList<>())) {
            entry.performClick();
            Intent next = shadowOf(hub).getNextStartedActivity();
            if (next.getComponent() == null) {
                opened.add(next.getDataString());
                continue;
            }
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(screen.isFinishing());
            opened.add(screen.getClass().getSimpleName());
        }
        assertEquals(List.of("DisplaySettingsActivity", "CategorySettingsActivity", "RecordingSettingsActivity2",
                "AutoRecordingSettingsActivity", "JobSettingsActivity", "WorkHoursSettingsActivity", "GeofenceSettingsActivity",
                "GeofencesActivity", "BackupSettingsActivity", "ExportImportSettingsActivity", "OnlineTrackingSettingsActivity",
                "PasscodeSettingsActivity", "DeviceInfoSettingsActivity", "RemoveAccountActivity",
                "https://www.vehiclelog.example/privacy-policy#mobile", "https://www.vehiclelog.example/terms-and-conditions"), opened);
    }

    private static List<Preference> entries(PreferenceGroup group, List<Preference> into) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                entries((PreferenceGroup) preference, into);
            } else {
                into.add(preference);
            }
        }
        return into;
    }
}
