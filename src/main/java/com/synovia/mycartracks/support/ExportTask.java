package com.synovia.mycartracks.support;

import com.google.android.apps.mytracks.content.Track;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.sync.SyncManager;
import app.tracklist.ActionRunnable;
import app.tracklist.TracksFragment;
import logging.AppLog;

import java.util.ArrayList;

/**
 * The tracks page's "add purpose" step, run on the fragment's executor (kind 1, the only kind):
 * the text entered in the text-input dialog becomes the description of each selected track. A
 * changed track is marked unsynced and, with scheduled sync on, sent to the server as a category
 * change is; the list then reloads on the UI thread.
 */
public final class ExportTask implements Runnable {
    public final TracksFragment fragment;
    public final ArrayList<Long> trackIds;
    public final String text;
    public final int kind;

    public ExportTask(TracksFragment fragment, ArrayList<Long> trackIds, String text, int kind) {
        this.fragment = fragment;
        this.trackIds = trackIds;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        MyTracksProviderUtilsImpl database = fragment.tracksRepository;
        for (Long trackId : trackIds) {
            try {
                Track track = database.getTrackById(trackId);
                if (track == null || text.equals(track.description)) {
                    continue;
                }
                track.description = text;
                track.syncStatus = 0;
                database.updateTrack(track);
                if (fragment.preferences.getBoolean("preference_schedule", true)) {
                    SyncManager.getInstance(fragment.requireContext()).syncTrack(trackId, false, false);
                }
            } catch (Exception e) {
                AppLog.logger.error(e, "Failed updating purpose for trackId=%d", new Object[]{trackId});
            }
        }
        if (fragment.isAdded()) {
            fragment.requireActivity().runOnUiThread(new ActionRunnable(fragment, 2));
        }
    }
}
