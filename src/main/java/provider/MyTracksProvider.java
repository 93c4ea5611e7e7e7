package provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.database.TrackDatabaseHelper;

/**
 * The app's ContentProvider for authority com.synovia.mycartracks. Each table of the track
 * database is served under its own name, a row under name/id, and trackscars joins tracks with
 * their cars for reading.
 */
public final class MyTracksProvider extends ContentProvider {
    public static final String AUTHORITY = "com.synovia.mycartracks";

    /**
     * Database file of the track mode. Version 31 is the schema onCreate builds: the upgrades
     * carry versions 20 to 30 up to it.
     */
    public static final String DATABASE_NAME = "mycartracks.db";
    public static final int DATABASE_VERSION = 31;

    /**
     * Tables in match order; a match code below TABLES.length names a table, the same code plus
     * ROW_OFFSET names one row of it.
     */
    private static final String[] TABLES = { "tracks", "trackpoints", "waypoints", "cars",
            "geofences", "geofencealerts", "geofencerewrites", "geofencetransitions", "jobs",
            "joblogs", "jobcustomers", "trackpointsensors" };
    private static final int ROW_OFFSET = 100;
    private static final int TRACKS_CARS = 200;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            uriMatcher.addURI(AUTHORITY, TABLES[i], i);
            uriMatcher.addURI(AUTHORITY, TABLES[i] + "/#", i + ROW_OFFSET);
        }
        uriMatcher.addURI(AUTHORITY, "trackscars", TRACKS_CARS);
    }

    public TrackDatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // Any mode other than 0, 1 and 2 is the track database; its onCreate reads the Context
        // from owner.
        databaseHelper = new TrackDatabaseHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION, 3);
        databaseHelper.owner = getContext();
        return true;
    }

    private static int match(Uri uri) {
        int code = uriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /**
     * The table that a match code names, whether for the table or for one of its rows.
     */
    private static String table(int code) {
        return TABLES[code >= ROW_OFFSET ? code - ROW_OFFSET : code];
    }

    /**
     * Adds _id=? for a row URI to the caller's selection, with the id as the first argument.
     */
    private static String rowSelection(String selection) {
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] rowSelectionArgs(Uri uri, String[] selectionArgs) {
        String id = Long.toString(ContentUris.parseId(uri));
        if (selectionArgs == null) {
            return new String[] { id };
        }
        String[] args = new String[selectionArgs.length + 1];
        args[0] = id;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        if (code == TRACKS_CARS) {
            return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".trackscars";
        }
        return (code >= ROW_OFFSET ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.")
                + AUTHORITY + "." + table(code);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        if (code == TRACKS_CARS) {
            // The join keeps tracks and cars apart by table prefix; callers name their columns
            // as tracks.x and cars.x.
            queryBuilder.setTables("tracks LEFT OUTER JOIN cars ON tracks.carId = cars._id");
        } else {
            queryBuilder.setTables(table(code));
            if (code >= ROW_OFFSET) {
                selection = rowSelection(selection);
                selectionArgs = rowSelectionArgs(uri, selectionArgs);
            }
        }
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (code == TRACKS_CARS || code >= ROW_OFFSET) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        long rowId = db.insert(TABLES[code], null, values != null ? values : new ContentValues());
        if (rowId < 0) {
            return null;
        }
        Uri rowUri = ContentUris.withAppendedId(uri, rowId);
        notifyChange(rowUri);
        return rowUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int code = match(uri);
        if (code == TRACKS_CARS || code >= ROW_OFFSET) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int inserted = 0;
        // One transaction for the whole batch, so a track's points land together.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(TABLES[code], null, value) >= 0) {
                    inserted++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (inserted > 0) {
            notifyChange(uri);
        }
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        if (code == TRACKS_CARS) {
            throw new IllegalArgumentException("Cannot update " + uri);
        }
        if (code >= ROW_OFFSET) {
            selection = rowSelection(selection);
            selectionArgs = rowSelectionArgs(uri, selectionArgs);
        }
        int count = databaseHelper.getWritableDatabase().update(table(code), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        if (code == TRACKS_CARS) {
            throw new IllegalArgumentException("Cannot delete from " + uri);
        }
        if (code >= ROW_OFFSET) {
            selection = rowSelection(selection);
            selectionArgs = rowSelectionArgs(uri, selectionArgs);
        }
        int count = databaseHelper.getWritableDatabase().delete(table(code), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
