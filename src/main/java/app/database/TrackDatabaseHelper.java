/*
 * Creates and migrates the app's SQLite schemas through SQLiteOpenHelper callbacks, with the mode
 * given to the constructor choosing which schema an instance manages: mode 0 keeps one device-log
 * table, modes 1 and 2 make creation, upgrade and downgrade no-ops, and any other mode builds the
 * track database of tracks, points, waypoints, cars, geofences, jobs and sensor values. The
 * framework calls onCreate, onUpgrade or onDowngrade when getWritableDatabase, reached here
 * through openDatabase or open, finds a stored version that differs from the constructor's. Track
 * upgrades replay each step from the stored version onward, and an old version with no known path,
 * or an SQLiteException while migrating, drops the track tables and rebuilds them through
 * onCreate. The field owner is shared state: openDatabase stores the opened database in it, while
 * onCreate's track branch reads it as a Context for string resources.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.util.Log;

import com.synovia.mycartracks.R;

import crash.CrashReporter;

import java.util.Random;

import logging.AppLog;

import app.util.IntervalSet;
import app.util.TimeConstants;

public final class TrackDatabaseHelper extends SQLiteOpenHelper {
    public static TrackDatabaseHelper instance = null;
    /**
     * Chooses the branch taken in onCreate, onUpgrade and onDowngrade: 0 is the device-log
     * database, 1 and 2 do nothing, and any other value is the track database. Being final, an
     * instance keeps one schema for the life of the file it versions.
     */
    public final int mode;
    /**
     * Holds the SQLiteDatabase once openDatabase has run and is returned as is by getDatabase;
     * onCreate's track branch casts it to Context, so it must hold a Context when a new track
     * database is first created.
     */
    public Object owner;

    /**
     * Only records the arguments; no file is opened until getWritableDatabase runs, and version is
     * then compared with the version stored in the file to pick onCreate, onUpgrade or
     * onDowngrade.
     */
    public TrackDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, int mode) {
        super(context, name, factory, version);
        this.mode = mode;
    }

    /**
     * Adds the two cars columns that onCreate already declares, so only the upgrade paths from
     * versions 20 to 25 call it; existing rows read NULL in both. On a table that already has
     * them, ALTER TABLE ADD COLUMN raises SQLiteException for the duplicate column, which
     * onUpgrade treats as a failed migration.
     */
    public static void addCarColumns(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("ALTER TABLE cars ADD COLUMN odometerStart FLOAT");
        sQLiteDatabase.execSQL("ALTER TABLE cars ADD COLUMN deviceFilter STRING");
    }

    /**
     * Called by the upgrade paths from versions 20 through 28; existing tracks read NULL for both
     * addresses until written, and a second call on the same table throws for the duplicate
     * column.
     */
    public static void addTrackAddressColumns(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN addressFrom STRING");
        sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN addressTo STRING");
    }

    /**
     * The device-log database (mode 0) has one table: each row is one formatted log line in
     * device_log, addressed by _id when a sent batch is deleted.
     */
    public static void createDeviceLogTable(SQLiteDatabase sQLiteDatabase) {
        // IF NOT EXISTS lets the call repeat on a file that already has the table; onUpgrade drops
        // the table first, so after a successful upgrade it starts empty.
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS device_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, device_log TEXT)");
    }

    /**
     * Creates the four geofence tables without IF NOT EXISTS, so it throws SQLiteException if any
     * of them already exists. geofencetransitions is created here with carid already present,
     * which is why the upgrade paths from 20 and 21 drop that table again and recreate it without
     * carid before adding the column by ALTER TABLE; otherwise that ALTER would hit a duplicate
     * column.
     */
    public static void createGeofenceTables(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE geofences (_id INTEGER PRIMARY KEY AUTOINCREMENT, latitude INTEGER, longitude INTEGER, radius FLOAT, expirationduration INTEGER, transitiontype INTEGER);");
        sQLiteDatabase.execSQL("CREATE TABLE geofencealerts (_id INTEGER PRIMARY KEY AUTOINCREMENT, geofenceid INTEGER, serverid INTEGER, validto INTEGER, servercreated INTEGER, serverchanged INTEGER);");
        sQLiteDatabase.execSQL("CREATE TABLE geofencerewrites (_id INTEGER PRIMARY KEY AUTOINCREMENT, geofenceid INTEGER, serverid INTEGER, addressfrom STRING, addressto STRING, description STRING, servercreated INTEGER, serverchanged INTEGER);");
        sQLiteDatabase.execSQL("CREATE TABLE geofencetransitions (_id INTEGER PRIMARY KEY AUTOINCREMENT, geofenceid INTEGER, geofencetype STRING, transitiontime INTEGER, transitiontype INTEGER, sync INTEGER, carid INTEGER);");
    }

    /**
     * Drops the same twelve tables that onCreate's track branch creates, so calling this and then
     * onCreate rebuilds the whole track schema. IF EXISTS lets it run on a half-migrated file
     * where some tables were never created; device_logs is not in the list.
     */
    public static void dropAllTables(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS trackpoints");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS tracks");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS waypoints");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS cars");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS geofences");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS geofencealerts");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS geofencerewrites");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS jobs");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS joblogs");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS jobcustomers");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS geofencetransitions");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS trackpointsensors");
    }

    private final void upgradeEventTables(SQLiteDatabase sQLiteDatabase, int i, int i2) {
    }

    private final void upgradeJobTables(SQLiteDatabase sQLiteDatabase, int i, int i2) {
    }

    private final void upgradeMeasurementTables(SQLiteDatabase sQLiteDatabase, int i, int i2) {
    }

    private final void upgradeTrackTables(SQLiteDatabase sQLiteDatabase, int i, int i2) {
    }

    /**
     * Opens lazily: the first call runs getWritableDatabase, which may trigger onCreate or
     * onUpgrade before returning, and stores the result in owner; while owner is non-null, later
     * calls do nothing and the same database is reused.
     */
    public void openDatabase() {
        if (((SQLiteDatabase) this.owner) == null) {
            this.owner = getWritableDatabase();
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        // Mode 0 creates only the device-log table, and modes 1 and 2 create no tables of their
        // own.
        switch (this.mode) {
            case 0:
                createDeviceLogTable(sQLiteDatabase);
                Log.d("a", "DeviceLogDatabaseHelper onCreate called.");
                return;
            case 1:
                return;
            case 2:
                return;
            // These column lists are the layout that every onUpgrade path has to reach, so adding
            // a column here also means adding an ALTER TABLE to each upgrade case; otherwise an
            // upgraded file lacks a column that a fresh file has.
            default:
                sQLiteDatabase.execSQL("CREATE TABLE trackpoints (_id INTEGER PRIMARY KEY AUTOINCREMENT, trackid INTEGER, longitude INTEGER, latitude INTEGER, time INTEGER, elevation FLOAT, accuracy FLOAT, speed FLOAT, bearing FLOAT, sync INTEGER);");
                sQLiteDatabase.execSQL("CREATE TABLE tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, name STRING, description STRING, category STRING, startid INTEGER, stopid INTEGER, starttime INTEGER, stoptime INTEGER, numpoints INTEGER, totaldistance FLOAT, totaltime INTEGER, movingtime INTEGER, minlat INTEGER, maxlat INTEGER, minlon INTEGER, maxlon INTEGER, avgspeed FLOAT, avgmovingspeed FLOAT, maxspeed FLOAT, minelevation FLOAT, maxelevation FLOAT, elevationgain FLOAT, mingrade FLOAT, maxgrade FLOAT, mapid STRING, trackCategory INTEGER, sync INTEGER, serverId INTEGER, carId INTEGER, enabled INTEGER, addressFrom STRING, addressTo STRING, deleted INTEGER, reviewed INTEGER);");
                sQLiteDatabase.execSQL("CREATE TABLE waypoints (_id INTEGER PRIMARY KEY AUTOINCREMENT, name STRING, description STRING, category STRING, icon STRING, trackid INTEGER, type INTEGER, length FLOAT, duration INTEGER, starttime INTEGER, startid INTEGER, stopid INTEGER, longitude INTEGER, latitude INTEGER, time INTEGER, elevation FLOAT, accuracy FLOAT, speed FLOAT, bearing FLOAT, totaldistance FLOAT, totaltime INTEGER, movingtime INTEGER, avgspeed FLOAT, avgmovingspeed FLOAT, maxspeed FLOAT, minelevation FLOAT, maxelevation FLOAT, elevationgain FLOAT, mingrade FLOAT, maxgrade FLOAT);");
                sQLiteDatabase.execSQL("CREATE TABLE cars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name STRING, description STRING, shareTo STRING, color INTEGER, sync INTEGER, serverId INTEGER, owner STRING, enabled INTEGER, odometerStart FLOAT,deviceFilter STRING);");
                createGeofenceTables(sQLiteDatabase);
                sQLiteDatabase.execSQL("CREATE TABLE jobs (_id INTEGER PRIMARY KEY AUTOINCREMENT, geofenceid INTEGER, customerid INTEGER, serverid INTEGER, servercreated INTEGER, serverchanged INTEGER, sync INTEGER, description STRING, createuser STRING, assignedusers STRING, starttime INTEGER, endtime INTEGER, duedate INTEGER, durationestimated INTEGER, state STRING, realstarttime INTEGER, realendtime INTEGER );");
                sQLiteDatabase.execSQL("CREATE TABLE joblogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, jobid INTEGER, serverid INTEGER, servercreated INTEGER, serverchanged INTEGER, sync INTEGER, createuser STRING, starttime INTEGER, endtime INTEGER, description STRING);");
                sQLiteDatabase.execSQL("CREATE TABLE jobcustomers (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyname STRING, personname STRING, phone TEXT, email STRING, address STRING, remark STRING);");
                sQLiteDatabase.execSQL("CREATE TABLE trackpointsensors (_id INTEGER PRIMARY KEY AUTOINCREMENT, trackpointid INTEGER, datakey STRING, valuestring STRING, valuedouble INTEGER, valuedate INTEGER, valueinteger INTEGER, valueboolean INTEGER);");
                Random random = new Random();
                // Color.rgb packs opaque alpha with three random channels of 0 to 255 into one
                // int; because alpha is 0xFF the value is negative, e.g. rgb(0, 0, 0) gives
                // 0xFF000000, which is -16777216, and it is spliced into the SQL below as that
                // signed literal.
                int rgb = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
                IntervalSet intervalSet = TimeConstants.intervals;
                // With a null owner the cast passes but getString below throws
                // NullPointerException, and the creation fails.
                Context context = (Context) this.owner;
                // Default car with a random color
                sQLiteDatabase.execSQL("INSERT INTO cars VALUES (9999, ?, ?, '', " + rgb + ", 0, -1, '', 1, 0.0, '');", new Object[]{context.getString(R.string.default_car_name), context.getString(R.string.default_car_description)});
                return;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        // Mode 0 and the track modes defer to SQLiteOpenHelper, whose default refuses a downgrade
        // by throwing SQLiteException, so opening a file written with a higher version fails;
        // modes 1 and 2 return quietly and the framework then records the lower version.
        switch (this.mode) {
            case 0:
                super.onDowngrade(sQLiteDatabase, i, i2);
                return;
            case 1:
                return;
            case 2:
                return;
            default:
                super.onDowngrade(sQLiteDatabase, i, i2);
                return;
        }
    }

    @Override
    public void onOpen(SQLiteDatabase sQLiteDatabase) {
        // Every mode ends in the framework's onOpen; mode 0 takes no different action.
        switch (this.mode) {
            case 0:
                super.onOpen(sQLiteDatabase);
                return;
            default:
                super.onOpen(sQLiteDatabase);
                return;
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        switch (this.mode) {
            case 0:
                // Mode 0 does not migrate: it drops device_logs and recreates it, so stored log
                // lines are lost on each version change. An exception is printed and logged
                // through DeviceLogLogger rather than thrown, so the open still completes,
                // possibly without the table if the drop succeeded and the create did not.
                if (sQLiteDatabase != null) {
                    try {
                        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS device_logs");
                        createDeviceLogTable(sQLiteDatabase);
                        DeviceLogLogger.info("f", "DeviceLogTable onUpgrade called. Executing drop_table query to clear old logs.");
                    } catch (Exception e) {
                        e.printStackTrace();
                        DeviceLogLogger.error("f", "DeviceLogTable: Exception occurred while onUpgrade: " + e, null);
                    }
                }
                Log.d("a", "DeviceLogDatabaseHelper onUpgrade called.");
                return;
            // Modes 1 and 2 ignore version changes.
            case 1:
                return;
            case 2:
                return;
            default:
                // Only SQLiteException is caught below; any other exception propagates out of
                // onUpgrade and makes the framework's open fail.
                try {
                    // Each case applies every migration from that old version up to the current schema
                    switch (i) {
                        // A version 20 file gets cars owner and enabled, tracks enabled, the
                        // geofence, job and sensor tables, and every later column.
                        case 20:
                            sQLiteDatabase.execSQL("ALTER TABLE cars ADD COLUMN owner STRING");
                            // DEFAULT (1) fills existing rows, so cars and tracks already stored
                            // read as enabled after the upgrade.
                            sQLiteDatabase.execSQL("ALTER TABLE cars ADD COLUMN enabled INTEGER CONSTRAINT enabled DEFAULT (1)");
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN enabled INTEGER CONSTRAINT enabled DEFAULT (1)");
                            createGeofenceTables(sQLiteDatabase);
                            // jobs is created without realstarttime and realendtime and gets them
                            // from the two ALTERs below, which ends with the same column list as
                            // onCreate's jobs table.
                            sQLiteDatabase.execSQL("CREATE TABLE jobs (_id INTEGER PRIMARY KEY AUTOINCREMENT, geofenceid INTEGER, customerid INTEGER, serverid INTEGER, servercreated INTEGER, serverchanged INTEGER, sync INTEGER, description STRING, createuser STRING, assignedusers STRING, starttime INTEGER, endtime INTEGER, duedate INTEGER, durationestimated INTEGER, state STRING);");
                            sQLiteDatabase.execSQL("CREATE TABLE joblogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, jobid INTEGER, serverid INTEGER, servercreated INTEGER, serverchanged INTEGER, sync INTEGER, createuser STRING, starttime INTEGER, endtime INTEGER, description STRING);");
                            sQLiteDatabase.execSQL("CREATE TABLE jobcustomers (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyname STRING, personname STRING, phone TEXT, email STRING, address STRING, remark STRING);");
                            sQLiteDatabase.execSQL("ALTER TABLE jobs ADD COLUMN realstarttime INTEGER");
                            sQLiteDatabase.execSQL("ALTER TABLE jobs ADD COLUMN realendtime INTEGER");
                            // createGeofenceTables has just created geofencetransitions with
                            // carid; dropping it and recreating it without carid keeps the ALTER
                            // TABLE that adds carid further down from failing on a duplicate
                            // column.
                            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS geofencetransitions");
                            sQLiteDatabase.execSQL("CREATE TABLE geofencetransitions (_id INTEGER PRIMARY KEY AUTOINCREMENT, geofenceid INTEGER, geofencetype STRING, transitiontime INTEGER, transitiontype INTEGER, sync INTEGER);");
                            addCarColumns(sQLiteDatabase);
                            sQLiteDatabase.execSQL("ALTER TABLE geofencetransitions ADD COLUMN carid INTEGER");
                            sQLiteDatabase.execSQL("CREATE TABLE trackpointsensors (_id INTEGER PRIMARY KEY AUTOINCREMENT, trackpointid INTEGER, datakey STRING, valuestring STRING, valuedouble INTEGER, valuedate INTEGER, valueinteger INTEGER, valueboolean INTEGER);");
                            addTrackAddressColumns(sQLiteDatabase);
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN deleted INTEGER");
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN reviewed INTEGER");
                            return;
                        case 21:
                            createGeofenceTables(sQLiteDatabase);
                            // Same order as the version 20 path: the geofence tables come first,
                            // then geofencetransitions is dropped so it can be recreated without
                            // carid before carid is added back.
                            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS geofencetransitions");
                            sQLiteDatabase.execSQL("CREATE TABLE jobs (_id INTEGER PRIMARY KEY AUTOINCREMENT, geofenceid INTEGER, customerid INTEGER, serverid INTEGER, servercreated INTEGER, serverchanged INTEGER, sync INTEGER, description STRING, createuser STRING, assignedusers STRING, starttime INTEGER, endtime INTEGER, duedate INTEGER, durationestimated INTEGER, state STRING);");
                            sQLiteDatabase.execSQL("CREATE TABLE joblogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, jobid INTEGER, serverid INTEGER, servercreated INTEGER, serverchanged INTEGER, sync INTEGER, createuser STRING, starttime INTEGER, endtime INTEGER, description STRING);");
                            sQLiteDatabase.execSQL("CREATE TABLE jobcustomers (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyname STRING, personname STRING, phone TEXT, email STRING, address STRING, remark STRING);");
                            sQLiteDatabase.execSQL("ALTER TABLE jobs ADD COLUMN realstarttime INTEGER");
                            sQLiteDatabase.execSQL("ALTER TABLE jobs ADD COLUMN realendtime INTEGER");
                            sQLiteDatabase.execSQL("CREATE TABLE geofencetransitions (_id INTEGER PRIMARY KEY AUTOINCREMENT, geofenceid INTEGER, geofencetype STRING, transitiontime INTEGER, transitiontype INTEGER, sync INTEGER);");
                            addCarColumns(sQLiteDatabase);
                            sQLiteDatabase.execSQL("ALTER TABLE geofencetransitions ADD COLUMN carid INTEGER");
                            sQLiteDatabase.execSQL("CREATE TABLE trackpointsensors (_id INTEGER PRIMARY KEY AUTOINCREMENT, trackpointid INTEGER, datakey STRING, valuestring STRING, valuedouble INTEGER, valuedate INTEGER, valueinteger INTEGER, valueboolean INTEGER);");
                            addTrackAddressColumns(sQLiteDatabase);
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN deleted INTEGER");
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN reviewed INTEGER");
                            return;
                        // Paths from 22 onward skip createGeofenceTables; because it has no IF NOT
                        // EXISTS, calling it on a file that has those tables would throw and send
                        // the upgrade into the rebuild in the catch block.
                        case 22:
                            sQLiteDatabase.execSQL("CREATE TABLE jobs (_id INTEGER PRIMARY KEY AUTOINCREMENT, geofenceid INTEGER, customerid INTEGER, serverid INTEGER, servercreated INTEGER, serverchanged INTEGER, sync INTEGER, description STRING, createuser STRING, assignedusers STRING, starttime INTEGER, endtime INTEGER, duedate INTEGER, durationestimated INTEGER, state STRING);");
                            sQLiteDatabase.execSQL("CREATE TABLE joblogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, jobid INTEGER, serverid INTEGER, servercreated INTEGER, serverchanged INTEGER, sync INTEGER, createuser STRING, starttime INTEGER, endtime INTEGER, description STRING);");
                            sQLiteDatabase.execSQL("CREATE TABLE jobcustomers (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyname STRING, personname STRING, phone TEXT, email STRING, address STRING, remark STRING);");
                            sQLiteDatabase.execSQL("ALTER TABLE jobs ADD COLUMN realstarttime INTEGER");
                            sQLiteDatabase.execSQL("ALTER TABLE jobs ADD COLUMN realendtime INTEGER");
                            sQLiteDatabase.execSQL("CREATE TABLE geofencetransitions (_id INTEGER PRIMARY KEY AUTOINCREMENT, geofenceid INTEGER, geofencetype STRING, transitiontime INTEGER, transitiontype INTEGER, sync INTEGER);");
                            addCarColumns(sQLiteDatabase);
                            sQLiteDatabase.execSQL("ALTER TABLE geofencetransitions ADD COLUMN carid INTEGER");
                            sQLiteDatabase.execSQL("CREATE TABLE trackpointsensors (_id INTEGER PRIMARY KEY AUTOINCREMENT, trackpointid INTEGER, datakey STRING, valuestring STRING, valuedouble INTEGER, valuedate INTEGER, valueinteger INTEGER, valueboolean INTEGER);");
                            addTrackAddressColumns(sQLiteDatabase);
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN deleted INTEGER");
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN reviewed INTEGER");
                            return;
                        case 23:
                            sQLiteDatabase.execSQL("ALTER TABLE jobs ADD COLUMN realstarttime INTEGER");
                            sQLiteDatabase.execSQL("ALTER TABLE jobs ADD COLUMN realendtime INTEGER");
                            sQLiteDatabase.execSQL("CREATE TABLE geofencetransitions (_id INTEGER PRIMARY KEY AUTOINCREMENT, geofenceid INTEGER, geofencetype STRING, transitiontime INTEGER, transitiontype INTEGER, sync INTEGER);");
                            addCarColumns(sQLiteDatabase);
                            sQLiteDatabase.execSQL("ALTER TABLE geofencetransitions ADD COLUMN carid INTEGER");
                            sQLiteDatabase.execSQL("CREATE TABLE trackpointsensors (_id INTEGER PRIMARY KEY AUTOINCREMENT, trackpointid INTEGER, datakey STRING, valuestring STRING, valuedouble INTEGER, valuedate INTEGER, valueinteger INTEGER, valueboolean INTEGER);");
                            addTrackAddressColumns(sQLiteDatabase);
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN deleted INTEGER");
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN reviewed INTEGER");
                            return;
                        case 24:
                            sQLiteDatabase.execSQL("CREATE TABLE geofencetransitions (_id INTEGER PRIMARY KEY AUTOINCREMENT, geofenceid INTEGER, geofencetype STRING, transitiontime INTEGER, transitiontype INTEGER, sync INTEGER);");
                            addCarColumns(sQLiteDatabase);
                            sQLiteDatabase.execSQL("ALTER TABLE geofencetransitions ADD COLUMN carid INTEGER");
                            sQLiteDatabase.execSQL("CREATE TABLE trackpointsensors (_id INTEGER PRIMARY KEY AUTOINCREMENT, trackpointid INTEGER, datakey STRING, valuestring STRING, valuedouble INTEGER, valuedate INTEGER, valueinteger INTEGER, valueboolean INTEGER);");
                            addTrackAddressColumns(sQLiteDatabase);
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN deleted INTEGER");
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN reviewed INTEGER");
                            return;
                        case 25:
                            addCarColumns(sQLiteDatabase);
                            sQLiteDatabase.execSQL("ALTER TABLE geofencetransitions ADD COLUMN carid INTEGER");
                            sQLiteDatabase.execSQL("CREATE TABLE trackpointsensors (_id INTEGER PRIMARY KEY AUTOINCREMENT, trackpointid INTEGER, datakey STRING, valuestring STRING, valuedouble INTEGER, valuedate INTEGER, valueinteger INTEGER, valueboolean INTEGER);");
                            addTrackAddressColumns(sQLiteDatabase);
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN deleted INTEGER");
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN reviewed INTEGER");
                            return;
                        case 26:
                            sQLiteDatabase.execSQL("ALTER TABLE geofencetransitions ADD COLUMN carid INTEGER");
                            sQLiteDatabase.execSQL("CREATE TABLE trackpointsensors (_id INTEGER PRIMARY KEY AUTOINCREMENT, trackpointid INTEGER, datakey STRING, valuestring STRING, valuedouble INTEGER, valuedate INTEGER, valueinteger INTEGER, valueboolean INTEGER);");
                            addTrackAddressColumns(sQLiteDatabase);
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN deleted INTEGER");
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN reviewed INTEGER");
                            return;
                        case 27:
                            sQLiteDatabase.execSQL("CREATE TABLE trackpointsensors (_id INTEGER PRIMARY KEY AUTOINCREMENT, trackpointid INTEGER, datakey STRING, valuestring STRING, valuedouble INTEGER, valuedate INTEGER, valueinteger INTEGER, valueboolean INTEGER);");
                            addTrackAddressColumns(sQLiteDatabase);
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN deleted INTEGER");
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN reviewed INTEGER");
                            return;
                        // Example: a version 28 file gains addressFrom, addressTo, deleted and
                        // reviewed on tracks, four columns, while a version 30 file below gains
                        // only reviewed.
                        case 28:
                            addTrackAddressColumns(sQLiteDatabase);
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN deleted INTEGER");
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN reviewed INTEGER");
                            return;
                        case 29:
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN deleted INTEGER");
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN reviewed INTEGER");
                            return;
                        case 30:
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN reviewed INTEGER");
                            return;
                        default:
                            // Any other old version, such as 19 or lower or anything above 30, has
                            // no migration path: all track data is discarded and the schema is
                            // rebuilt, which also inserts a fresh default car and so needs owner
                            // to hold a Context.
                            AppLog.logger.i("Upgrading database from version " + i + " to " + i2 + ", which will destroy all old data", new Object[0]);
                            dropAllTables(sQLiteDatabase);
                            onCreate(sQLiteDatabase);
                            return;
                    }
                } catch (SQLiteException e2) {
                    // A failing statement leaves a partly migrated schema; after the error is
                    // reported, the same drop-and-recreate as the default case runs, so a failed
                    // upgrade costs the stored track data rather than failing the open. An
                    // exception thrown by dropAllTables or onCreate here is not caught.
                    CrashReporter.getInstance().recordException(e2);
                    dropAllTables(sQLiteDatabase);
                    onCreate(sQLiteDatabase);
                    return;
                }
        }
    }

    /** openDatabase under the name that TaggedAdapter's device-log role calls. */
    public void open() {
        // As with openDatabase, a call while owner is non-null does nothing.
        openDatabase();
    }

    /** The database that openDatabase keeps in owner (null before it is opened). */
    public Object getDatabase() {
        return this.owner;
    }
}
