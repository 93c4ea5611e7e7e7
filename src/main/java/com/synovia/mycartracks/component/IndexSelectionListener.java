/*
 * Callback that receives the index chosen in a single-choice dialog.
 */
package com.synovia.mycartracks.component;

public interface IndexSelectionListener {
    void onIndexSelected(int index);
}
