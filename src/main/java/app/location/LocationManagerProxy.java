/*
 * Proxy for the location manager service binder; the ops in this package send their requests
 * through it.
 */
package app.location;

import android.os.IBinder;

public final class LocationManagerProxy extends BaseProxy {
  public LocationManagerProxy(IBinder remote) {
    super(remote, "com.google.android.gms.location.internal.IGoogleLocationManagerService", 0);
  }
}
