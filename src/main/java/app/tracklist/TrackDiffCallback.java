/*
 * Tells RecyclerView's DiffUtil how list rows relate across updates. Identity is decided by row
 * type: summary rows match by dateKey, track rows by trackId, and the HideMapEvent and
 * ClearMapEvent rows by their type alone. Content equality defers to equals. For a changed track
 * row, getChangePayload names which parts of the Track2 differ, which allows a partial rebind.
 */
package app.tracklist;

import androidx.recyclerview.widget.DiffUtil;

import provider.Track2;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;

public final class TrackDiffCallback extends DiffUtil.ItemCallback {

    /**
     * The callback keeps no state, so one shared instance serves every list.
     */
    public static final TrackDiffCallback INSTANCE = new TrackDiffCallback();

    @Override
    public boolean areItemsTheSame(Object a, Object b) {
        TrackListItem aEntry = (TrackListItem) a;
        TrackListItem bEntry = (TrackListItem) b;
        // Rows of different classes are never the same item; this check also lets the casts below
        // treat bEntry as the same type as aEntry.
        if (aEntry.getClass() != bEntry.getClass()) {
            return false;
        }
        if (aEntry instanceof TrackSummary) {
            return ((TrackSummary) aEntry).dateKey
                    .equals(((TrackSummary) bEntry).dateKey);
        }
        if (aEntry instanceof DaySummaryItem) {
            return ((DaySummaryItem) aEntry).dateKey
                    .equals(((DaySummaryItem) bEntry).dateKey);
        }
        if (aEntry instanceof TrackMapKey) {
            return ((TrackMapKey) aEntry).trackId
                    == ((TrackMapKey) bEntry).trackId;
        }
        // For any other class, only HideMapEvent and ClearMapEvent count as the same item, one per
        // type; every remaining class returns false.
        return aEntry instanceof HideMapEvent
                || aEntry instanceof ClearMapEvent;
    }

    @Override
    public boolean areContentsTheSame(Object a, Object b) {
        return ((TrackListItem) a).equals((TrackListItem) b);
    }

    @Override
    public Object getChangePayload(Object a, Object b) {
        TrackListItem aEntry = (TrackListItem) a;
        TrackListItem bEntry = (TrackListItem) b;
        // Only a change from one track row to another produces a payload; a null payload leads
        // DiffUtil to do a full rebind.
        if (!(aEntry instanceof TrackMapKey)
                || !(bEntry instanceof TrackMapKey)) {
            return null;
        }
        Track2 oldTrack = ((TrackMapKey) aEntry).track;
        Track2 newTrack = ((TrackMapKey) bEntry).track;
        if (((TrackMapKey) aEntry).trackId
                != ((TrackMapKey) bEntry).trackId) {
            return null;
        }
        // The LinkedHashSet keeps the keys unique and in insertion order; for example, a new name
        // plus a new carYear yields [payload_title, payload_car, payload_map_color].
        AbstractCollection changes = new LinkedHashSet();
        if (!Objects.equals(oldTrack.name, newTrack.name) ||
            !Objects.equals(oldTrack.description, newTrack.description)) {
            changes.add("payload_title");
        }
        if (oldTrack.syncStatus != newTrack.syncStatus) {
            changes.add("payload_sync");
        }
        if (oldTrack.reviewed != newTrack.reviewed) {
            changes.add("payload_reviewed");
        }
        if (oldTrack.category != newTrack.category) {
            changes.add("payload_category");
        }
        // Double.compare is used instead of != so that two NaN distances compare as equal.
        if (Double.compare(oldTrack.distance, newTrack.distance) != 0
                || oldTrack.durationMillis != newTrack.durationMillis) {
            changes.add("payload_distance_time");
        }
        if (!Objects.equals(oldTrack.carBrand, newTrack.carBrand)
                || !Objects.equals(oldTrack.carModel, newTrack.carModel)
                || oldTrack.carYear != newTrack.carYear) {
            changes.add("payload_car");
        }
        // A change to carYear adds both payload_car above and payload_map_color here.
        if (oldTrack.carYear != newTrack.carYear) {
            changes.add("payload_map_color");
        }
        if (oldTrack.startTime != newTrack.startTime) {
            changes.add("payload_start_time");
        }
        if (!Objects.equals(oldTrack.mileage, newTrack.mileage) ||
            !Objects.equals(oldTrack.mileageUnit, newTrack.mileageUnit)) {
            changes.add("payload_saved");
        }
        // An empty set becomes null, meaning no partial payload is sent.
        return changes.isEmpty() ? null : new ArrayList(changes);
    }

}
