/*
 * Callbacks told when a view has been expanded or collapsed.
 */
package com.synovia.mycartracks.support;

import android.view.View;

public interface ViewStateListener {
    void onViewExpanded(View view);

    void onViewCollapsed(View view);
}
