/*
 * Handles a tap on a track row of the list. It reaches the TracksFragment through the adapter's
 * loader and does nothing when loader is null. It then either toggles the track's id in the
 * adapter's selectedIds or opens a statistics screen. A toggle rebinds only that row with a
 * selection payload, then ends selection mode when no ids remain or shows the context toolbar.
 */
package app.tracklist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.activity.TrackStatsActivity;
import com.synovia.mycartracks.support.AppUtils;

import app.libraries.SwitchableDelegate;

public final class TrackClickAction implements Runnable {

    public final TrackListAdapter adapterOwner;
    public final TrackMapKey item;
    // 0 opens the track, or toggles it while selecting; any other value only toggles the selection.
    public final int mode;

    public TrackClickAction(TrackListAdapter adapterOwner, TrackMapKey item,
            int mode) {
        this.mode = mode;
        this.adapterOwner = adapterOwner;
        this.item = item;
    }

    @Override
    public void run() {
        long trackId;
        switch (this.mode) {
            case 0:
                TrackMapKey item = this.item;
                trackId = item.trackId;
                SwitchableDelegate loader = adapterOwner.loader;
                if (loader != null) {
                    TracksFragment fragment = (TracksFragment) loader.target;
                    // While the context toolbar is visible, a tap adds the track to the
                    // multi-selection or removes it, instead of opening the track.
                    if (((MainActivity3) fragment.requireActivity())
                            .contextToolbarHelper.isToolbarVisible()) {
                        TrackListAdapter adapter = fragment.tracksAdapter;
                        if (adapter.selectedIds.contains(trackId)) {
                            adapter.selectedIds.remove(trackId);
                        } else {
                            adapter.selectedIds.add(trackId);
                        }
                        // A result of -1 means the id has no row in the current list; in that case
                        // the set is still updated but no row is notified.
                        int itemPosition =
                                adapter.findPositionOfId(trackId);
                        if (itemPosition != -1) {
                            // The "payload_selection" payload is passed on to the adapter's bind,
                            // so that the row can refresh only its selection state.
                            adapter.notifyItemChanged(itemPosition, "payload_selection");
                        }
                        // Deselecting the last track empties the set and ends selection mode; any
                        // remaining selection keeps the context toolbar shown.
                        if (fragment.tracksAdapter.selectedIds.size() == 0) {
                            fragment.clearSelection();
                        } else {
                            TracksFragment.showContextToolbar(fragment);
                        }
                    } else {
                        Intent stats;
                        trackId = item.trackId;
                        SharedPreferences prefs = fragment.preferences;
                        Context ctx = fragment.requireContext();
                        String recordingKey = fragment.getString(R.string.recording_track_key);
                        // The stored value defaults to -1 when no recording id is saved, and the
                        // track counts as recording only when its id equals the stored value.
                        long currentlyRecording = prefs.getLong(recordingKey, -1L);
                        // The track being recorded opens StatsActivity3 and any other track opens
                        // TrackStatsActivity; for example, a stored 42 and a tapped 42 pick
                        // StatsActivity3.
                        if (trackId == currentlyRecording) {
                            stats = new Intent(ctx, StatsActivity3.class);
                        } else {
                            stats = new Intent(ctx, TrackStatsActivity.class);
                        }
                        // The id is written to preferences before startActivity is called, because
                        // the intent itself carries no extras.
                        AppUtils.setSelectedTrackId(trackId, fragment.preferences);
                        fragment.startActivity(stats);
                    }
                }
                return;
            // Any non-zero mode toggles the selection whether or not the toolbar is visible, so it
            // can also start selection mode.
            default:
                loader = adapterOwner.loader;
                if (loader != null) {
                    TracksFragment fragment = (TracksFragment) loader.target;
                    TrackListAdapter adapter = fragment.tracksAdapter;
                    long id = this.item.trackId;
                    if (adapter.selectedIds.contains(id)) {
                        adapter.selectedIds.remove(id);
                    } else {
                        adapter.selectedIds.add(id);
                    }
                    int pos = adapter.findPositionOfId(id);
                    if (pos != -1) {
                        adapter.notifyItemChanged(pos, "payload_selection");
                    }
                    if (fragment.tracksAdapter.selectedIds.size() == 0) {
                        fragment.clearSelection();
                    } else {
                        TracksFragment.showContextToolbar(fragment);
                    }
                }
        }
    }
}
