/*
 * Stateless list item; any two ClearMapEvent instances are equal.
 */
package app.tracklist;

public final class ClearMapEvent extends TrackListItem {
    @Override public boolean equals(Object o) { return o instanceof ClearMapEvent; }
}
