/*
 * Once a dialog is shown, sets the click listener of its neutral button to a c_2 built from this
 * listener and a code chosen by the variant. Setting it on the button after show, rather than
 * through the builder, replaces the dialog's own handler, so tapping that button no longer closes
 * the dialog by itself.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.c_2;
import androidx.fragment.app.FragmentActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int variant;
    public final FragmentActivity activity;

    public DialogShowListener(int variant, FragmentActivity activity) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // Variants 0 and 1 expect a platform android.app.AlertDialog, and other variants expect
        // the AppCompat AlertDialog. Passing the other kind throws ClassCastException.
        switch (variant) {
            case 0: {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new c_2(this,25));
                return;
            }
            case 1: {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new c_2(this,26));
                return;
            }
            default: {
                ((androidx.appcompat.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new c_2(this,27));
            }
        }
    }
}
