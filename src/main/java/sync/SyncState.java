package sync;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.maps.SendToMyMapsTask;
import app.ui2.CallbackHolder;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.SingleChoiceDialogFragment;

import tasks.TaskDispatcher;

/**
 * The export of every track to files (TaskDispatcher's kind 8 names it ExportAllTracks).
 * Constructing it asks for the file format; the choice (SendToMyMapsTask) shows the progress
 * dialog (DeferredTask kind 26) and runs sendTask on a thread of its own.
 */
public final class SyncState {
    public final FragmentActivity activity;

    /** Chosen format: 1 GPX, 2 KML, 3 CSV (helpers.AppHelpers.createWriter). */
    public int exportFormat;

    /** The partial wake lock held while a recording runs (a PowerManager.WakeLock), or null. */
    public Object wakeLock;

    public final Object sendTask;

    public CallbackHolder progress;

    public SyncState(FragmentActivity activity) {
        this.activity = activity;
        this.sendTask = new TaskDispatcher(this, 8);
        SingleChoiceDialogFragment chooser = new SingleChoiceDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putCharSequenceArray("items", activity.getResources().getTextArray(R.array.export_track_formats));
        chooser.setArguments(arguments);
        chooser.listener = new SendToMyMapsTask(this, activity);
        chooser.show(activity.getSupportFragmentManager(), "export_format");
    }

    public int getFormat() {
        return exportFormat;
    }

    /** Closes the progress dialog on the UI thread once every track is written or one failed. */
    public void finishExport() {
        activity.runOnUiThread(new TaskDispatcher(progress, 12));
    }
}
