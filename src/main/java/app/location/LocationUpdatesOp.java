/*
 * Registers a listener for location updates on a TrackListAdapter client. Under the client's
 * listener map lock, it either reuses the holder already stored under the listener's key or stores
 * a new one. It then sends the location manager one of two shapes: a zzee registration plus a
 * callback binder (code 88) when the listener feature is available, or otherwise a zzei request
 * with a completion listener (code 59). Both report through a TaskCompletionSource whose task
 * carries a MultiRoleListener bound to this op.
 */
package app.location;

import android.os.Parcel;

import com.google.android.gms.internal.location.zzee;
import com.google.android.gms.internal.location.zzeg;
import com.google.android.gms.internal.location.zzei;
import com.google.android.gms.location.LocationRequest;

import java.util.Objects;

import app.api.ApiClient;
import app.async.TaskCompletionSource;
import app.libraries.SwitchableDelegate;
import app.parcel.FeatureCheck;
import app.tasks.FenceListener;
import app.tasks.ListenerKey;
import app.tasks.SessionImpl;
import app.ui.callbacks.MultiRoleListener;

public final class LocationUpdatesOp extends StatusResultOp {
    public final FenceListener listenerHolder;
    public final LocationRequest locationRequest;

    public LocationUpdatesOp(SessionImpl caller, FenceListener fenceListener, LocationRequest locationRequest) {
        super(caller, 1);
        this.listenerHolder = fenceListener;
        this.locationRequest = locationRequest;
    }

    @Override
    public final void doExecute(final ApiClient apiClient) {
        final TrackListAdapter locationClient = (TrackListAdapter) apiClient;
        FenceListener fenceListener = this.listenerHolder;
        // The delegate wraps the caller's listener, and a reused holder can later be retargeted
        // through it to a newer listener.
        SwitchableDelegate delegate = new SwitchableDelegate(11, false);
        delegate.target = fenceListener;
        LocationRequest request = this.locationRequest;
        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        taskCompletionSource.task.addListener(new MultiRoleListener(this, 10));
        locationClient.getClass();
        FenceListener current = delegate.getClient();
        // A listener whose key was cleared by a removal fails here with a NullPointerException
        // before the map is touched.
        ListenerKey key = current.key;
        Objects.requireNonNull(key);
        boolean featureAvailable = locationClient.hasFeature(FeatureCheck.LISTENER_FEATURE);
        // RemoveListenerOp takes the same lock, so the lookup, the update and the binder call
        // happen with no concurrent removal in between.
        synchronized (locationClient.listeners) {
            RegistrationHolder previous = (RegistrationHolder) locationClient.listeners.get(key);
            RegistrationHolder registrationHolder;
            // Reuse happens only without the feature: the stored holder keeps its identity and is
            // retargeted, and a different old listener is detached by clearing its listener and
            // key. With the feature, a fresh holder always replaces the entry, and any previous
            // holder is sent as the old registration.
            if (previous != null && !featureAvailable) {
                SwitchableDelegate existingDelegate = previous.delegate;
                synchronized (existingDelegate) {
                    FenceListener fenceListener2 = (FenceListener) existingDelegate.target;
                    if (fenceListener2 != current) {
                        fenceListener2.listener = null;
                        fenceListener2.key = null;
                        existingDelegate.target = current;
                    }
                    registrationHolder = previous;
                    previous = null;
                }
            } else {
                registrationHolder = new RegistrationHolder(delegate);
                locationClient.listeners.put(key, registrationHolder);
            }
            if (featureAvailable) {
                final BaseProxy proxy = (LocationManagerProxy) locationClient.getService();
                final String keyId = key.toIdString();
                final RegistrationHolder oldRegistration = previous == null ? null : previous;
                final zzee registration = new zzee(1, oldRegistration, registrationHolder, null, keyId);
                final AndroidViewHost callbackProxy = new AndroidViewHost((Boolean) null, taskCompletionSource);
                final Parcel interfaceParcel = proxy.createInterfaceParcel();
                TrackMapHolder.writeTypedObject(interfaceParcel, registration);
                TrackMapHolder.writeTypedObject(interfaceParcel, request);
                interfaceParcel.writeStrongBinder(callbackProxy);
                // The parcel holds the token, the registration, the request and the callback
                // binder, in that order.
                proxy.transactVoidByType(interfaceParcel, 88);
            } else {
                final BaseProxy proxy2 = (LocationManagerProxy) locationClient.getService();
                final zzeg requestData = new zzeg(request, null, false, false, false, false, Long.MAX_VALUE);
                final ZoomClickListener zoomClickListener = new ZoomClickListener(taskCompletionSource, registrationHolder, 1);
                final String keyId = key.toIdString();
                final zzei registration = new zzei(1, requestData, registrationHolder, null, null, zoomClickListener, keyId);
                final Parcel interfaceParcel2 = proxy2.createInterfaceParcel();
                TrackMapHolder.writeTypedObject(interfaceParcel2, registration);
                // Here the zzei wrapper travels alone, with the request data and the completion
                // listener inside it rather than as a separate binder.
                proxy2.transactVoidByType(interfaceParcel2, 59);
            }
        }
    }
}
