package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.media.session.f_2;
import android.util.Log;

import androidx.recyclerview.widget.j_2;

import com.google.android.gms.internal.measurement.h9;
import com.google.android.gms.internal.measurement.w7_2;
import com.synovia.mycartracks.R;

import crash.CrashReporter;

import crashlog.AnalyticsSession;
import crashlog.BreadcrumbTask;
import crashlog.CrashlyticsCore;

import java.util.Random;

import logging.AppLog;

import measurement.CardFragmentState;
import measurement.DatabaseHolder;
import measurement.RunCallback;
import measurement.ServiceComponent;
import measurement.SqliteUtils;

import app.util.IntervalSet;
import app.util.TimeConstants;

/**
 * One SQLiteOpenHelper serving several databases, chosen by mode. Mode 1 is
 * google_app_measurement.db with a RunCallback owner. Mode 2 is google_app_measurement_local.db
 * with a CardFragmentState owner. Mode 0 is a device log database. Any other mode is the track
 * database, whose owner must be a Context.
 */
public final class TrackDatabaseHelper extends SQLiteOpenHelper {
    public static TrackDatabaseHelper instance = null;
    public final int mode;
    public Object owner;

    /**
     * Sets only mode. The owner has to be supplied separately for any mode that casts it.
     */
    public TrackDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, int mode) {
        super(context, name, factory, version);
        this.mode = mode;
    }

    /**
     * Used only by upgrades from versions 20 to 25. onCreate's cars table already has these
     * columns, so calling this on a fresh database throws a duplicate-column error.
     */
    public static void addCarColumns(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("ALTER TABLE cars ADD COLUMN odometerStart FLOAT");
        sQLiteDatabase.execSQL("ALTER TABLE cars ADD COLUMN deviceFilter STRING");
    }

    /**
     * Used by upgrades from versions 20 to 28. A fresh tracks table already contains these
     * columns.
     */
    public static void addTrackAddressColumns(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN addressFrom STRING");
        sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN addressTo STRING");
    }

    /**
     * These are plain CREATE TABLE statements, used by onCreate and by the version 20 and 21
     * upgrades. They throw if a table already exists.
     */
    public static void createGeofenceTables(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE geofences (_id INTEGER PRIMARY KEY AUTOINCREMENT, latitude INTEGER, longitude INTEGER, radius FLOAT, expirationduration INTEGER, transitiontype INTEGER);");
        sQLiteDatabase.execSQL("CREATE TABLE geofencealerts (_id INTEGER PRIMARY KEY AUTOINCREMENT, geofenceid INTEGER, serverid INTEGER, validto INTEGER, servercreated INTEGER, serverchanged INTEGER);");
        sQLiteDatabase.execSQL("CREATE TABLE geofencerewrites (_id INTEGER PRIMARY KEY AUTOINCREMENT, geofenceid INTEGER, serverid INTEGER, addressfrom STRING, addressto STRING, description STRING, servercreated INTEGER, serverchanged INTEGER);");
        sQLiteDatabase.execSQL("CREATE TABLE geofencetransitions (_id INTEGER PRIMARY KEY AUTOINCREMENT, geofenceid INTEGER, geofencetype STRING, transitiontime INTEGER, transitiontype INTEGER, sync INTEGER, carid INTEGER);");
    }

    /**
     * This must name every table that onCreate creates. A leftover table would make onCreate's
     * plain CREATE TABLE fail after a drop. IF EXISTS lets it run on old schemas that never had
     * the newer tables.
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
     * The database name must match the path deleted in getWritableDatabase mode 1. The version is
     * fixed at 1.
     */
    public TrackDatabaseHelper(RunCallback runCallback, Context context) {
        super(context, "google_app_measurement.db", null, 1);
        this.mode = 1;
        this.owner = runCallback;
    }

    /**
     * Keeps the writable database in owner, so later calls reuse the first one opened.
     */
    public void openDatabase() {
        if (((SQLiteDatabase) this.owner) == null) {
            this.owner = getWritableDatabase();
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        switch (this.mode) {
            case 1: {
                RunCallback runCallback = (RunCallback) this.owner;
                j_2 failureTimer = runCallback.failureTimer;
                // A value of 0 means no failure is pending. Otherwise it holds the elapsedRealtime
                // of the last failure, which ignores wall-clock changes. For example, a failure at
                // 10,000 ms blocks a call at 3,000,000 ms, and the next open is tried only after
                // 3,610,000 ms.
                if (failureTimer.b != 0L) {
                    // After a failed open, further attempts are refused for one hour
                    if (SystemClock.elapsedRealtime() - failureTimer.b < 3600000L) {
                        throw new SQLiteException("Database open failed");
                    }
                }
                SQLiteDatabase writableDatabase;
                try {
                    writableDatabase = super.getWritableDatabase();
                } catch (SQLiteException e) {
                    // The failure time is recorded before the delete and retry, so the one-hour
                    // block applies even if the retry below throws.
                    failureTimer.b = SystemClock.elapsedRealtime();
                    runCallback.zzj().errorLog.log("Opening the database failed, dropping and recreating it");
                    // This file name must match the one passed in the mode 1 constructor, or the
                    // wrong file is deleted. If the delete fails it is only logged, and the open
                    // is retried anyway.
                    if (!((DatabaseHolder) runCallback.a).context.getDatabasePath("google_app_measurement.db").delete()) {
                        runCallback.zzj().errorLog.logWithValue("google_app_measurement.db", "Failed to delete corrupted db file");
                    }
                    try {
                        writableDatabase = super.getWritableDatabase();
                        // The block is cleared only by a successful retry. A first-try success
                        // after the hour leaves the old stamp in place, which has no effect
                        // because it is already older than the hour.
                        failureTimer.b = 0L;
                    } catch (SQLiteException e2) {
                        runCallback.zzj().errorLog.logWithValue(e2, "Failed to open freshly created database");
                        // The stamp set above is kept, so opens in the next hour throw without
                        // touching the file.
                        throw e2;
                    }
                }
                return writableDatabase;
            }
            case 2: {
                CardFragmentState cardFragmentState = (CardFragmentState) this.owner;
                SQLiteDatabase writableDatabase;
                try {
                    writableDatabase = super.getWritableDatabase();
                } catch (SQLiteDatabaseLockedException e) {
                    throw e;
                } catch (SQLiteException e) {
                    cardFragmentState.zzj().errorLog.log("Opening the local database failed, dropping and recreating it");
                    if (!((DatabaseHolder) cardFragmentState.a).context.getDatabasePath("google_app_measurement_local.db").delete()) {
                        cardFragmentState.zzj().errorLog.logWithValue("google_app_measurement_local.db", "Failed to delete corrupted local db file");
                    }
                    try {
                        writableDatabase = super.getWritableDatabase();
                    } catch (SQLiteException e2) {
                        cardFragmentState.zzj().errorLog.logWithValue(e2, "Failed to open local database. Events will bypass local storage");
                        // After the file is deleted and the retry also fails, mode 2 returns null
                        // instead of throwing, so callers of this mode must handle a null
                        // database. Unlike mode 1, there is no one-hour back-off here.
                        writableDatabase = null;
                    }
                }
                return writableDatabase;
            }
            default:
                return super.getWritableDatabase();
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        switch (this.mode) {
            case 0:
                f_2.B(sQLiteDatabase);
                Log.d("a", "DeviceLogDatabaseHelper onCreate called.");
                return;
            case 1:
                SqliteUtils.onDatabaseCreated(((RunCallback) this.owner).zzj(), sQLiteDatabase);
                return;
            case 2:
                SqliteUtils.onDatabaseCreated(((CardFragmentState) this.owner).zzj(), sQLiteDatabase);
                return;
            default:
                // This schema must equal what every upgrade path produces, because fresh installs
                // skip onUpgrade. Columns that upgrades add later, such as odometerStart,
                // deviceFilter, realstarttime, carid, deleted and reviewed, appear here directly.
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
                // Each channel is drawn from 0 to 255 and Color.rgb sets alpha to 255, so the
                // color is always opaque.
                int rgb = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
                IntervalSet intervalSet = TimeConstants.intervals;
                // In the default mode the owner must already be a Context. The five-argument
                // constructor does not set owner, so it has to be assigned before the first
                // create.
                Context context = (Context) this.owner;
                // Default car with a random color
                sQLiteDatabase.execSQL("INSERT INTO cars VALUES (9999, ?, ?, '', " + rgb + ", 0, -1, '', 1, 0.0, '');", new Object[]{context.getString(R.string.default_car_name), context.getString(R.string.default_car_description)});
                return;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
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
        switch (this.mode) {
            case 0:
                super.onOpen(sQLiteDatabase);
                return;
            case 1:
                RunCallback runCallback = (RunCallback) this.owner;
                // This runs on every open. Each statement uses CREATE TABLE IF NOT EXISTS, so
                // repeating it on an existing database creates nothing new.
                SqliteUtils.ensureTable(runCallback.zzj(), sQLiteDatabase, "events", "CREATE TABLE IF NOT EXISTS events ( app_id TEXT NOT NULL, name TEXT NOT NULL, lifetime_count INTEGER NOT NULL, current_bundle_count INTEGER NOT NULL, last_fire_timestamp INTEGER NOT NULL, PRIMARY KEY (app_id, name)) ;", "app_id,name,lifetime_count,current_bundle_count,last_fire_timestamp", RunCallback.eventsExtraColumns);
                SqliteUtils.ensureTable(runCallback.zzj(), sQLiteDatabase, "conditional_properties", "CREATE TABLE IF NOT EXISTS conditional_properties ( app_id TEXT NOT NULL, origin TEXT NOT NULL, name TEXT NOT NULL, value BLOB NOT NULL, creation_timestamp INTEGER NOT NULL, active INTEGER NOT NULL, trigger_event_name TEXT, trigger_timeout INTEGER NOT NULL, timed_out_event BLOB,triggered_event BLOB, triggered_timestamp INTEGER NOT NULL, time_to_live INTEGER NOT NULL, expired_event BLOB, PRIMARY KEY (app_id, name)) ;", "app_id,origin,name,value,active,trigger_event_name,trigger_timeout,creation_timestamp,timed_out_event,triggered_event,triggered_timestamp,time_to_live,expired_event", null);
                SqliteUtils.ensureTable(runCallback.zzj(), sQLiteDatabase, "user_attributes", "CREATE TABLE IF NOT EXISTS user_attributes ( app_id TEXT NOT NULL, name TEXT NOT NULL, set_timestamp INTEGER NOT NULL, value BLOB NOT NULL, PRIMARY KEY (app_id, name)) ;", "app_id,name,set_timestamp,value", RunCallback.userAttributesExtraColumns);
                SqliteUtils.ensureTable(runCallback.zzj(), sQLiteDatabase, "apps", "CREATE TABLE IF NOT EXISTS apps ( app_id TEXT NOT NULL, app_instance_id TEXT, gmp_app_id TEXT, resettable_device_id_hash TEXT, last_bundle_index INTEGER NOT NULL, last_bundle_end_timestamp INTEGER NOT NULL, PRIMARY KEY (app_id)) ;", "app_id,app_instance_id,gmp_app_id,resettable_device_id_hash,last_bundle_index,last_bundle_end_timestamp", RunCallback.appsExtraColumns);
                SqliteUtils.ensureTable(runCallback.zzj(), sQLiteDatabase, "queue", "CREATE TABLE IF NOT EXISTS queue ( app_id TEXT NOT NULL, bundle_end_timestamp INTEGER NOT NULL, data BLOB NOT NULL);", "app_id,bundle_end_timestamp,data", RunCallback.queueExtraColumns);
                SqliteUtils.ensureTable(runCallback.zzj(), sQLiteDatabase, "raw_events_metadata", "CREATE TABLE IF NOT EXISTS raw_events_metadata ( app_id TEXT NOT NULL, metadata_fingerprint INTEGER NOT NULL, metadata BLOB NOT NULL, PRIMARY KEY (app_id, metadata_fingerprint));", "app_id,metadata_fingerprint,metadata", null);
                SqliteUtils.ensureTable(runCallback.zzj(), sQLiteDatabase, "raw_events", "CREATE TABLE IF NOT EXISTS raw_events ( app_id TEXT NOT NULL, name TEXT NOT NULL, timestamp INTEGER NOT NULL, metadata_fingerprint INTEGER NOT NULL, data BLOB NOT NULL);", "app_id,name,timestamp,metadata_fingerprint,data", RunCallback.rawEventsExtraColumns);
                SqliteUtils.ensureTable(runCallback.zzj(), sQLiteDatabase, "event_filters", "CREATE TABLE IF NOT EXISTS event_filters ( app_id TEXT NOT NULL, audience_id INTEGER NOT NULL, filter_id INTEGER NOT NULL, event_name TEXT NOT NULL, data BLOB NOT NULL, PRIMARY KEY (app_id, event_name, audience_id, filter_id));", "app_id,audience_id,filter_id,event_name,data", RunCallback.eventFiltersExtraColumns);
                SqliteUtils.ensureTable(runCallback.zzj(), sQLiteDatabase, "property_filters", "CREATE TABLE IF NOT EXISTS property_filters ( app_id TEXT NOT NULL, audience_id INTEGER NOT NULL, filter_id INTEGER NOT NULL, property_name TEXT NOT NULL, data BLOB NOT NULL, PRIMARY KEY (app_id, property_name, audience_id, filter_id));", "app_id,audience_id,filter_id,property_name,data", RunCallback.propertyFiltersExtraColumns);
                SqliteUtils.ensureTable(runCallback.zzj(), sQLiteDatabase, "audience_filter_values", "CREATE TABLE IF NOT EXISTS audience_filter_values ( app_id TEXT NOT NULL, audience_id INTEGER NOT NULL, current_results BLOB, PRIMARY KEY (app_id, audience_id));", "app_id,audience_id,current_results", null);
                SqliteUtils.ensureTable(runCallback.zzj(), sQLiteDatabase, "app2", "CREATE TABLE IF NOT EXISTS app2 ( app_id TEXT NOT NULL, first_open_count INTEGER NOT NULL, PRIMARY KEY (app_id));", "app_id,first_open_count", RunCallback.app2ExtraColumns);
                SqliteUtils.ensureTable(runCallback.zzj(), sQLiteDatabase, "main_event_params", "CREATE TABLE IF NOT EXISTS main_event_params ( app_id TEXT NOT NULL, event_id TEXT NOT NULL, children_to_process INTEGER NOT NULL, main_event BLOB NOT NULL, PRIMARY KEY (app_id));", "app_id,event_id,children_to_process,main_event", null);
                SqliteUtils.ensureTable(runCallback.zzj(), sQLiteDatabase, "default_event_params", "CREATE TABLE IF NOT EXISTS default_event_params ( app_id TEXT NOT NULL, parameters BLOB NOT NULL, PRIMARY KEY (app_id));", "app_id,parameters", null);
                ServiceComponent serviceComponent = runCallback.zzj();
                w7_2.a();
                SqliteUtils.ensureTable(serviceComponent, sQLiteDatabase, "consent_settings", "CREATE TABLE IF NOT EXISTS consent_settings ( app_id TEXT NOT NULL, consent_state TEXT NOT NULL, PRIMARY KEY (app_id));", "app_id,consent_state", RunCallback.consentSettingsExtraColumns);
                h9.a();
                SqliteUtils.ensureTable(runCallback.zzj(), sQLiteDatabase, "trigger_uris", "CREATE TABLE IF NOT EXISTS trigger_uris ( app_id TEXT NOT NULL, trigger_uri TEXT NOT NULL, timestamp_millis INTEGER NOT NULL, source INTEGER NOT NULL);", "app_id,trigger_uri,source,timestamp_millis", RunCallback.triggerUrisExtraColumns);
                return;
            case 2:
                CardFragmentState cardFragmentState = (CardFragmentState) this.owner;
                // The local database keeps its single table the same way, checked on each open
                // rather than in onCreate.
                SqliteUtils.ensureTable(cardFragmentState.zzj(), sQLiteDatabase, "messages", "create table if not exists messages ( type INTEGER NOT NULL, entry BLOB NOT NULL)", "type,entry", null);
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
                // Exceptions are logged and swallowed, so the version is still raised even if the
                // drop or rebuild fails.
                if (sQLiteDatabase != null) {
                    try {
                        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS device_logs");
                        f_2.B(sQLiteDatabase);
                        DeviceLogLogger.info("f", "DeviceLogTable onUpgrade called. Executing drop_table query to clear old logs.");
                    } catch (Exception e) {
                        e.printStackTrace();
                        DeviceLogLogger.error("f", "DeviceLogTable: Exception occurred while onUpgrade: " + e, null);
                    }
                }
                Log.d("a", "DeviceLogDatabaseHelper onUpgrade called.");
                return;
            // Modes 1 and 2 always open at version 1, so their schema is kept up by onOpen, not by
            // upgrades.
            case 1:
                return;
            case 2:
                return;
            default:
                try {
                    // Each case applies every migration from that old version up to the current schema
                    switch (i) {
                        // Version 20 is the oldest version that can be migrated. Each later case
                        // leaves out only the steps its version already had. A new migration must
                        // be appended to every case, added to onCreate, and given a case for the
                        // version that was current before it.
                        case 20:
                            // ALTER TABLE ADD COLUMN throws if the column already exists. That
                            // sends the whole upgrade into the catch below, which wipes the data.
                            sQLiteDatabase.execSQL("ALTER TABLE cars ADD COLUMN owner STRING");
                            // The DEFAULT (1) exists only on upgraded databases. onCreate declares
                            // enabled without a default, and its default car sets 1 explicitly.
                            sQLiteDatabase.execSQL("ALTER TABLE cars ADD COLUMN enabled INTEGER CONSTRAINT enabled DEFAULT (1)");
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN enabled INTEGER CONSTRAINT enabled DEFAULT (1)");
                            createGeofenceTables(sQLiteDatabase);
                            sQLiteDatabase.execSQL("CREATE TABLE jobs (_id INTEGER PRIMARY KEY AUTOINCREMENT, geofenceid INTEGER, customerid INTEGER, serverid INTEGER, servercreated INTEGER, serverchanged INTEGER, sync INTEGER, description STRING, createuser STRING, assignedusers STRING, starttime INTEGER, endtime INTEGER, duedate INTEGER, durationestimated INTEGER, state STRING);");
                            sQLiteDatabase.execSQL("CREATE TABLE joblogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, jobid INTEGER, serverid INTEGER, servercreated INTEGER, serverchanged INTEGER, sync INTEGER, createuser STRING, starttime INTEGER, endtime INTEGER, description STRING);");
                            sQLiteDatabase.execSQL("CREATE TABLE jobcustomers (_id INTEGER PRIMARY KEY AUTOINCREMENT, companyname STRING, personname STRING, phone TEXT, email STRING, address STRING, remark STRING);");
                            // jobs is created without realstarttime and realendtime and then
                            // altered, giving the same column order as onCreate.
                            sQLiteDatabase.execSQL("ALTER TABLE jobs ADD COLUMN realstarttime INTEGER");
                            sQLiteDatabase.execSQL("ALTER TABLE jobs ADD COLUMN realendtime INTEGER");
                            // Created without carid, which is added a few steps later, so the
                            // final column order matches onCreate.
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
                            // A version-30 database lacks only tracks.reviewed.
                            sQLiteDatabase.execSQL("ALTER TABLE tracks ADD COLUMN reviewed INTEGER");
                            return;
                        default:
                            // Any version not listed, including anything below 20, loses all track
                            // data. The target version i2 is only logged here.
                            AppLog.logger.info("Upgrading database from version " + i + " to " + i2 + ", which will destroy all old data", new Object[0]);
                            dropAllTables(sQLiteDatabase);
                            onCreate(sQLiteDatabase);
                            return;
                    }
                } catch (SQLiteException e2) {
                    // A failed migration step is reported, and then the schema is rebuilt from
                    // scratch, discarding the partly migrated data.
                    AnalyticsSession analyticsSession = CrashReporter.getInstance().session;
                    // This is milliseconds since the crash-reporting session started, not a
                    // wall-clock time.
                    long currentTimeMillis = System.currentTimeMillis() - analyticsSession.startTime;
                    CrashlyticsCore crashlyticsCore = analyticsSession.core;
                    crashlyticsCore.worker.submit(new BreadcrumbTask(crashlyticsCore, currentTimeMillis, "SQL database failed to initialize"));
                    CrashReporter.getInstance().recordException(e2);
                    dropAllTables(sQLiteDatabase);
                    onCreate(sQLiteDatabase);
                    return;
                }
        }
    }

    /**
     * The database name must match the path deleted in getWritableDatabase mode 2. The version is
     * fixed at 1.
     */
    public TrackDatabaseHelper(CardFragmentState cardFragmentState, Context context) {
        super(context, "google_app_measurement_local.db", null, 1);
        this.mode = 2;
        this.owner = cardFragmentState;
    }
}
