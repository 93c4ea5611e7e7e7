/*
 * Produces window metrics for a context or an activity, using a supplied density provider.
 */
package window;

import android.app.Activity;
import android.content.Context;

import r6.k_2;

public interface WindowMetricsProvider {
    k_2 getWindowMetrics(Context context, DensityProvider densityProvider);

    k_2 getActivityMetrics(Activity activity, DensityProvider densityProvider);
}
