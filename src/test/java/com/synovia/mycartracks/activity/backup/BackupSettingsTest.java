/*
 * Checks the backup screen and the export/import screen of the settings. A backup is written and
 * restored, a stray file is refused, and the storage permission is asked for below API 30.
 * Settings go out to a document and come back from it, while a file that is not an export is
 * rejected. All tracks are exported in a chosen format, and a failed folder stops the export.
 * Preferences are clicked through their fragment in settings_container. Document pickers are
 * answered through the shadow activity, and each step waits for the latest toast to show the
 * expected message.
 */
package com.synovia.mycartracks.activity.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import app.database.DatabaseProvider;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.component.SingleChoiceDialogFragment;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.PreferenceStore;

import compat.FileHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import provider.TrackpointProviderContract;

import settings.BackupDirectory;
import start.StartHost;

/**
 * The backup and the export/import screens of the settings hub: a backup is written and restored
 * from the backup screen, the settings go out to a file the user picks and come back from it; a
 * file that is no backup or no settings export is refused; below API 30 the storage permission is
 * asked for first. Every track goes out to a file of the format the user picks.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupSettingsTest {
    private Context context;
    private SharedPreferences prefs;
    private MyTracksProviderUtilsImpl utils;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StartHost.createProviders(context);
        // Reports external storage as mounted before the screens look for the backup directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs = PreferenceStore.getPreferences(context);
        utils = DatabaseProvider.getProviderUtils(context);
    }

    @Test
    public void aBackupFromTheBackupScreenRestoresTheCars() throws Exception {
        Car car = new Car();
        car.brand = "Skoda";
        // The id is kept so the car can be deleted and then looked up again after the restore.
        long carId = ContentUris.parseId(utils.insertCar(car));
        BackupSettingsActivity screen = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
        click(screen, R.string.backup_to_sd_key);
        awaitToast(R.string.io_write_finished);

        // Deleting the car means that only the restore can bring it back.
        utils.deleteCar(carId);
        click(screen, R.string.restore_from_sd_key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        awaitToast(R.string.io_read_finished);
        assertEquals("Skoda", utils.getCarById(carId).brand);
        // After the restore, the main screen is started.
        assertEquals(MainActivity3.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFileThatIsNoBackupIsNotOffered() throws Exception {
        // Creates the backup directory and puts a text file in it that is not a backup.
        File directory = new BackupDirectory(context, new FileHelper(context)).getDirectory(true);
        Files.writeString(new File(directory, "notes.txt").toPath(), "not a backup");
        BackupSettingsActivity screen = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
        click(screen, R.string.restore_from_sd_key);
        awaitToast(R.string.no_backups);
        // Since nothing is offered, no restore dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void belowApi30TheBackupAsksForStorageFirst() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Sets SDK_INT to 29 so the storage permission path is taken. The finally block puts the
        // real level back for other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            BackupSettingsActivity screen = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
            click(screen, R.string.backup_to_sd_key);
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            // A denied answer ends with the denial toast and writes nothing.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED});
            awaitToast(R.string.permission_denied_message);

            // The same request, now granted, lets the backup go ahead and leave exactly one file
            // in the directory.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
            awaitToast(R.string.io_write_finished);
            assertEquals(1, new BackupDirectory(context, new FileHelper(context)).getDirectory(false).list().length);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void theSettingsGoOutToTheChosenFileAndComeBackFromIt() throws Exception {
        // The value 5 is what the export has to carry.
        prefs.edit().putInt("minRecordingInterval", 5).commit();
        ExportImportSettingsActivity screen = Robolectric.buildActivity(ExportImportSettingsActivity.class).setup().get();
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/settings.json");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Bytes written to the document land in this buffer.
        shadowOf(context.getContentResolver()).registerOutputStream(document, written);
        click(screen, "preference_export_settings");
        // Answers the create-document request with the document chosen above.
        pick(screen, Intent.ACTION_CREATE_DOCUMENT, document);
        awaitToast(R.string.io_write_finished);

        // Changes the value to 30, so only a working import can bring back 5.
        prefs.edit().putInt("minRecordingInterval", 30).commit();
        // The exported bytes are served back when the same document is opened.
        shadowOf(context.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(written.toByteArray()));
        importFrom(screen, document);
        awaitToast(R.string.io_read_finished);
        assertEquals(5, prefs.getInt("minRecordingInterval", 0));

        Uri photo = Uri.parse("content://com.android.externalstorage.documents/document/photo.jpg");
        // A few bytes that are not a settings export.
        shadowOf(context.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2}));
        importFrom(screen, photo);
        awaitToast(R.string.io_read_failed);
    }

    @Test
    public void everyTrackGoesOutToAFileOfThePickedFormat() throws Exception {
        storeTrack("Commute", 48.1);
        storeTrack("Trip & back", 49.2);
        ExportImportSettingsActivity screen = Robolectric.buildActivity(ExportImportSettingsActivity.class).setup().get();
        // Picks the chooser's second format, the one written to the kml folder.
        exportAllTracksAs(screen, 1);
        awaitToast(R.string.export_done);

        File kml = new File(context.getExternalFilesDir(null), "MyCarTracks/kml");
        String first = Files.readString(new File(kml, "Commute.kml").toPath());
        assertTrue(first, first.contains("<name>Commute</name>"));
        // One line per point as longitude,latitude,altitude, with six decimals; the points start
        // at 48.1 and step by 0.001.
        assertTrue(first, first.contains("17.100000,48.100000,0.0\n17.100000,48.101000,0.0\n"));
        // The file name drops the ampersand of "Trip & back", which leaves two spaces.
        File last = new File(kml, "Trip  back.kml");
        String second = Files.readString(last.toPath());
        // Inside the KML the ampersand is escaped.
        assertTrue(second, second.contains("<name>Trip &amp; back</name>"));
        // The last point, 49.2 + 2 × 0.001 = 49.202, closes the coordinates.
        assertTrue(second, second.contains("17.100000,49.202000,0.0\n</coordinates>"));
        assertTrue(ShadowToast.showedToast(context.getString(R.string.exporting_to_dir, last.getAbsolutePath())));
        // The progress dialog is no longer showing once the export is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTrackThatCannotBeWrittenStopsTheExportWithItsMessage() throws Exception {
        storeTrack("Commute", 48.1);
        storeTrack("Home", 49.2);
        File gpx = new File(context.getExternalFilesDir(null), "MyCarTracks/gpx");
        gpx.getParentFile().mkdirs();
        // A plain file takes the place of the gpx folder, so the folder cannot be created.
        Files.writeString(gpx.toPath(), "a file where the folder goes");
        ExportImportSettingsActivity screen = Robolectric.buildActivity(ExportImportSettingsActivity.class).setup().get();
        // The chooser's first format writes to the gpx folder.
        exportAllTracksAs(screen, 0);
        awaitToast(R.string.export_done);

        assertTrue(ShadowToast.showedToast(context.getString(R.string.io_create_dir_failed)));
        // Only two toasts appear, the folder failure and the end of the export.
        assertEquals(2, ShadowToast.shownToastCount());
        // The export leaves the blocking file in place.
        assertTrue(gpx.isFile());
    }

    /** Clicks "export all tracks" and picks the format at index in the chooser. */
    private void exportAllTracksAs(ExportImportSettingsActivity screen, int index) {
        click(screen, "preference_export_all_tracks");
        // The format chooser is found under its fragment tag, and an item is clicked with the view
        // its adapter builds.
        SingleChoiceDialogFragment formats = (SingleChoiceDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("export_format");
        ListView choices = formats.dialog.getListView();
        choices.performItemClick(choices.getAdapter().getView(index, null, choices), index, index);
    }

    /** A track with three points going north from latitude at longitude 17.1. */
    private void storeTrack(String name, double latitude) {
        Track track = new Track();
        track.name = name;
        // The track id returned by the insert links the points to the track.
        long trackId = ContentUris.parseId(utils.insertTrack(track));
        ContentValues[] points = new ContentValues[3];
        for (int i = 0; i < 3; i++) {
            Location location = new Location("gps");
            location.setLatitude(latitude + i * 0.001);
            location.setLongitude(17.1);
            // The points are one second apart.
            location.setTime(1_000_000L + i * 1000);
            points[i] = MyTracksProviderUtilsImpl.locationToContentValues(location, trackId);
        }
        // All three points are written in one bulk insert through the trackpoint URI.
        context.getContentResolver().bulkInsert(TrackpointProviderContract.CONTENT_URI, points);
    }

    private void importFrom(ExportImportSettingsActivity screen, Uri document) {
        // Import first asks for confirmation, and the picker opens only after the positive button.
        click(screen, "preference_import_settings");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(screen, Intent.ACTION_OPEN_DOCUMENT, document);
    }

    private void click(androidx.fragment.app.FragmentActivity screen, int key) {
        // Resolves the preference key from its string resource.
        click(screen, context.getString(key));
    }

    private void click(androidx.fragment.app.FragmentActivity screen, String key) {
        // Idling before the click lets the page attach; idling after it runs the work the click
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) screen.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        page.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The document picker answers with the file the user chose. */
    private static void pick(Activity screen, String action, Uri file) {
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next activity started for a result and checks that it is the expected picker
        // before answering it.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(file));
    }

    private void awaitToast(int message) throws InterruptedException {
        String expected = context.getString(message);
        // Polls up to 200 times at 50 ms, about 10 s, and compares only the latest toast, so a
        // later toast hides an earlier match.
        for (int wait = 0; wait < 200 && !expected.equals(ShadowToast.getTextOfLatestToast()); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }
}
