/*
 * A Runnable that enqueues one server-side SyncWorker2 job as unique work, keyed by
 * SyncWorker2.getSyncKey of its input Data and enqueued with ExistingWorkPolicy.KEEP, so an
 * unfinished job with the same key wins. Mode 0 syncs server cars, mode 1 syncs all tracks, and
 * any other mode syncs server tracks. In that last branch showMessage is always sent as true and
 * the constructor flag travels as downloadMore, so one boolean field carries two meanings
 * depending on mode.
 */
package app.sync;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.synovia.mycartracks.worker.SyncWorker2;

// enqueues a server cars, all tracks or server tracks sync
public final class ServerSyncTask implements Runnable {

	/**
	 * SyncManager passes only 0 and 1; any other value reaches the server tracks branch.
	 */
	public final int mode;
	/**
	 * Sent as showMessage in modes 0 and 1, but as downloadMore in the default branch.
	 */
	public final boolean showMessage;

	public final SyncManager syncManager;

	public ServerSyncTask(final SyncManager syncManager, final boolean showMessage, final int mode) {
		this.mode = mode;
		this.syncManager = syncManager;

		this.showMessage = showMessage;
	}


	@Override
	public void run() {
		switch (mode) {
			// synchronize server cars
			case 0 -> {
				final Data data =new Data.Builder()
						.put("action", "com.synovia.mycartracks.SYNC_SERVER_CARS_ACTION")
						.put("showMessage", showMessage)
						.build();
				final String syncKey = SyncWorker2.getSyncKey(data);

				final var carRequest = new OneTimeWorkRequest.Builder(SyncWorker2.class)
						.setInputData(data)
						.build();

				final var workManager = WorkManager.getInstance(syncManager.context.getApplicationContext());
				workManager.enqueueUniqueWork(syncKey, ExistingWorkPolicy.KEEP, carRequest);
			}

			// synchronize all tracks
			case 1 -> {
				final Data data = new Data.Builder()
						.put("action", "com.synovia.mycartracks.SYNC_ALL_TRACKS_ACTION")
						.put("showMessage", showMessage)
						.build();
				final String syncKey = SyncWorker2.getSyncKey(data);

				final var allTracksRequest = new OneTimeWorkRequest.Builder(SyncWorker2.class)
						.setInputData(data)
						.addTag("SYNC_ALL_TRACKS")
						.build();

				syncManager.workManager.enqueueUniqueWork(syncKey, ExistingWorkPolicy.KEEP, allTracksRequest);
			}

			// synchronize server tracks, the flag tells whether to download more
			default -> {
				final Data data = new Data.Builder()
						.put("action", "com.synovia.mycartracks.SYNC_SERVER_TRACKS_ACTION")
						.put("showMessage", true)
						.put("downloadMore", showMessage)
						.build();
				final String syncKey = SyncWorker2.getSyncKey(data);

				final var serverTracksRequest = new OneTimeWorkRequest.Builder(SyncWorker2.class)
						.setInputData(data)
						.addTag("SYNC_SERVER_TRACKS")
						.build();

				syncManager.workManager.enqueueUniqueWork(syncKey, ExistingWorkPolicy.KEEP, serverTracksRequest);
			}
		}
	}
	
}
