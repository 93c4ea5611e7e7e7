/*
 * A Runnable that enqueues one SyncWorker2 job to sync a single track, passing trackId,
 * showMessage and sendAddress as input Data. The unique-work key comes from SyncWorker2.getSyncKey
 * of that Data, and with ExistingWorkPolicy.KEEP an unfinished job holding the same key stays
 * while this request is dropped.
 */
package app.sync;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;

import com.synovia.mycartracks.worker.SyncWorker2;

// synchronize a track
public final class TrackSyncTask implements Runnable {

	public final long trackId;
	public final boolean showMessage;
	public final boolean sendAddress;

	public final SyncManager syncManager;

	public TrackSyncTask(final SyncManager syncManager, final long trackId, final boolean showMessage, final boolean sendAddress) {
		this.syncManager = syncManager;

		this.trackId = trackId;
		this.showMessage = showMessage;
		this.sendAddress = sendAddress;
	}


	@Override
	public void run() {
		final Data data = new Data.Builder()
				.put("action", "com.synovia.mycartracks.SYNC_TRACK_ACTION")
				.put("trackId", trackId)
				.put("showMessage", showMessage)
				.put("sendAddress", sendAddress)
				.build();
		final String syncKey = SyncWorker2.getSyncKey(data);

		final var trackRequest = new OneTimeWorkRequest.Builder(SyncWorker2.class)
				.setInputData(data)
				.build();

		// Uses the WorkManager cached on SyncManager, which getInstance set up from the
		// application context.
		syncManager.workManager.enqueueUniqueWork(syncKey, ExistingWorkPolicy.KEEP, trackRequest);
	}

}
