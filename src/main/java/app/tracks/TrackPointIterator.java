/*
 * Walks one track's points in _id order through the content resolver, fetching pages of at most
 * 2000 rows. When a full page runs out, it reopens the cursor just after the last _id read. Both
 * hasNext and next may swap in the next page. Column indexes found on the first page are reused
 * for every later page, and closeCursor releases the current page.
 */
package app.tracks;

import android.content.ContentResolver;
import android.database.Cursor;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.support.TrackpointColumns;

import java.util.Iterator;

import provider.TrackpointProviderContract;

public final class TrackPointIterator implements Iterator {

    public final MyTracksProviderUtilsImpl contentHolder;
    public final long trackId;
    /**
     * Current page; null when trackId is negative or the resolver returned null.
     */
    public Cursor cursor;
    /**
     * Holds the _id of the last row returned by next, or -1 before any row.
     */
    public long lastTime;
    public final TrackpointColumns columns;

    /**
     * A startId of -1 starts at the track's first point; a non-negative startId starts at that
     * _id, inclusive.
     */
    public TrackPointIterator(MyTracksProviderUtilsImpl ctx, long startId, long trackId) {
        this.contentHolder = ctx;
        this.trackId = trackId;
        this.lastTime = -1;
        this.cursor = this.queryPage(startId);
        this.columns = this.cursor != null ? new TrackpointColumns(this.cursor) : null;
    }

    /**
     * Returns null for a negative trackId. Otherwise it selects the track's rows, adding a lower
     * _id bound when one is given, sorted by _id and capped at 2000 through the LIMIT in the sort
     * order.
     */
    public final Cursor queryPage(long lastTime) {
        String selection;
        String[] selArgs;
        String sortOrder;

        if (this.trackId < 0L) {
            return null;
        } else {
            if (lastTime >= 0L) {
                selection = "trackid=? AND _id" + ">=" + "?";
                selArgs = new String[]{Long.toString(this.trackId), Long.toString(lastTime)};
            } else {
                selection = "trackid=?";
                selArgs = new String[]{Long.toString(this.trackId)};
            }

            sortOrder = "_id LIMIT 2000";
            return ((ContentResolver) this.contentHolder.contentResolver).query(TrackpointProviderContract.CONTENT_URI, null, selection, selArgs, sortOrder);
        }
    }

    // Loads the next page of at most 2000 points, starting after the last read _id
    public final boolean advance() {
        // A last read _id of 4321 resumes at _id >= 4322; with nothing read yet, the page restarts
        // from the track's first row.
        long lastId = this.lastTime != -1L ? this.lastTime + 1L : -1L;
        this.cursor.close();
        this.cursor = this.queryPage(lastId);
        return this.cursor != null;
    }

    public final void closeCursor() {
        if (this.cursor != null) {
            this.cursor.close();
            this.cursor = null;
        }

    }

    @Override
    public final boolean hasNext() {
        // Only a full 2000-row page sitting on its last row triggers advance; an empty next page
        // reports isAfterLast, so the result is false.
        return this.cursor != null && !this.cursor.isAfterLast() && (!this.cursor.isLast() || this.cursor.getCount() == 2000 && this.advance() && !this.cursor.isAfterLast());
    }

    @Override
    public final Object next() {
        if (this.cursor == null) {
            throw new RuntimeException("Cursor is null!");
        } else {
            // When the current page is exhausted, it loads the next page and tries once more; a
            // null or empty next page throws.
            if (!this.cursor.moveToNext() && (!this.advance() || !this.cursor.moveToNext())) {
                throw new RuntimeException("Empty cursor!");
            }

            this.lastTime = this.cursor.getLong(this.columns.idColumn);
            Trackpoint trackpoint = new Trackpoint("gps");
            MyTracksProviderUtilsImpl.fillTrackpointFromCursor(this.cursor, this.columns, trackpoint);
            return trackpoint;
        }
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
