/*
 * Listens for content changes and forwards each one to the TrackDataProvider found in
 * owner.provider by passing a TableRefreshTask to its execute method, so onChange itself does no
 * refresh work.
 */
package app.tracking;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Turns content changes into table-refresh tasks on the TrackDataProvider held in owner.provider.
 * The owner's handler field supplies the Handler that delivers onChange.
 */
public final class ContentChangeObserver extends ContentObserver {
    public final int kind;
    public final DataSourceManager owner;

    public ContentChangeObserver(DataSourceManager owner, int kind) {
        // The cast throws ClassCastException if owner.handler holds anything other than a Handler.
        super((Handler) owner.handler);
        this.kind = kind;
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
        // Kind 0 queues task kind 2, which refreshes both sampled track-point tables; every other
        // kind queues task kind 1, which refreshes the tracks table.
        switch (this.kind) {
            case 0:
                TrackDataProvider trackDataProvider = (TrackDataProvider) this.owner.provider;
                trackDataProvider.execute(new TableRefreshTask(trackDataProvider, 2));
                return;
            default:
                TrackDataProvider trackDataProvider2 = (TrackDataProvider) this.owner.provider;
                trackDataProvider2.execute(new TableRefreshTask(trackDataProvider2, 1));
                return;
        }
    }
}
