package com.synovia.mycartracks.activity;

import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import app.callbacks.CallbackAdapter;
import app.callbacks.DispatchClickListener;

import com.google.android.material.appbar.MaterialToolbar;
import com.synovia.mycartracks.R;

/**
 * Subclass layouts must contain a MaterialToolbar with id toolbar. setupToolbar must run after
 * setContentView; until then, setTitle calls are ignored.
 */
public abstract class BaseToolbarActivity extends FragmentActivity {

    public static final int DEFAULT_FLAG = 0;
    public MaterialToolbar toolbar;

    @Override
    public final void setTitle(int i) {
        if (this.toolbar != null) {
            this.toolbar.setTitle(i);
        }
    }

    /**
     * Handles no menu items by default; subclasses override this to claim items.
     */
    public boolean handleMenuItem(MenuItem menuItem) {
        return false;
    }

    public final void setupToolbar(String title, Integer menuId) {
        BaseToolbarActivity this_ = this;
        // No null check: a layout without this id throws on the first toolbar call below.
        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        this_.toolbar = toolbar;
        if (title != null) {
            toolbar.setTitle(title);
        }
        MaterialToolbar toolbar2 = this_.toolbar;

        // Set the icon for the navigation button in the toolbar
        toolbar2.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        // Set a click listener for the navigation button
        toolbar2.setNavigationOnClickListener(new DispatchClickListener(this, 9));

        // Get the menu from the toolbar and clear all items from it
        toolbar2.getMenu().clear();

        // if not equal to null, then inflate the menu with the corresponding id
        if (menuId != null) {
            toolbar2.inflateMenu(menuId);
        }

        // Set a listener for the menu item clicks
        toolbar2.setOnMenuItemClickListener(new CallbackAdapter(this, 28));
    }

    @Override
    public final void setTitle(CharSequence charSequence) {
        if (this.toolbar != null) {
            this.toolbar.setTitle(charSequence);
        }
    }
}
