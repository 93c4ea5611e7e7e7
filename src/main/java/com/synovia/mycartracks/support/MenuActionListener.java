/*
 * Callback contract for a menu: optional population, item selection by option id, and close
 * notification.
 */
package com.synovia.mycartracks.support;

import android.view.Menu;

public interface MenuActionListener {

    default void populateMenu(Menu menu) {
    }

    boolean onMenuItemSelected(int optionId);

    void onMenuClosed();
}
