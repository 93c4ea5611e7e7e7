package app.tracking;

import ej.d_2;

/**
 * What value holds depends on kind. For kind 0 it is the track id to select.
 * Kinds 1 and 2 were dropped as copies of library internals (Play-services measurement
 * classes oa.b_2 and oa.l2_2; no app code creates them).
 */
public final class TrackReloadTask implements Runnable {
    public final int kind;
    public final Object target;
    public final long value;

    public TrackReloadTask(Object target, int kind, long value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                TrackDataProvider trackDataProvider = (TrackDataProvider) this.target;
                long currentTrackId = trackDataProvider.selectedTrackId;
                long trackId = this.value;
                // Reselecting the current track is logged and skipped, which avoids a full reload.
                if (trackId == currentTrackId) {
                    String message = "Not reloading track " + trackId;
                    Object[] logArgs = new Object[0];
                    d_2.a.f(message, logArgs);
                    return;
                }
                // The id is stored before reloadData runs, so the reload uses the new track.
                trackDataProvider.selectedTrackId = trackId;
                TrackDataProvider.reloadData(trackDataProvider);
                return;
        }
    }
}
