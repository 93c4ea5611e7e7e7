/*
 * Binder callback where one method carries a parceled result and the other a bare event.
 */
package app.location;

import android.os.IInterface;

import com.google.android.gms.internal.location.zzl;

public interface FusedLocationCallback extends IInterface {
  void onResultReceived(zzl result);

  void onEventReceived();
}
