package app.tracklist;

/**
 * A row of the track list: the adapter and the diff callback tell the kinds apart by their class
 * (day summary, month summary, track, map events) and compare rows with each kind's equals.
 */
public abstract class TrackListItem {
}
