package android.support.v4.view;

import android.view.VelocityTracker;

/**
 * Stand-in for the legacy support library's VelocityTrackerCompat (not served on Maven Central), which
 * the served SlidingUpPanelLayout 3.4.0 calls: the members it calls, on the platform's VelocityTracker.
 */
public final class VelocityTrackerCompat {
    private VelocityTrackerCompat() {
    }

    public static float getXVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getXVelocity(pointerId);
    }

    public static float getYVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getYVelocity(pointerId);
    }
}
