/*
 * Unregisters a location listener from a TrackListAdapter client. It rebuilds the listener's key
 * from the callback and the CallbackRef simple name, then removes the matching holder from the
 * client's listener map under the map's lock. It detaches the wrapped listener and tells the
 * service: a zzei removal (code 59) when the listener feature is absent, or a zzee removal with a
 * callback binder (code 89) when it is present. If nothing was registered, the task completes with
 * false and no binder call is made.
 */
package app.location;

import android.os.Parcel;

import app.api.ApiClient;
import app.api.SharedSessionSet;
import app.async.TaskCompletionSource;
import app.callbacks.CallbackRef;
import app.common.Preconditions;
import app.libraries.SwitchableDelegate;
import app.parcel.FeatureCheck;
import app.tasks.FenceListener;
import app.tasks.ListenerKey;
import app.ui.callbacks.MultiRoleListener;

import com.google.android.gms.internal.location.zzee;
import com.google.android.gms.internal.location.zzei;

public final class RemoveListenerOp extends StatusResultOp {
    public final CallbackRef listener;

    public RemoveListenerOp(final SharedSessionSet session, final CallbackRef listener) {
        super(session, 1);
        this.listener = listener;
    }

    @Override
    public final void doExecute(final ApiClient apiClient) {
        final TrackListAdapter locationClient = (TrackListAdapter) apiClient;
        final CallbackRef callbackRef = this.listener;
        // The key type is always the CallbackRef simple name, so the lookup only matches
        // registrations whose key was built from the same callback and that name.
        final String simpleName = CallbackRef.class.getSimpleName();
        Preconditions.checkNotNull(callbackRef, "Listener must not be null");
        Preconditions.checkNotEmpty(simpleName, "Listener type must not be empty");
        final ListenerKey listenerKey = new ListenerKey(callbackRef, simpleName);
        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        taskCompletionSource.task.addListener(new MultiRoleListener(this, 10));
        synchronized (locationClient.listeners) {
            // Removing under the map lock pairs with LocationUpdatesOp, which registers under the
            // same lock.
            final RegistrationHolder registrationHolder = (RegistrationHolder) locationClient.listeners.remove(listenerKey);
            if (registrationHolder != null) {
                final SwitchableDelegate delegate = registrationHolder.delegate;
                final FenceListener client = (FenceListener) delegate.getClient();
                // Clearing listener and key detaches it, so a later update request that reuses
                // this listener fails the key null check.
                client.listener = null;
                client.key = null;
                if (locationClient.hasFeature(FeatureCheck.LISTENER_FEATURE) ^ true) {
                    final BaseProxy proxy = ((LocationManagerProxy) locationClient.getService());
                    final UnregisterCallback unregisterCallback = new UnregisterCallback(taskCompletionSource);
                    final zzei removal = new zzei(2, null, registrationHolder, null, null, unregisterCallback, null);
                    final Parcel interfaceParcel = proxy.createInterfaceParcel();
                    TrackMapHolder.writeTypedObject(interfaceParcel, removal);
                    proxy.transactVoidByType(interfaceParcel, 59);
                }
                else {
                    final BaseProxy proxy2 = ((LocationManagerProxy) locationClient.getService());
                    // The identity hash gives this holder an id string such as
                    // ILocationListener@12345. The length + 18 sizes the builder for the
                    // 18-character prefix plus the digits.
                    final int identityHashCode = System.identityHashCode(registrationHolder);
                    final int length = String.valueOf(identityHashCode).length();
                    final StringBuilder sb = new StringBuilder(length + 18);
                    sb.append("ILocationListener@");
                    sb.append(identityHashCode);
                    final zzee removal = new zzee(1, null, registrationHolder, null, sb.toString());
                    final AndroidViewHost callbackProxy = new AndroidViewHost(Boolean.TRUE, taskCompletionSource);
                    final Parcel interfaceParcel2 = proxy2.createInterfaceParcel();
                    TrackMapHolder.writeTypedObject(interfaceParcel2, removal);
                    interfaceParcel2.writeStrongBinder(callbackProxy);
                    proxy2.transactVoidByType(interfaceParcel2, 89);
                }
            }
            else {
                taskCompletionSource.setResult(Boolean.FALSE);
            }
        }
    }
}
