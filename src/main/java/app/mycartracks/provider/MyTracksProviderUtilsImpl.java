/*
 * Reads and writes the app's records through a ContentResolver. For tracks, trackpoints, cars,
 * jobs, job logs, geofences, alerts, rewrites and transitions, a static method turns the model
 * into ContentValues for inserts and for updates by "_id=?", and most kinds also have a static
 * method that builds the model from a cursor row. The list queries go through queryRows, which
 * walks the cursor with such a reader and closes it. The data methods reach the provider through
 * resolver(), so they need an instance whose contentResolver field holds a ContentResolver (kind
 * 22). With kind 24 the same field holds the car detail activity, and only onMenuItemClick
 * applies; it builds its own kind-22 instance for the writes. Inserts that link rows
 * (insertJobWithLogs, insertGeofenceAlert, insertGeofenceRewrite) write the parent first and copy
 * its new id into the children.
 */
package app.mycartracks.provider;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.synovia.mycartracks.R;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.Geofence;
import com.synovia.mycartracks.model.GeofenceAlert;
import com.synovia.mycartracks.model.GeofenceRewrite;
import com.synovia.mycartracks.model.GeofenceTransition;
import com.synovia.mycartracks.model.Job;
import com.synovia.mycartracks.model.JobCustomer;
import com.synovia.mycartracks.model.JobLog;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.model.TrackpointSensor;
import com.synovia.mycartracks.support.TrackpointColumns;

import java.util.ArrayList;

import logging.AppLog;

import provider.CarContract;
import provider.GeofenceAlertContract;
import provider.GeofenceContract;
import provider.GeofenceRewriteContract;
import provider.GeofenceTransitionContract;
import provider.JobContract;
import provider.JobCustomerContract;
import provider.JobLogContract;
import provider.TrackProviderContract;
import provider.TrackpointProviderContract;
import provider.TrackpointSensorContract;

/**
 * Reads and writes the app's data through the com.synovia.mycartracks provider: tracks and their
 * points, cars, jobs with their logs and customers, geofence transitions and trackpoint sensors.
 * Kind 22 is this role; the content resolver is kept in contentResolver.
 */
public class MyTracksProviderUtilsImpl implements Toolbar.OnMenuItemClickListener {
    /**
     * Typed Object because it holds either a ContentResolver (kind 22) or the car detail Activity
     * (kind 24). resolver() casts it to ContentResolver, so the data methods only work on a
     * kind-22 instance.
     */
    public Object contentResolver;
    /**
     * Picks the role of the instance. onMenuItemClick acts only for 24, and the data methods
     * expect 22.
     */
    public final int kind;

    /**
     * The data-access constructor: it wraps the resolver with kind 22.
     */
    public MyTracksProviderUtilsImpl(ContentResolver contentResolver) {
        // Delegates to the two-argument constructor, which stores the resolver in the Object
        // field.
        this(contentResolver, 22);
    }

    /**
     * Takes an Object so that the car detail screen can pass itself with kind 24 and use this
     * class as its toolbar menu listener.
     */
    public MyTracksProviderUtilsImpl(Object contentResolver, int kind) {
        this.contentResolver = contentResolver;
        this.kind = kind;
    }

    /** Reads one row of a cursor into its model object. */
    private interface RowReader<T> {
        T read(Cursor cursor);
    }

