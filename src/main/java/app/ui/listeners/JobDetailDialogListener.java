/*
 * Dialog button handler for the job detail screen. When built with finishOnOk, it saves the job if
 * the screen is editable and then closes the screen; otherwise a click does nothing.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.synovia.mycartracks.activity.JobDetailActivity;

public final class JobDetailDialogListener implements DialogInterface.OnClickListener {

    public final JobDetailActivity activity;
    public final boolean finishOnOk;

    public JobDetailDialogListener(JobDetailActivity context, boolean finishOnOk) {
        this.activity = context;
        this.finishOnOk = finishOnOk;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.finishOnOk) {
            if (this.activity.editable) {
                this.activity.saveJob();
            }
            this.activity.finish();
        }
    }
}
