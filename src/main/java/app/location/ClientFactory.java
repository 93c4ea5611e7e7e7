/*
 * Creates API clients according to a clientType fixed at construction, overriding the hooks of
 * LocationSettingsProvider. createServiceClient branches on types 0 to 2, createClient on types 3
 * to 7, and buildScopes on type 4, and any other type falls through to the superclass. Branches
 * that cast the options object fail with ClassCastException if given the wrong options type.
 * ActivityRecognitionClient uses type 0, which yields a TextRole client.
 */
package app.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.widget.g4_2;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.internal.contextmanager.o_2;

import app.api.ApiClient;
import app.api.ApiOptions;
import app.api.ConnectionCallbacks;
import app.api.ConnectionFailedListener;
import app.auth.AuthOptions;
import app.authclient.AuthClient;
import app.common.ServiceOptions;
import app.extension.LocationSettingsProvider;
import logging.LogFormatter;
import app.service.ServiceClient;
import app.signin.SignInOptions;
import app.signinclient.SignInClient;
import app.ui2.SignInApiOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ClientFactory extends LocationSettingsProvider {
  /**
   * Fixed per instance; it selects which branch every override takes.
   */
  public final int clientType;

  public ClientFactory(int clientType) {
    super();
    this.clientType = clientType;
  }

  @Override
  public List buildScopes(GoogleSignInOptions options) {
    switch (clientType) {
      case 4: return options == null ? Collections.EMPTY_LIST : new ArrayList<>(options.t);
      default: return super.buildScopes(options);
    }
  }

  @Override
  public ApiClient createClient(Context context, Looper looper, g4_2 trackerOwner, Object options, ConnectionCallbacks callbacks, ConnectionFailedListener connectionFailedListener) {
    switch (clientType) {
      case 3: {
        AuthOptions authOptions = (AuthOptions) options;
        return new AuthClient(context, looper, trackerOwner, authOptions, callbacks, connectionFailedListener);
      }
      case 4: {
        GoogleSignInOptions signInOptions = (GoogleSignInOptions) options;
        return new SignInApiOptions(context, looper, trackerOwner, signInOptions, callbacks, connectionFailedListener);
      }
      case 5: {
        SignInOptions signInOptions = (SignInOptions) options;
        // getClass here only forces a NullPointerException for a null trackerOwner before its y
        // field is read.
        trackerOwner.getClass();
        // A null session id is allowed, and the bundle then simply lacks the sessionId entry.
        Integer sessionId = (Integer) trackerOwner.y;
        // The bundle carries fixed sign-in settings: no requested account; offline access and id
        // token off; prompt mode for auth codes on; and no server client id, hosted domain or log
        // session id.
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.google.android.gms.signin.internal.clientRequestedAccount", null);
        if (sessionId != null) bundle.putInt("com.google.android.gms.common.internal.ClientSettings.sessionId", sessionId.intValue());
        bundle.putBoolean("com.google.android.gms.signin.internal.offlineAccessRequested", false);
        bundle.putBoolean("com.google.android.gms.signin.internal.idTokenRequested", false);
        bundle.putString("com.google.android.gms.signin.internal.serverClientId", (String) null);
        bundle.putBoolean("com.google.android.gms.signin.internal.usePromptModeForAuthCode", true);
        bundle.putBoolean("com.google.android.gms.signin.internal.forceCodeForRefreshToken", false);
        bundle.putString("com.google.android.gms.signin.internal.hostedDomain", (String) null);
        bundle.putString("com.google.android.gms.signin.internal.logSessionId", (String) null);
        bundle.putBoolean("com.google.android.gms.signin.internal.waitForAccessTokenRefresh", false);
        return new SignInClient(context, looper, trackerOwner, bundle, callbacks, connectionFailedListener);
      }
      case 6: {
        // Type 6 never builds a client and always throws the exception that LogFormatter derives
        // from the options.
        throw LogFormatter.toException(options);
      }
      case 7: {
        if (options == null) {
          new o_2(context, looper, 47, trackerOwner, callbacks, connectionFailedListener, 0);
          throw null;
        }
        throw new ClassCastException();
      }
      default: return super.createClient(context, looper, trackerOwner, options, callbacks, connectionFailedListener);
    }
  }

  @Override
  public ApiClient createServiceClient(Context context, Looper looper, g4_2 trackerOwner, Object options, ConnectionCallbacks callbacks, ConnectionFailedListener connectionFailedListener) {
    switch (clientType) {
      case 0: {
        ApiOptions apiOptions = (ApiOptions) options;
        // Type 0 builds the TextRole client that PendingIntentRemoveOp later casts to, and the
        // fixed arguments 23 and 0 are passed as given.
        return new TextRole(context, looper, 23, trackerOwner, callbacks, connectionFailedListener, 0);
      }
      case 1: {
        ApiOptions apiOptions = (ApiOptions) options;
        // Type 1 builds the TrackListAdapter, with its listener map, that LocationUpdatesOp and
        // RemoveListenerOp cast the client to.
        return new TrackListAdapter(context, looper, trackerOwner, callbacks, connectionFailedListener);
      }
      case 2: {
        ServiceOptions serviceOptions = (ServiceOptions) options;
        return new ServiceClient(context, looper, trackerOwner, serviceOptions, callbacks, connectionFailedListener);
      }
      default: return super.createServiceClient(context, looper, trackerOwner, options, callbacks, connectionFailedListener);
    }
  }
}
