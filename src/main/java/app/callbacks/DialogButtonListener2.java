/*
 * Closes a dialog when one of its buttons is pressed, choosing cancel or dismiss by the code
 * stored at construction rather than by the button index Android passes in. Codes 0, 7, 8, 10, 19,
 * 20 and 21 call cancel, which also fires the dialog's cancel listener. Codes 3 to 6 leave the
 * dialog open, and every other code dismisses it.
 */
package app.callbacks;

import android.content.DialogInterface;

public final class DialogButtonListener2 implements DialogInterface.OnClickListener {

    /**
     * Selects the behavior in onClick; the onClick parameter with the same name is the pressed
     * button and is not read.
     */
    public final int which;

    public DialogButtonListener2(final int which) {
        super();
        this.which = which;
    }

    private final void onNeutral(final DialogInterface dialog, final int paramInt) {}

    private final void onNegative(final DialogInterface dialog, final int paramInt) {}

    private final void onPositive(final DialogInterface dialog, final int paramInt) {}

    private final void onDismissed(final DialogInterface dialog, final int paramInt) {}

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // this.which is required here, because plain which would name the parameter, that is, the
        // pressed button.
        switch (this.which) {
            case 0: {
                dialog.cancel();
                return;
            }
            case 1: {
                dialog.dismiss();
                return;
            }
            case 2: {
                dialog.dismiss();
                return;
            }
            case 3:
            case 4:
            case 5:
            case 6: {
                break;
            }
            case 7: {
                dialog.cancel();
                break;
            }
            case 8: {
                dialog.cancel();
                return;
            }
            case 9: {
                dialog.dismiss();
                return;
            }
            case 10: {
                dialog.cancel();
                return;
            }
            case 11: {
                dialog.dismiss();
                return;
            }
            case 12: {
                dialog.dismiss();
                return;
            }
            case 13: {
                dialog.dismiss();
                return;
            }
            case 14: {
                dialog.dismiss();
                return;
            }
            case 15: {
                dialog.dismiss();
                return;
            }
            case 16: {
                dialog.dismiss();
                return;
            }
            case 17: {
                dialog.dismiss();
                return;
            }
            case 18: {
                dialog.dismiss();
                return;
            }
            case 19: {
                dialog.cancel();
                return;
            }
            case 20: {
                dialog.cancel();
                return;
            }
            case 21: {
                dialog.cancel();
                return;
            }
            case 22: {
                dialog.dismiss();
                return;
            }
            default: {
                dialog.dismiss();
                return;
            }
        }
    }

    /**
     * Keeps only the code and does not store host, so it behaves the same as the one-argument
     * constructor.
     */
    public DialogButtonListener2(final Object host, final int which) {
        this.which = which;
    }
}
