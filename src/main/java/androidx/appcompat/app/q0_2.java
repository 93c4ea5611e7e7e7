package androidx.appcompat.app;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.callbacks.ActionClickListener;
import app.callbacks.TrackTypeClickListener;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.fragment.RecordingStatsDetailsFragment;

import dialogs.TrackBottomSheetDialog;

/**
 * The app's "more" button of the last track on the recording stats card (an app class under the
 * package name its callers use): it opens the track's bottom sheet, whose first item opens the
 * track details (ActionClickListener id 1) and whose second switches the track between personal
 * and business (TrackTypeClickListener). t is the activity, u the track id, v the track and w the
 * stats card.
 */
public final class q0_2 implements View.OnClickListener {

    public final FragmentActivity t;
    public final Long u;
    public final Track v;
    public final RecordingStatsDetailsFragment w;

    public q0_2(RecordingStatsDetailsFragment fragment, FragmentActivity activity, Long trackId, Track track) {
        this.w = fragment;
        this.t = activity;
        this.u = trackId;
        this.v = track;
    }

    @Override
    public void onClick(View view) {
        // Without a finished track there is nothing to show.
        if (v == null) {
            return;
        }
        TrackBottomSheetDialog dialog = new TrackBottomSheetDialog(t);
        dialog.setContentView(R.layout.li_recording_stats_details_last_bottom_sheet);
        View details = dialog.findViewById(R.id.menuItem1);
        View category = dialog.findViewById(R.id.menuItem2);
        if (details != null) {
            details.setOnClickListener(new ActionClickListener(1, this, dialog));
        }
        if (category != null) {
            category.setOnClickListener(new TrackTypeClickListener(this, v, t, u, dialog));
        }
        dialog.show();
    }
}
