/*
 * Builds its adapter on the first getAdapter call and hands that same object to every later
 * caller; the choice of class depends only on the SDK level.
 */
package app.factory;

import android.os.Build;

import app.locationmode.LocationModeAdapter;
import app.platform.PlatformAdapter;

/**
 * The PlatformAdapter for the running Android version, made once.
 */
public final class PlatformAdapterFactory {

    private static PlatformAdapter adapter;

    private PlatformAdapterFactory() {
    }

    /**
     * Synchronized, so two first calls on different threads cannot each build a separate adapter.
     */
    public static synchronized PlatformAdapter getAdapter() {
        if (adapter == null) {
            adapter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    ? new LocationModeAdapter() : new PlatformAdapter();
        }
        return adapter;
    }
}
