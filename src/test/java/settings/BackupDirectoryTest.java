/*
 * Runs one round trip through BackupDirectory: it seeds a car and one preference of each stored
 * type, writes a single backup, and recovers that backup's date from the name of the written
 * entry. It then changes both database and preferences, checks that a date with no backup is
 * refused, and restores the real one.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;

import app.database.DatabaseProvider;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.PreferenceStore;

import compat.FileHelper;

import java.io.IOException;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import provider.MyTracksProvider;

/**
 * The backup that the backup screen writes and restores (BackupManager, RestoreBackupThread): the
 * database and every preference, with its type, come back as they were; a date with no backup is
 * refused and changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackupDirectoryTest {

    @Test
    public void restoreBringsBackTheBackedUpCarsAndSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The provider must be registered before getProviderUtils, or the inserts below have
        // nothing to go through.
        Robolectric.setupContentProvider(MyTracksProvider.class, MyTracksProvider.AUTHORITY);
        MyTracksProviderUtilsImpl utils = DatabaseProvider.getProviderUtils(context);
        SharedPreferences prefs = PreferenceStore.getPreferences(context);
        Car car = new Car();
        car.brand = "Skoda";
        long carId = ContentUris.parseId(utils.insertCar(car));
        // commit writes synchronously, so every value is stored before write() copies the
        // preferences.
        prefs.edit().putBoolean("metricUnits", false).putInt("minRecordingInterval", 5)
                .putLong("preference_selected_car_id", carId).putFloat("minRequiredAccuracy", 2.5f)
                .putString("preference_schedule", "daily").commit();
        BackupDirectory backups = new BackupDirectory(context, new FileHelper(context));
        backups.write();
        String[] written = backups.getDirectory(false).list();
        // Exactly one entry means this write produced a single backup, and its name must parse
        // with dateFormat, which ties entry names to that format.
        assertEquals(1, written.length);
        Date date = BackupDirectory.dateFormat.parse(written[0]);

        utils.deleteCar(carId);
        // This key was not in the backup, so it shows whether a restore replaces the preferences
        // or merges into them.
        prefs.edit().clear().putBoolean("preference_passcode_enabled", true).commit();
        try {
            // One minute earlier than the only backup, so no backup matches this date.
            backups.restoreFrom(new Date(date.getTime() - 60_000L));
            fail("a date with no backup is refused");
        } catch (IOException expected) {
            // The refused restore left the preferences as they were, still holding the key set
            // after the backup.
            assertTrue(prefs.getBoolean("preference_passcode_enabled", false));
        }

        backups.restoreFrom(date);
        assertEquals("Skoda", utils.getCarById(carId).brand);
        assertEquals(false, prefs.getBoolean("metricUnits", true));
        assertEquals(5, prefs.getInt("minRecordingInterval", 0));
        assertEquals(carId, prefs.getLong("preference_selected_car_id", -1L));
        assertEquals(2.5f, prefs.getFloat("minRequiredAccuracy", 0f), 0f);
        assertEquals("daily", prefs.getString("preference_schedule", null));
        // The key added after the backup is gone, so a restore replaces the whole preference set
        // rather than merging into it.
        assertFalse(prefs.contains("preference_passcode_enabled"));
    }
}
