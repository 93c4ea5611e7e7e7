package app.tracklist;

/**
 * Returns one of the long values of a {@link TrackMapHolder}, selected by kind.
 */
public final class TrackRangeValue {

    public final TrackMapHolder header;
    public final int kind;

    public TrackRangeValue(TrackMapHolder event, int kind) {
        this.kind = kind;
        this.header = event;
    }

    /**
     * Kind 0 gives boundTrackId. Kind 1 and any other value give version.
     */
    public long getBoundary() {
        switch (this.kind) {
            case 0: {
                return this.header.boundTrackId;
            }
            case 1:
            default: {
                return this.header.version;
            }
        }
    }
}
