package com.synovia.mycartracks.component;

import android.view.View;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.overflow.OverflowLinearLayout;

/**
 * The constructor fixes the mode. The adapter form toggles a day, and the overflow form passes the
 * click to OverflowLinearLayout.b.
 * The overflow form (mode 1) was dropped: it is a copy of OverflowLinearLayout's own private menu
 * click, which the library runs itself, and nothing in the app creates it.
 */
public final class RowClickListener implements View.OnClickListener {
    public final Object owner, checkBox;
    public final int position, mode;


    public RowClickListener(ChoiceListAdapter adapter, int position, MaterialCheckBox checkBox) {
        this.mode = 0;
        this.owner = adapter;
        this.position = position;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view) {
        switch(this.mode) {
            case 0:
                ChoiceListAdapter rowAdapter = (ChoiceListAdapter) this.owner;
                ((MaterialCheckBox) this.checkBox).setChecked(((DaysPickerFragment) rowAdapter.fragment).selected[this.position] ^= true);
                return;
            default:
                return;
        }
    }
}
