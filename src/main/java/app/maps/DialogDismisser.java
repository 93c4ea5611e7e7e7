/*
 * Runnable that dismisses the dialog held in a CallbackHolder's target if that dialog is showing.
 * The kind passed to the constructor picks one of two paths, and a null or hidden dialog is left
 * alone.
 */
package app.maps;

import androidx.appcompat.app.n_2;

import app.ui2.CallbackHolder;

public final class DialogDismisser implements Runnable {
    public final int kind;
    public final CallbackHolder field;

    public DialogDismisser(CallbackHolder field, int kind) {
        this.kind = kind;
        this.field = field;
    }

    @Override
    public final void run() {
        // Kind 0 reads the target again after the first showing check and dismisses only if it is
        // still non-null and showing; every other kind checks once.
        switch (this.kind) {
            case 0:
                CallbackHolder holder = this.field;
                n_2 dialog = (n_2) holder.target;
                if (dialog != null ? dialog.isShowing() : false) {
                    dialog = (n_2) holder.target;
                    if (!(dialog == null || !dialog.isShowing())) {
                        dialog.dismiss();
                        return;
                    }
                    return;
                }
                return;
            default:
                n_2 loadingDialog = (n_2) this.field.target;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    return;
                }
                return;
        }
    }
}
