/*
 * Moves a track to another car through the CarsFragment held by a CallbackHolder. It skips the
 * write when the track is missing or already on that car. Otherwise it resets the track's sync
 * status, saves it, and requests a sync when sync is enabled. Reading and writing are in separate
 * try blocks, so a failure in either one is logged and ends the run.
 */
package app.callbacks;

import app.logging.AppLog;
import app.sync.SyncManager;
import app.ui2.CallbackHolder;
import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.support.AppUtils;

public final class TrackCarUpdateTask implements Runnable {
    public final long carId;
    public final CallbackHolder owner;
    public final long trackId;

    public TrackCarUpdateTask(CallbackHolder holder, long trackId, long carId) {
        this.owner = holder;
        this.trackId = trackId;
        this.carId = carId;
    }

    @Override
    public final void run() {
        long trackId = this.trackId;
        // The cast is outside both try blocks, so a target that is not a CarsFragment throws
        // instead of being logged.
        CarsFragment carsFragment = (CarsFragment)this.owner.target;
        Track track;
        long currentCarId;
        try {
            track = carsFragment.carsHelper.getTrackById(trackId);
            if (track == null) {
                return;
            }
            currentCarId = track.carId;
        }
        catch (Exception exception) {
            AppLog.logger.error(exception, "Failed updating car for recording track", new Object[0]);
            return;
        }
        long carId = this.carId;
        // A track already on this car is not rewritten or synced.
        if (currentCarId == carId) {
            return;
        }
        try {
            AppLog.logger.debug("Updating recording track carId: track=%d car=%d", new Object[]{trackId, carId});
            track.carId = carId;
            track.syncStatus = 0;
            carsFragment.carsHelper.updateTrack(track);
            // The track is saved locally either way; only the sync request depends on the
            // preference.
            if (AppUtils.isSyncEnabled(carsFragment.preferences)) {
                SyncManager.getInstance(carsFragment.requireContext()).syncTrack(trackId, false, false);
            }
        }
        catch (Exception exception) {
            AppLog.logger.error(exception, "Failed updating car for recording track", new Object[0]);
        }
    }
}
