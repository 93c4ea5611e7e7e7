/*
 * Runs one of two dialog actions, chosen by kind. With kind 0 the owner must be a TracksFragment
 * and the key names a track to repair. With any other kind the owner must be a JobLogsActivity and
 * the key names a job log to delete; the activity's job then has its sync field reset to 0 and is
 * saved. A mismatched owner throws ClassCastException.
 */
package app.tracklist;

import android.content.DialogInterface;

import com.synovia.mycartracks.activity.JobLogsActivity;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.model.Job;
import com.synovia.mycartracks.support.FirebaseManager;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

public final class JobDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    public final long trackKey;

    public JobDialogClickListener(Object owner, int i, long j) {
        this.kind = i;
        this.owner = owner;
        this.trackKey = j;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                androidx.fragment.app.Fragment obj = (TracksFragment) this.owner;
                new FirebaseManager(obj.getContext()).repairTrack2(this.trackKey);
                dialogInterface.dismiss();
                MainActivity3 mainActivity = (MainActivity3) obj.requireActivity();
                // The context selection is cleared only while the context toolbar is showing.
                if (mainActivity != null && mainActivity.contextToolbarHelper.isToolbarVisible()) {
                    mainActivity.clearContextSelection();
                    return;
                }
                return;
            default:
                JobLogsActivity obj2 = (JobLogsActivity) this.owner;
                MyTracksProviderUtilsImpl mTrackCursor = new MyTracksProviderUtilsImpl(obj2.getContentResolver(), 22);
                mTrackCursor.deleteJobLog(trackKey);
                Job job = mTrackCursor.getJob(obj2.jobId);
                job.sync = 0;
                mTrackCursor.updateJob(job);
                return;
        }
    }
}
