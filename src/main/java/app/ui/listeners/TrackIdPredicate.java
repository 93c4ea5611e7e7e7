/*
 * Matches a Track whose id equals the stored id; MainActivityTask uses it with removeIf to drop
 * the recording track. Any other object type throws ClassCastException.
 */
package app.ui.listeners;

import com.google.android.apps.mytracks.content.Track;

import java.util.function.Predicate;

public final class TrackIdPredicate implements Predicate {
    public final long trackId;

    public TrackIdPredicate(long trackId) {
        this.trackId = trackId;
    }

    @Override
    public final boolean test(Object arg0) {
        Track t = (Track) arg0;
        return t.id == trackId;
    }
}
