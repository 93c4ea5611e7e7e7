/*
 * Starts a history sync on click: it logs the request and queues a ServerSyncTask, built with true
 * and 2, on SyncManager's shared executor.
 */
package app.tracklist;

import android.view.View;

import app.sync.ServerSyncTask;
import app.sync.SyncManager;
import logging.AppLog;

public final class SyncHistoryClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        AppLog.logger.info("Sync history track!", new Object[0]);
        SyncManager syncManager = SyncManager.getInstance(view.getContext());
        SyncManager.executor.execute(new ServerSyncTask(syncManager, true, 2));
    }
}
