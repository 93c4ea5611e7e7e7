/*
 * Bottom navigation bar whose constructors each run the same setup. That setup installs a
 * MultiRoleListener, built with this view and 22, as the item-selection listener.
 */
package com.synovia.mycartracks.support;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ui.callbacks.MultiRoleListener;

@Deprecated
public class MainBottomNavigationView extends BottomNavigationView {

    public MainBottomNavigationView(Context context) {
        super(context);
        init();
    }

    public MainBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MainBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called from every constructor, so the listener is installed no matter how the view is
     * created.
     */
    private void init() {
        setOnItemSelectedListener(new MultiRoleListener(this, 22));
    }
}
