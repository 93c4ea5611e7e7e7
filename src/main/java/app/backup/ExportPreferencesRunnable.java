/*
 * Writes exported preferences to a user-chosen Uri and then completes the export, as two steps of
 * one Runnable selected by type. Type 0 opens the Uri through the activity's ContentResolver, has
 * the SettingsBackupManager write into the stream, shows a finished message and posts a type 1
 * copy to the UI thread. Type 1 calls finishExport on the same PreferencesReset with the same Uri.
 */
package app.backup;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;

import app.geofence.PreferencesReset;
import logging.AppLog;
import app.settings.SettingsBackupManager;

import java.io.IOException;
import java.io.OutputStream;

public final class ExportPreferencesRunnable implements Runnable {
    public final PreferencesReset exporter;

    public final Uri uri;

    public final int type;

    public ExportPreferencesRunnable(PreferencesReset preferencesReset, Uri uri, int type) {
        this.type = type;
        this.exporter = preferencesReset;
        this.uri = uri;
    }

    @Override
    public void run() {
        switch (this.type) {
            case 0:
                PreferencesReset exporter = this.exporter;
                Uri uri = this.uri;
                Activity androidActivity = (Activity) exporter.host;
                try {
                    ContentResolver resolver = androidActivity.getContentResolver();
                    OutputStream outputStream = resolver.openOutputStream(uri);

                    try {
                        // openOutputStream can return null when the provider cannot open the Uri.
                        // Turning that into an IOException routes it to the failure message below.
                        if (outputStream == null) {
                            throw new IOException("Unable to open output stream");
                        }

                        ((SettingsBackupManager) exporter.backupManager).writeBackup(outputStream);
                        AppUtils.showMessage(2, androidActivity, androidActivity.getString(R.string.io_write_finished));
                        androidActivity.runOnUiThread(new ExportPreferencesRunnable(exporter, uri, 1));
                    } catch (Throwable throwable) {
                        // On any failure the stream is closed and an error from close is kept as
                        // suppressed, as try-with-resources does. The original is then rethrown,
                        // so an IOException reaches the outer handler.
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable throwable2) {
                                throwable.addSuppressed(throwable2);
                            }
                        }

                        throw throwable;
                    }

                    outputStream.close();
                } catch (IOException e) {
                    AppLog.logger.error(e, "Failed to export preferences to file!");
                    AppUtils.showMessage(R.string.io_write_failed, androidActivity);
                }
                break;
            default:
                this.exporter.finishExport(this.uri);
        }
    }
}
