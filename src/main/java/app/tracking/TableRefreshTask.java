/*
 * Runs one refresh for a TrackDataProvider, chosen by kind. Kind 0 resynchronises the provider's
 * DataSourceManager with the registered listener types and reloads the data, kind 1 notifies
 * tracks-table listeners, and any other value notifies sampled-in and sampled-out track-point
 * listeners together.
 */
package app.tracking;

public final class TableRefreshTask implements Runnable {
    public final int kind;
    public final TrackDataProvider owner;

    public TableRefreshTask(TrackDataProvider trackDataProvider, int kind) {
        this.kind = kind;
        this.owner = trackDataProvider;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                TrackDataProvider trackDataProvider = this.owner;
                DataSourceManager sourceListener = trackDataProvider.dataSourceManager;
                // Kind 0 does nothing while dataSourceManager is null, so reloadData is skipped
                // too.
                if (sourceListener != null) {
                    sourceListener.updateListeners(trackDataProvider.dataListeners.getRegisteredTypes());
                    TrackDataProvider.reloadData(trackDataProvider);
                    return;
                }
                return;
            case 1:
                TrackDataProvider trackDataProvider2 = this.owner;
                trackDataProvider2.notifyTracksTableUpdate(trackDataProvider2.dataListeners.getListeners(DatabaseTable.TRACKS_TABLE));
                return;
            default:
                TrackDataProvider trackDataProvider3 = this.owner;
                // Both listener sets come from the same registry and are delivered in one call
                // with the flag true.
                trackDataProvider3.notifyTrackPointsTableUpdate(true, trackDataProvider3.dataListeners.getListeners(DatabaseTable.SAMPLED_IN_TRACK_POINTS_TABLE), this.owner.dataListeners.getListeners(DatabaseTable.SAMPLED_OUT_TRACK_POINTS_TABLE));
                return;
        }
    }
}
