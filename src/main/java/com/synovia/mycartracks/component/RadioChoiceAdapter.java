/*
 * Row adapter for the radio-button dialogs of list preferences. The current choice sits in a
 * one-element array shared with the caller, so listeners can change it. Every bind recomputes each
 * row's radio state from selection[0]. Mode 0 wires the row and its button to one listener that
 * writes into a CustomIntegerListPreference; any other mode routes clicks through selectItem,
 * which writes into a CustomListPreference.
 */
package com.synovia.mycartracks.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.synovia.mycartracks.R;

public final class RadioChoiceAdapter extends ArrayAdapter {
    /**
     * Single-element holder: selection[0] is the chosen row index, and the creator of the adapter
     * holds the same array.
     */
    public final int[] selection;
    /**
     * Values stored in the preference, index-aligned with the displayed labels.
     */
    public final CharSequence[] entries;
    public final ListPreference preference;
    public final int mode;

    public RadioChoiceAdapter(ListPreference listPreference, Context context, CharSequence[] labels, int[] selection, CharSequence[] entries, int mode) {
        super(context, R.layout.li_custom_radio_dialog, R.id.text, labels);
        this.mode = mode;
        this.preference = listPreference;
        this.selection = selection;
        this.entries = entries;
    }

    /**
     * Example: selectItem(2) sets selection[0] to 2 and offers entries[2] as the new value. It is
     * stored only if the change listener accepts it, and an open dialog is dismissed either way.
     */
    public void selectItem(int i) {
        this.selection[0] = i;
        String value = this.entries[i].toString();
        CustomListPreference listPreference = (CustomListPreference) this.preference;
        if (listPreference.callChangeListener(value)) {
            listPreference.setValue(value);
        }
        AlertDialog dialog = listPreference.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        switch(this.mode) {
            case 0:
                View rowView = super.getView(i, view, viewGroup);
                MaterialRadioButton radioButton = (MaterialRadioButton) rowView.findViewById(R.id.radio);
                radioButton.setChecked(i == this.selection[0]);
                RadioRowClickListener rowClickListener = new RadioRowClickListener(this, i, 2);
                radioButton.setOnClickListener(rowClickListener);
                rowView.setOnClickListener(rowClickListener);
                return rowView;
            default:
                View item = super.getView(i, view, viewGroup);
                MaterialRadioButton itemRadioButton = (MaterialRadioButton) item.findViewById(R.id.radio);
                itemRadioButton.setChecked(i == this.selection[0]);
                itemRadioButton.setOnClickListener(new RadioRowClickListener(this, i, 0));
                item.setOnClickListener(new RadioRowClickListener(this, i, 1));
                return item;
        }
    }
}
