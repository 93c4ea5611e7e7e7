/*
 * Declares the track-point content URI, ten column names, and a parallel COLUMN_TYPES table with
 * one entry per PROJECTION column, in the same order.
 */
package app.tracks;

import android.net.Uri;
import android.provider.BaseColumns;

public interface TrackPointColumns extends BaseColumns {

    Uri CONTENT_URI = Uri.parse("content://com.example.mycartracks/trackpoints");

    String[] PROJECTION = {"_id", "trackid", "latitude", "longitude", "elevation", "bearing", "time", "accuracy", "speed", "sync"};

    byte[] COLUMN_TYPES = new byte[]{
            (byte) 1, (byte) 1, (byte) 2, (byte) 2, (byte) 3, (byte) 3,
            (byte) 1, (byte) 3, (byte) 3, (byte) 2
    };

}
