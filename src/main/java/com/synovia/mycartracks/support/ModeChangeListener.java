/*
 * Callbacks told when a numbered mode is turned on or off.
 */
package com.synovia.mycartracks.support;

public interface ModeChangeListener{
    void onModeEnabled(int mode);

    void onModeDisabled(int mode);
}
