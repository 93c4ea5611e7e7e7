/*
 * Immutable pair of a ComponentCallbacks target and an int code, passed along with location helper
 * tasks.
 */
package app.callbacks;

import android.content.ComponentCallbacks;

public final class CallbackRef
{

    public final ComponentCallbacks callbacks;
    public final int code;

    public CallbackRef(final ComponentCallbacks callbacks, final int callbackCode)
    {
        super();

        this.code = callbackCode;
        this.callbacks = callbacks;
    }

}
