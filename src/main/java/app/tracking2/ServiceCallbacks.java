/*
 * Receives connection, failure and result callbacks from a Google API client and acts on the
 * parent service chosen by kind. On connect, kind 0 builds or reuses a recognition broadcast
 * intent and enqueues a PendingIntentRemoveOp for it. It then combines two activity fences into
 * one and registers that fence under a fixed key with a lazily created fence broadcast intent.
 * Other kinds do only the intent step. On suspension each branch calls connect again, while
 * failures and operation results are only logged.
 */
package app.tracking2;

import app.location.PendingIntentRemoveOp;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import api.ApiResult;
import api.ConnectionFailureListener;
import api.ConnectionListener;
import api.ResultListener;

import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.contextmanager.e0_2;
import com.google.android.gms.internal.contextmanager.i_2;
import com.google.android.gms.internal.contextmanager.v1_2;
import com.google.android.gms.internal.contextmanager.zzbh;
import com.google.android.gms.internal.contextmanager.zzbj;
import com.google.android.gms.internal.contextmanager.zzbs;
import com.google.android.gms.internal.contextmanager.zzcc;
import com.synovia.mycartracks.service.AutoTracking2Service;
import com.synovia.mycartracks.service.SensorHarvestService;
import com.synovia.mycartracks.support.ApiKeyExceptionHandler;

import logging.AppLog;
import maps.MapCameraFactory;
import util.Checks;

import java.util.ArrayList;

// Google API callbacks shared by AutoTracking2Service (kind 0) and SensorHarvestService (any other kind).
public class ServiceCallbacks implements ConnectionListener, ConnectionFailureListener, ResultListener {

    /**
     * The service field is cast by this value, so a kind that does not match the actual service
     * class throws ClassCastException in every callback that casts it.
     */
    public final int kind;
    public final Service service;

