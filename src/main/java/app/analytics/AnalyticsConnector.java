/*
 * Routes validated analytics events to a measurement client and keeps at most one registered
 * listener per origin. logEvent checks origin, name and params with EventValidator before
 * forwarding them. registerListener builds a listener only for the origins "fiam" and "clx" and
 * registers it with the wrapped TaggedAdapter. It then records the listener in the listeners map,
 * so a repeat request for the same origin yields null.
 */
package app.analytics;

import app.adapter.TaggedAdapter;

import android.os.Bundle;

import checks.Preconditions;

import com.google.android.gms.internal.measurement.h4_2;
import com.google.android.gms.internal.measurement.i1_2;
import com.google.android.gms.internal.measurement.k1_2;

import events.EventListener;
import events.EventValidator;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import app.support.MixedHelper;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public final class AnalyticsConnector implements AnalyticsProvider {
    public static volatile AnalyticsConnector instance;
    public final TaggedAdapter appMeasurement;
    /**
     * Maps each origin string to the listener object registered for it; a non-null entry blocks
     * further registration for that origin.
     */
    public final ConcurrentHashMap listeners;

    public AnalyticsConnector(TaggedAdapter measurement) {
        super();
        Preconditions.checkNotNull(measurement);
        this.appMeasurement = measurement;
        this.listeners = new ConcurrentHashMap();
    }

    @Override  // analytics.AnalyticsProvider
    public void logEvent(String origin, String name, Bundle params) {
        // All three validators must pass; otherwise the event is dropped with no error and no
        // return signal.
        if(EventValidator.isValidName(origin) && (EventValidator.isValidParams(name, params)) && (EventValidator.isValidEvent(origin, name, params))) {
            // The caller's Bundle is changed in place: an "_ae" event from origin "clx" gains a
            // long "_r" of 1 before it is forwarded.
            if("clx".equals(origin) && "_ae".equals(name)) {
                params.putLong("_r", 1L);
            }

            i1_2 client = (i1_2) this.appMeasurement.client;
            client.e(new k1_2(client, origin, name, params, true, 2));
        }
    }


    @Override  // analytics.AnalyticsProvider
    public ReadyListener registerListener(String origin, MixedHelper callback) {
        if(EventValidator.isValidName(origin)) {
            boolean empty = origin.isEmpty();
            ConcurrentHashMap listeners = this.listeners;
            // Registration goes ahead only if no non-null listener is stored for origin; an empty
            // origin passes this check but matches neither branch below, so it still returns null.
            if(empty || !listeners.containsKey(origin) || listeners.get(origin) == null) {
                Object registered;
                if("fiam".equals(origin)) {
                    h4_2 fiamListener = new h4_2(27, false);
                    registered = fiamListener;
                    fiamListener.u = callback;
                    this.appMeasurement.registerEventListener(new EventListener(registered, 0));
                    fiamListener.t_3 = new HashSet();
                }
                else if("clx".equals(origin)) {
                    MyTracksProviderUtilsImpl clxListener = new MyTracksProviderUtilsImpl(8, false);
                    registered = clxListener;
                    clxListener.source = callback;
                    this.appMeasurement.registerEventListener(new EventListener(registered, 1));
                }
                else {
                    registered = null;
                }

                // Only a created listener is stored; any other origin returns null without
                // touching the map.
                if(registered != null) {
                    listeners.put(origin, registered);
                    return new ReadyListener();
                }
            }
        }

        return null;
    }
}
