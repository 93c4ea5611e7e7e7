/*
 * Updates the category or the reviewed flag for a batch of tracks in two steps. Kind 0 writes the
 * category and kind 1 the reviewed flag to storage, on whatever thread runs the task. If the
 * fragment is still added, each then posts a new task of kind 3 or 2, with the same ids and value,
 * to the UI thread. Those kinds replace the matching entries in the view model's tracksById map
 * with edited copies, repost the rows when anything changed, and clear the fragment's selection.
 */
package app.tracklist;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.gms.internal.contextmanager.q1_2;
import com.synovia.mycartracks.support.PreferenceStore;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import logging.AppLog;
import provider.Track2;

import java.util.ArrayList;

public final class TrackUpdateTask implements Runnable {
    public final int kind;
    public final TracksFragment fragment;
    public final ArrayList trackIds;
    public final int value;

    // 0 = update category, 1 = update reviewed flag, 2 = apply reviewed flag to list, 3 = apply category to list
    public TrackUpdateTask(TracksFragment tracksFragment, ArrayList arrayList, int i, int i2) {
        this.kind = i2;
        this.fragment = tracksFragment;
        this.trackIds = arrayList;
        this.value = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                TracksFragment fragment3 = this.fragment;
                // A new repository is built on each run from the fragment's context and
                // preferences; requireContext throws if the fragment is detached by then.
                final TrackRepository repository2 = new TrackRepository(fragment3.requireContext(), fragment3.preferences);
                ArrayList trackIds2 = this.trackIds;
                final int categoryValue = this.value;
                // Each id must be a Long, or the cast throws.
                for (Object trackId2 : trackIds2) {
                    repository2.updateCategory(categoryValue, (Long) trackId2);
                }
                // requireActivity is reached only while the fragment is added. If it is not, the
                // stored changes stay and the list is not updated.
                if (this.fragment.isAdded()) {
                    TracksFragment fragment4 = this.fragment;
                    fragment4.requireActivity().runOnUiThread(new TrackUpdateTask(fragment4, this.trackIds, this.value, 3));
                    return;
                }
                return;
            case 1:
                TracksFragment fragment = this.fragment;
                final TrackRepository repository = new TrackRepository(fragment.requireContext(), fragment.preferences);
                ArrayList trackIds = this.trackIds;
                final int reviewedValue = this.value;
                for (Object trackIdObject : trackIds) {
                    final Long create = (Long) trackIdObject;
                    final long trackId = create.longValue();
                    final MyTracksProviderUtilsImpl database = repository.database;
                    // Each track is read and written inside its own try, so a failure is logged
                    // with its id and the loop moves on to the next track.
                    try {
                        final Track track = database.getTrackById(trackId);
                        // Missing tracks, and tracks already holding the value, are not written.
                        if (track != null && track.reviewed != reviewedValue) {
                            track.reviewed = reviewedValue;
                            database.updateTrack(track);
                        }
                    } catch (Exception e) {
                        AppLog.logger.error(e, "Failed updating reviewed for trackId=%d", new Object[]{create});
                    }
                }
                if (this.fragment.isAdded()) {
                    TracksFragment fragment2 = this.fragment;
                    fragment2.requireActivity().runOnUiThread(new TrackUpdateTask(fragment2, this.trackIds, this.value, 2));
                    return;
                }
                return;
            case 2:
                TracksFragment fragment5 = this.fragment;
                ArrayList trackIds3 = this.trackIds;
                int reviewedValue2 = this.value;
                if (fragment5.isAdded()) {
                    TrackListViewModel viewModel = fragment5.tracksViewModel;
                    if (viewModel != null) {
                        boolean changed = false;
                        // Reads and replacements of tracksById happen while holding the map's own
                        // monitor.
                        synchronized (viewModel.tracksById) {
                            for (Object trackIdObject : trackIds3) {
                                Long create2 = (Long) trackIdObject;
                                Track2 track = (Track2) viewModel.tracksById.get(create2);
                                if (track != null && track.reviewed != reviewedValue2) {
                                    // Stored Track2 objects are not edited in place; a copy with
                                    // the new value replaces the entry.
                                    Track2 copy = TrackListViewModel.copyTrackItem(track);
                                    copy.reviewed = reviewedValue2;
                                    viewModel.tracksById.put(create2, copy);
                                    changed = true;
                                }
                            }
                        }
                        // Rows are reposted only when at least one entry was replaced.
                        if (changed) {
                            TrackListViewModel.postRows(viewModel, false, viewModel.trackListData);
                        }
                    }
                    // The selection is cleared even when the view model is null or nothing
                    // changed.
                    fragment5.clearSelection();
                    return;
                }
                return;
            default:
                TracksFragment fragment6 = this.fragment;
                ArrayList trackIds4 = this.trackIds;
                int categoryValue2 = this.value;
                if (fragment6.isAdded()) {
                    TrackListViewModel viewModel2 = fragment6.tracksViewModel;
                    if (viewModel2 != null) {
                        boolean changed = false;
                        // Reviewed is set to 1 on the copies only when both manual review
                        // preferences are enabled.
                        boolean autoReview = PreferenceStore.isManualCategoryReviewEnabled(viewModel2.prefs) && PreferenceStore.isManualReviewOnCategoryChangeEnabled(viewModel2.prefs);
                        synchronized (viewModel2.tracksById) {
                            for (Object trackIdObject : trackIds4) {
                                final Long trackId = (Long) trackIdObject;
                                final Track2 track = (Track2) viewModel2.tracksById.get(trackId);
                                if (track == null) continue;
                                final Track2 copy = TrackListViewModel.copyTrackItem(track);
                                // Category and syncStatus change only for tracks whose category
                                // differs, yet every found track is replaced and counts as a
                                // change. Example: ids 5 and 7, value 2, autoReview off, track 5
                                // already in category 2 and track 7 absent. Track 5 gets an
                                // identical copy, changed becomes true and the rows are reposted.
                                if (track.category != categoryValue2) {
                                    copy.category = categoryValue2;
                                    copy.syncStatus = 0;
                                }
                                if (autoReview) {
                                    copy.reviewed = 1;
                                }
                                viewModel2.tracksById.put(trackId, copy);
                                changed = true;
                            }
                        }
                        if (changed) {
                            TrackListViewModel.postRows(viewModel2, false, viewModel2.trackListData);
                        }
                    }
                    fragment6.clearSelection();
                    return;
                }
                return;
        }
    }

}
