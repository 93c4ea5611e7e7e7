/*
 * On click, flips the track's category between 0 and 1, saves the track through the fragment's
 * track store, and syncs it when syncing is enabled. It then reloads the track list and closes the
 * bottom sheet.
 */
package app.callbacks;

import android.view.View;

import androidx.appcompat.app.q0_2;
import androidx.fragment.app.FragmentActivity;

import app.sync.SyncManager;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.fragment.RecordingStatsDetailsFragment;
import com.synovia.mycartracks.support.AppUtils;

import dialogs.TrackBottomSheetDialog;

public final class TrackTypeClickListener implements View.OnClickListener {

    public final q0_2 holder;
    public final Track track;
    public final FragmentActivity activity;
    public final Long trackId;

    public final TrackBottomSheetDialog dialog;



    public TrackTypeClickListener(q0_2 holder, Track track, FragmentActivity activity, Long trackId, TrackBottomSheetDialog dialog) {
        this.holder = holder;
        this.track = track;
        this.activity = activity;
        this.trackId = trackId;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The holder's w field must hold a RecordingStatsDetailsFragment, or the cast throws.
        RecordingStatsDetailsFragment f = (RecordingStatsDetailsFragment) holder.w;
        // Only 1 becomes 0; every other value becomes 1, so a category of 2 turns into 1.
        track.trackCategory = (track.trackCategory == 1) ? 0 : 1;

        f.trackStore.updateTrack(track);

        // The sync uses the trackId passed in at construction, not an id read from the track
        // object.
        if (AppUtils.isSyncEnabled(f.preferences))
            SyncManager.getInstance(activity).syncTrack(trackId, false, false);

        // Reloading after the save lets the list show the new category before the dialog closes.
        f.loadTracks();
        dialog.dismiss();
    }
}
