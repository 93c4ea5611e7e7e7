/*
 * Gives window bounds for an activity, with a default implementation exposed as DEFAULT.
 */
package window;

import android.app.Activity;
import android.graphics.Rect;

public interface WindowBoundsProvider {
    DefaultWindowBounds DEFAULT = DefaultWindowBounds.INSTANCE;

    Rect getBounds(Activity activity);
}
