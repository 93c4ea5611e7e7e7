package provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Metadata for tracks together with their cars.
 *
 */
public abstract class TrackCarsContract {
    /**
     * Both column arrays contain _ID and name, so using them in one projection yields duplicate
     * column names.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.synovia.mycartracks/trackscars");

    /**
     * Columns of the track.
     */
    public static final String[] TRACK_COLUMNS = {BaseColumns._ID, "name",
            "carId", "description",
            "trackCategory", "sync",
            "starttime", "totaldistance",  "totaltime"};

    /**
     * Columns of the car.
     */
    public static final String[] CAR_COLUMNS = { BaseColumns._ID, "name",
            "description",   "color"};
}
