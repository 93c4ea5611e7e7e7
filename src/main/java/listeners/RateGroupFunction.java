package listeners;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.StatsActivity3;

import app.work.update.ResultDialogs;
import util.EmojiCompatLoader;

/**
 * UI-thread tasks of the current-drive screen (StatsActivity3); kind picks the task:
 * 0, the activity's updateRunnable: while recording, shows the elapsed time since the trip start
 * and posts itself again a second later (onPause and the end of recording remove it);
 * 1, recording stopped: refreshes the last-fix info, dropping a fix that is stale or not accurate
 * enough, or any fix once nothing records;
 * 2, loading changed: redraws every statistic.
 */
public final class RateGroupFunction implements Runnable {

    public final StatsActivity3 activity;
    public final int kind;

    public RateGroupFunction(StatsActivity3 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        StatsActivity3 a = activity;
        switch (kind) {
            case 0:
                if (!a.isRecording()) {
                    return;
                }
                if (a.tripStatistics != null) {
                    long totalTime = System.currentTimeMillis() - a.tripStatistics.startTime;
                    ResultDialogs.setTotalTimeValue(a, a.findViewById(R.id.stats_total_time), totalTime,
                            a.getString(R.string.ic_total_time));
                }
                a.handler.postDelayed(this, 1000L);
                return;
            case 1:
                synchronized (a.recentTrackpointsLock) {
                    if (!a.isRecording()) {
                        a.lastTrackpoint = null;
                    }
                    if (a.lastTrackpoint != null && (EmojiCompatLoader.isStale(a.lastTrackpoint)
                            || !a.lastTrackpoint.hasAccuracy()
                            || a.lastTrackpoint.getAccuracy() >= a.minRequiredAccuracy)) {
                        a.lastTrackpoint = null;
                    }
                    ResultDialogs.updateTrackpointInfo(a, a, a.lastTrackpoint, a.isRecording());
                }
                return;
            default:
                a.updateStats(a.tripStatistics);
        }
    }
}
