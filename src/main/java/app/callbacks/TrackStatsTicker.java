/*
 * Runs timed and one-off UI updates for the HUD stats fragment, chosen by mode, and does nothing
 * while the fragment is not resumed. Mode 0 shows the elapsed recording time and reposts itself on
 * the fragment's handler every second. Mode 1 filters the last trackpoint under trackpointLock and
 * shows the location status. Every other mode calls updateView with the current activity.
 */
package app.callbacks;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.synovia.mycartracks.R;
import app.work.update.ResultDialogs;
import util.EmojiCompatLoader;

/** Runnable for the HUD stats fragment: mode 0 updates the elapsed time every second while recording, mode 1 updates the location status, other modes refresh the fragment's views. */
public final class TrackStatsTicker implements Runnable {

    public final HudStatsFragment fragment;

    public final int mode;
    public TrackStatsTicker(final HudStatsFragment fragment, int mode) {
	    this.mode =  mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() { switch (mode) {
        case 0: {
            // Returning here also skips the repost below, so the one-second loop stops until
            // something posts this runnable again.
            if (!fragment.isResumed() || !fragment.isSelectedTrackRecording()) {
                return;
            }
            synchronized (fragment) {
            }
            if (fragment.tripStatistics != null) {

                FragmentActivity activity = fragment.getActivity();
                View recordingView = fragment.statsContainer;
                // Elapsed time is wall-clock time since the trip's startTime. For example, a start
                // 90,000 ms ago gives 90,000 ms.
                long totalTime = System.currentTimeMillis() - fragment.tripStatistics.startTime;
                // The view is looked up in statsContainer first, then in the activity, and null is
                // passed if neither exists.
                ResultDialogs.setTotalTimeValue(activity,
                        recordingView != null ? recordingView.findViewById(R.id.hud_stats_total_time)
                                : activity != null ? activity.findViewById(R.id.hud_stats_total_time) : null,
                        totalTime, activity.getString(R.string.ic_total_time));
            }
            fragment.handler.postDelayed(this, 1000L);
            return;
        }
        case 1: {
            if (!fragment.isResumed()) {
                return;
            }

            // lastTrackpoint is checked, cleared and shown while trackpointLock is held, so code
            // using the same lock sees one consistent value.
            synchronized (fragment.trackpointLock) {

                if (!fragment.isSelectedTrackRecording()) {
                    // When the selected track is not recording, the point is dropped and
                    // showLocationStatus receives null.
                    fragment.lastTrackpoint = null;
                } else {
                    synchronized (fragment) {


                    }
                }
                // A point is discarded if it is stale, or if its accuracy is missing or not
                // strictly below accuracyThreshold. With a threshold of 50, an accuracy of exactly
                // 50 is discarded.
                if(fragment.lastTrackpoint != null) {
                    boolean stale = EmojiCompatLoader.isStale(fragment.lastTrackpoint);
                    boolean hasHighAcc = fragment.lastTrackpoint.hasAccuracy()
                            && fragment.lastTrackpoint.getAccuracy() < fragment.accuracyThreshold;
                    if (stale || !hasHighAcc) {
                        fragment.lastTrackpoint = null;
                    }
                }
                ResultDialogs.showLocationStatus(fragment.getActivity(), fragment.getActivity(),
                        fragment.statsContainer, fragment.lastTrackpoint, fragment.isSelectedTrackRecording());
            }
            return;
        }


        default: {
            if (!fragment.isResumed()) {
                return;
            }
            FragmentActivity activity = fragment.getActivity();
            fragment.updateView(activity);
            return;
        }
    }

    }
}
