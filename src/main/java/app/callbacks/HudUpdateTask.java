/*
 * Refreshes parts of a StatsInfoFragment, with option choosing the job: 0 is a total-time tick
 * once per second, 1 checks and shows the latest trackpoint, and any other value redraws all
 * statistics. Each job returns without touching views unless the fragment is resumed.
 */
package app.callbacks;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.work.update.ResultDialogs;
import util.EmojiCompatLoader;

import com.synovia.mycartracks.R;

public final class HudUpdateTask implements Runnable {

    public final int option;
    public final StatsInfoFragment owner;

    public HudUpdateTask(StatsInfoFragment owner, int option) {
        this.option = option;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (option) {
            case 0: {
                StatsInfoFragment inst = this.owner;
                // The tick ends simply by not rescheduling itself once the fragment pauses or
                // recording stops.
                if (!inst.isResumed() || !inst.isRecording()) {
                    return;
                }

                synchronized (owner) {
                }
                if (owner.tripStatistics != null) {
                    FragmentActivity act = owner.getActivity();
                    // Wall-clock time elapsed since the recording started; with a startTime 90000
                    // ms before now, the label receives 90000.
                    long time = System.currentTimeMillis() - owner.tripStatistics.startTime;
                    View target = act.findViewById(R.id.stats_total_time);
                    String str = act.getString(R.string.ic_total_time);
                    ResultDialogs.setTotalTimeValue(act, target, time, str);
                }

                // Re-posts this same object, so a single post keeps the tick running until the
                // check above fails.
                inst.handler.postDelayed(this, 1000);
                break;
            }
            case 1: {
                StatsInfoFragment inst = this.owner;

                if (!inst.isResumed()) {
                    return;
                }

                synchronized (owner.trackpointLock) {
                    if (owner.isRecording()) {
                        synchronized (owner) {
                        }
                    } else {
                        // With no recording, no current point is shown.
                        owner.lastTrackpoint = null;
                    }

                    if (owner.lastTrackpoint != null) {
                        boolean isStale = EmojiCompatLoader.isStale(owner.lastTrackpoint);
                        // A point is kept only if it is not stale and reports an accuracy strictly
                        // below the threshold: with a threshold of 200, accuracy 150 passes and
                        // 200 is dropped.
                        boolean isAccurate = owner.lastTrackpoint.hasAccuracy() && owner.lastTrackpoint
                                .getAccuracy() < owner.accuracyThreshold;

                        if (isStale || !isAccurate) {
                            owner.lastTrackpoint = null;
                        }
                    }

                    // Called inside the lock with the checked point, which may be null.
                    ResultDialogs.updateTrackpointInfo(owner.getActivity(), owner.getActivity(), owner.lastTrackpoint, owner.isRecording());
                }

                return;
            }
            default: {
                final StatsInfoFragment inst = this.owner;
                if (inst.isResumed()) {
                    inst.updateStatsViews(inst.getActivity());
                }
            }
        }
    }
}
