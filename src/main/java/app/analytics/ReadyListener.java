/*
 * Empty listener handle; registerListener returns new instances rather than INSTANCE.
 */
package app.analytics;

import handles.ListenerHandle;

public final class ReadyListener implements ListenerHandle {

    public static final ReadyListener INSTANCE;

    static {
        INSTANCE = new ReadyListener();
    }
}
