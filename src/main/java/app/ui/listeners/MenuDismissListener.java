/*
 * When the popup menu closes, whether by a pick or by dismissal, the owner activity's more button
 * is unchecked so its toggle state matches the menu.
 */
package app.ui.listeners;

import android.widget.PopupMenu;

public final class MenuDismissListener implements PopupMenu.OnDismissListener {

    public final MainTabClickListener owner;

    public MenuDismissListener(MainTabClickListener a) {
        this.owner = a;
    }

    @Override
    public final void onDismiss(PopupMenu p) {
        MainTabClickListener mainTabClickListener = this.owner;
        mainTabClickListener.activity.moreButton.setChecked(false);
    }
}
