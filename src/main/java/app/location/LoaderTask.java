package app.location;

import app.callbacks.CallbackRef;

/**
 * Posted to a location helper's handler: mode 0 starts location updates for the listener, any
 * other mode stops them.
 */
public class LoaderTask implements Runnable {

    public final LocationHelper helper;
    public final CallbackRef listener;
    public final int mode;

    public LoaderTask(LocationHelper helper, CallbackRef listener, int mode) {
        this.helper = helper;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 0) {
            helper.requestLocationUpdates(listener);
        } else {
            helper.removeLocationUpdates(listener);
        }
    }
}
