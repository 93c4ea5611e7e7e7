/*
 * Dialog button handler that dismisses the dialog and then passes its stored car name to the
 * UserSessionManager's applyUserEmail.
 */
package com.synovia.mycartracks.support;

import android.content.DialogInterface;

public final class CarDeleteClickListener implements DialogInterface.OnClickListener {
    public final UserSessionManager listener;
    public final String carName;

    public CarDeleteClickListener(UserSessionManager userSessionManager, String carName) {

        listener = userSessionManager;
        this.carName = carName;
    }

    /**
     * The dialog is dismissed before the call is made, whichever button was pressed.
     */
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        listener.applyUserEmail(carName);
    }
}
