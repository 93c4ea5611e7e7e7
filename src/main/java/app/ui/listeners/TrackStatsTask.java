/*
 * Loads one track's statistics for the track stats screen and hands the result to the UI. Action 0
 * reads the selected track, its car, the metric setting and the distance of the car's earlier
 * tracks, then posts a TrackDetailsBinder to the activity's main handler. Action 1 closes the
 * screen when the track is gone. Any other action shows a car-deleted message and closes it.
 */
package app.ui.listeners;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.TrackStatsActivity;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;

import provider.TrackProviderContract;
import logging.AppLog;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

public final class TrackStatsTask implements Runnable {
    public final int action;
    public final TrackStatsActivity activity;

    public TrackStatsTask(TrackStatsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = action;
        // Only action 0 leaves the switch and reaches the loading code; every other action returns
        // after closing the activity.
        switch (i) {
            case 0:
                break;
            case 1:
                Object[] arrayOfObject1 = new Object[0];
                AppLog.logger.info("Track removed while showing detail", arrayOfObject1);
                activity.finish();
                return;
            default:
                AppUtils.showMessage(1, activity, activity.getString(R.string.detail_activity_car_was_deleted_error));
                activity.finish();
                return;
        }
        Handler handler = activity.mainHandler;
        Track trackById = activity.trackQueryHandler.getTrackById(activity.selectedTrackId);
        if (trackById == null) {
            // A missing track posts action 1, so the screen is closed through the main handler.
            handler.post(new TrackStatsTask(activity, 1));
            return;
        }

        TripStatistics stats = trackById.stats;

        Car trackCar = activity.trackQueryHandler.getCarById(trackById.carId);
        if (trackCar == null) {
            // A missing car posts action 2, which falls to the default branch and its message.
            handler.post(new TrackStatsTask(activity, 2));
            return;
        }

        String str = activity.getString(R.string.metric_units_key);
        SharedPreferences prefs = activity.getSharedPreferences("com.synovia.mycartracks",
                android.content.Context.MODE_PRIVATE);
        // Units default to metric when the setting was never stored.
        boolean metric = prefs.getBoolean(str, true);

        // total distance of the car's tracks started before this one
        MyTracksProviderUtilsImpl queryHandler = activity.trackQueryHandler;
        String[] selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(trackCar.id);
        selectionArgs[1] = String.valueOf(stats.startTime);
        // The query sums in the database and returns one row. SUM over no rows yields NULL, which
        // the isNull check turns into 0.0.
        String[] projection = {"SUM(totaldistance)"};
        Cursor cursor = null;
        double previousDistance;
        try {
            cursor = ((ContentResolver) queryHandler.contentResolver)
                    .query(TrackProviderContract.CONTENT_URI, projection, "carId = ? AND starttime < ?",
                            selectionArgs, null);
            previousDistance = cursor != null && cursor.moveToFirst() && !cursor.isNull(0)
                    ? cursor.getDouble(0) : 0.0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The odometer shown is the car's fuelConsumption field plus the earlier tracks' distance
        // plus this track's distance; for example 1000 + 250 + 30 gives 1280.
        double fuelConsumptionTotal = trackCar.fuelConsumption + previousDistance + stats.totalDistance;

        // TrackDetailsBinder fills the views when the main handler runs it.
        handler.post(new TrackDetailsBinder(activity, trackById, stats, trackCar, metric, fuelConsumptionTotal));
    }
}