    /**
     * The rows of one query of the provider, each read by rowReader, in sortOrder; empty when the
     * provider returns no cursor.
     */
    private <T> ArrayList<T> queryRows(Uri uri, String selection, String[] selectionArgs, String sortOrder,
                                       RowReader<T> rowReader) {
        // The list is returned even when the provider gives no cursor, so callers can test
        // isEmpty() and never see null.
        ArrayList<T> rows = new ArrayList<>();
        // A null projection asks for every column, so the row readers can look up any column they
        // need by name.
        Cursor cursor = resolver().query(uri, null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                // A fresh cursor starts before the first row, so moveToNext visits each row once,
                // and an empty result adds nothing.
                while (cursor.moveToNext()) {
                    // The reader only reads the current row. It must not move the cursor, or this
                    // loop would skip rows.
                    rows.add(rowReader.read(cursor));
                }
            } finally {
                // Closing in finally releases the cursor even when a reader throws, for example
                // from getColumnIndexOrThrow on a missing column.
                cursor.close();
            }
        }
        return rows;
    }

    private ContentResolver resolver() {
        // A plain cast. When the field holds the car detail activity (kind 24) it throws
        // ClassCastException, which is why only kind-22 instances call the data methods.
        return (ContentResolver) this.contentResolver;
    }

    /**
     * Kind 24: the menu of the car detail screen; contentResolver holds the screen. Save stores the
     * car shown (a negative "carId" extra adds a new one) and delete removes the car with its
     * tracks; both close the screen. The fields are read from the screen's views: name, description,
     * odometer start (km or mi, stored in metres), colour (the colour view's background) and the
     * share-to list ("a, b" stored as "a;b").
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Any other kind leaves the click unhandled, so the toolbar can pass it on.
        if (this.kind != 24) {
            return false;
        }
        // For kind 24 the field holds the car detail screen, which supplies the intent, the views
        // and the preferences read below.
        Activity activity = (Activity) this.contentResolver;
        // The writes need a real resolver, and this instance's field holds the activity, so a
        // separate kind-22 wrapper over the activity's resolver does them.
        MyTracksProviderUtilsImpl utils = new MyTracksProviderUtilsImpl(activity.getContentResolver(), 22);
        // When the extra is missing the default is -1, which the code treats like any negative id:
        // a new car.
        long carId = activity.getIntent().getLongExtra("carId", -1L);
        int itemId = item.getItemId();
        if (itemId == R.id.menu_save) {
            EditText nameField = activity.findViewById(R.id.a_car_detail_name);
            String name = nameField.getText().toString().trim();
            TextInputLayout nameInputLayout = activity.findViewById(R.id.a_car_detail_name_input_layout);
            // An empty name, or one made only of spaces because of trim(), shows the error,
            // consumes the click and saves nothing. The screen stays open.
            if (TextUtils.isEmpty(name)) {
                nameInputLayout.setError(activity.getString(R.string.name_required));
                return true;
            }
            // Clears an error left by an earlier failed save, so a valid name no longer shows it.
            nameInputLayout.setError(null);
            // For an existing id the stored car is loaded, so fields this screen does not set keep
            // their stored values. A missing row falls back to a fresh Car.
            Car car = carId < 0L ? null : utils.getCarById(carId);
            if (car == null) {
                car = new Car();
            }
            car.brand = name;
            car.model = ((EditText) activity.findViewById(R.id.a_car_detail_description)).getText().toString().trim();
            // Reads the "com.synovia.mycartracks" preferences in mode 0 (private). When the key is
            // unset the units count as metric.
            boolean metricUnits = activity.getSharedPreferences("com.synovia.mycartracks", 0)
                    .getBoolean(activity.getString(R.string.metric_units_key), true);
            // A comma becomes a dot, so an entry like "12,5" parses as 12.5.
            String odometerText = ((EditText) activity.findViewById(R.id.a_car_detail_odometer_start)).getText().toString()
                    .trim().replace(',', '.');
            // An empty odometer field means 0; text that is no number keeps the stored value.
            try {
                // Empty text counts as 0. Text that does not parse throws before the assignment,
                // so car.fuelConsumption keeps its loaded or default value.
                double odometer = TextUtils.isEmpty(odometerText) ? 0.0 : Double.parseDouble(odometerText);
                // Metric input is kilometres: 12.5 becomes 12500 m. Other input is miles divided
                // by 0.000621371192 miles per metre: 10 becomes about 16093.4 m.
                // carToContentValues writes this field to the odometerStart column.
                car.fuelConsumption = metricUnits ? odometer * 1000 : odometer / 0.000621371192;
            } catch (NumberFormatException e) {
                // Only a log line. The save goes on with the other fields, and the screen still
                // closes.
                AppLog.logger.warn("Invalid odometer start: " + odometerText);
            }
            View colorView = activity.findViewById(R.id.a_car_detail_color);
            Drawable background = colorView.getBackground();
            // Only a plain colour background gives a colour. Any other drawable keeps car.year,
            // which carToContentValues writes to the color column.
            if (background instanceof ColorDrawable) {
                car.year = ((ColorDrawable) background).getColor();
            }
            String shareTo = ((EditText) activity.findViewById(R.id.a_car_detail_share_to)).getText().toString().trim();
            // An empty field is stored as null. Only ", " separators become ";", so "a,b" is
            // stored as "a,b" and "a, b" as "a;b".
            car.licensePlate = TextUtils.isEmpty(shareTo) ? null : shareTo.replace(", ", ";");
            // A sync flag of 0 puts the car among those getUnsyncedCarCount counts, so each save
            // marks it for the next upload.
            car.sync = 0;
            // A negative id means no stored row yet, so the car is inserted and the provider's row
            // gets a new id. Otherwise the row with car.id is updated.
            if (car.id < 0L) {
                utils.insertCar(car);
            } else {
                utils.updateCar(car);
            }
            // Closes the screen only after a successful write. The empty-name path returned
            // earlier and left it open.
            activity.finish();
            return true;
        }
        if (itemId == R.id.menu_delete) {
            // A car that was never saved has no row and no tracks, so nothing is deleted, but the
            // screen still closes.
            if (carId >= 0L) {
                // The car row goes first. Its tracks are then found through their carId column,
                // which still holds the id after the car row is gone.
                utils.deleteCar(carId);
                for (Track track : utils.getCarTracks(carId)) {
                    // deleteTrack removes each track's points before its row, so no points are
                    // left behind for the deleted car.
                    utils.deleteTrack(track.id);
                }
            }
            activity.finish();
            return true;
        }
        // Other menu items return false, so they are not consumed here.
        return false;
    }

    // ----------------------------------------------------------------------------------------
    // Tracks

    /**
     * Track columns beside _id; the statistics are stored flat in the track row.
     */
    public static ContentValues trackToContentValues(Track track) {
        // The same values serve insert and update. updateTrack also puts the id into its "_id=?"
        // selection.
        ContentValues values = new ContentValues();
        // A negative id leaves _id out, so an insert lets the provider assign it. A non-negative
        // id inserts or updates under that id.
        if (track.id >= 0L) {
            values.put("_id", track.id);
        }
        values.put("name", track.name);
        values.put("description", track.description);
        values.put("category", track.category);
        values.put("startid", track.startId);
        values.put("stopid", track.stopId);
        values.put("numpoints", track.numberOfPoints);
        values.put("mapid", track.mapId);
        values.put("trackCategory", track.trackCategory);
        values.put("sync", track.syncStatus);
        values.put("serverId", track.serverId);
        values.put("carId", track.carId);
        values.put("enabled", track.enabled);
        values.put("addressFrom", track.addressFrom);
        values.put("addressTo", track.addressTo);
        values.put("deleted", track.deleted);
        values.put("reviewed", track.reviewed);
        // Without statistics only the track columns are written, and an update leaves the
        // statistics columns as they are.
        TripStatistics stats = track.stats;
        if (stats != null) {
            values.put("starttime", stats.startTime);
            values.put("stoptime", stats.stopTime);
            values.put("totaldistance", stats.totalDistance);
            values.put("totaltime", stats.totalTime);
            values.put("movingtime", stats.movingTime);
            // The averages come from the TripStatistics getters. createTrack reads neither
            // avgspeed nor avgmovingspeed back.
            values.put("avgspeed", stats.getAverageSpeed());
            values.put("avgmovingspeed", stats.getAverageMovingSpeed());
            values.put("maxspeed", stats.maxSpeed);
            values.put("elevationgain", stats.totalElevationGain);
            // Ranges that never saw a value are left out, so their columns stay null.
            if (stats.latitudeRange.min <= stats.latitudeRange.max) {
                // createTrack reads minlat and maxlat with getInt and divides by 1E6, so it
                // expects integer microdegrees in these columns. minlon and maxlon are read the
                // same way.
                values.put("minlat", stats.getBottom());
                values.put("maxlat", stats.getTop());
            }
            if (stats.longitudeRange.min <= stats.longitudeRange.max) {
                values.put("minlon", stats.getLeft());
                values.put("maxlon", stats.getRight());
            }
            if (stats.elevationExtremities.min <= stats.elevationExtremities.max) {
                // Elevation and grade extremes are written and read back as doubles, with no
                // scaling.
                values.put("minelevation", stats.elevationExtremities.min);
                values.put("maxelevation", stats.elevationExtremities.max);
            }
            if (stats.gradeExtremities.min <= stats.gradeExtremities.max) {
                values.put("mingrade", stats.gradeExtremities.min);
                values.put("maxgrade", stats.gradeExtremities.max);
            }
        }
        return values;
    }

    /**
     * Builds a track from the cursor's current row. Columns the projection left out keep the
     * Track defaults.
     */
    public static Track createTrack(Cursor cursor) {
        // Columns that are missing or null keep whatever the new Track holds, so a narrow
        // projection still gives a usable object.
        Track track = new Track();
        // The statistics are filled in place on the Track's own TripStatistics object.
        TripStatistics stats = track.stats;
        int i;
        // The column index is -1 when the projection lacks the column. Each check below skips such
        // a column instead of reading index -1.
        if ((i = cursor.getColumnIndex("_id")) >= 0) track.id = cursor.getLong(i);
        // Text columns are also checked with isNull, so a null name keeps the Track default
        // instead of overwriting it with null.
        if ((i = cursor.getColumnIndex("name")) >= 0 && !cursor.isNull(i)) track.name = cursor.getString(i);
        if ((i = cursor.getColumnIndex("description")) >= 0 && !cursor.isNull(i)) track.description = cursor.getString(i);
        if ((i = cursor.getColumnIndex("category")) >= 0 && !cursor.isNull(i)) track.category = cursor.getString(i);
        if ((i = cursor.getColumnIndex("startid")) >= 0) track.startId = cursor.getLong(i);
        if ((i = cursor.getColumnIndex("stopid")) >= 0) track.stopId = cursor.getLong(i);
        if ((i = cursor.getColumnIndex("numpoints")) >= 0) track.numberOfPoints = cursor.getInt(i);
        if ((i = cursor.getColumnIndex("mapid")) >= 0 && !cursor.isNull(i)) track.mapId = cursor.getString(i);
        if ((i = cursor.getColumnIndex("trackCategory")) >= 0) track.trackCategory = cursor.getInt(i);
        if ((i = cursor.getColumnIndex("sync")) >= 0) track.syncStatus = cursor.getInt(i);
        // serverId and carId are nullable: a null keeps the default instead of reading it as a
        // number.
        if ((i = cursor.getColumnIndex("serverId")) >= 0 && !cursor.isNull(i)) track.serverId = cursor.getLong(i);
        if ((i = cursor.getColumnIndex("carId")) >= 0 && !cursor.isNull(i)) track.carId = cursor.getLong(i);
        if ((i = cursor.getColumnIndex("enabled")) >= 0 && !cursor.isNull(i)) track.enabled = cursor.getInt(i);
        if ((i = cursor.getColumnIndex("addressFrom")) >= 0 && !cursor.isNull(i)) track.addressFrom = cursor.getString(i);
        if ((i = cursor.getColumnIndex("addressTo")) >= 0 && !cursor.isNull(i)) track.addressTo = cursor.getString(i);
        if ((i = cursor.getColumnIndex("deleted")) >= 0) track.deleted = cursor.getInt(i);
        if ((i = cursor.getColumnIndex("reviewed")) >= 0) track.reviewed = cursor.getInt(i);
        if ((i = cursor.getColumnIndex("starttime")) >= 0 && !cursor.isNull(i)) stats.startTime = cursor.getLong(i);
        if ((i = cursor.getColumnIndex("stoptime")) >= 0 && !cursor.isNull(i)) stats.stopTime = cursor.getLong(i);
        if ((i = cursor.getColumnIndex("totaldistance")) >= 0) stats.totalDistance = cursor.getDouble(i);
        if ((i = cursor.getColumnIndex("totaltime")) >= 0) stats.totalTime = cursor.getLong(i);
        if ((i = cursor.getColumnIndex("movingtime")) >= 0) stats.movingTime = cursor.getLong(i);
        if ((i = cursor.getColumnIndex("maxspeed")) >= 0) stats.maxSpeed = cursor.getDouble(i);
        if ((i = cursor.getColumnIndex("elevationgain")) >= 0) stats.totalElevationGain = cursor.getDouble(i);
        // Both ends must be present and non-null. A half-filled pair leaves the range as the new
        // Track has it.
        int minLat = cursor.getColumnIndex("minlat");
        int maxLat = cursor.getColumnIndex("maxlat");
        if (minLat >= 0 && maxLat >= 0 && !cursor.isNull(minLat) && !cursor.isNull(maxLat)) {
            // Including min and max in the range of the new Track gives exactly [min, max]: a
            // stored 52000000 reads as 52.0 degrees.
            stats.latitudeRange.include(cursor.getInt(minLat) / 1E6);
            stats.latitudeRange.include(cursor.getInt(maxLat) / 1E6);
        }
        int minLon = cursor.getColumnIndex("minlon");
        int maxLon = cursor.getColumnIndex("maxlon");
        if (minLon >= 0 && maxLon >= 0 && !cursor.isNull(minLon) && !cursor.isNull(maxLon)) {
            // Longitude uses the same microdegree scaling: -1500000 reads as -1.5 degrees.
            stats.longitudeRange.include(cursor.getInt(minLon) / 1E6);
            stats.longitudeRange.include(cursor.getInt(maxLon) / 1E6);
        }
        int minElevation = cursor.getColumnIndex("minelevation");
        int maxElevation = cursor.getColumnIndex("maxelevation");
        if (minElevation >= 0 && maxElevation >= 0 && !cursor.isNull(minElevation) && !cursor.isNull(maxElevation)) {
            // Elevations are stored unscaled, so they are read with getDouble and included as they
            // are.
            stats.elevationExtremities.include(cursor.getDouble(minElevation));
            stats.elevationExtremities.include(cursor.getDouble(maxElevation));
        }
        int minGrade = cursor.getColumnIndex("mingrade");
        int maxGrade = cursor.getColumnIndex("maxgrade");
        if (minGrade >= 0 && maxGrade >= 0 && !cursor.isNull(minGrade) && !cursor.isNull(maxGrade)) {
            stats.gradeExtremities.include(cursor.getDouble(minGrade));
            stats.gradeExtremities.include(cursor.getDouble(maxGrade));
        }
        return track;
    }

    public final Uri insertTrack(Track track) {
        // Returns the Uri of the new row. Callers can take the new id from its last segment, as
        // insertJobWithLogs does with ContentUris.parseId.
        return resolver().insert(TrackProviderContract.CONTENT_URI, trackToContentValues(track));
    }

    public final void updateTrack(Track track) {
        // Matches the row by track.id. The values also carry the same _id when it is non-negative,
        // so the key does not change.
        resolver().update(TrackProviderContract.CONTENT_URI, trackToContentValues(track), "_id=?",
                new String[] { Long.toString(track.id) });
    }

    /**
     * Removes the track with its points; a negative id removes nothing.
     */
    /**
     * Removes every track with all its trackpoints (when the account changes).
     */
    public final void deleteAll() {
        // Points are removed before tracks. A null selection matches every row in each table.
        resolver().delete(TrackpointProviderContract.CONTENT_URI, null, null);
        resolver().delete(TrackProviderContract.CONTENT_URI, null, null);
    }

    public final void deleteTrack(long trackId) {
        // A negative id belongs to a track that was never stored, so the provider is not called.
        if (trackId < 0L) {
            return;
        }
        // One argument array serves both deletes, since both selections bind only the track id.
        String[] args = { Long.toString(trackId) };
        // Points go first (by their trackid), then the track row (by its _id).
        resolver().delete(TrackpointProviderContract.CONTENT_URI, "trackid=?", args);
        resolver().delete(TrackProviderContract.CONTENT_URI, "_id=?", args);
    }

    /**
     * All tracks matching the selection, in the given order (null for the provider's order).
     */
    public final ArrayList<Track> queryTracks(String selection, String[] selectionArgs, String sortOrder) {
        // Each row becomes a Track through createTrack. Sort order and selection go to the
        // provider as they are.
        return queryRows(TrackProviderContract.CONTENT_URI, selection, selectionArgs, sortOrder, MyTracksProviderUtilsImpl::createTrack);
    }

    /**
     * The first track matching the selection, or null.
     */
    public final Track queryTrack(String selection) {
        // Sorting by _id makes "first" mean the matching track with the lowest id.
        ArrayList<Track> tracks = queryTracks(selection, null, "_id");
        return tracks.isEmpty() ? null : tracks.get(0);
    }

    public final Track getTrackById(long trackId) {
        // A negative id matches no stored track, so the provider is not queried.
        if (trackId < 0L) {
            return null;
        }
        // No sort order is needed, since at most one row has a given _id.
        ArrayList<Track> tracks = queryTracks("_id=?", new String[] { Long.toString(trackId) }, null);
        return tracks.isEmpty() ? null : tracks.get(0);
    }

    public final Track getFirstTrack() {
        // The subquery picks the lowest _id in the tracks table. An empty table gives no match and
        // returns null.
        return queryTrack("_id=(select min(_id) from tracks)");
    }

    public final Track getLatestTrack() {
        // Same as getFirstTrack but with the highest _id.
        return queryTrack("_id=(select max(_id) from tracks)");
    }

    /**
     * The newest tracks first, at most count of them.
     */
    public final ArrayList<Track> getLatestTracks(int count) {
        // The limit rides in the sort order, since this query call has no limit parameter: count 5
        // gives "_id DESC LIMIT 5". With 0 the query returns no rows; in SQLite a negative LIMIT
        // means no limit.
        return queryTracks(null, null, "_id DESC LIMIT " + count);
    }

    public final ArrayList<Track> getAllTracks() {
        // Every track, oldest id first.
        return queryTracks(null, null, "_id");
    }

    public final ArrayList<Track> getCarTracks(long carId) {
        // The car id is bound as a string argument. A car without tracks gives an empty list.
        return queryTracks("carId=?", new String[] { Long.toString(carId) }, "_id");
    }

    /**
     * Tracks whose sync flag is 0.
     */
    public final ArrayList<Track> getUnsyncedTracks() {
        // The flag is bound as "0". Tracks marked with any other value are skipped.
        return queryTracks("sync=?", new String[] { "0" }, "_id");
    }

    public final long getTrackCount() {
        // The aggregate projection gives a single row holding the count. A null cursor gives 0.
        Cursor cursor = resolver().query(TrackProviderContract.CONTENT_URI, new String[] { "count(_id)" }, null, null, null);
        if (cursor == null) {
            return 0L;
        }
        try {
            // moveToFirst is false only when the provider returns no row, and then the count is 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    /**
     * The distance of all tracks started from startTime on, leaving out the given track.
     */
    public final double getDistanceExcludingTrack(long startTime, long trackId) {
        // Takes the tracks whose starttime is at or after startTime and whose id differs from
        // trackId. Both are bound as string arguments.
        Cursor cursor = resolver().query(TrackProviderContract.CONTENT_URI, new String[] { "sum(totaldistance)" },
                "starttime>=? AND _id<>?", new String[] { Long.toString(startTime), Long.toString(trackId) }, null);
        if (cursor == null) {
            return 0.0d;
        }
        try {
            // Reads the SQL sum of the matching tracks. A null cursor or no row gives 0.
            return cursor.moveToFirst() ? cursor.getDouble(0) : 0.0d;
        } finally {
            cursor.close();
        }
    }

    /**
     * The distance of all tracks started in the given calendar year (local time).
     */
    public final float getYearDistance(int year) {
        // The calendar uses the device's default time zone, so year boundaries are local
        // midnights.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // clear() zeroes the hour, minute, second and millisecond fields, so set() lands exactly
        // on midnight of 1 January.
        calendar.clear();
        calendar.set(year, java.util.Calendar.JANUARY, 1);
        long yearStart = calendar.getTimeInMillis();
        // Adding one year gives midnight of 1 January of the next year. The half-open range
        // [start, next start) counts each track in exactly one year.
        calendar.add(java.util.Calendar.YEAR, 1);
        long nextYearStart = calendar.getTimeInMillis();
        return sumDistance("starttime>=? AND starttime<?", new String[] { Long.toString(yearStart), Long.toString(nextYearStart) });
    }

    /**
     * The distance of all tracks, in meters (sum of totaldistance).
     */
    public final float getTotalDistance() {
        // A null selection sums over every track.
        return sumDistance(null, null);
    }

    /** The sum of totaldistance over the tracks matching the selection; 0 when none match. */
    private float sumDistance(String selection, String[] selectionArgs) {
        // The sum is computed by the provider with one aggregate query, so no track rows are
        // loaded.
        Cursor cursor = resolver().query(TrackProviderContract.CONTENT_URI, new String[] { "sum(totaldistance)" },
                selection, selectionArgs, null);
        if (cursor == null) {
            return 0.0f;
        }
        try {
            // getFloat narrows the SQL sum to a float, as the float return types of
            // getYearDistance and getTotalDistance need.
            return cursor.moveToFirst() ? cursor.getFloat(0) : 0.0f;
        } finally {
            cursor.close();
        }
    }

    /**
     * The mean accuracy of the points of the last 10 tracks (by start time); null when they have
     * no points.
     */
    public final Double getAverageAccuracy() {
        // The bound "10" fills the subquery's LIMIT. The ten tracks are chosen by starttime,
        // newest first, not by _id.
        Cursor cursor = resolver().query(TrackpointProviderContract.CONTENT_URI, new String[] { "avg(accuracy)" },
                "trackid IN (SELECT _id FROM tracks ORDER BY starttime DESC LIMIT ?)", new String[] { "10" }, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An average over no points is SQL NULL, and it returns null instead of being read as
            // 0.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getDouble(0) : null;
        } finally {
            cursor.close();
        }
    }

    // ----------------------------------------------------------------------------------------
    // Trackpoints

    /**
     * Location values of a trackpoint row for the given track; coordinates are stored in
     * microdegrees. A new point is not synced yet.
     */
    public static ContentValues locationToContentValues(Location location, long trackId) {
        ContentValues values = new ContentValues();
        // Every row carries its track id, which the per-track queries and deleteTrack select on.
        values.put("trackid", trackId);
        // Degrees times 1E6, truncated to int: 52.1234567 becomes 52123456, so anything below a
        // microdegree is dropped.
        values.put("latitude", (int) (location.getLatitude() * 1E6));
        values.put("longitude", (int) (location.getLongitude() * 1E6));
        values.put("time", location.getTime());
        // Optional values are written only when the Location has them. The other columns stay
        // null, and fillLocation then skips them through isNull.
        if (location.hasAltitude()) {
            values.put("elevation", location.getAltitude());
        }
        if (location.hasAccuracy()) {
            values.put("accuracy", location.getAccuracy());
        }
        if (location.hasSpeed()) {
            values.put("speed", location.getSpeed());
        }
        if (location.hasBearing()) {
            values.put("bearing", location.getBearing());
        }
        // New points start unsent, so getUnsyncedTrackpoints returns them until something changes
        // the flag.
        values.put("sync", 0);
        return values;
    }

    /**
     * The point's own values without trackid (callers add it); source is the sync flag.
     */
    public static ContentValues trackpointToContentValues(Trackpoint trackpoint) {
        ContentValues values = new ContentValues();
        // Same microdegree scaling as locationToContentValues, truncated to int.
        values.put("latitude", (int) (trackpoint.getLatitude() * 1E6));
        values.put("longitude", (int) (trackpoint.getLongitude() * 1E6));
        values.put("time", trackpoint.getTime());
        // Unlike locationToContentValues, every value is written whether or not the Location has
        // it.
        values.put("elevation", trackpoint.getAltitude());
        values.put("accuracy", trackpoint.getAccuracy());
        values.put("speed", trackpoint.getSpeed());
        values.put("bearing", trackpoint.getBearing());
        // The point's source field is stored in the sync column, and fillTrackpointFromCursor
        // reads it back into source.
        values.put("sync", trackpoint.source);
        return values;
    }

    public static void fillTrackpointFromCursor(Cursor cursor, TrackpointColumns columns, Trackpoint trackpoint) {
        // A negative index means the cursor has no _id column, and the point's id is left as it
        // is.
        if (columns.idColumn >= 0) {
            trackpoint.id = cursor.getLong(columns.idColumn);
        }
        // Position, time and the optional values come from the shared reader that
        // fillLocationFromCursor also uses.
        fillLocation(cursor, columns, trackpoint);
        // fillLocation set the Location time. This copies it into the Trackpoint's own time field,
        // so both hold the same value.
        trackpoint.time = trackpoint.getTime();
        // The sync column is looked up by name on every call, since TrackpointColumns holds no
        // index for it.
        int syncColumn = cursor.getColumnIndex("sync");
        if (syncColumn >= 0) {
            trackpoint.source = cursor.getInt(syncColumn);
        }
    }

    private ArrayList<Trackpoint> queryTrackpoints(String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<Trackpoint> trackpoints = new ArrayList<>();
        // Same walk as queryRows, but it fills a Trackpoint in place through
        // fillTrackpointFromCursor instead of using a row reader.
        Cursor cursor = resolver().query(TrackpointProviderContract.CONTENT_URI, null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                // Column indexes are resolved once per cursor, not once per row.
                TrackpointColumns columns = new TrackpointColumns(cursor);
                while (cursor.moveToNext()) {
                    // Each point is created with the provider name "gps", whatever recorded it.
                    Trackpoint trackpoint = new Trackpoint("gps");
                    fillTrackpointFromCursor(cursor, columns, trackpoint);
                    trackpoints.add(trackpoint);
                }
            } finally {
                cursor.close();
            }
        }
        return trackpoints;
    }

    public final ArrayList<Trackpoint> getTrackpoints(long trackId) {
        // All points of the track, oldest id first. An unknown track gives an empty list.
        return queryTrackpoints("trackid=?", new String[] { Long.toString(trackId) }, "_id");
    }

    /**
     * Points of the track whose sync flag is 0, oldest first.
     */
    public final ArrayList<Trackpoint> getUnsyncedTrackpoints(long trackId) {
        // Both values are bound as strings. Points with any flag other than 0 are left out.
        return queryTrackpoints("trackid=? AND sync=?", new String[] { Long.toString(trackId), "0" }, "_id");
    }

    /**
     * The oldest point of the track, or null.
     */
    public final Trackpoint getFirstTrackpoint(long trackId) {
        // The limit rides in the sort order, so only the lowest _id of the track is read.
        ArrayList<Trackpoint> trackpoints = queryTrackpoints("trackid=?", new String[] { Long.toString(trackId) }, "_id LIMIT 1");
        return trackpoints.isEmpty() ? null : trackpoints.get(0);
    }

    /**
     * The newest point of the track, or null.
     */
    public final Trackpoint getLastTrackpoint(long trackId) {
        // Descending order with LIMIT 1 reads only the highest _id of the track.
        ArrayList<Trackpoint> trackpoints = queryTrackpoints("trackid=?", new String[] { Long.toString(trackId) }, "_id DESC LIMIT 1");
        return trackpoints.isEmpty() ? null : trackpoints.get(0);
    }

    /**
     * How many points the track has.
     */
    public final long getTrackpointCount(long trackId) {
        // One aggregate row, and 0 when the cursor is null or has no row.
        Cursor cursor = resolver().query(TrackpointProviderContract.CONTENT_URI, new String[] { "count(_id)" }, "trackid=?",
                new String[] { Long.toString(trackId) }, null);
        if (cursor == null) {
            return 0L;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    /**
     * A cursor over at most maxLocations points of the track, from startTrackpointId on (all
     * points when it is negative): newest first when descending, else oldest first. The caller
     * closes it; null when the query fails.
     */
    public final Cursor queryTrackpoints(long trackId, long startTrackpointId, int maxLocations, boolean descending) {
        // Without a start id the query takes the whole track.
        String selection = "trackid=?";
        String[] selectionArgs = new String[] { Long.toString(trackId) };
        // With a start id the bound faces the reading direction. Track 7, start 100, descending
        // gives "trackid=? AND _id<=?" with ["7", "100"], so it reads from point 100 back.
        if (startTrackpointId >= 0L) {
            selection = "trackid=? AND _id" + (descending ? "<=?" : ">=?");
            selectionArgs = new String[] { Long.toString(trackId), Long.toString(startTrackpointId) };
        }
        // In that example with maxLocations 50 this gives "_id DESC LIMIT 50". A maxLocations of 0
        // or less adds no limit.
        String sortOrder = "_id " + (descending ? "DESC" : "ASC") + (maxLocations > 0 ? " LIMIT " + maxLocations : "");
        // Unlike the list queries, the cursor is handed back open, and the caller must close it.
        return resolver().query(TrackpointProviderContract.CONTENT_URI, null, selection, selectionArgs, sortOrder);
    }

    /**
     * The position, time, elevation, accuracy, speed and bearing of the cursor's current point.
     */
    public final void fillLocationFromCursor(Cursor cursor, Location location) {
        // Resolves the column indexes again on every call. queryTrackpoints resolves them once per
        // cursor instead.
        fillLocation(cursor, new TrackpointColumns(cursor), location);
    }

    private static void fillLocation(Cursor cursor, TrackpointColumns columns, Location location) {
        // Latitude, longitude and time are read without null checks. A null in these columns
        // yields whatever the cursor returns for null.
        location.setLatitude(cursor.getInt(columns.latitudeColumn) / 1E6);
        location.setLongitude(cursor.getInt(columns.longitudeColumn) / 1E6);
        location.setTime(cursor.getLong(columns.timeColumn));
        // Only non-null optional values are set, so has*() stays false on the Location for values
        // that were never recorded.
        if (!cursor.isNull(columns.elevationColumn)) {
            location.setAltitude(cursor.getFloat(columns.elevationColumn));
        }
        if (!cursor.isNull(columns.accuracyColumn)) {
            location.setAccuracy(cursor.getFloat(columns.accuracyColumn));
        }
        if (!cursor.isNull(columns.speedColumn)) {
            location.setSpeed(cursor.getFloat(columns.speedColumn));
        }
        if (!cursor.isNull(columns.bearingColumn)) {
            location.setBearing(cursor.getFloat(columns.bearingColumn));
        }
    }

    /**
     * The first point matching the selection (values as parameters), or null.
     */
    public final Trackpoint findTrackpoint(String selection, String[] selectionArgs) {
        // Sorting by _id with LIMIT 1 returns the matching point with the lowest id. A selection
        // that finds no row gives null.
        ArrayList<Trackpoint> trackpoints = queryTrackpoints(selection, selectionArgs, "_id LIMIT 1");
        return trackpoints.isEmpty() ? null : trackpoints.get(0);
    }

    /**
     * The first trackpoint that the selection finds, or null.
     */
    public final Trackpoint findLocation(String selection) {
        // Only for selections that bind no arguments.
        return findTrackpoint(selection, null);
    }

    public final void updateTrackpoint(Trackpoint trackpoint) {
        // The values hold no trackid, so the update leaves the point attached to its track.
        resolver().update(TrackpointProviderContract.CONTENT_URI, trackpointToContentValues(trackpoint), "_id=?",
                new String[] { Long.toString(trackpoint.id) });
    }

    /**
     * Marks every point of the track as not yet sent (sync flag 0), so the next upload sends them again.
     */
    public final void markTrackUnsynced(long trackId) {
        // Only the sync column is in the values, so the update resets the flag and changes nothing
        // else.
        ContentValues values = new ContentValues();
        values.put("sync", 0);
        resolver().update(TrackpointProviderContract.CONTENT_URI, values, "trackid=?",
                new String[] { Long.toString(trackId) });
    }

    // ----------------------------------------------------------------------------------------
    // Trackpoint sensors

    public final Uri insertTrackpointSensor(TrackpointSensor sensor) {
        // Every value column is written whichever one the key uses, so unused columns get the
        // fields' current values.
        ContentValues values = new ContentValues();
        values.put("trackpointid", sensor.trackpointId);
        values.put("datakey", sensor.key);
        values.put("valuestring", sensor.valueString);
        values.put("valuedouble", sensor.valueDouble);
        values.put("valuedate", sensor.valueDate);
        values.put("valueinteger", sensor.valueInteger);
        values.put("valueboolean", sensor.valueBoolean);
        return resolver().insert(TrackpointSensorContract.CONTENT_URI, values);
    }

    /**
     * Sensor values stored for any of the given trackpoints.
     */
    public final ArrayList<TrackpointSensor> getTrackpointSensorsByIds(java.util.List<Long> trackpointIds) {
        ArrayList<TrackpointSensor> sensors = new ArrayList<>();
        // Returns at once for null or empty input. An empty "IN ()" would not be valid SQL.
        if (trackpointIds == null || trackpointIds.isEmpty()) {
            return sensors;
        }
        StringBuilder selection = new StringBuilder("trackpointid IN (");
        String[] args = new String[trackpointIds.size()];
        for (int i = 0; i < args.length; i++) {
            // One placeholder per id: ids [3, 8, 9] give "trackpointid IN (?,?,?)" with ["3", "8",
            // "9"].
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(trackpointIds.get(i));
        }
        selection.append(')');
        // Ordered by _id, so each trackpoint's values keep their insertion order.
        Cursor cursor = resolver().query(TrackpointSensorContract.CONTENT_URI, null, selection.toString(), args, "_id");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    TrackpointSensor sensor = new TrackpointSensor();
                    // getColumnIndexOrThrow throws IllegalArgumentException on a missing column.
                    // The finally block still closes the cursor.
                    sensor.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    sensor.trackpointId = cursor.getLong(cursor.getColumnIndexOrThrow("trackpointid"));
                    sensor.key = cursor.getString(cursor.getColumnIndexOrThrow("datakey"));
                    sensor.valueString = cursor.getString(cursor.getColumnIndexOrThrow("valuestring"));
                    sensor.valueDouble = cursor.getDouble(cursor.getColumnIndexOrThrow("valuedouble"));
                    sensor.valueDate = cursor.getLong(cursor.getColumnIndexOrThrow("valuedate"));
                    sensor.valueInteger = cursor.getInt(cursor.getColumnIndexOrThrow("valueinteger"));
                    sensor.valueBoolean = cursor.getInt(cursor.getColumnIndexOrThrow("valueboolean"));
                    sensors.add(sensor);
                }
            } finally {
                cursor.close();
            }
        }
        return sensors;
    }

    // ----------------------------------------------------------------------------------------
    // Cars

    /**
     * Car row values: brand and model go to name and description, state to enabled.
     */
    public static ContentValues carToContentValues(Car car) {
        ContentValues values = new ContentValues();
        if (car.id >= 0L) {
            // A negative id leaves _id out, so an insert lets the provider assign it.
            values.put("_id", car.id);
        }
        values.put("name", car.brand);
        values.put("description", car.model);
        // licensePlate goes to shareTo, year to color, lastUpdate to serverId, color to owner and
        // fuelConsumption to odometerStart. createCar reads each back into the same field.
        values.put("shareTo", car.licensePlate);
        values.put("color", car.year);
        values.put("sync", car.sync);
        values.put("serverId", car.lastUpdate);
        values.put("owner", car.color);
        values.put("enabled", car.state);
        values.put("odometerStart", car.fuelConsumption);
        return values;
    }

    public static Car createCar(Cursor cursor) {
        Car car = new Car();
        // Every column but odometerStart is required, and getColumnIndexOrThrow fails fast when
        // one is missing.
        car.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        car.brand = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        car.model = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        car.licensePlate = cursor.getString(cursor.getColumnIndexOrThrow("shareTo"));
        car.year = cursor.getInt(cursor.getColumnIndexOrThrow("color"));
        car.sync = cursor.getInt(cursor.getColumnIndexOrThrow("sync"));
        car.lastUpdate = cursor.getLong(cursor.getColumnIndexOrThrow("serverId"));
        car.color = cursor.getString(cursor.getColumnIndexOrThrow("owner"));
        car.state = cursor.getInt(cursor.getColumnIndexOrThrow("enabled"));
        // odometerStart is optional. Missing or null, it leaves the Car default.
        int odometer = cursor.getColumnIndex("odometerStart");
        if (odometer >= 0 && !cursor.isNull(odometer)) car.fuelConsumption = cursor.getDouble(odometer);
        return car;
    }

    public final ArrayList<Car> queryCars(String selection, String[] selectionArgs, String sortOrder) {
        // Selection, arguments and order go to the provider as they are, and rows are read by
        // createCar.
        return queryRows(CarContract.CONTENT_URI, selection, selectionArgs, sortOrder, MyTracksProviderUtilsImpl::createCar);
    }

    public final ArrayList<Car> getAllCars() {
        return queryCars(null, null, "_id");
    }

    public final ArrayList<Car> getCarsOrderedByName() {
        // The name column holds the brand, so cars come sorted by brand.
        return queryCars(null, null, "name");
    }

    public final Car getCarById(long carId) {
        // An unknown id gives an empty list and so null.
        ArrayList<Car> cars = queryCars("_id=?", new String[] { Long.toString(carId) }, null);
        return cars.isEmpty() ? null : cars.get(0);
    }

    public final Car getCarByServerId(long serverId) {
        // Matches on the serverId column, which holds car.lastUpdate. The first match is returned.
        ArrayList<Car> cars = queryCars("serverId=?", new String[] { Long.toString(serverId) }, null);
        return cars.isEmpty() ? null : cars.get(0);
    }

    /**
     * Cars whose sync flag is 0.
     */
    public final int getUnsyncedCarCount() {
        // Counts by loading every matching car and taking the list size.
        return queryCars("sync=?", new String[] { "0" }, null).size();
    }

    public final Uri insertCar(Car car) {
        // Returns the new row's Uri. The Car object's id is not set from it here.
        return resolver().insert(CarContract.CONTENT_URI, carToContentValues(car));
    }

    public final void updateCar(Car car) {
        resolver().update(CarContract.CONTENT_URI, carToContentValues(car), "_id=?", new String[] { Long.toString(car.id) });
    }

    public final void deleteCar(long carId) {
        resolver().delete(CarContract.CONTENT_URI, "_id=?", new String[] { Long.toString(carId) });
    }

    // ----------------------------------------------------------------------------------------
    // Jobs, job logs and job customers

    public static ContentValues jobToContentValues(Job job) {
        ContentValues values = new ContentValues();
        // A negative id leaves _id out, so the provider assigns one on insert.
        if (job.id >= 0L) {
            values.put("_id", job.id);
        }
        values.put("geofenceid", job.geofenceId);
        values.put("customerid", job.customerId);
        values.put("serverid", job.serverId);
        values.put("servercreated", job.serverCreated);
        values.put("serverchanged", job.serverChanged);
        values.put("sync", job.sync);
        values.put("description", job.description);
        values.put("createuser", job.createUser);
        values.put("assignedusers", job.assignedUsers);
        values.put("starttime", job.startTime);
        values.put("endtime", job.endTime);
        values.put("duedate", job.dueDate);
        values.put("durationestimated", job.durationEstimated);
        values.put("state", job.state);
        values.put("realstarttime", job.realStartTime);
        values.put("realendtime", job.realEndTime);
        return values;
    }

    public static Job createJob(Cursor cursor) {
        Job job = new Job();
        // Every column is required. A missing one throws from getColumnIndexOrThrow, and queryRows
        // still closes the cursor.
        job.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        job.geofenceId = cursor.getLong(cursor.getColumnIndexOrThrow("geofenceid"));
        job.customerId = cursor.getLong(cursor.getColumnIndexOrThrow("customerid"));
        job.serverId = cursor.getLong(cursor.getColumnIndexOrThrow("serverid"));
        job.serverCreated = cursor.getLong(cursor.getColumnIndexOrThrow("servercreated"));
        job.serverChanged = cursor.getLong(cursor.getColumnIndexOrThrow("serverchanged"));
        job.sync = cursor.getInt(cursor.getColumnIndexOrThrow("sync"));
        job.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        job.createUser = cursor.getString(cursor.getColumnIndexOrThrow("createuser"));
        job.assignedUsers = cursor.getString(cursor.getColumnIndexOrThrow("assignedusers"));
        job.startTime = cursor.getLong(cursor.getColumnIndexOrThrow("starttime"));
        job.endTime = cursor.getLong(cursor.getColumnIndexOrThrow("endtime"));
        job.dueDate = cursor.getLong(cursor.getColumnIndexOrThrow("duedate"));
        job.durationEstimated = cursor.getLong(cursor.getColumnIndexOrThrow("durationestimated"));
        job.state = cursor.getString(cursor.getColumnIndexOrThrow("state"));
        job.realStartTime = cursor.getLong(cursor.getColumnIndexOrThrow("realstarttime"));
        job.realEndTime = cursor.getLong(cursor.getColumnIndexOrThrow("realendtime"));
        return job;
    }

    public final ArrayList<Job> queryJobs(String selection, String[] selectionArgs) {
        // Jobs always come sorted by _id, since this query takes no sort order.
        return queryRows(JobContract.CONTENT_URI, selection, selectionArgs, "_id", MyTracksProviderUtilsImpl::createJob);
    }

    public final ArrayList<Job> getAllJobs() {
        return queryJobs(null, null);
    }

    /**
     * The newest server time (created or changed) of the stored jobs, or null with no jobs.
     */
    public final Long getJobsLastUpdate2() {
        Long lastUpdate = null;
        for (Job job : getAllJobs()) {
            // The later of created and changed counts for each job: created 100 and changed 250
            // give 250. The loop keeps the largest over all jobs.
            long time = Math.max(job.serverCreated, job.serverChanged);
            // Null until the first job, so with no jobs null tells "nothing stored" apart from a
            // real time of 0.
            if (lastUpdate == null || time > lastUpdate) {
                lastUpdate = time;
            }
        }
        return lastUpdate;
    }

    public final Job getJob(long jobId) {
        ArrayList<Job> jobs = queryJobs("_id=?", new String[] { Long.toString(jobId) });
        return jobs.isEmpty() ? null : jobs.get(0);
    }

    public final Job getJobByServerId(long serverId) {
        ArrayList<Job> jobs = queryJobs("serverid=?", new String[] { Long.toString(serverId) });
        return jobs.isEmpty() ? null : jobs.get(0);
    }

    public final Job getJobByGeofenceId(long geofenceId) {
        // Several jobs may share a geofence id. The one with the lowest _id is returned.
        ArrayList<Job> jobs = queryJobs("geofenceid=?", new String[] { Long.toString(geofenceId) });
        return jobs.isEmpty() ? null : jobs.get(0);
    }

    public final Uri insertJob(Job job) {
        return resolver().insert(JobContract.CONTENT_URI, jobToContentValues(job));
    }

    /**
     * Inserts a job received from the server together with its geofence, customer and time logs.
     * The geofence and customer go first so the job row holds their new ids, then the job, then
     * its logs under the job's new id. Each inserted object gets its new row id; geofence,
     * customer and logs may be null.
     */
    public final void insertJobWithLogs(Geofence geofence, Job job, JobCustomer jobCustomer, ArrayList<JobLog> jobLogs) {
        if (geofence != null) {
            // parseId reads the number at the end of the returned Uri. The geofence's new id is
            // set on it and copied into the job before the job row is written.
            geofence.id = android.content.ContentUris.parseId(insertGeofence(geofence));
            job.geofenceId = geofence.id;
        }
        if (jobCustomer != null) {
            // The customer goes in before the job for the same reason: the job's customerid column
            // must hold the new id.
            jobCustomer.id = android.content.ContentUris.parseId(insertJobCustomer(jobCustomer));
            job.customerId = jobCustomer.id;
        }
        // jobToContentValues includes _id only when job.id is non-negative. A negative id lets the
        // provider pick one, which then replaces job.id.
        job.id = android.content.ContentUris.parseId(insertJob(job));
        if (jobLogs != null) {
            for (JobLog jobLog : jobLogs) {
                // Each log takes the job's new id before its own insert, which needs the job row
                // written first.
                jobLog.jobId = job.id;
                jobLog.id = android.content.ContentUris.parseId(insertJobLog(jobLog));
            }
        }
    }

    public final void updateJob(Job job) {
        resolver().update(JobContract.CONTENT_URI, jobToContentValues(job), "_id=?", new String[] { Long.toString(job.id) });
    }

    /**
     * Removes the job and its time logs.
     */
    public final void deleteJob(long jobId) {
        // Logs go first by their jobid, then the job row. No geofence or customer is removed here.
        deleteJobLogsForJob(jobId);
        resolver().delete(JobContract.CONTENT_URI, "_id=?", new String[] { Long.toString(jobId) });
    }

    public static ContentValues jobLogToContentValues(JobLog jobLog) {
        ContentValues values = new ContentValues();
        if (jobLog.id >= 0L) {
            values.put("_id", jobLog.id);
        }
        // jobid ties the log to its job. getJobLogs, getOpenJobLog and deleteJobLogsForJob select
        // on it.
        values.put("jobid", jobLog.jobId);
        values.put("serverid", jobLog.serverId);
        values.put("servercreated", jobLog.serverCreated);
        values.put("serverchanged", jobLog.serverChanged);
        // The log's visible field is stored in the sync column. createJobLog reads it back, and
        // queryJobLogs(long, boolean) filters on it.
        values.put("sync", jobLog.visible);
        values.put("createuser", jobLog.createUser);
        values.put("starttime", jobLog.startTime);
        values.put("endtime", jobLog.endTime);
        values.put("description", jobLog.description);
        return values;
    }

    public static JobLog createJobLog(Cursor cursor) {
        JobLog jobLog = new JobLog();
        jobLog.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        jobLog.jobId = cursor.getLong(cursor.getColumnIndexOrThrow("jobid"));
        jobLog.serverId = cursor.getLong(cursor.getColumnIndexOrThrow("serverid"));
        jobLog.serverCreated = cursor.getLong(cursor.getColumnIndexOrThrow("servercreated"));
        jobLog.serverChanged = cursor.getLong(cursor.getColumnIndexOrThrow("serverchanged"));
        jobLog.visible = cursor.getInt(cursor.getColumnIndexOrThrow("sync"));
        jobLog.createUser = cursor.getString(cursor.getColumnIndexOrThrow("createuser"));
        jobLog.startTime = cursor.getLong(cursor.getColumnIndexOrThrow("starttime"));
        jobLog.endTime = cursor.getLong(cursor.getColumnIndexOrThrow("endtime"));
        jobLog.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        return jobLog;
    }

    public final ArrayList<JobLog> queryJobLogs(String selection, String[] selectionArgs, String sortOrder) {
        return queryRows(JobLogContract.CONTENT_URI, selection, selectionArgs, sortOrder, MyTracksProviderUtilsImpl::createJobLog);
    }

    public final ArrayList<JobLog> getJobLogs(long jobId) {
        // Sorted by starttime, unlike the two-argument query, which sorts by _id.
        return queryJobLogs("jobid=?", new String[] { Long.toString(jobId) }, "starttime");
    }

    /**
     * The job's logs by id; with unsyncedOnly only those whose sync flag (visible) is 0.
     */
    public final ArrayList<JobLog> queryJobLogs(long jobId, boolean unsyncedOnly) {
        // Unsynced means the sync column, which holds visible, is 0.
        if (unsyncedOnly) {
            return queryJobLogs("jobid=? AND sync=?", new String[] { Long.toString(jobId), "0" }, "_id");
        }
        return queryJobLogs("jobid=?", new String[] { Long.toString(jobId) }, "_id");
    }

    public final JobLog getJobLog(long jobLogId) {
        ArrayList<JobLog> jobLogs = queryJobLogs("_id=?", new String[] { Long.toString(jobLogId) }, null);
        return jobLogs.isEmpty() ? null : jobLogs.get(0);
    }

    /**
     * The logged time of the job in seconds: the sum over its ended logs of end minus start.
     */
    public final long getJobLogDuration(long jobId) {
        long duration = 0L;
        for (JobLog jobLog : getJobLogs(jobId)) {
            // Open logs (end 0) and logs that do not end after they start are skipped. Start 1000
            // and end 61000 add 60000 ms.
            if (jobLog.endTime > 0L && jobLog.endTime > jobLog.startTime) {
                duration += jobLog.endTime - jobLog.startTime;
            }
        }
        // Only the total is divided: 60000 ms gives 60 s, and 1500 ms gives 1 s, since integer
        // division drops the rest.
        return duration / 1000L;
    }

    /**
     * The job's log that is started and not yet ended (end time 0), or null.
     */
    public final JobLog getOpenJobLog(long jobId) {
        // With several open logs the one that started last is returned. The 0 end time is bound as
        // "0".
        ArrayList<JobLog> jobLogs = queryJobLogs("jobid=? AND endtime=?", new String[] { Long.toString(jobId), "0" }, "starttime DESC");
        return jobLogs.isEmpty() ? null : jobLogs.get(0);
    }

    public final Uri insertJobLog(JobLog jobLog) {
        return resolver().insert(JobLogContract.CONTENT_URI, jobLogToContentValues(jobLog));
    }

    public final void updateJobLog(JobLog jobLog) {
        resolver().update(JobLogContract.CONTENT_URI, jobLogToContentValues(jobLog), "_id=?", new String[] { Long.toString(jobLog.id) });
    }

    public final void deleteJobLog(long jobLogId) {
        resolver().delete(JobLogContract.CONTENT_URI, "_id=?", new String[] { Long.toString(jobLogId) });
    }

    public final void deleteJobLogsForJob(long jobId) {
        resolver().delete(JobLogContract.CONTENT_URI, "jobid=?", new String[] { Long.toString(jobId) });
    }

    public static ContentValues jobCustomerToContentValues(JobCustomer jobCustomer) {
        ContentValues values = new ContentValues();
        // A negative id leaves _id out, so the provider assigns one.
        if (jobCustomer.id >= 0L) {
            values.put("_id", jobCustomer.id);
        }
        values.put("companyname", jobCustomer.companyName);
        values.put("personname", jobCustomer.personName);
        values.put("phone", jobCustomer.phone);
        values.put("email", jobCustomer.email);
        values.put("address", jobCustomer.address);
        values.put("remark", jobCustomer.remark);
        return values;
    }

    public final JobCustomer getJobCustomer(long customerId) {
        // Read here with its own cursor instead of a row reader, as the only customer lookup.
        Cursor cursor = resolver().query(JobCustomerContract.CONTENT_URI, null, "_id=?", new String[] { Long.toString(customerId) }, null);
        if (cursor == null) {
            return null;
        }
        try {
            // No row gives null. The finally block still closes the cursor on this early return.
            if (!cursor.moveToFirst()) {
                return null;
            }
            JobCustomer jobCustomer = new JobCustomer();
            // Every column is required, and a missing one throws IllegalArgumentException after
            // which the cursor is closed.
            jobCustomer.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            jobCustomer.companyName = cursor.getString(cursor.getColumnIndexOrThrow("companyname"));
            jobCustomer.personName = cursor.getString(cursor.getColumnIndexOrThrow("personname"));
            jobCustomer.phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
            jobCustomer.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
            jobCustomer.address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
            jobCustomer.remark = cursor.getString(cursor.getColumnIndexOrThrow("remark"));
            return jobCustomer;
        } finally {
            cursor.close();
        }
    }

    public final Uri insertJobCustomer(JobCustomer jobCustomer) {
        return resolver().insert(JobCustomerContract.CONTENT_URI, jobCustomerToContentValues(jobCustomer));
    }

    public final void updateJobCustomer(JobCustomer jobCustomer) {
        resolver().update(JobCustomerContract.CONTENT_URI, jobCustomerToContentValues(jobCustomer), "_id=?",
                new String[] { Long.toString(jobCustomer.id) });
    }

    public final void deleteJobCustomer(long customerId) {
        resolver().delete(JobCustomerContract.CONTENT_URI, "_id=?", new String[] { Long.toString(customerId) });
    }

    // ----------------------------------------------------------------------------------------
    // Geofence transitions

    public static ContentValues toContentValues(GeofenceTransition transition) {
        ContentValues values = new ContentValues();
        // A negative id leaves _id out on insert.
        if (transition.id >= 0L) {
            values.put("_id", transition.id);
        }
        values.put("geofenceid", transition.geofenceId);
        values.put("geofencetype", transition.geofenceType);
        // transitiontime and transitiontype are written as given. cursorToGeofenceTransition reads
        // them back unchanged.
        values.put("transitiontime", transition.transitionTime);
        values.put("transitiontype", transition.transitionType);
        values.put("sync", transition.sync);
        values.put("carid", transition.carId);
        return values;
    }

    public static GeofenceTransition cursorToGeofenceTransition(Cursor cursor) {
        GeofenceTransition transition = new GeofenceTransition();
        // Every column is required, and a missing one throws from getColumnIndexOrThrow.
        transition.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        transition.geofenceId = cursor.getLong(cursor.getColumnIndexOrThrow("geofenceid"));
        transition.geofenceType = cursor.getString(cursor.getColumnIndexOrThrow("geofencetype"));
        transition.transitionTime = cursor.getLong(cursor.getColumnIndexOrThrow("transitiontime"));
        transition.transitionType = cursor.getInt(cursor.getColumnIndexOrThrow("transitiontype"));
        transition.sync = cursor.getInt(cursor.getColumnIndexOrThrow("sync"));
        transition.carId = cursor.getLong(cursor.getColumnIndexOrThrow("carid"));
        return transition;
    }

    public final Uri insertGeofenceTransition(GeofenceTransition transition) {
        // Returns the new row's Uri. transition.id is not updated here.
        return resolver().insert(GeofenceTransitionContract.CONTENT_URI, toContentValues(transition));
    }

    // ----------------------------------------------------------------------------------------
    // Geofences

    public static ContentValues geofenceToContentValues(Geofence geofence) {
        ContentValues values = new ContentValues();
        // A negative id leaves _id out, so the provider assigns one.
        if (geofence.id >= 0L) {
            values.put("_id", geofence.id);
        }
        // Geofence coordinates are stored as plain degrees, not in the microdegrees used for
        // trackpoints.
        values.put("latitude", geofence.latitude);
        values.put("longitude", geofence.longitude);
        values.put("radius", geofence.radius);
        values.put("expirationduration", geofence.expirationDuration);
        values.put("transitiontype", geofence.transitionType);
        return values;
    }

    public static Geofence createGeofence(Cursor cursor) {
        Geofence geofence = new Geofence();
        geofence.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        geofence.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
        geofence.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
        geofence.radius = cursor.getFloat(cursor.getColumnIndexOrThrow("radius"));
        geofence.expirationDuration = cursor.getLong(cursor.getColumnIndexOrThrow("expirationduration"));
        geofence.transitionType = cursor.getInt(cursor.getColumnIndexOrThrow("transitiontype"));
        return geofence;
    }

    public final Geofence getGeofence(long geofenceId) {
        // An unknown id gives an empty list and so null.
        ArrayList<Geofence> rows = queryRows(GeofenceContract.CONTENT_URI, "_id=?",
                new String[] { Long.toString(geofenceId) }, null, MyTracksProviderUtilsImpl::createGeofence);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public final Uri insertGeofence(Geofence geofence) {
        return resolver().insert(GeofenceContract.CONTENT_URI, geofenceToContentValues(geofence));
    }

    public final void updateGeofence(Geofence geofence) {
        resolver().update(GeofenceContract.CONTENT_URI, geofenceToContentValues(geofence), "_id=?",
                new String[] { Long.toString(geofence.id) });
    }

    public final void deleteGeofence(long geofenceId) {
        resolver().delete(GeofenceContract.CONTENT_URI, "_id=?", new String[] { Long.toString(geofenceId) });
    }

    // ----------------------------------------------------------------------------------------
    // Geofence alerts and rewrites (each holds one geofence), geofence transitions by id

    public static ContentValues geofenceAlertToContentValues(GeofenceAlert alert) {
        ContentValues values = new ContentValues();
        // A negative id leaves _id out on insert.
        if (alert.id >= 0L) {
            values.put("_id", alert.id);
        }
        values.put("geofenceid", alert.geofenceId);
        values.put("serverid", alert.serverId);
        values.put("validto", alert.validTo);
        values.put("servercreated", alert.serverCreated);
        values.put("serverchanged", alert.serverChanged);
        return values;
    }

    public static GeofenceAlert createGeofenceAlert(Cursor cursor) {
        GeofenceAlert alert = new GeofenceAlert();
        alert.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        alert.geofenceId = cursor.getLong(cursor.getColumnIndexOrThrow("geofenceid"));
        alert.serverId = cursor.getLong(cursor.getColumnIndexOrThrow("serverid"));
        alert.validTo = cursor.getLong(cursor.getColumnIndexOrThrow("validto"));
        alert.serverCreated = cursor.getLong(cursor.getColumnIndexOrThrow("servercreated"));
        alert.serverChanged = cursor.getLong(cursor.getColumnIndexOrThrow("serverchanged"));
        return alert;
    }

    public final ArrayList<GeofenceAlert> queryGeofenceAlerts(String selection, String[] selectionArgs) {
        // Alerts come sorted by _id.
        return queryRows(GeofenceAlertContract.CONTENT_URI, selection, selectionArgs, "_id", MyTracksProviderUtilsImpl::createGeofenceAlert);
    }

    /**
     * The first alert the selection finds, or null.
     */
    public final GeofenceAlert queryGeofenceAlert(String selection) {
        // The selection binds no arguments. The match with the lowest _id is returned.
        ArrayList<GeofenceAlert> alerts = queryGeofenceAlerts(selection, null);
        return alerts.isEmpty() ? null : alerts.get(0);
    }

    public final GeofenceAlert getGeofenceAlertByGeofenceId(long geofenceId) {
        // Several alerts could share a geofence. The one with the lowest _id is returned.
        ArrayList<GeofenceAlert> alerts = queryGeofenceAlerts("geofenceid=?", new String[] { Long.toString(geofenceId) });
        return alerts.isEmpty() ? null : alerts.get(0);
    }

    /**
     * Inserts the geofence, then the alert linked to the new geofence row.
     */
    public final Uri insertGeofenceAlert(Geofence geofence, GeofenceAlert alert) {
        Uri geofenceUri = insertGeofence(geofence);
        // The geofence's new id comes from the last segment of its Uri, which equals what
        // ContentUris.parseId returns.
        geofence.id = Long.parseLong(geofenceUri.getLastPathSegment());
        // The alert is written only after the geofence, so its geofenceid column holds the new row
        // id.
        alert.geofenceId = geofence.id;
        Uri alertUri = resolver().insert(GeofenceAlertContract.CONTENT_URI, geofenceAlertToContentValues(alert));
        // The alert object also gets its new id. The returned Uri is the alert's, not the
        // geofence's.
        alert.id = Long.parseLong(alertUri.getLastPathSegment());
        return alertUri;
    }

    /**
     * The newest server time (created or changed) of the stored alerts, or null with no alerts.
     */
    public final Long getGeofenceAlertsLastUpdate2() {
        Long lastUpdate = null;
        for (GeofenceAlert alert : queryGeofenceAlerts(null, null)) {
            // Same rule as for jobs: the later of created and changed per alert, then the largest
            // over all alerts.
            long time = Math.max(alert.serverCreated, alert.serverChanged);
            if (lastUpdate == null || time > lastUpdate) {
                lastUpdate = time;
            }
        }
        return lastUpdate;
    }

    public static ContentValues geofenceRewriteToContentValues(GeofenceRewrite rewrite) {
        ContentValues values = new ContentValues();
        // A negative id leaves _id out on insert.
        if (rewrite.id >= 0L) {
            values.put("_id", rewrite.id);
        }
        values.put("geofenceid", rewrite.geofenceId);
        values.put("serverid", rewrite.serverId);
        values.put("addressfrom", rewrite.addressFrom);
        values.put("addressto", rewrite.addressTo);
        values.put("description", rewrite.description);
        values.put("servercreated", rewrite.serverCreated);
        values.put("serverchanged", rewrite.serverChanged);
        return values;
    }

    public static GeofenceRewrite createGeofenceRewrite(Cursor cursor) {
        GeofenceRewrite rewrite = new GeofenceRewrite();
        rewrite.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        rewrite.geofenceId = cursor.getLong(cursor.getColumnIndexOrThrow("geofenceid"));
        rewrite.serverId = cursor.getLong(cursor.getColumnIndexOrThrow("serverid"));
        rewrite.addressFrom = cursor.getString(cursor.getColumnIndexOrThrow("addressfrom"));
        rewrite.addressTo = cursor.getString(cursor.getColumnIndexOrThrow("addressto"));
        rewrite.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        rewrite.serverCreated = cursor.getLong(cursor.getColumnIndexOrThrow("servercreated"));
        rewrite.serverChanged = cursor.getLong(cursor.getColumnIndexOrThrow("serverchanged"));
        return rewrite;
    }

    public final ArrayList<GeofenceRewrite> queryGeofenceRewrites(String selection, String[] selectionArgs) {
        // Rewrites come sorted by _id.
        return queryRows(GeofenceRewriteContract.CONTENT_URI, selection, selectionArgs, "_id", MyTracksProviderUtilsImpl::createGeofenceRewrite);
    }

    /**
     * The first rewrite the selection finds, or null.
     */
    public final GeofenceRewrite queryGeofenceRewrite(String selection) {
        ArrayList<GeofenceRewrite> rewrites = queryGeofenceRewrites(selection, null);
        return rewrites.isEmpty() ? null : rewrites.get(0);
    }

    /**
     * Inserts the geofence, then the rewrite linked to the new geofence row.
     */
    public final Uri insertGeofenceRewrite(Geofence geofence, GeofenceRewrite rewrite) {
        Uri geofenceUri = insertGeofence(geofence);
        // The geofence goes in first, and its new id links the rewrite row below.
        geofence.id = Long.parseLong(geofenceUri.getLastPathSegment());
        rewrite.geofenceId = geofence.id;
        Uri rewriteUri = resolver().insert(GeofenceRewriteContract.CONTENT_URI, geofenceRewriteToContentValues(rewrite));
        // The rewrite object gets its new id, and the rewrite's Uri is returned.
        rewrite.id = Long.parseLong(rewriteUri.getLastPathSegment());
        return rewriteUri;
    }

    /**
     * The newest server time (created or changed) of the stored rewrites, or null with no rewrites.
     */
    public final Long getGeofenceRewritesLastUpdate2() {
        Long lastUpdate = null;
        for (GeofenceRewrite rewrite : queryGeofenceRewrites(null, null)) {
            // The later of created and changed per rewrite, and the largest over all. Null when
            // none are stored.
            long time = Math.max(rewrite.serverCreated, rewrite.serverChanged);
            if (lastUpdate == null || time > lastUpdate) {
                lastUpdate = time;
            }
        }
        return lastUpdate;
    }

    public final GeofenceTransition getGeofenceTransition(long transitionId) {
        // An unknown id gives an empty list and so null.
        ArrayList<GeofenceTransition> rows = queryRows(GeofenceTransitionContract.CONTENT_URI, "_id=?",
                new String[] { Long.toString(transitionId) }, null, MyTracksProviderUtilsImpl::cursorToGeofenceTransition);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public final void updateGeofenceTransition(GeofenceTransition transition) {
        // Matches by transition.id. The values carry the same _id when it is non-negative.
        resolver().update(GeofenceTransitionContract.CONTENT_URI, toContentValues(transition), "_id=?",
                new String[] { Long.toString(transition.id) });
    }

    /**
     * The newest recorded point (with a valid latitude) taken at or after the given time, or null;
     * used by the auto-tracking geofence set up when no last location is stored.
     */
    public final Trackpoint getLatestTrackpointForCar(long lastLocationTime) {
        // Latitudes are microdegrees, so 90000000 is 90 degrees, and the filter keeps only rows
        // with a latitude of at most 90. The subquery takes the highest matching _id. With no
        // match it yields NULL, "_id=NULL" finds nothing, and the result is null.
        return findTrackpoint("_id=(select max(_id) from trackpoints WHERE latitude<=90000000 AND time>=?)",
                new String[] { Long.toString(lastLocationTime) });
    }

    /** getTrackById under the name the recording screens and services call. */
    public final Track getTrack(long trackId) {
        // Same result as getTrackById, so a negative id gives null.
        return getTrackById(trackId);
    }
}
