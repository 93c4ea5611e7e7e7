/*
 * Handler callback that routes each message to one of four behaviours, chosen once by the type
 * code given at construction, on a target object whose class depends on that code. Type 0 reports
 * a snackbar dismissal to a geofence helper, type 1 clears a toggle flag, type 2 restarts an
 * asynchronous load, and any other code matches a messenger IPC response to its pending request.
 * The target is cast on every call, so it must match the type code.
 */
package com.google.android.material.snackbar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

import errors.RequestException;
import app.geofence.GeofenceHelper;
import ipc.IpcClient;
import ipc.PendingIpcRequest;
import app.ui.AsyncLoader;
import app.ui.LoadTask;
import app.ui.ToggleHolder;

public final class i_2 implements Handler.Callback {

    /**
     * Type code read by the switch in handleMessage.
     */
    public final int a;
    /**
     * Target object, cast to a different class for each type code.
     */
    public final Object b;

    public i_2(Object target, int type) {
        this.a = type;
        this.b = target;
    }

    @Override
    public final boolean handleMessage(Message message) {

        switch (a) {
            case 0:
                return handleDismissMessage(message);

            case 1:
                return resetToggle(message);

            case 2:
                return handleLoadMessage(message);

            default:
                // For IPC responses, arg1 carries the id of the request being answered.
                int i = message.arg1;
                if (Log.isLoggable("MessengerIpcClient", 3)) {
                    Log.d("MessengerIpcClient", "Received response to request: " + i);
                }
                final IpcClient ipcClient = (IpcClient) this.b;
                final PendingIpcRequest pendingRequest;
                // Lookup, removal and onRequestFinished happen together under the client's lock,
                // so a response is matched to at most one pending request; an unknown id is only
                // logged and still reported as handled.
                synchronized (ipcClient) {
                    pendingRequest = (PendingIpcRequest) ipcClient.pendingRequests.get(i);
                    if (pendingRequest == null) {
                        Log.w("MessengerIpcClient", "Received response for unknown request: " + i);
                        return true;
                    }
                    ipcClient.pendingRequests.remove(i);
                    ipcClient.onRequestFinished();
                }
                Bundle data = message.getData();
                // The "unsupported" flag wins over any payload and fails the request.
                if (data.getBoolean("unsupported", false)) {
                    pendingRequest.fail(new RequestException("Not supported by GmsCore", null));
                } else {
                    int type = pendingRequest.responseType;
                    // Response type 0 is one-way: it completes with null only when "ack" is true.
                    // Every other type completes with the "data" bundle.
                    switch (type) {
                        case 0:
                            boolean acked = data.getBoolean("ack", false);
                            if (!acked) {
                                pendingRequest.fail(new RequestException("Invalid response to one way request", null));
                            } else {
                                pendingRequest.complete(null);
                            }
                            break;
                        default:
                            Bundle bundle = data.getBundle("data");
                            // A missing payload becomes Bundle.EMPTY, so callers of complete never
                            // receive null on this path.
                            if (bundle == null) {
                                bundle = Bundle.EMPTY;
                            }
                            pendingRequest.complete(bundle);
                            break;
                    }
                }
                return true;
        }
    }

    // a == 0
    boolean handleDismissMessage(Message message) {
        boolean handled = false;
        // Only what == 0 is handled; other message codes return false.
        if (message.what == 0) {
            final GeofenceHelper helper = (GeofenceHelper) b;
            final j_2 current = (j_2) message.obj;
            //noinspection SynchronizationOnLocalVariableOrMethodParameter
            synchronized (helper.owner) {
                // The dismissal is reported only if the message's object is still one of the
                // helper's two tracked entries, checked under the owner lock.
                if (helper.holder == current || helper.extra == current) {
                    helper.notifySnackbarDismissed(current, 2);
                }
            }

            handled = true;
        }
        return handled;
    }

    // a == 1
    boolean resetToggle(Message message) {
        ((ToggleHolder) b).active = false;
        return true;
    }

    // a == 2
    boolean handleLoadMessage(Message message) {
        AsyncLoader launcher = (AsyncLoader) b;

        boolean handled = false;
        int msgWhat = message.what;
        if (msgWhat == 1 || msgWhat == 2) {
            // Any running load is cancelled first, so at most one LoadTask started here is live
            // per loader.
            AsyncTask task = launcher.loadTask;
            if (task != null) {
                task.cancel(true);
            }

            // The message code (1 or 2) and the list in obj are handed to the new task, which runs
            // on the shared thread pool.
            launcher.loadTask = new LoadTask(launcher, message.what, (List) message.obj);
            launcher.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            handled = true;

        }
        // Code 8 is accepted as handled with no action.
        if (msgWhat == 8) {
            handled = true;
        }

        return handled;
    }

}
