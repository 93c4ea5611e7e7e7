/*
 * Handles two kinds of clicks. Kinds 0 and 1 remove the view held in extra from the fragment's
 * custom rates container. Any other kind passes the click to the handler in extra and then
 * dismisses the Snackbar held in target.
 */
package app.callbacks;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class ViewRemoveClickListener implements View.OnClickListener {
    public final Object target;
    public final Object extra;
    public final int kind;

    public ViewRemoveClickListener(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            // Kinds 0 and 1 act the same; extra must be a child of customRatesContainer.
            case 0: ((MileageRateStepFragment) target).customRatesContainer.removeView((View) extra); break;
            case 1: ((MileageRateStepFragment) target).customRatesContainer.removeView((View) extra); break;
            default: {
                Snackbar snackbar = (Snackbar) target;
                ((androidx.appcompat.app.c_2) extra).onClick(v);
                // The Snackbar is dismissed only after the forwarded handler returns, so an
                // exception in that handler leaves it showing.
                snackbar.dismiss();
            }
            break;
        }
    }
}
