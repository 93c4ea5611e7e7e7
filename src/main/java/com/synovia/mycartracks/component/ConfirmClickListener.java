/*
 * Dialog click handler for SingleChoiceDialogFragment. Mode 0 handles an adapter item click: it
 * commits the clicked position at once, unless the fragment is in confirmation mode, where the
 * position is only remembered. Any other mode serves as the OK button and commits whatever
 * position is currently stored.
 */
package com.synovia.mycartracks.component;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final SingleChoiceDialogFragment fragment;
    public final int mode;

    public ConfirmClickListener(SingleChoiceDialogFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int position) {
        switch(this.mode) {
            case 0:
                SingleChoiceDialogFragment dialogFragment = this.fragment;
                if (!dialogFragment.confirmationMode) {
                    dialogFragment.selectPosition(position);
                    return;
                } else {
                    dialogFragment.position = position;
                    return;
                }
            default:
                SingleChoiceDialogFragment confirmedFragment = this.fragment;
                confirmedFragment.selectPosition(confirmedFragment.position);
                return;
        }
    }
}
