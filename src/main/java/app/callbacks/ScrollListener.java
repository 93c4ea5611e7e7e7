/*
 * Listens to vertical scrolling in MainFragment and smooths the per-event scroll delta. It passes
 * the delta, together with top and bottom flags, to MainActivity3.handleScroll and then refreshes
 * the recording FAB.
 */
package app.callbacks;

import androidx.core.widget.NestedScrollView;

import com.synovia.mycartracks.activity.MainActivity3;

public final class ScrollListener implements NestedScrollView.OnScrollChangeListener {
    public int lastScrollY = 0;
    public boolean scrolling = false;
    public float smoothedDelta = 0.0f;
    public final MainFragment owner;

    public ScrollListener(MainFragment mainFragment) {
        this.owner = mainFragment;
    }

    @Override
    public final void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int delta = scrollY - this.lastScrollY;
        this.lastScrollY = scrollY;
        if (delta != 0) {
            // Once set, this stays true, so zero-delta callbacks before the first real movement
            // are ignored.
            this.scrolling = true;
        }
        if (!this.scrolling) {
            return;
        }
        // Clamped delta blended with the previous value to smooth out jumps
        this.smoothedDelta = Math.max(-80, Math.min(80, delta)) * 0.39999998f + this.smoothedDelta * 0.6f;
        // Example: a jump of 200 is clamped to 80; with a previous value of 0 it gives 32, and a
        // following delta of 0 gives 19.2, which rounds to 19.
        int rounded = Math.round(this.smoothedDelta);
        // Counts as the top within 5 pixels, or when the view cannot scroll up.
        boolean atTop = scrollY <= 5 || !nestedScrollView.canScrollVertically(-1);
        boolean atBottom = !nestedScrollView.canScrollVertically(1);
        MainActivity3 mainActivity3 = (MainActivity3)this.owner.requireActivity();
        mainActivity3.handleScroll(rounded, atTop, atBottom);
        this.owner.updateRecordingFab((MainActivity3)this.owner.requireActivity());
    }
}
