/*
 * Binder interface with two remote calls: start a track, returning its id, and end it.
 */
package app.tracking3;

import android.os.IInterface;
import android.os.RemoteException;

public interface TrackRecordingApi extends IInterface {

  void endTrack() throws RemoteException;
  long startTrack() throws RemoteException;
}
