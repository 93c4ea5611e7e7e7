/*
 * Callback contract that reports one on or off toggle state to its implementer.
 */
package com.synovia.mycartracks.component;

public interface BooleanSelectionListener {
    void onToggled(boolean enabled);
}
