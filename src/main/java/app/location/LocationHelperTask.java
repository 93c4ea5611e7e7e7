package app.location;

import app.callbacks.CallbackRef;

/** LoaderTask under the name MapStatsClickListener uses. */
public final class LocationHelperTask extends LoaderTask {

    public LocationHelperTask(LocationHelper helper, CallbackRef listener, int mode) {
        super(helper, listener, mode);
    }
}
