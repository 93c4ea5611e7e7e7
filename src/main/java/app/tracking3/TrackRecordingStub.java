/*
 * Server side of the track recording binder interface, acting on an attached
 * TrackRecordingService. onTransact checks the interface token, then dispatches each code to
 * startTrack, endTrack or a direct read or change of service state, and writes the reply.
 * startTrack inserts a track row, fills in its name, category and car, marks the service as
 * recording and starts location updates and timers; endTrack reverses this and finalizes the stop
 * time, description and odometer. Both rely on the service's recording flag and recordingTrackId,
 * where -1 means no track.
 */
package app.tracking3;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import provider.TrackProviderContract;
import app.recording.RecordingClock;
import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.services.TrackRecordingService;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TrackRecordingStub extends Binder implements TrackRecordingApi {
  public static final int defaultCode = 0;

  /**
   * Null once detached; each entry point that uses it throws IllegalStateException in that case.
   */
  public TrackRecordingService service;

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public void endTrack() {
    TrackRecordingService service = this.service;
    if(service == null) {
      throw new IllegalStateException("The service has been already detached!");
    }
    Log.d("MyCarTracks", "TrackRecordingService.endCurrentTrack");
    // Both recordingTrackId and the recording flag must show an active track.
    if (service.recordingTrackId == -1L || !service.recording) {
      throw new IllegalStateException("No recording track in progress!");
    }
    // Location updates are unregistered before the stop time is taken from the last stored
    // location.
    service.unregisterLocationListener();
    service.recording = false;
    Track track = service.providerUtils.getTrack(service.recordingTrackId);
    if (track != null) {
      TripStatistics statistics = track.stats;
      // The last stored point's time becomes the stop time; with no stored point the current time
      // is used.
      Location lastLocation = service.providerUtils.getLastLocation(service.recordingTrackId);
      if (lastLocation != null) {
        statistics.stopTime = lastLocation.getTime();
      } else {
        statistics.stopTime = System.currentTimeMillis();
      }
      long stopTime = statistics.stopTime;
      long startTime = statistics.startTime;
      // A non-positive duration, e.g. start 10000 and last point 9000 giving -1000, resets
      // stopTime to startTime while totalTime keeps the computed value.
      if ((statistics.totalTime = stopTime - startTime) <= 0L) {
        statistics.stopTime = startTime;
      }
      long lastLocationId = service.providerUtils.getLastLocationId(service.recordingTrackId);
      ContentValues values = new ContentValues();
      // stopid is written only when both the last location id and the track's first point id are
      // non-negative.
      if (lastLocationId >= 0L && track.firstPointId >= 0L) {
        values.put("stopid", Long.valueOf(lastLocationId));
      }
      values.put("stoptime", Long.valueOf(statistics.stopTime));
      values.put("totaltime", Long.valueOf(statistics.totalTime));
      // The stop fields are written straight to the provider by row id, not through updateTrack.
      service.getContentResolver().update(
          TrackProviderContract.CONTENT_URI, values, "_id=" + track.trackId, null);

      SharedPreferences sharedPreferences = service.getApplicationContext()
          .getSharedPreferences("com.synovia.mycartracks", 0);
      int category = AppUtils.getSelectedCategoryId(sharedPreferences);
      long selectedCarId = sharedPreferences.getLong("preference_selected_car_id", -1L);
      // Re-read so the description update starts from the row just written.
      Track recordedTrack = service.providerUtils.getTrack(service.recordingTrackId);
      if (recordedTrack != null) {
        // Description is the category followed by the car name.
        StringBuffer description = new StringBuffer();
        // Category 1 gives the personal label; any other value gives the business label.
        if (category == 1) {
          description.append(service.getString(R.string.trackdetails_category_personal));
        } else {
          description.append(service.getString(R.string.trackdetails_category_business));
        }
        recordedTrack.trackCategory = category;
        Car car = service.providerUtils.getCar(selectedCarId);
        if (car != null) {
          recordedTrack.carId = car.id;
          description.append(" - " + car.brand);
        } else if (!service.providerUtils.getAllCars().isEmpty()) {
          Car firstCar = (Car) service.providerUtils.getAllCars().get(0);
          AppUtils.setSelectedCarId(firstCar.id, sharedPreferences);
          recordedTrack.carId = firstCar.id;
          description.append(" - " + firstCar.brand);
        }
        recordedTrack.description = description.toString();
        service.providerUtils.updateTrack(recordedTrack);
      }

      SharedPreferences preferences = service.getApplicationContext()
          .getSharedPreferences("com.synovia.mycartracks", 0);
      // When odometer tracking is on, the provider's odometer for the selected car id is saved
      // into preferences.
      if (AppUtils.isCarOdometerEnabled(preferences)) {
        long carId = preferences.getLong("preference_selected_car_id", -1L);
        AppUtils.setCarOdometer(carId, service.providerUtils.getCarOdometer(carId), preferences);
      }
    }
    service.updateNotification();
    // The listener is read before recordingTrackId is reset and is then told -1, meaning no
    // recording track.
    TrackIdListener trackIdListener = service.trackIdListener;
    service.recordingTrackId = -1L;
    trackIdListener.onTrackIdChanged(-1L);
    PowerManager.WakeLock wakeLock = service.wakeLock;
    // The lock is released and dropped only if held; an unheld lock stays on the service, where
    // startTrack reuses it.
    if (wakeLock != null && wakeLock.isHeld()) {
      service.wakeLock.release();
      service.wakeLock = null;
    }
  }

  @Override
  public boolean onTransact(
            int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // Codes: 1 start, 2 recording flag as 1 or 0, 3 current track id, 6 location update, 7 end, 8
    // whether any track exists, 9 delete all tracks; enforceInterface throws SecurityException
    // when the caller's token differs.
    switch (code) {
      case 1: {
        data.enforceInterface("com.google.android.apps.mytracks.services.ITrackRecordingService");
        long trackId = startTrack();
        // writeNoException precedes the value so the proxy's readException and then readLong line
        // up.
        reply.writeNoException();
        reply.writeLong(trackId);
        return true;
      }
      case 2: {
        data.enforceInterface("com.google.android.apps.mytracks.services.ITrackRecordingService");
        TrackRecordingService service = this.service;
        if(service == null) {
          throw new IllegalStateException("The service has been already detached!");
        }
        int recording = service.recording ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(recording);
        return true;
      }
      case 3: {
        data.enforceInterface("com.google.android.apps.mytracks.services.ITrackRecordingService");
        TrackRecordingService service = this.service;
        if(service == null) {
          throw new IllegalStateException("The service has been already detached!");
        }
        long recordingTrackId = service.recordingTrackId;
        reply.writeNoException();
        reply.writeLong(recordingTrackId);
        return true;
      }
      case 6: {
        data.enforceInterface("com.google.android.apps.mytracks.services.ITrackRecordingService");
        Location location;
        // An int flag of 0 means no Location follows, and the service receives null.
        if(data.readInt() != 0) {
          location = Location.CREATOR.createFromParcel(data);
        } else {
          location = null;
        }
        TrackRecordingService service = this.service;
        if(service == null) {
          throw new IllegalStateException("The service has been already detached!");
        }
        service.onLocationChanged(location);
        reply.writeNoException();
        return true;
      }
      case 7:
        data.enforceInterface("com.google.android.apps.mytracks.services.ITrackRecordingService");
        endTrack();
        reply.writeNoException();
        return true;
      case 8: {
        data.enforceInterface("com.google.android.apps.mytracks.services.ITrackRecordingService");
        TrackRecordingService service = this.service;
        if(service == null) {
          throw new IllegalStateException("The service has been already detached!");
        }
        // 1 when the provider's last track id is non-negative, otherwise 0.
        int hasTrack = service.providerUtils.getLastTrackId() >= 0L ? 1 : 0;
        reply.writeNoException();
        reply.writeInt(hasTrack);
        return true;
      }
      case 9: {
        data.enforceInterface("com.google.android.apps.mytracks.services.ITrackRecordingService");
        TrackRecordingService service = this.service;
        if(service == null) {
          throw new IllegalStateException("The service has been already detached!");
        }
        if(service == null) {
          throw new IllegalStateException("The service has been already detached!");
        }
        // Refused while recording, since the recording track would be among those deleted.
        if (service.recording) {
          throw new IllegalStateException("Cannot delete all tracks while recording!");
        }
        service.providerUtils.deleteAllTracks();
        reply.writeNoException();
        return true;
      }
      // Answers the descriptor query with the same token the proxy writes.
      case INTERFACE_TRANSACTION:
        reply.writeString("com.google.android.apps.mytracks.services.ITrackRecordingService");
        return true;
      default:
        // Other codes fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
  }

  @Override
  public long startTrack() {
    TrackRecordingService service = this.service;
    if (service == null) {
      throw new IllegalStateException("The service has been already detached!");
    }
    Log.d("MyCarTracks", "TrackRecordingService.startNewTrack");
    // Starts only when both show no active track.
    if (service.recordingTrackId != -1L || service.recording) {
      throw new IllegalStateException("A track is already in progress!");
    }
    // One timestamp feeds the start time, the timestamp name and the recording clock, so all three
    // agree.
    long currentTimeMillis = System.currentTimeMillis();
    try {
      // Wake lock problems, including runtime exceptions, are only logged; recording starts even
      // without the lock.
      PowerManager systemService = (PowerManager) service.getSystemService("power");
      // An existing lock is reused; otherwise a level 1 lock (PowerManager.PARTIAL_WAKE_LOCK,
      // keeping the CPU on) is created, then acquired if not already held.
      if(systemService == null) {
        Log.e("MyCarTracks", "TrackRecordingService: Power manager not found!");
      } else if (service.wakeLock == null
          && (service.wakeLock = systemService.newWakeLock(1, "MyCarTracks")) == null) {
        Log.e("MyCarTracks", "TrackRecordingService: Could not create wake lock (null).");
      } else if (!service.wakeLock.isHeld()) {
        service.wakeLock.acquire();
        if (!service.wakeLock.isHeld()) {
          Log.e("MyCarTracks", "TrackRecordingService: Could not acquire wake lock.");
        }
      }
    } catch(RuntimeException ex) {
      Log.e("MyCarTracks", "TrackRecordingService: Caught unexpected exception: " + ex.getMessage(), ex);
    }
    Track track = new Track();
    track.stats.startTime = currentTimeMillis;
    track.startId = -1L;
    track.enabled = 1;

    // The row is inserted first so its id, parsed from the returned URI's last path segment, can
    // feed the name; a non-numeric segment makes parseLong throw.
    track.trackId = service.recordingTrackId =
        Long.parseLong(service.providerUtils.insertTrack(track).getLastPathSegment());

    SharedPreferences sharedPreferences = service.getApplicationContext().getSharedPreferences(
        "com.synovia.mycartracks", 0);

    // Category and car come from the current selections; a missing car id is stored as -1.
    int category = AppUtils.getSelectedCategoryId(sharedPreferences);
    track.trackCategory = category;
    track.carId = sharedPreferences.getLong("preference_selected_car_id", -1L);

    long recordingTrackId = service.recordingTrackId;
    // Same rule as ServiceGraphBuilder.trackName: timestamp unless the preference is false, else
    // the resource format filled with the id.
    track.name = service.getSharedPreferences("com.synovia.mycartracks", 0)
        .getBoolean(service.getString(R.string.timestamp_track_name_key), true)
        ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(currentTimeMillis))
        : String.format(service.getString(R.string.new_track), Long.valueOf(recordingTrackId));
    // From here endTrack's precondition holds: recordingTrackId is set and recording is true.
    service.recording = true;
    service.newTrackStarted = true;
    // Persists the name, category and car set after the insert.
    service.providerUtils.updateTrack(track);
    service.recordingClock = new RecordingClock(currentTimeMillis);
    service.registerLocationListener();
    service.updateNotification();
    service.trackIdListener.onTrackIdChanged(service.recordingTrackId);
    service.getSharedPreferences("com.synovia.mycartracks", 0);
    service.scheduleTimerTask(0);
    service.startSyncTimer();
    return service.recordingTrackId;
  }
}
