/*
 * Shows a radio-style list dialog and reports the chosen index to an IndexSelectionListener. The
 * selection lives in position, which is seeded from the arguments and changed by the adapter's
 * listeners. selectPosition is the commit point: it stores the index, notifies the listener and
 * dismisses the dialog. In confirmation mode, taps only move position and the OK button commits
 * it; otherwise a tap commits immediately.
 */
package com.synovia.mycartracks.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.synovia.mycartracks.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class SingleChoiceDialogFragment extends DialogFragment {
    public boolean confirmationMode = false;
    public CharSequence[] items;
    public androidx.appcompat.app.AlertDialog dialog;
    public IndexSelectionListener listener;
    public int position;


    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Bundle arguments = getArguments();
        // A missing arguments bundle fails fast; "items" must be supplied, while position defaults
        // to 0 and confirmation mode to off.
        if (arguments == null) {
            throw new IllegalStateException("Arguments missing!");
        }
        this.items = arguments.getCharSequenceArray("items");
        this.position = arguments.getInt("position", 0);
        this.confirmationMode = arguments.getBoolean("confirmationMode", false);
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(requireContext(), R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
        alertDialogBuilder.setAdapter(new ChoiceListAdapter(this, requireContext(), this.items), new ConfirmClickListener(this, 0));
        if (this.confirmationMode) {
            alertDialogBuilder.setPositiveButton(R.string.ok, new ConfirmClickListener(this, 1));
        }
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
        // Kept so selectPosition can dismiss the dialog after a commit.
        return this.dialog = alertDialogBuilder.create();
    }

    public final void selectPosition(int i) {
        this.position = i;
        IndexSelectionListener indexSelectionListener = this.listener;
        if (indexSelectionListener != null) {
            indexSelectionListener.onIndexSelected(i);
        }
        AppCompatDialog currentDialog = this.dialog;
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context becomes the listener only if it implements the interface. Otherwise
        // listener keeps any value set earlier, possibly null, and a commit just closes the
        // dialog.
        if (context instanceof IndexSelectionListener) {
            this.listener = (IndexSelectionListener) context;
        }
    }
}
