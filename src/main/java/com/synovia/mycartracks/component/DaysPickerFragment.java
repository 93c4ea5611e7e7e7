/*
 * Shows a multi-select list of days whose check states live in the selected array. That array is
 * seeded from the "values" argument and edited in place by the row listeners. OK passes control to
 * DialogActionListener mode 0, which saves the array into the settings preferences. Cancel has no
 * listener, so edits made before it are never persisted.
 */
package com.synovia.mycartracks.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.synovia.mycartracks.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.ui.listeners.PreferencesHolder;

public class DaysPickerFragment extends DialogFragment {
    public CharSequence[] items;
    public boolean[] selected;
    /**
     * Must be assigned by the caller before OK is pressed; while it is null, OK saves nothing.
     */
    public PreferencesHolder settings;

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // Arguments holding an "items" array and an index-aligned "values" boolean array are
        // required here.
        Bundle arguments = getArguments();
        this.items = arguments.getCharSequenceArray("items");
        this.selected = arguments.getBooleanArray("values");
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(requireContext(), R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
        alertDialogBuilder.setAdapter(new ChoiceListAdapter(this, requireContext(), this.items), null);
        alertDialogBuilder.setTitle(R.string.pick_days);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogActionListener(this, 0));
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        return alertDialogBuilder.create();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }
}
