/*
 * Client side of the track recording binder interface: each call writes the interface token, sends
 * a transaction code, reads the reply and rethrows any exception the remote side reported,
 * recycling both parcels in finally.
 */
package app.tracking3;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class TrackRecordingProxy implements TrackRecordingApi {

  /**
   * Must be set before any call; asBinder returns it unchanged.
   */
  public IBinder binder;

  @Override
  public IBinder asBinder() {
    return this.binder;
  }

  @Override
  public void endTrack() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.google.android.apps.mytracks.services.ITrackRecordingService");
      // Code 7 is the end-track transaction in TrackRecordingStub.onTransact.
      binder.transact(7, _data, _reply, 0);
      _reply.readException();
      return;
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public long startTrack() throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.google.android.apps.mytracks.services.ITrackRecordingService");
      // Code 1 starts a track; the reply holds the new track id after the exception header.
      this.binder.transact(1, _data, _reply, 0);
      _reply.readException();
      return _reply.readLong();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }
}
