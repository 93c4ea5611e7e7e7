package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the legacy support library's ViewCompat (not served on Maven Central), which the served
 * SlidingUpPanelLayout 3.4.0 calls: the members it calls, on the platform's View.
 */
public final class ViewCompat {
    private ViewCompat() {
    }

    public static boolean canScrollHorizontally(View view, int direction) {
        return view.canScrollHorizontally(direction);
    }

    public static boolean canScrollVertically(View view, int direction) {
        return view.canScrollVertically(direction);
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }

    public static void setTranslationY(View view, float value) {
        view.setTranslationY(value);
    }
}
