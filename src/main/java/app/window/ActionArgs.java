/*
 * Adapts an ItemConsumer call into a send on the wrapped listener.
 */
package app.window;

import app.callback.ItemConsumer;

import app.listeners.MenuItemClickListener;
import app.listeners.TrackClickListener;

public final class ActionArgs implements ItemConsumer {

    public final TrackClickListener consumer;

    public ActionArgs(TrackClickListener consumer) {
        this.consumer = consumer;
    }

    /**
     * Casts the held listener to MenuItemClickListener and the argument to Callback; either cast
     * throws ClassCastException for another type.
     */
    @Override
    public final void accept(Object callback) {
        ((MenuItemClickListener) consumer).send((Callback) callback);
    }
}
