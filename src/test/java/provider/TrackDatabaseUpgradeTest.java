/*
 * Builds an older tracks database at the file the provider opens, stamps a schema version on it
 * and closes it, and only then registers the content provider, so the provider's helper is the one
 * that opens and upgrades that file. Each test then reads back through the provider utilities what
 * the upgrade kept or rebuilt. The tests cover version 29 (rows kept, new fields writable),
 * version 20 (tracks and cars kept) and version 15 (rebuilt empty). The last test drives
 * TrackDatabaseHelper directly on its own device-log file, opening it once at version 1 and again
 * at 2.
 */
package provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentUris;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseProvider;
import app.database.TrackDatabaseHelper;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.google.android.apps.mytracks.content.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An installed database of an older version, opened by the provider on the app's first query. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackDatabaseUpgradeTest {

    private Context context;

    @Before
    public void setUp() {
        // The application context resolves getDatabasePath, so the file written here is the same
        // one the provider opens under MyTracksProvider.DATABASE_NAME.
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The table has enabled, addressFrom and addressTo but no reviewed or deleted columns. It
     * returns the database still open, and every caller closes it before the provider is set up,
     * so the provider never meets a half-written file.
     */
    private SQLiteDatabase oldDatabase(int version) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(MyTracksProvider.DATABASE_NAME), null);
        db.execSQL("CREATE TABLE tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, name STRING, description STRING, category STRING, startid INTEGER, stopid INTEGER, starttime INTEGER, stoptime INTEGER, numpoints INTEGER, totaldistance FLOAT, totaltime INTEGER, movingtime INTEGER, minlat INTEGER, maxlat INTEGER, minlon INTEGER, maxlon INTEGER, avgspeed FLOAT, avgmovingspeed FLOAT, maxspeed FLOAT, minelevation FLOAT, maxelevation FLOAT, elevationgain FLOAT, mingrade FLOAT, maxgrade FLOAT, mapid STRING, trackCategory INTEGER, sync INTEGER, serverId INTEGER, carId INTEGER, enabled INTEGER, addressFrom STRING, addressTo STRING)");
        // Only name and totaldistance are set, so this row gets _id 1 and nulls in every other
        // column.
        db.execSQL("INSERT INTO tracks (name, totaldistance) VALUES ('Old trip', 5000)");
        // setVersion writes SQLite's user_version, which an open helper compares with its own
        // version to decide whether to run an upgrade on first open.
        db.setVersion(version);
        return db;
    }

    private MyTracksProviderUtilsImpl openThroughProvider() {
        // Registering the provider must come after the file and its version are in place, since
        // the upgrade happens when the provider first opens the database.
        Robolectric.setupContentProvider(MyTracksProvider.class, MyTracksProvider.AUTHORITY);
        return DatabaseProvider.getProviderUtils(context);
    }

    @Test
    public void version29KeepsTracksAndGainsTheNewColumns() {
        oldDatabase(29).close();
        MyTracksProviderUtilsImpl utils = openThroughProvider();

        // Reading back the row inserted before the upgrade shows the upgrade kept existing rows.
        assertEquals("Old trip", utils.getFirstTrack().name);
        Track track = new Track();
        track.name = "New trip";
        // The version-29 table has no reviewed or deleted columns, so reading back 1 for both
        // shows that the upgrade added them.
        track.reviewed = 1;
        track.deleted = 1;
        long id = ContentUris.parseId(utils.insertTrack(track));
        assertEquals(1, utils.getTrackById(id).reviewed);
        assertEquals(1, utils.getTrackById(id).deleted);
        // Two rows: the one from before the upgrade and the one inserted just above.
        assertEquals(2L, utils.getTrackCount());
    }

    @Test
    public void version20KeepsItsCarsAndTracks() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(MyTracksProvider.DATABASE_NAME), null);
        // Built inline rather than with oldDatabase because this schema is older: the tracks table
        // lacks enabled, addressFrom and addressTo, and a cars table is added.
        db.execSQL("CREATE TABLE tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, name STRING, description STRING, category STRING, startid INTEGER, stopid INTEGER, starttime INTEGER, stoptime INTEGER, numpoints INTEGER, totaldistance FLOAT, totaltime INTEGER, movingtime INTEGER, minlat INTEGER, maxlat INTEGER, minlon INTEGER, maxlon INTEGER, avgspeed FLOAT, avgmovingspeed FLOAT, maxspeed FLOAT, minelevation FLOAT, maxelevation FLOAT, elevationgain FLOAT, mingrade FLOAT, maxgrade FLOAT, mapid STRING, trackCategory INTEGER, sync INTEGER, serverId INTEGER, carId INTEGER)");
        db.execSQL("CREATE TABLE cars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name STRING, description STRING, shareTo STRING, color INTEGER, sync INTEGER, serverId INTEGER)");
        db.execSQL("INSERT INTO tracks (name, totaldistance) VALUES ('Old trip', 5000)");
        // The _id is fixed to 1 so that getCarById(1) below finds this row.
        db.execSQL("INSERT INTO cars (_id, name) VALUES (1, 'Old car')");
        db.setVersion(20);
        db.close();
        MyTracksProviderUtilsImpl utils = openThroughProvider();

        assertEquals("Old trip", utils.getFirstTrack().name);
        // The old car's name column is expected to come back in the car's brand field after the
        // upgrade.
        assertEquals("Old car", utils.getCarById(1).brand);
    }

    @Test
    public void unknownVersionIsRebuiltEmptyWithTheDefaultCar() {
        // Same schema as version 29 but stamped 15, which the test expects the upgrade to throw
        // away rather than migrate.
        oldDatabase(15).close();
        MyTracksProviderUtilsImpl utils = openThroughProvider();

        assertEquals(0L, utils.getTrackCount());
        // Even an id that was never inserted, 9999, is expected to give a car, the default one
        // that the rebuild creates.
        assertNotNull(utils.getCarById(9999));
        assertEquals(0, utils.getAllJobs().size());
    }

    @Test
    public void deviceLogDatabaseStartsEmptyAfterAnUpgrade() {
        // The insert succeeding shows that creating the helper's database at version 1 makes a
        // device_logs table.
        TrackDatabaseHelper v1 = new TrackDatabaseHelper(context, "device_logs.db", null, 1, 0);
        v1.getWritableDatabase().execSQL("INSERT INTO device_logs (device_log) VALUES ('line')");
        assertEquals(1L, DatabaseUtils.queryNumEntries(v1.getReadableDatabase(), "device_logs"));
        v1.close();

        // Opening the same file at version 2 runs the helper's upgrade path, and the count of 0
        // shows the table is still there but emptied.
        TrackDatabaseHelper v2 = new TrackDatabaseHelper(context, "device_logs.db", null, 2, 0);
        assertEquals(0L, DatabaseUtils.queryNumEntries(v2.getReadableDatabase(), "device_logs"));
        v2.close();
    }
}
