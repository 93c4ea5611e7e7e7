/*
 * Click handler for rows and radio buttons built by RadioChoiceAdapter. Modes 0 and 1 delegate to
 * selectItem, which targets a CustomListPreference. Any other mode repeats the same steps inline
 * for a CustomIntegerListPreference: it records the index in selection[0] and offers the matching
 * entry through callChangeListener. It stores the entry if it is accepted, then dismisses the
 * preference's dialog when one exists.
 */
package com.synovia.mycartracks.component;

import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

public final class RadioRowClickListener implements View.OnClickListener {
    public final ArrayAdapter adapter;
    public final int position;
    public final int mode;

    public RadioRowClickListener(ArrayAdapter adapter, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch(this.mode) {
            case 0:
                ((RadioChoiceAdapter) this.adapter).selectItem(this.position);
                return;
            case 1:
                ((RadioChoiceAdapter) this.adapter).selectItem(this.position);
                return;
            default:
                RadioChoiceAdapter radioChoiceAdapter = (RadioChoiceAdapter) this.adapter;
                int[] selection = radioChoiceAdapter.selection;
                int position = this.position;
                // selection[0] changes before the veto check, so it points at the tapped row even
                // when the change listener rejects the value.
                selection[0] = position;
                int i = position;
                String value = radioChoiceAdapter.entries[i].toString();
                CustomIntegerListPreference integerPreference = (CustomIntegerListPreference) radioChoiceAdapter.preference;
                if (integerPreference.callChangeListener(value)) {
                    integerPreference.setValue(value);
                }
                AlertDialog dialog = integerPreference.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                    return;
                }
                return;
        }
    }
}
