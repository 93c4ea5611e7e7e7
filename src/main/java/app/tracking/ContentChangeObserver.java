package app.tracking;

import android.database.ContentObserver;
import android.os.Handler;

import androidx.appcompat.widget.g4_2;

/**
 * Turns content changes into table-refresh tasks on the TrackDataProvider held in owner.t. The
 * owner's v field supplies the Handler that delivers onChange.
 */
public final class ContentChangeObserver extends ContentObserver {
    public final int kind;
    public final g4_2 owner;

    public ContentChangeObserver(g4_2 owner, int kind) {
        super((Handler) owner.v);
        this.kind = kind;
        // Both branches store the owner. kind takes effect only in onChange.
        switch (kind) {
            case 1:
                this.owner = owner;
                return;
            default:
                this.owner = owner;
                return;
        }
    }

    @Override
    public final void onChange(boolean selfChange) {
        // selfChange is ignored. Kind 0 refreshes track points, and any other kind refreshes
        // tracks.
        switch (this.kind) {
            case 0:
                TrackDataProvider trackDataProvider = (TrackDataProvider) this.owner.t;
                trackDataProvider.execute(new TableRefreshTask(trackDataProvider, 2));
                return;
            default:
                TrackDataProvider trackDataProvider2 = (TrackDataProvider) this.owner.t;
                trackDataProvider2.execute(new TableRefreshTask(trackDataProvider2, 1));
                return;
        }
    }
}
