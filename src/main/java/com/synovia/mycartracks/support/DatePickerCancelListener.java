/*
 * Logs a debug message when the date picker dialog is dismissed without a choice. No date is
 * passed on anywhere.
 */
package com.synovia.mycartracks.support;

import android.content.DialogInterface;

import logging.AppLog;
import logging.Logger;

/**
 * Default OnCancel listener for the DatePicker
 */
public final class DatePickerCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        Object[] args = new Object[0];
        Logger logger = AppLog.logger;
        // Only the cancel is logged here, and the dialog's state is left alone.
        logger.debug("DatePickerDialog: cancelled", args);
    }
}
