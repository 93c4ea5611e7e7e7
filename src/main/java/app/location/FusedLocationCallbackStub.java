/*
 * Receiving side of the callback binder: onTransact maps code 1 to onResultReceived, after reading
 * the typed result, and code 2 to onEventReceived.
 */
package app.location;

import android.os.Parcel;

import com.google.android.gms.internal.location.zzl;

public abstract class FusedLocationCallbackStub extends RemoteStub implements FusedLocationCallback {

    public FusedLocationCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback", 0);
    }

    @Override
    public final boolean onTransact(final Parcel parcel, final int i) {
        if (i != 1) {
            if (i != 2) {
                // Returning false reports any other code as not handled.
                return false;
            }
            onEventReceived();
            return true;
        }
        zzl result = (zzl) TrackMapHolder.readTypedObject(parcel, zzl.CREATOR);
        TrackMapHolder.enforceNoDataAvail(parcel);
        onResultReceived(result);
        return true;
    }
}
