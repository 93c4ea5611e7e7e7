package app.callbacks;

import android.content.ComponentCallbacks;
import android.location.Location;

import com.google.android.gms.location.LocationListener;

import app.libraries.SwitchableDelegate;

/**
 * Pairs a ComponentCallbacks with an int code; both are fixed at construction.
 * As a location listener it hands each fix to the location role (kind 11) of SwitchableDelegate,
 * which picks the receiver by code.
 */
public final class CallbackRef implements LocationListener
{

    public final ComponentCallbacks callbacks;
    public final int code;

    public CallbackRef(final ComponentCallbacks callbacks, final int callbackCode)
    {
        super();

        this.code = callbackCode;
        this.callbacks = callbacks;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        new SwitchableDelegate(location, 11).g(this);
    }

}
