package splash;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Stand-in for androidx.core.splashscreen.SplashScreen (its API 31 implementation), a library that
 * is not served here. install() does what the library does for the activity's theme: when the
 * theme names a postSplashScreenTheme, the activity switches to it.
 */
public final class Api31SplashScreen {

    private final Activity activity;

    public Api31SplashScreen(Activity activity) {
        this.activity = activity;
    }

    public void install() {
        Resources.Theme theme = activity.getTheme();
        int attr = activity.getResources().getIdentifier("postSplashScreenTheme", "attr",
                activity.getPackageName());
        if (attr == 0) {
            return;
        }
        TypedValue value = new TypedValue();
        if (theme.resolveAttribute(attr, value, true) && value.resourceId != 0) {
            activity.setTheme(value.resourceId);
        }
    }
}
