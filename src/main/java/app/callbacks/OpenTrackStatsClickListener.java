package app.callbacks;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.synovia.mycartracks.activity.TrackStatsActivity;
import com.synovia.mycartracks.fragment.RecordingStatsDetailsFragment;
import com.synovia.mycartracks.support.AppUtils;

/** Click listener that stores the track id and opens TrackStatsActivity. */
public final class OpenTrackStatsClickListener implements View.OnClickListener {
    public final RecordingStatsDetailsFragment fragment;
    public final FragmentActivity activity;
    public final Long trackId;

    public OpenTrackStatsClickListener(final RecordingStatsDetailsFragment fragment,
				    final FragmentActivity activity,
				    final Long trackId) {
	    super();
	    this.fragment = fragment;
	    this.activity = activity;
	    this.trackId = trackId;
    }

    @Override
    public final void onClick(View view) {
	    Intent intent;

	    intent = new Intent(activity, TrackStatsActivity.class);
	    // The intent carries no extras, so the track id reaches the next screen only through this
	    // preference write. The write must therefore happen before startActivity.
	    AppUtils.setSelectedTrackId(trackId, fragment.preferences);
	    fragment.startActivity(intent);
    }
}
