/*
 * Relays connection and sign-in events from a client to a TextSegmentFinder manager and a
 * SignInClient. Once connected it registers itself as the sign-in client's callbacks. A suspension
 * fails or suspends the AsyncJobState registered under the manager's clientId, and a failure goes
 * to the manager's reportError. A sign-in response is posted to the handler. The constructor sets
 * neither signInClient nor manager, so both must be assigned before the connection callbacks
 * arrive, or those callbacks throw NullPointerException.
 */
package app.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.widget.g4_2;

import api.ClientConnectionCallbacks;
import api.ClientFailureListener;
import app.location.ClientFactory;
import signin.BaseStub;
import signin.SignInClient;
import signinfactories.SignInFactories;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.signin.internal.zak;

import java.util.Set;

public final class SignInCallbacks extends BaseStub implements ClientConnectionCallbacks, ClientFailureListener {

    public static final ClientFactory defaultLogger = SignInFactories.factory;
    public final Context context;
    public final Handler handler;
    public final Set scopes;
    public final g4_2 clientSettings;
    public final ClientFactory logger;
    public SignInClient signInClient;
    public TextSegmentFinder manager;

    public SignInCallbacks(final Context context, final com.google.android.gms.internal.measurement.s0_2 handler, final g4_2 clientSettings) {
        this.context = context;
        this.handler = handler;
        this.clientSettings = clientSettings;
        this.scopes = (Set) clientSettings.s;
        // The logger is always the shared default, whatever the constructor receives.
        this.logger = defaultLogger;
    }

    @Override
    public final void onConnected(Bundle bundle) {
       this.signInClient.setCallbacks(this);
    }

    @Override
    public final void onConnectionSuspended(int i)
    {
        AsyncJobState managedClient;
        TextSegmentFinder asyncJobRegistry;
        asyncJobRegistry = this.manager;
        // When no client is registered under clientId, the suspension is ignored.
        managedClient = (AsyncJobState) asyncJobRegistry.registry.clients.get(asyncJobRegistry.clientId);
        if (managedClient != null) {
            // A cancelled client is failed instead of suspended, and the cause code i is not
            // passed on.
            if (managedClient.cancelled) {
                managedClient.fail(new ConnectionResult(17));
                return;
            }
            else {
                managedClient.suspend(i);
                return;
            }
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        this.manager.reportError(connectionResult);
    }

    @Override
    public final void onSignInResponse(zak zak) {
        // The response is handled later by the runnable on the handler's thread, not within this
        // call.
        SignInResponseRunnable runnable = new SignInResponseRunnable(2, this, zak);
        handler.post(runnable);
    }
}
