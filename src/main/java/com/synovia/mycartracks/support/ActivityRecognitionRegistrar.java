/*
 * Registers for activity recognition updates once the Google services client reports a connection.
 * onConnected creates, or reuses, a broadcast PendingIntent and runs an operation on the client
 * with it. The client passes that operation's Status back to onResult, which logs it. Connection
 * failure and suspension are logged and followed by notifyListeners, and suspension also asks the
 * client to reconnect. Both notify methods lock on the listeners set.
 */
package com.synovia.mycartracks.support;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

import app.tasks.ActivityRecognitionClient;
import googleapi.ApiResult;
import googleapi.ConnectionFailedListener;
import googleapi.ConnectionListener;
import googleapi.ResultListener;
import app.location.PendingIntentRemoveOp;
import logging.AppLog;
import logging.Logger;

import java.util.HashSet;
import java.util.Iterator;

public final class ActivityRecognitionRegistrar implements ConnectionListener, ConnectionFailedListener, ResultListener {

    public static ActivityRecognitionRegistrar instance;
    public Context context;
    public PendingIntent pendingIntent;
    public ActivityRecognitionClient client;
    /**
     * Also serves as the lock for notifyPending and notifyListeners, so it must be non-null before
     * either runs, because synchronizing on null throws NullPointerException.
     */
    public HashSet listeners;

    public final void notifyPending() {
        // The set is read and iterated only while its lock is held, so another thread that also
        // locks the set cannot change it during the check.
        synchronized (listeners) {
            HashSet set = listeners;
            if (set != null && set.size() > 0) {
                Iterator iterator = listeners.iterator();
                if (iterator.hasNext()) {
                    Object element = iterator.next();
                    if (element == null) throw null;
                    throw new ClassCastException();
                }
            }
        }
    }

    public final void notifyListeners() {
        synchronized (listeners) {
            HashSet set = listeners;
            if (set != null && set.size() > 0) {
                Iterator iterator = listeners.iterator();
                if (iterator.hasNext()) {
                    Object element = iterator.next();
                    if (element == null) throw null;
                    throw new ClassCastException();
                }
            }
        }
    }

    public final void registerActivityRecognition() {
        Object[] args = new Object[0];
        Logger logger = AppLog.logger;
        logger.debug("registerActivityRecognition()", args);
        ActivityRecognitionClient recognitionClient = client;
        logger.debug("getActivityRecognitionPendingIntent");
        PendingIntent intent = pendingIntent;
        // The intent is built on first use and cached in the field, so repeated registrations
        // reuse one PendingIntent.
        if (intent == null) {
            Intent broadcastIntent = new Intent("com.synovia.mycartracks.ACTIVITY_RECOGNITION_BROADCAST");
            // The request code is 0 and the flag value is PendingIntent.FLAG_MUTABLE (0x02000000).
            intent = PendingIntent.getBroadcast(context, 0, broadcastIntent, 33554432);
            pendingIntent = intent;
        }
        // The operation receives the client, the cached intent and 0, and this object is set as
        // its result callback, so the outcome arrives in onResult.
        recognitionClient.execute(new PendingIntentRemoveOp(recognitionClient, intent, 0)).setResultCallback(this);
        logger.debug("Sucessfully registered activity recognition");
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        String string = "Failed to connect to google services: " + result.toString();
        Object[] args = new Object[0];
        AppLog.logger.debug(string, args);
        notifyListeners();
    }

    @Override
    public final void onConnected(Bundle bundle) {
        Object[] args = new Object[0];
        Logger logger = AppLog.logger;
        logger.debug("onConnected()", args);
        logger.debug("Google Client connected");
        try {
            // Registration runs before notifyPending, so a failed registration skips the
            // notification. A SecurityException is swallowed without a log entry, and any other
            // exception is logged as an error.
            registerActivityRecognition();
            notifyPending();
        } catch (SecurityException ignored) {
        } catch (Exception e) {
            Object[] errorArgs = new Object[0];
            AppLog.logger.error(e, "Unable to register activity recognition listener.", errorArgs);
        }
    }

    @Override
    public final void onResult(ApiResult result) {
        // The cast to Status throws ClassCastException if the client delivers any other ApiResult
        // type.
        String string = "Result: " + ((Status) result);
        Object[] args = new Object[0];
        AppLog.logger.debug(string, args);
    }

    @Override
    public final void onConnectionSuspended(int n) {
        Object[] args = new Object[0];
        AppLog.logger.debug("Connection suspended, retrying", args);
        ActivityRecognitionClient recognitionClient = client;
        // Reconnection is requested before listeners are notified, and only the client is reused.
        // The cached PendingIntent stays in place for the next onConnected.
        recognitionClient.reconnect();
        notifyListeners();
    }
}
