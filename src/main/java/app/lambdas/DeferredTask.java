package app.lambdas;

import app.logging.AppLog;
import app.map.LocationFix;
import app.map.TrackOverlay;
import app.tracking.PreferenceChangeListener;
import provider.Track2;
import app.tracklist.TrackListViewModel;
import app.ui2.CallbackHolder;

import com.synovia.mycartracks.R;

import sync.SyncState;

import java.util.ArrayList;

/**
 * The app's deferred work posted to a thread or handler; kind picks the work and target is what it
 * works on. Kind 8 (the recording map, on a new waypoint): queues a break in the track line on the
 * TrackOverlay, as the stats map does for a waypoint. Kind 16 (target: the track list's
 * PreferenceChangeListener) rebuilds every loaded track row with the mileage and unit settings that
 * the repository has just read again, then posts the rows. The HUD's kind 7 has no body in the
 * recovered source, so it does nothing here. Kind 26 (target: the export of all tracks, once its
 * format is chosen) shows the export's progress dialog. A kind not written here is refused.
 */
public final class DeferredTask implements Runnable {

    public final Object target;
    public final int kind;

    public DeferredTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7:
                break;
            case 8:
                if (!((TrackOverlay) target).queue.offer(new LocationFix())) {
                    AppLog.logger.error("Unable to add to pendingLocations.");
                }
                break;
            case 16: {
                TrackListViewModel vm = (TrackListViewModel) ((PreferenceChangeListener) target).target;
                ArrayList<Long> ids;
                synchronized (vm.tracksById) {
                    ids = new ArrayList<>(vm.tracksById.keySet());
                }
                for (Long id : ids) {
                    Track2 row = vm.repository.loadTrack(id);
                    if (row != null) {
                        synchronized (vm.tracksById) {
                            if (vm.tracksById.containsKey(id)) {
                                vm.tracksById.put(id, row);
                            }
                        }
                    }
                }
                TrackListViewModel.postRows(vm, false, vm.trackListData);
                return;
            }
            case 26: {
                SyncState state = (SyncState) target;
                state.progress = new CallbackHolder(state.activity, state.activity.getString(R.string.progress_title),
                        state.activity.getString(R.string.export_tracks_progress_message));
                state.progress.showIfHidden();
                break;
            }
            default:
                throw new UnsupportedOperationException("DeferredTask kind " + kind);
        }
    }
}
