/*
 * Declares a binder callback interface whose only member is its descriptor string.
 */
package sellalin;

import android.os.IInterface;

public interface ISellaLinBackportCallback extends IInterface {
    public static final String DESCRIPTOR = "androidx.core.app.sellalin.ISellaLinBackportCallback".replace('$', '.');
}