    public ServiceCallbacks(Service parent, int moduleKind) {
        this.kind = moduleKind;
        this.service = parent;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        switch (this.kind) {
            case 0: {
                Object[] o = new Object[0]; AppLog.logger.debug("Connected to Google API", o);
                AutoTracking2Service s = (AutoTracking2Service) this.service;
                // With a null or disconnected client, it logs a warning and returns before
                // creating intents or registering anything.
                if (s.apiClient == null || !s.apiClient.isConnected()) {
                    AppLog.logger.warn("Google API inconsistent state!");
                    return;
                }
                PendingIntent recognitionIntent = s.activityRecognitionIntent;
                // Created once and cached on the service, so later connects reuse the same
                // PendingIntent.
                if (recognitionIntent == null) {
                    Intent recognitionBroadcast = new Intent("com.synovia.mycartracks.ACTIVITY_RECOGNITION_LOCAL_BROADCAST");
                    recognitionIntent = PendingIntent.getBroadcast(s.getApplicationContext(), 0, recognitionBroadcast, PendingIntent.FLAG_IMMUTABLE);
                    s.activityRecognitionIntent = recognitionIntent;
                }
                // This object is the callback, so the outcome of this operation arrives in
                // onResult and is logged there.
                s.apiClient.enqueue(new PendingIntentRemoveOp(s.apiClient, recognitionIntent, 0)).setCallback(this);
                // register for activity recognition in vehicle
                AwarenessFence[] fences = {MapCameraFactory.activityFence(0), MapCameraFactory.activityFence(1)};
                ArrayList<zzbj> fenceList = new ArrayList<>(2);
                for (int i = 0; i < 2; i++) {
                    // Each fence is cast to zzbj. An AwarenessFence of another class would throw
                    // ClassCastException here.
                    fenceList.add((zzbj) fences[i]);
                }
                Checks.requireTrue(!fenceList.isEmpty());
                v1_2 builder = e0_2.j();
                // The same check-and-reset on builder.u runs before each change made through
                // builder.t below.
                if (builder.u) {
                    builder.e();
                    builder.u = false;
                }
                e0_2.l((e0_2) builder.t, 3);
                ArrayList<e0_2> fenceProtos = new ArrayList<>(fenceList.size());
                int fenceCount = fenceList.size();
                // h0() is called on each fence before its s field is read, and that field is
                // checked with Checks.requireNonNull before being added.
                for (int i = 0; i < fenceCount; i++) {
                    zzbj fence = fenceList.get(i);
                    fence.h0();
                    e0_2 fenceProto = fence.s;
                    Checks.requireNonNull(fenceProto);
                    fenceProtos.add(fenceProto);
                }
                if (builder.u) {
                    builder.e();
                    builder.u = false;
                }
                // All per-fence protos go into the one builder, so both activity fences end up
                // inside a single combined fence.
                e0_2.n((e0_2) builder.t, fenceProtos);
                e0_2 combinedProto = (e0_2) builder.b();
                zzbj combinedFence = new zzbj(combinedProto);
                ArrayList<zzcc> updates = new ArrayList<>();
                PendingIntent fenceIntent = s.activityFenceIntent;
                // Like the recognition intent, this is created on first connect and stored on the
                // service for reuse.
                if (fenceIntent == null) {
                    Intent fenceBroadcast = new Intent("com.synovia.mycartracks.ACTIVITY_FENCE_LOCAL_BROADCAST");
                    // Setting the package limits the broadcast to this app's own receivers.
                    fenceBroadcast.setPackage(s.getPackageName());
                    fenceIntent = PendingIntent.getBroadcast(s.getApplicationContext(), 0, fenceBroadcast, PendingIntent.FLAG_MUTABLE);
                    s.activityFenceIntent = fenceIntent;
                }
                Checks.requireNonEmpty("com.synovia.mycartracks.IN_VEHICLE_FENCE_KEY");
                Checks.requireNonNull(fenceIntent);
                Checks.requireNonEmpty("com.synovia.mycartracks.IN_VEHICLE_FENCE_KEY");
                // Registration ties the fixed key, the combined fence and 0L together. The same
                // key is used for every connect.
                zzbh registration = new zzbh("com.synovia.mycartracks.IN_VEHICLE_FENCE_KEY", combinedFence, 0L);
                updates.add(new zzcc(2, registration, fenceIntent, null));
                zzbs updateRequest = new zzbs(updates);
                // The fence update result goes to a FenceResultCallback(0) instead of this
                // object's onResult.
                s.apiClient.execute(new i_2(s.apiClient, updateRequest)).setCallback(new FenceResultCallback(0));
                break;
            }
            // Non-zero kinds skip fence registration entirely and only handle the recognition
            // intent.
            default: {
                Object[] o = new Object[0]; AppLog.logger.debug("Connected to Google API", o);
                SensorHarvestService us = (SensorHarvestService) this.service;
                if (us.activityClient == null || !us.activityClient.isConnected()) {
                    AppLog.logger.warn("Google API inconsistent state!");
                    return;
                }
                PendingIntent activityIntent = us.activityIntent;
                if (activityIntent == null) {
                    Intent recognitionBroadcast = new Intent("com.synovia.mycartracks.ACTIVITY_RECOGNITION_LOCAL_BROADCAST");
                    activityIntent = PendingIntent.getBroadcast(us.getApplicationContext(), 0, recognitionBroadcast, PendingIntent.FLAG_IMMUTABLE);
                    us.activityIntent = activityIntent;
                }
                us.activityClient.enqueue(new PendingIntentRemoveOp(us.activityClient, activityIntent, 0)).setCallback(this);
                break;
            }
        }
        
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        switch (this.kind) {
            case 0: {
                Object[] o = new Object[0]; AppLog.logger.debug("Connection suspended, retrying", o);
                AutoTracking2Service s = (AutoTracking2Service) this.service;
                Thread t = Thread.currentThread();
                // The current thread's existing handler is wrapped, and the instanceof check stops
                // repeated suspensions from stacking wrappers around each other.
                Thread.UncaughtExceptionHandler master_hanlder = t.getUncaughtExceptionHandler();
                // Set our exception handler
                if (!(master_hanlder instanceof ApiKeyExceptionHandler)) {
                    t.setUncaughtExceptionHandler(new ApiKeyExceptionHandler(master_hanlder));
                }
                // Any exception from reconnecting is swallowed, so the callback returns normally
                // even if connect fails.
                try {
                    s.apiClient.connect();
                } catch (Exception ignored) {
                    // a failed reconnect is ignored
                }
                break;
            }

            // Here connect is not wrapped in a try block, so an exception from it propagates to
            // the caller of this callback.
            default: {
                Object[] o = new Object[0]; AppLog.logger.debug("Connection suspended, retrying", o);
                ((SensorHarvestService) this.service).activityClient.connect();
            }
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        // Both kinds only log the failure. No retry or cleanup happens here.
        switch (this.kind) {
            case 0: {
                Object[] o = new Object[0]; AppLog.logger.debug("Failed to connect to Google API: "+result.toString(), o);
                break;
            }

            default: {
                Object[] o = new Object[0]; AppLog.logger.debug("Failed to connect to Google API: "+result.toString(), o);
            }
        }
    }

    @Override
    public final void onResult(ApiResult result) {
        switch (this.kind) {
            case 0: {
                Status status = (Status) result;
                // A true h0() result logs success at debug level; any other result logs the status
                // as an error. Both kinds behave identically.
                if (status.h0()) {
                    Object[] o = new Object[0]; AppLog.logger.debug("Successfully registered.", o);
                } else {
                    Object[] o = new Object[0]; AppLog.logger.error("Could not be registered: " + status, o);
                }
                break;
            }

            default: {
                Status status = (Status) result;
                if (status.h0()) {
                    Object[] o = new Object[0]; AppLog.logger.debug("Successfully registered.", o);
                } else {
                    Object[] o = new Object[0]; AppLog.logger.error("Could not be registered: " + status, o);
                }
            }
        }
    }
}
