package com.google.android.material.button;

import app.tracklist.TrackListViewModel;
import app.tracklist.TrackSwipeCallback;
import app.tracklist.TracksFragment;

/**
 * The tracks page's posted steps, chosen by kind (the app's own class under this name).
 * Kind 1 runs on the UI thread after "mark all reviewed" with the number of updated tracks and
 * the fragment: the list reloads when a track changed, and the menu item is brought up to date.
 * Kind 2 runs 450 ms after a swipe with the swipe's request id and the swipe callback: the
 * pending category change is applied if no later swipe replaced it.
 */
public final class a_2 implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public a_2(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                TracksFragment fragment = (TracksFragment) target;
                if (!fragment.isAdded()) {
                    return;
                }
                TrackListViewModel viewModel = fragment.tracksViewModel;
                if (value > 0 && viewModel != null) {
                    viewModel.reloadAll();
                }
                fragment.updateMarkAllReviewedItem();
                return;
            }
            default: {
                TracksFragment fragment = (TracksFragment) ((TrackSwipeCallback) target).owner;
                TracksFragment.applyPendingTrackChange(fragment, value);
                return;
            }
        }
    }
}
