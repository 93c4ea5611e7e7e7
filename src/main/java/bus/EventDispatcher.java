package bus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus (EventBus's default bus) under the name that some posters use.
 */
public final class EventDispatcher {
    private EventDispatcher() {
    }

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
