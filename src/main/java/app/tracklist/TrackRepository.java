/*
 * Reads a calendar month of non-deleted tracks through the provider utilities and converts each
 * Track into a Track2 row, adding car details and, for qualifying trips, a saved-mileage amount.
 * loadSettings reads the mileage settings into volatile fields, so conversions on the executor
 * thread see values that were set on another thread. The constructor registers a content observer
 * on the tracks URI, which TrackListViewModel.onCleared unregisters. updateCategory writes a
 * category change back to the database and may request a sync.
 */
package app.tracklist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.google.android.gms.internal.contextmanager.q1_2;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.MileageRateUtils;
import com.synovia.mycartracks.support.PreferenceStore;

import app.callbacks.CallbackAdapter;
import app.callbacks.MultiContentObserver;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import provider.TrackProviderContract;
import database.DatabaseProvider;
import logging.AppLog;
import provider.Track2;
import app.sync.SyncManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Loads tracks from DB, formats them for display, and observes DB changes.
 */
public final class TrackRepository {

    public final Context appContext;
    public final SharedPreferences prefs;
    public final MyTracksProviderUtilsImpl database;

    /**
     * Set by loadSettings and read by addSavedMileageToTrackItem, which can run on a different
     * thread.
     */
    public volatile boolean mileageEnabled;
    public volatile Pair mileageState;
    public volatile boolean metricUnits;

    public final MultiContentObserver contentObserver;
    /**
     * Assigned by TrackListViewModel right after construction.
     */
    public CallbackAdapter reloadCallback;

    public TrackRepository(Context context, SharedPreferences prefs) {
        this.appContext = context.getApplicationContext();
        this.prefs = prefs;
        this.database = DatabaseProvider.getProviderUtils(appContext);
        loadSettings();
        this.contentObserver = new MultiContentObserver(this,
                new Handler(Looper.getMainLooper()), 3);
        // notifyForDescendants is true, so changes to any URI under CONTENT_URI are reported;
        // callbacks arrive through a handler on the main looper.
        this.appContext.getContentResolver().registerContentObserver(
                TrackProviderContract.CONTENT_URI, true, contentObserver);
    }

    public final Track2 toTrackItem(Track track) {
        Track2 item = new Track2();
        item.trackId     = track.id;
        item.name        = track.name;
        item.description = track.description;
        item.category    = track.trackCategory;
        item.reviewed    = track.reviewed;

        TripStatistics stats = track.stats;
        // Without stats, distance, duration and start time keep the initial values of Track2.
        if (stats != null) {
            item.distance       = stats.totalDistance;
            item.durationMillis = stats.totalTime;
            item.startTime      = stats.startTime;
        }

        // A carId of -1 means no car. A failed lookup is logged, and the track is still returned
        // without car fields.
        if (track.carId != -1L) {
            try {
                Car car = database.getCarById(track.carId);
                if (car != null) {
                    item.carId = car.id;
                    item.carBrand = car.brand;
                    item.carModel = car.model;
                    item.carYear = car.year;
                }
            } catch (Exception e) {
                Object[] os = {item.trackId};
                AppLog.logger.error(e, "Failed to load car for trackId=%d", os);
            }
        }

        item.syncStatus = track.syncStatus;
        // Mileage starts as null, so a track that does not qualify shows none; buildDisplayRows
        // only sums mileage that is non-null, positive and has a unit.
        item.mileage = null;
        item.mileageUnit = null;
        addSavedMileageToTrackItem(item);
        return item;
    }

    private void addSavedMileageToTrackItem(Track2 item) {
        // Mileage applies only when the rate settings are valid, the category mapped by q1_2.b
        // equals 1, and both start time and distance are positive.
        if (!mileageEnabled) {
            return;
        }
        int trackCategory = q1_2.b(item.category);
        boolean businessTrip = trackCategory == 1;
        if (!businessTrip || item.startTime <= 0 || item.distance <= 0) {
            return;
        }
        try {
            // The distance the database reports for this start time, excluding this track, is
            // passed along with the trip's own distance. The result pair holds the amount first
            // and the unit second, and only a positive amount is stored.
            double trackDistance = database.getDistanceExcludingTrack(item.startTime, item.trackId);
            Pair savedMileage = MileageRateUtils.reimbursementForDistance(
                    item.startTime,
                    item.distance,
                    trackDistance,
                    metricUnits,
                    mileageState);
            if (savedMileage != null && savedMileage.first != null && (Double) savedMileage.first > 0) {
                item.mileage = (Double) savedMileage.first;
                item.mileageUnit = (String) savedMileage.second;
            }
        } catch (Exception e) {
            Object[] os = {item.trackId};
            AppLog.logger.error(e, "Failed to calculate saved mileage for trackId=%d", os);
        }
    }

