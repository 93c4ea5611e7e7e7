/*
 * Adapts a TrackClickAction to long presses: each long click runs the action and returns true,
 * which marks the event as consumed.
 */
package app.tracklist;

import android.view.View;

public final class RunnableLongClickListener implements View.OnLongClickListener {

    public final TrackClickAction action;

    public RunnableLongClickListener(TrackClickAction action) {
        this.action = action;
    }

    @Override
    public boolean onLongClick(View v) {
        this.action.run();
        return true;
    }

}
