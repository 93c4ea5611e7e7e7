/*
 * Holds one track id and whether that track is selected.
 */
package app.ui.listeners;

public final class SelectionState {
    public Long trackId;
    public boolean selected;
}
