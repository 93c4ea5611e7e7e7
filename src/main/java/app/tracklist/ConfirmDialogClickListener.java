/*
 * Handles a click on the confirmation dialog by closing it and queuing a
 * TrackListAdapterClickListener on the fragment's executor. The task is built with kind 0 from the
 * fragment, the checkbox, the chosen track ids and the application context. The button index is
 * not checked, so any button that reaches this listener starts the task.
 */
package app.tracklist;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.synovia.mycartracks.activity.MainActivity3;

import java.util.ArrayList;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    public final TracksFragment fragment;
    public final MainActivity3 activity;
    public final CheckBox checkBox;
    public final ArrayList trackIds;

    public ConfirmDialogClickListener(TracksFragment tracksFragment, MainActivity3 mainActivity3, CheckBox checkBox, ArrayList arrayList) {
        this.fragment = tracksFragment;
        this.activity = mainActivity3;
        this.checkBox = checkBox;
        this.trackIds = arrayList;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        Context applicationContext = activity.getApplicationContext();
        this.fragment.executor.execute(new TrackListAdapterClickListener(this.fragment, this.checkBox, this.trackIds, applicationContext, 0));
    }
}
