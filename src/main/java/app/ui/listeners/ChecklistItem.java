/*
 * Immutable description of one checklist row: its title and summary, its enabled and expanded
 * flags, and the listeners for its two actions.
 */
package app.ui.listeners;

import android.view.View;

public final class ChecklistItem {

    public final String title;
    public final String summary;
    public final View.OnClickListener primaryClickListener;
    public final View.OnClickListener secondaryClickListener;
    public final Boolean enabled;
    public final Boolean expanded;

    /**
     * Shorter form that always creates a collapsed item and only accepts a ChecklistClickListener
     * as the secondary action.
     */
    public ChecklistItem(String title, String summary, Boolean enabled, View.OnClickListener primaryClickListener,
                         ChecklistClickListener secondaryClickListener) {
        this(title, summary, enabled, primaryClickListener, secondaryClickListener, false);
    }

    /**
     * The last argument becomes expanded. Boxed flags are stored as given, so a null passes
     * straight through.
     */
    public ChecklistItem(String title, String summary, Boolean enabled, View.OnClickListener primaryClickListener, View.OnClickListener secondaryClickListener, Boolean bool) {
        this.title = title;
        this.summary = summary;
        this.primaryClickListener = primaryClickListener;
        this.secondaryClickListener = secondaryClickListener;
        this.enabled = enabled;
        this.expanded = bool;
    }
}
