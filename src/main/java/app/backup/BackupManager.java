/*
 * Drives backup and restore from a settings screen. Each checks that external storage is mounted,
 * shows a progress dialog and hands the work to a background thread that receives this manager.
 * Restore first lists the backup directory, keeps the entries whose names parse as dates, sorts
 * them and asks for confirmation through BackupDialogClickListener, which calls restoreBackup.
 * Messages and progress dismissal are posted to the UI thread because RestoreBackupThread calls
 * them from its own thread, and openMainActivity returns to the main screen after a restore.
 */
package app.backup;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;


import bluetooth.SocketThread;
import compat.FileHelper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import tasks.TaskDispatcher;
import settings.BackupDirectory;
import sorting.DateSortComparator;
import app.tasks.EmptyEntry;
import app.ui2.CallbackHolder;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.BaseToolbarActivity;
import com.synovia.mycartracks.activity.MainActivity3;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public final class BackupManager {
    public final BaseToolbarActivity activity;

    public final BackupDirectory backupDirectory;

    public final FileHelper storageHelper;

    /**
     * Formats dates only for the restore picker labels; file names are parsed with
     * BackupDirectory's own format instead.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static final DateSortComparator dateComparator = new DateSortComparator(15);

    public BackupManager(BaseToolbarActivity activity) {
        this.activity = activity;
        this.storageHelper = new FileHelper(activity);
        this.backupDirectory = new BackupDirectory(activity, this.storageHelper);
    }

    /**
     * Posts the dismissal through runOnUiThread because RestoreBackupThread calls this from its
     * finally block on its own thread.
     */
    public static void dismissProgress(BackupManager backupManager, CallbackHolder dialog) {
        backupManager.activity.runOnUiThread(new TaskDispatcher(dialog, 12));
    }

    public static void openMainActivity(BackupManager manager) {
        Activity activity1;
        // Starts MainActivity3 from the manager's activity. With the clear-top flag below,
        // activities stacked above an existing instance of it are closed.
        Intent intent = new Intent(activity1 = manager.activity, MainActivity3.class);
        // FLAG_ACTIVITY_CLEAR_TOP
        intent.addFlags(67108864);
        activity1.startActivity(intent);
    }

    public void showRestoreDialog() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED; any other state, such as removed or
        // read-only, ends with a message and nothing else.
        boolean mounted = "mounted".equals(Environment.getExternalStorageState());
        if (!mounted) {
            this.showMessage(R.string.io_no_external_storage_found);
        } else {
            BackupDirectory directory = this.backupDirectory;
            File d;
            Date[] list;
            // Asked with false here and with true in startBackup. A null result leaves list null,
            // which leads to the no-backups message.
            if (directory.getDirectory(false) != null) {
                Object result;
                Date[] files = null;
                d = directory.getDirectory(false);
                if (d == null) {
                    result = files;
                } else {
                    String[] strings = d.list();
                    // Names that fail to parse are dropped, so the array can be shorter than the
                    // listing or even empty. An empty result is reported the same way as a missing
                    // folder.
                    ArrayList arrayList = new ArrayList<Date>(strings.length);
                    for (String string : strings) {
                        try {
                            arrayList.add(BackupDirectory.dateFormat.parse(string));
                        } catch (ParseException e) {
                            // not a backup entry, skip it
                        }
                    }
                    result = arrayList.toArray(new Date[arrayList.size()]);
                }

                list = (Date[]) result;
            } else {
                list = null;
            }

            if (list != null && list.length != 0) {
                // Sorted with the shared comparator before the dialog opens, so the picker labels
                // built later in BackupDialogClickListener follow this order.
                Arrays.sort(list, BackupManager.dateComparator);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.activity, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
                builder.setMessage(R.string.restore_overwrites_warning);
                builder.setCancelable(true);
                builder.setPositiveButton(android.R.string.yes, new BackupDialogClickListener(0, this, list));
                builder.setNegativeButton(android.R.string.no, null);
                builder.create().show();
            } else {
                this.showMessage(R.string.no_backups);
            }
        }
    }

    public void restoreBackup(Date date) {
        BaseToolbarActivity activity1;
        // The progress dialog is created and shown on the caller's thread. RestoreBackupThread
        // dismisses it when it ends, whatever the outcome.
        CallbackHolder dialog = new CallbackHolder(activity1 = this.activity, activity1.getString(R.string.progress_title), activity1.getString(R.string.backup_import_progress_message));
        dialog.showIfHidden();
        new RestoreBackupThread(this, date, dialog).start();
    }

    public void showMessage(int resId) {
        // Wraps the string resource in an EmptyEntry run on the UI thread, so this may be called
        // from worker threads.
        EmptyEntry runnable = new EmptyEntry(resId, 7, this);
        this.activity.runOnUiThread(runnable);
    }

    public void startBackup() {
        boolean mounted = "mounted".equals(Environment.getExternalStorageState());
        if (!mounted) {
            showMessage(R.string.io_no_external_storage_found);
            return;
        }

        BackupDirectory directory = this.backupDirectory;
        // Passes true here. A null directory is reported as a failure to create it, and no
        // progress dialog is shown.
        File backupDirectory = directory.getDirectory(true);
        if (backupDirectory == null) {
            showMessage(R.string.io_create_dir_failed);
            return;
        }

        BaseToolbarActivity activity1;
        CallbackHolder dialog = new CallbackHolder(activity1 = this.activity, activity1.getString(R.string.progress_title), activity1.getString(R.string.backup_write_progress_message));
        dialog.showIfHidden();
        new SocketThread(this, dialog).start();
    }
}
