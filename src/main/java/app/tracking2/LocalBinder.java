/*
 * Empty Binder subclass that adds no members and only inherits Binder behaviour.
 */
package app.tracking2;

import android.os.Binder;

public final class LocalBinder extends Binder {
}
