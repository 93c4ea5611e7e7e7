package app.location;

import android.content.Context;
import android.os.Looper;

/** The location helper under the name the stats map screens and their click listeners use. */
public class TrackStatsLoader extends LocationHelper {

    public TrackStatsLoader(Context context, Looper looper) {
        super(context, looper);
    }
}
