/*
 * Sending side of the callback: each method writes the interface token, adds any argument, and
 * transacts synchronously on the remote binder.
 */
package app.location;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.location.zzl;

public final class FusedLocationCallbackProxy extends BaseProxy implements FusedLocationCallback {
  public FusedLocationCallbackProxy(IBinder remote) {
    super(remote, "com.google.android.gms.location.internal.IFusedLocationProviderCallback", 0);
  }

  @Override
  public void onResultReceived(zzl result) {
    Parcel data = createInterfaceParcel();
    TrackMapHolder.writeTypedObject(data, result);
    // Codes 1 and 2 must match the codes that FusedLocationCallbackStub dispatches on.
    transactVoidByType(data, 1);
  }

  @Override
  public void onEventReceived() {
    Parcel data = createInterfaceParcel();
    transactVoidByType(data, 2);
  }
}
