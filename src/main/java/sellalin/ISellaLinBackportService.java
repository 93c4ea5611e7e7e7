/*
 * Declares a binder service interface whose only member is its descriptor string.
 */
package sellalin;

import android.os.IInterface;

public interface ISellaLinBackportService extends IInterface {
    public static final String DESCRIPTOR = "androidx.core.app.sellalin.ISellaLinBackportService".replace('$', '.');
}
