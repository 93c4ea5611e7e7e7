package app.tracklist;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.sync.SyncManager;
import logging.AppLog;

import java.util.ArrayList;

/**
 * The delete step of the tracks page's context menu (kind 0, the only kind), run on the fragment's
 * executor once the user confirmed. With "also delete on the remote server" checked, each track
 * is flagged deleted and sent to the server, which removes it locally after a successful sync
 * (SyncWorker2); otherwise it is deleted on the device only. A deleted selected track is
 * unselected, and the list reloads on the UI thread.
 */
public final class TrackListAdapterClickListener implements Runnable {
    public final TracksFragment fragment;
    public final CheckBox checkBox;
    public final ArrayList trackIds;
    public final Context context;
    public final int kind;

    public TrackListAdapterClickListener(TracksFragment fragment, CheckBox checkBox, ArrayList trackIds, Context context, int kind) {
        this.fragment = fragment;
        this.checkBox = checkBox;
        this.trackIds = trackIds;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        boolean deleteOnServer = checkBox.isChecked();
        MyTracksProviderUtilsImpl database = fragment.tracksRepository;
        SharedPreferences prefs = fragment.preferences;
        String selectedKey = context.getString(R.string.selected_track_key);
        for (Object id : trackIds) {
            long trackId = (Long) id;
            try {
                if (trackId == prefs.getLong(selectedKey, -1L)) {
                    prefs.edit().putLong(selectedKey, -1L).apply();
                }
                if (deleteOnServer) {
                    Track track = database.getTrackById(trackId);
                    if (track == null) {
                        continue;
                    }
                    track.deleted = 1;
                    track.syncStatus = 0;
                    database.updateTrack(track);
                    SyncManager.getInstance(context).syncTrack(trackId, false, false);
                } else {
                    database.deleteTrack(trackId);
                }
            } catch (Exception e) {
                AppLog.logger.error(e, "Failed deleting trackId=%d", new Object[]{trackId});
            }
        }
        if (fragment.isAdded()) {
            fragment.requireActivity().runOnUiThread(new ActionRunnable(fragment, 4));
            fragment.requireActivity().runOnUiThread(new ActionRunnable(fragment, 2));
        }
    }
}
