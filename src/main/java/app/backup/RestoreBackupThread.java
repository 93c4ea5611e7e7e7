/*
 * Restores the backup for one date on its own thread and reports success or failure through the
 * manager's UI-thread message.
 */
package app.backup;

import logging.AppLog;
import app.ui2.CallbackHolder;

import com.synovia.mycartracks.R;

import java.util.Date;

public final class RestoreBackupThread extends Thread {
    public final BackupManager backupManager;

    public final Date date;

    public final CallbackHolder progressDialog;

    public RestoreBackupThread(BackupManager manager, Date date, CallbackHolder progressDialog) {
        super();
        this.backupManager = manager;
        this.date = date;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        CallbackHolder dialog = this.progressDialog;
        BackupManager manager = this.backupManager;
        try {
            manager.backupDirectory.restoreFrom(this.date);
            manager.showMessage(R.string.io_read_finished);
        } catch (Exception e) {
            AppLog.logger.error(e, "Failed to restore backup");
            manager.showMessage(R.string.io_read_failed);
        } finally {
            // Runs whether the restore succeeded or threw, so in both cases the progress dialog is
            // dismissed and the app returns to the main activity.
            BackupManager.dismissProgress(manager, dialog);
            BackupManager.openMainActivity(manager);
        }
    }
}
