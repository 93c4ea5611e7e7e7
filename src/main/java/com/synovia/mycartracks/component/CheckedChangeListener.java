/*
 * Reacts to check-state changes of a row control in a ChoiceListAdapter list, with the mode fixed
 * at construction. Mode 0 writes the new state into DaysPickerFragment's selected array at the
 * row's position. Any other mode acts only when a radio button becomes checked, recording that row
 * as the SingleChoiceDialogFragment's chosen position.
 */
package com.synovia.mycartracks.component;

import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final ArrayAdapter adapter;
    public final int mode, position;

    public CheckedChangeListener(ArrayAdapter adapter, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch(this.mode) {
            case 0:
                ((DaysPickerFragment) (((ChoiceListAdapter) this.adapter).fragment)).selected[this.position] = isChecked;
                return;
            default:
                ChoiceListAdapter choiceAdapter = (ChoiceListAdapter) this.adapter;
                if (isChecked) {
                    ((SingleChoiceDialogFragment) choiceAdapter.fragment).position = this.position;
                    // Redrawing lets getView uncheck the previously chosen radio button, because
                    // every row's checked state is recomputed from the stored position.
                    choiceAdapter.notifyDataSetChanged();
                }
                return;
        }

    }
}
