package com.synovia.mycartracks.component;

import android.view.View;

import androidx.appcompat.widget.l2_2;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.overflow.OverflowLinearLayout;

/**
 * The constructor fixes the mode. The adapter form toggles a day, and the overflow form passes the
 * click to OverflowLinearLayout.b.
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

    public RowClickListener(OverflowLinearLayout overflowLinearLayout, l2_2 item, int position) {
        this.mode = 1;
        this.owner = overflowLinearLayout;
        this.checkBox = item;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch(this.mode) {
            case 0:
                ChoiceListAdapter rowAdapter = (ChoiceListAdapter) this.owner;
                ((MaterialCheckBox) this.checkBox).setChecked(((DaysPickerFragment) rowAdapter.fragment).selected[this.position] ^= true);
                return;
            default:
                OverflowLinearLayout.b((OverflowLinearLayout) this.owner, (l2_2) this.checkBox, this.position, view);
                return;
        }
    }
}
