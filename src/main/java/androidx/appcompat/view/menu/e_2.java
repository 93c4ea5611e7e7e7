package androidx.appcompat.view.menu;

import android.view.View;
import android.view.ViewTreeObserver;

import app.callbacks.StatsRecordingFragment;

/**
 * The app's layout listener for the recording map (an app class under the package name the callers
 * use): it waits until the map container has a size, then removes itself and fits the camera to
 * the track again. t is the map fragment; kind 3 is the recording map.
 */
public final class e_2 implements ViewTreeObserver.OnGlobalLayoutListener {

    public final Object t;
    public final int kind;

    public e_2(Object t, int kind) {
        this.t = t;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        StatsRecordingFragment fragment = (StatsRecordingFragment) this.t;
        View container = fragment.mapContainer;
        if (container != null && container.getWidth() != 0 && container.getHeight() != 0) {
            container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            fragment.updateBounds();
        }
    }
}