    public final void loadSettings() {
        mileageEnabled = MileageRateUtils.isRateStateValid(prefs);
        mileageState = MileageRateUtils.loadRateDetails(prefs);
        // Metric units default to true when the preference is missing.
        metricUnits = prefs.getBoolean(appContext.getString(R.string.metric_units_key), true);
    }

    /**
     * Updates track category and updates selected category if it was current track.
     */
    public final void updateCategory(int category, long trackId) {
        Context context = this.appContext;
        MyTracksProviderUtilsImpl database = this.database;
        SharedPreferences prefs = this.prefs;
        try {
            Track track = database.getTrackById(trackId);
            if (track != null) {
                // A changed category resets syncStatus to 0.
                boolean categoryChanged = track.trackCategory != category;
                if (categoryChanged) {
                    track.trackCategory = category;
                    track.syncStatus = 0;
                }
                // With both manual-review preferences on, the track is marked reviewed even when
                // its category is unchanged, and updateTrack runs in either case.
                if (PreferenceStore.isManualCategoryReviewEnabled(prefs)
                        && PreferenceStore.isManualReviewOnCategoryChangeEnabled(prefs)
                        && track.reviewed != 1) {
                    track.reviewed = 1;
                }
                database.updateTrack(track);
                // The value is -1 when nothing is recording; only a change on the recording track
                // updates the selected category and its timestamp.
                long currentTrack = prefs.getLong(context.getString(R.string.recording_track_key), -1L);
                if (categoryChanged && currentTrack == trackId) {
                    Object[] os = {trackId};
                    AppLog.logger.debug("Updating category for CURRENT recording track id=%d", os);
                    AppUtils.setSelectedCategoryId(category, prefs);
                    PreferenceStore.setSelectedCategoryIdSetTimestamp(System.currentTimeMillis(), prefs);
                }
                // A sync is requested only on a real change and when preference_schedule is on,
                // which is the default when it is unset.
                if (categoryChanged
                        && prefs.getBoolean("preference_schedule", true)) {
                    SyncManager.getInstance(context).syncTrack(trackId, false, false);
                }
            }
        } catch (Exception e) {
            Object[] os = {trackId};
            AppLog.logger.error(e, "Failed updating category for trackId=%d", os);
        }
    }

    public final Track2 loadTrack(long trackId) {
        // Returns null both for a missing track and after a logged failure.
        try {
            Track track = database.getTrackById(trackId);
            if (track == null) return null;
            return toTrackItem(track);
        } catch (Exception e) {
            Object[] os = {trackId};
            AppLog.logger.error(e, "Failed to load track id=%d", os);
            return null;
        }
    }

    /**
     * Loads tracks for a specific year+month from the DB.
     * Called from BG thread.
     */
    public final ArrayList<Track2> loadTrackRowsForMonth(int year, int month) {
        try {
            Calendar cal = Calendar.getInstance();
            // clear() zeroes the time fields, so monthStart is local midnight on day 1. The month
            // is converted to Calendar's zero-based form, and adding one month rolls over the
            // year: month 12 of year Y gives a range ending at January 1 of Y+1.
            cal.clear();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month - 1);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            long monthStart = cal.getTimeInMillis();
            cal.add(Calendar.MONTH, 1);
            long monthEnd = cal.getTimeInMillis();
            String args[] = new String[] {String.valueOf(monthStart), String.valueOf(monthEnd)};

            ArrayList<Track2> result = new ArrayList<>();
            // starttime must lie in [monthStart, monthEnd), so a track at midnight on the next
            // month's first day belongs to the next month; deleted rows are excluded.
            // buildDisplayRows sorts again, so the DESC order does not decide the display order.
            ArrayList<Track> tracks = database.queryTracks(
                    "(starttime >= ? AND starttime < ?) AND (deleted IS NULL OR deleted = 0)",
                    args, "starttime DESC");
            for (Track track : tracks) {
                result.add(toTrackItem(track));
            }
            return result;
        } catch (Exception e) {
            Object[] os = {year, month};
            AppLog.logger.error(e, "loadTrackRowsForMonth failed for %d-%02d", os);
            return new ArrayList<>();
        }
    }

}
