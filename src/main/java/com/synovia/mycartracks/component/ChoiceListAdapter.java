/*
 * Builds the rows of the list inside DaysPickerFragment and SingleChoiceDialogFragment dialogs,
 * and the constructor used picks both the row layout and the behavior. Each time a row is bound,
 * its checked state is read back from the owning fragment: the selected array for days, the stored
 * position for single choice. The fragment, not the view, therefore holds the state. Listeners are
 * rebuilt on every bind so each one carries the row's current position.
 */
package com.synovia.mycartracks.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.synovia.mycartracks.R;

public final class ChoiceListAdapter extends ArrayAdapter {
    public final DialogFragment fragment;
    /**
     * 0 for the days checkbox list, 1 for the single-choice radio list; set only by the
     * constructors.
     */
    public final int mode;

    public ChoiceListAdapter(DaysPickerFragment fragment, Context context, CharSequence[] items) {
        super(context, R.layout.li_custom_checkbox_dialog, R.id.text, items);
        this.mode = 0;
        this.fragment = fragment;
    }

    public ChoiceListAdapter(SingleChoiceDialogFragment fragment, Context context, CharSequence[] items) {
        super(context, R.layout.li_custom_radio_dialog, R.id.text, items);
        this.mode = 1;
        this.fragment = fragment;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        switch(this.mode) {
            case 0:
                View checkRowView = super.getView(i, view, viewGroup);
                MaterialCheckBox checkBox = (MaterialCheckBox) checkRowView.findViewById(R.id.check);
                // A recycled row still carries the listener of its previous position
                checkBox.setOnCheckedChangeListener(null);
                // Assumes selected is at least as long as items, index-aligned with the rows.
                checkBox.setChecked(((DaysPickerFragment) this.fragment).selected[i]);
                checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, i, 0));
                checkRowView.setOnClickListener(new RowClickListener(this, i, checkBox));
                return checkRowView;
            default:
                View rowView = super.getView(i, view, viewGroup);
                MaterialRadioButton radioButton = (MaterialRadioButton) rowView.findViewById(R.id.radio);
                // Cleared before setChecked so binding does not fire a listener left by an earlier
                // bind and move the chosen position.
                radioButton.setOnCheckedChangeListener(null);
                rowView.setOnClickListener(null);
                SingleChoiceDialogFragment dialogFragment = (SingleChoiceDialogFragment) this.fragment;
                radioButton.setChecked(i == dialogFragment.position);
                // With confirmation, taps only move the highlighted row and OK commits it; without
                // it, tapping the button or the row commits and closes at once.
                if (dialogFragment.confirmationMode) {
                    radioButton.setOnCheckedChangeListener(new CheckedChangeListener(this, i, 1));
                    rowView.setOnClickListener(new ItemClickListener(this, i, 0));
                } else {
                    radioButton.setOnClickListener(new ItemClickListener(this, i, 1));
                    rowView.setOnClickListener(new ItemClickListener(this, i, 2));
                }
                return rowView;
        }
    }
}
