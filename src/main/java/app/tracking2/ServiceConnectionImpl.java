/*
 * ServiceConnection shared by three clients and selected by kind. Kind 0 gives the accelerometer
 * auto-tracking service its track recording interface, either local or proxied. Kind 1 forwards
 * connect and disconnect events to a zb.i_2 by posting tasks through its a(). The default kind
 * gives a zc.b_2 a Messenger and drains its queued events to async work. Android calls both
 * callbacks on the main thread, and each disconnect branch clears or hands off what the matching
 * connect branch set.
 */
package app.tracking2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.util.Log;

import app.tracking3.TrackRecordingApi;
import app.tracking3.TrackRecordingProxy;

import com.synovia.mycartracks.service.AccelerometerAutoTrackingService;

import ej.AppLog;
import logging.Logger;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;

import kotlin.coroutines.CoroutineContext;

import xh.a0_2;
import xh.d0_2;

public final class ServiceConnectionImpl implements ServiceConnection {
    // Selects which kind of target this connection serves
    public final int kind;
    public final Object target;

    public ServiceConnectionImpl(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onServiceConnected(ComponentName elementName, IBinder binder) {
        int kind = this.kind;
        // This stays null when binder is null, and the service is then given null.
        TrackRecordingApi recordingService = null;
        Object target = this.target;
        switch (kind) {
            case 0:
                AccelerometerAutoTrackingService service = (AccelerometerAutoTrackingService) target;
                Logger logger = AppLog.logger;
                logger.info("AutoTrackingService: Track recording service now connected.");
                if (binder != null) {
                    // queryLocalInterface returns the implementation directly when the service
                    // runs in the same process; otherwise the binder is wrapped in a proxy.
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.apps.mytracks.services.ITrackRecordingService");
                    if (localInterface != null && localInterface instanceof TrackRecordingApi) {
                        recordingService = (TrackRecordingApi) localInterface;
                    } else {
                        // Remote service: talk to it through a proxy
                        TrackRecordingProxy proxy = new TrackRecordingProxy();
                        recordingService = proxy;
                        proxy.remote = binder;
                    }
                }
                try {
                    // pendingStart is cleared before the handoff, so a start that waited for the
                    // connection is delivered only once.
                    if (service.pendingStart) {
                        service.pendingStart = false;
                        service.onRecordingServiceConnected(recordingService);
                    }
                } finally {
                    service.trackRecordingService = recordingService;
                    logger.info("trackRecordingService: " + recordingService);
                }
                return;
            case 1:
                zb.i_2 connection = (zb.i_2) target;
                connection.b.a("ServiceConnectionImpl.onServiceConnected(%s)", elementName);
                // The task carries this connection and the binder and runs later through a(), not
                // inline in this callback.
                com.google.android.play.core.review.d_2 task = new com.google.android.play.core.review.d_2(this, binder);
                connection.a().post(task);
                return;
            default:
                zc.b_2 sesCli = (zc.b_2) target;
                LinkedBlockingDeque queue = (LinkedBlockingDeque) sesCli.c;
                Log.d("SessionLifecycleClient", "Connected to SessionLifecycleService. Queue size " + queue.size());
                // The Messenger is set before the queue is drained.
                sesCli.b = new Messenger(binder);

                // Hand all queued events to a coroutine
                ArrayList events = new ArrayList<>();
                // drainTo empties the shared queue into a new list, so the queued events are moved
                // out exactly once and new events can queue again.
                queue.drainTo(events);
                d0_2.l(a0_2.a((CoroutineContext) sesCli.a), null, null, new w0.b_2(sesCli, events, null, 9), 3);
                return;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName elementName) {
        switch (this.kind) {
            case 0:
                AppLog.logger.info("AutoTrackingService: Track recording service now disconnected.");
                ((AccelerometerAutoTrackingService) this.target).trackRecordingService = null;
                return;
            case 1:
                zb.i_2 connection = (zb.i_2) this.target;
                connection.b.a("ServiceConnectionImpl.onServiceDisconnected(%s)", elementName);
                // Disconnect is also posted through a(), keeping its order relative to the connect
                // task posted above.
                zb.h task = new zb.h(this, 1);
                connection.a().post(task);
                return;
            default:
                Log.d("SessionLifecycleClient", "Disconnected from SessionLifecycleService");
                zc.b_2 sesCli = (zc.b_2) this.target;
                // Only the Messenger is cleared; the queue is left alone.
                sesCli.b = null;
        }
    }
}
