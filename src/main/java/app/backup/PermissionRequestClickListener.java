/*
 * Requests WRITE_EXTERNAL_STORAGE when a permission dialog's button is tapped, passing on the
 * stored request code so the activity can tell which action to resume. Type 0 expects a
 * BackupSettingsActivity and any other type an ExportImportSettingsActivity. A mismatched activity
 * fails the cast with ClassCastException.
 */
package app.backup;

import android.content.DialogInterface;

import com.synovia.mycartracks.activity.BaseToolbarActivity;
import com.synovia.mycartracks.activity.backup.BackupSettingsActivity;
import com.synovia.mycartracks.activity.backup.ExportImportSettingsActivity;

import androidx.core.app.ActivityCompat;

public final class PermissionRequestClickListener implements DialogInterface.OnClickListener {
    public final BaseToolbarActivity activity;

    public final int requestCode;
    public final int type;

    public PermissionRequestClickListener(BaseToolbarActivity activity, int requestCode, int type) {
        this.type = type;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0:
                ActivityCompat.requestPermissions((BackupSettingsActivity) this.activity, new String[]{ "android.permission.WRITE_EXTERNAL_STORAGE" }, this.requestCode);
                break;
            default:
                ActivityCompat.requestPermissions((ExportImportSettingsActivity) this.activity, new String[]{ "android.permission.WRITE_EXTERNAL_STORAGE" }, this.requestCode);
        }
    }
}
