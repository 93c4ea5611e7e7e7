/*
 * Supplies a display density for a given context.
 */
package window;

import android.content.Context;

public interface DensityProvider {
    float getDensity(Context context);
}
