/*
 * Timer task with two jobs chosen by mode: mode 0, while the service is recording, posts a
 * TaskDispatcher with code 13 to the service handler so the work runs on the handler's thread; any
 * other mode starts a server sync of the recording track when automatic sync is on.
 */
package app.tracking3;

import android.content.SharedPreferences;
import android.util.Log;

import app.sync.CarTrackSyncTask;
import app.sync.SyncManager;
import tasks.TaskDispatcher;
import com.google.android.apps.mytracks.services.TrackRecordingService;
import com.synovia.mycartracks.R;

import java.util.TimerTask;

public final class TrackServiceTimerTask extends TimerTask {
  public final TrackRecordingService service;
  public final int mode;

  public TrackServiceTimerTask(TrackRecordingService service, int mode) {
    this.mode = mode;
    this.service = service;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0:
        if (service.recording) {
          service.handler.post(new TaskDispatcher(this, 13));
        }
        break;
      default:
        Log.d("MyCarTracks", "syncWithServerTimerTask.run()");
        SharedPreferences sharedPreferences = service.getApplicationContext()
            .getSharedPreferences("com.synovia.mycartracks", 0);
        if (sharedPreferences == null) {
          Log.w("MyCarTracks","TrackRecordingService: Couldn't get shared preferences.");
          // If run by a java.util.Timer, this exception cancels that timer and its remaining
          // tasks.
          throw new IllegalStateException("Couldn't get shared preferences");
        }

        // A missing key gives -1; the check below skips both -1 and 0.
        long recordingTrackId = sharedPreferences.getLong(service
            .getApplicationContext()
            .getString(R.string.recording_track_key), -1L);
        Log.d("MyCarTracks", "recordingTrackId: " + recordingTrackId);

        // Automatic sync is on unless the preference is explicitly false.
        boolean automaticSync = sharedPreferences.getBoolean("preference_schedule", true);
        Log.d("MyCarTracks", "scheduleEnabled: " + automaticSync);
        if (recordingTrackId > 0 && automaticSync) {
          SyncManager syncManager =
              SyncManager.getInstance(service.getApplicationContext());
          // The sync runs on SyncManager's shared executor, off the timer thread.
          SyncManager.executor.execute(new CarTrackSyncTask(syncManager, recordingTrackId, 1));
        }
        break;
    }
  }
}
