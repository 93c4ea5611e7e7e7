/*
 * Callback implementation that returns its stored binder as the interface binder.
 */
package sellalin;

import android.os.IBinder;

public final class CallbackProxy implements ISellaLinBackportCallback {
    public IBinder mRemote;

    @Override
    public final IBinder asBinder() {
        return this.mRemote;
    }
}
