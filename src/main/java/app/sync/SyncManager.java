/*
 * A lazily created, process-wide holder of a Context and a WorkManager that turns sync requests
 * into task objects run one at a time on a shared executor. Each task then builds input Data and
 * enqueues a SyncWorker2 job through WorkManager. getInstance must run first, because the tasks
 * read context and workManager from the instance they are given.
 */
package app.sync;

import android.content.Context;

import androidx.work.WorkManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.AppLog;

public final class SyncManager {

	/**
	 * One thread, so tasks run in submission order and never overlap.
	 */
	public static final ExecutorService executor = Executors.newSingleThreadExecutor();
	public static SyncManager instance;

	public Context context;
	public WorkManager workManager;


	public static SyncManager getInstance(final Context context) {
		// Only the first call's context is stored; later calls return the same instance and ignore
		// their argument.
		if (instance == null) {
			final SyncManager syncManager = new SyncManager();
			AppLog.logger.i("SyncManager()", new Object[0]);
			syncManager.context = context;
			syncManager.workManager = WorkManager.getInstance(context.getApplicationContext());
			instance = syncManager;
		}
		return instance;
	}


	public void syncServerCars(final boolean showMessage) {
		executor.execute(new ServerSyncTask(this, showMessage, 0));
	}

	public void syncAllTracks(final boolean showMessage) {
		executor.execute(new ServerSyncTask(this, showMessage,1));
	}

	public void syncCar(final long key) {
		// Mode 2 matches no explicit case in CarTrackSyncTask and so selects its car sync branch.
		executor.execute(new CarTrackSyncTask(this, key,2));
	}

	public void syncTrack(final long trackId, final boolean showMessage, final boolean sendAddress) {
		executor.execute(new TrackSyncTask(this, trackId, showMessage, sendAddress));
	}

}
