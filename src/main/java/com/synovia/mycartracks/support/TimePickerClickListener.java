/*
 * Handles the time picker dialog's two buttons, chosen by mode. Mode 0 (OK) sends the picked time
 * to the fragment's listener. Any other mode (Cancel) runs the fragment's cancelAction, if one is
 * set.
 */
package com.synovia.mycartracks.support;

import android.content.DialogInterface;

import logging.AppLog;
import logging.Logger;

public final class TimePickerClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final TimePickerFragment timePickerFragment;

    public TimePickerClickListener(TimePickerFragment picker, int dialogMode) {
        mode = dialogMode;
        timePickerFragment = picker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            // TimePickerDialog OK clicked
            case 0:
                Object[] args = new Object[0];
                Logger logger = AppLog.logger;
                logger.debug("TimePickerDialog: OK clicked", args);
                // listener must be set, for example through newInstance. A null listener throws
                // here. The value passed on keeps the original date and uses the picked hour and
                // minute.
                timePickerFragment.listener.accept(timePickerFragment.getSelectedMillis());
                break;
                
            // TimePickerDialog Cancel clicked
            default:
                TimePickerFragment timePicker = timePickerFragment;
                Object[] cancelArgs = new Object[0];
                Logger cancelLogger = AppLog.logger;
                cancelLogger.debug("TimePickerDialog: Cancel clicked", cancelArgs);
                // Cancelling is optional: with no cancelAction the click is only logged.
                Runnable runnable = timePicker.cancelAction;
                if (runnable != null) {
                    runnable.run();
                }
                break;
        }
    }
}
