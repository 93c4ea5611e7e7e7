/*
 * A Runnable that, when run, builds input Data for one SyncWorker2 job and enqueues it as unique
 * work under the key SyncWorker2.getSyncKey returns for that Data. The mode picks the job: 0
 * resolves addresses for the track given by key, 1 syncs that actual track without a message, and
 * every other value syncs the car given by key with a message. With ExistingWorkPolicy.KEEP, an
 * unfinished job already holding the same key stays in place and the new request is dropped, so
 * repeated calls for one id do not stack up.
 */
package app.sync;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.synovia.mycartracks.worker.SyncWorker2;

// enqueues a track address resolution, an actual track sync or a car sync
public final class CarTrackSyncTask implements Runnable {

	/**
	 * Only 0 and 1 are matched explicitly; SyncManager.syncCar passes 2, which falls through to
	 * the car branch.
	 */
	public final int mode;
	/**
	 * A track id in modes 0 and 1, a car id in every other mode.
	 */
	public final long key;

	public final SyncManager syncManager;

	public CarTrackSyncTask(final SyncManager syncManager, final long key, final int mode) {
		this.mode = mode;
		this.syncManager = syncManager;
		this.key = key;
	}

	@Override
	public void run() {
		switch (mode) {
			// resolve track addresses
			case 0 -> {
				final Data data = new Data.Builder()
						.put("action", "com.synovia.mycartracks.RESOLVE_TRACK_ADDRESSES_ACTION")
						.put("trackId", key)
						.build();
				// The key is derived from the Data, so the same action and id always map to the
				// same unique work.
				final String syncKey = SyncWorker2.getSyncKey(data);

				final var trackAddressRequest = new OneTimeWorkRequest.Builder(SyncWorker2.class)
						.setInputData(data)
						.build();

				syncManager.workManager.enqueueUniqueWork(syncKey, ExistingWorkPolicy.KEEP, trackAddressRequest);
			}

			// synchronize actual track
			case 1 -> {
				final Data data = new Data.Builder()
						.put("action", "com.synovia.mycartracks.SYNC_ACTUAL_TRACK_ACTION")
						.put("trackId", key)
						.put("showMessage", false)
						.build();
				final String syncKey = SyncWorker2.getSyncKey(data);

				final var actualTrackRequest = new OneTimeWorkRequest.Builder(SyncWorker2.class)
						.setInputData(data)
						.build();

				// Looks WorkManager up again from the stored context instead of using
				// syncManager.workManager as mode 0 does.
				final var workManager = WorkManager.getInstance(syncManager.context.getApplicationContext());
				workManager.enqueueUniqueWork(syncKey, ExistingWorkPolicy.KEEP, actualTrackRequest);
			}
			
			// synchronize car
			default -> {
				final Data data = new Data.Builder()
						.put("action", "com.synovia.mycartracks.SYNC_CAR_ACTION")
						.put("carId", key)
						.put("showMessage", true)
						.build();
				final String syncKey = com.synovia.mycartracks.worker.SyncWorker2.getSyncKey(data);

				final var carRequest = new OneTimeWorkRequest.Builder(SyncWorker2.class)
						.setInputData(data)
						.build();

				final var workManager = WorkManager.getInstance(syncManager.context.getApplicationContext());
				workManager.enqueueUniqueWork(syncKey, ExistingWorkPolicy.KEEP, carRequest);
			}
		}
	}
	
}
