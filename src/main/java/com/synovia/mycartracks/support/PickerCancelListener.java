package com.synovia.mycartracks.support;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import logging.AppLog;
import logging.Logger;
import app.tracklist.TracksFragment;

/**
 * On cancel listener for the time picker dialog and the tracks fragment
 */
public final class PickerCancelListener implements DialogInterface.OnCancelListener {

    public final int mode;
    public final Fragment fragment;

    /**
     * Mode 0 expects a TimePickerFragment, and any other mode expects a TracksFragment. A
     * mismatched pair throws ClassCastException when the dialog is cancelled.
     */
    public PickerCancelListener(Fragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (mode) {
            // Close without selection for TimePickerDialog
            case 0:
                // Cancelling the time picker runs the fragment's cancelAction, if one was given,
                // so it matches the Cancel button in TimePickerClickListener.
                TimePickerFragment picker = (TimePickerFragment) fragment;
                Object[] args = new Object[0];
                Logger logger = AppLog.logger;
                logger.debug("TimePickerDialog: cancelled", args);
                Runnable runnable = picker.cancelAction;
                if (runnable != null) {
                    runnable.run();
                }
                break;
                
            default:
                // For the tracks list, cancelling the dialog clears the current selection.
                TracksFragment tracksFrag = (TracksFragment) fragment;
                tracksFrag.clearSelection();
                break;
        }
    }
}
