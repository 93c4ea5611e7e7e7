/*
 * Changes a track's category either through a TrackListViewModel's repository or, for kind 0,
 * directly against the database for a MainFragment. The kind 0 path loads the track and writes
 * only when the category differs. It then resets the track's sync status, saves the track, and
 * requests a sync of that track when sync is enabled in the fragment's preferences.
 */
package app.callbacks;

import app.database.DatabaseProvider;
import app.logging.AppLog;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.sync.SyncManager;
import app.tracklist.TrackListViewModel;
import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.support.AppUtils;

import java.util.concurrent.ExecutorService;

public final class CategoryUpdateTask implements Runnable {
    public final int categoryId;
    public final int kind;
    /**
     * A MainFragment when kind is 0, and a TrackListViewModel for any other kind; run casts it
     * without checking.
     */
    public final Object target;
    public final long trackId;

    public CategoryUpdateTask(Object target, long trackId, int categoryId, int kind) {
        this.kind = kind;
        this.target = target;
        this.trackId = trackId;
        this.categoryId = categoryId;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int categoryId = this.categoryId;
        long trackId = this.trackId;
        Object target = this.target;
        switch (kind) {
            // Passes categoryId first and trackId second, so the argument order must match
            // updateCategory.
            default: {
                ((TrackListViewModel)target).repository.updateCategory(categoryId, trackId);
                break;
            }
            case 0: {
                MainFragment mainFragment = (MainFragment)target;
                ExecutorService executorService = MainFragment.executor;
                try {
                    MyTracksProviderUtilsImpl dataHelper = DatabaseProvider.getProviderUtils(mainFragment.requireContext());
                    Track track = dataHelper.getTrackById(trackId);
                    // A missing track or an unchanged category means no write and no sync.
                    if (track != null && track.trackCategory != categoryId) {
                        track.trackCategory = categoryId;
                        // Resets syncStatus to 0 before saving, the same reset TrackCarUpdateTask
                        // applies when it changes a track's car.
                        track.syncStatus = 0;
                        dataHelper.updateTrack(track);
                        // A sync is requested only when the preference allows it; the category is
                        // saved locally either way.
                        if (AppUtils.isSyncEnabled(mainFragment.sharedPrefs)) {
                            SyncManager.getInstance(mainFragment.requireContext()).syncTrack(trackId, false, false);
                        }
                    }
                }
                catch (Exception exception) {
                    // Every exception is logged and swallowed here, so callers get no failure
                    // signal.
                    AppLog.logger.error(exception, "Failed to update category for recording track", new Object[0]);
                }
            }
        }
    }
}
