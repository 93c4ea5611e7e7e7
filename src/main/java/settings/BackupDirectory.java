package settings;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;

import com.synovia.mycartracks.support.PreferenceStore;

import app.settings.PreferencesBackup;

import compat.FileHelper;

import provider.MyTracksProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The backups on external storage. Each backup is a folder under MyCarTracks/backups named by its
 * date (dateFormat), holding a copy of the database and the preferences in PreferencesBackup's
 * binary form.
 */
public final class BackupDirectory {

    /**
     * Names the backup folders; BackupManager lists only entries whose names parse with it.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

    public static final String BACKUPS_DIRECTORY = "backups";
    public static final String PREFERENCES_FILE = "preferences.backup";

    public final Context context;
    public final FileHelper fileHelper;

    public BackupDirectory(Context context, FileHelper fileHelper) {
        this.context = context;
        this.fileHelper = fileHelper;
    }

    /**
     * The backups folder, created when create is true. Null when it does not exist (or could not be
     * created).
     */
    public final File getDirectory(boolean create) {
        File directory = new File(fileHelper.getTrackDirectory(BACKUPS_DIRECTORY));
        if (create) {
            return FileHelper.ensureDirectory(directory) ? directory : null;
        }
        return directory.isDirectory() ? directory : null;
    }

    /**
     * Writes a new backup named by the current time.
     */
    public final void write() throws IOException {
        File directory = getDirectory(true);
        if (directory == null) {
            throw new IOException("Unable to create the backups directory");
        }
        File backup = new File(directory, dateFormat.format(new Date()));
        if (!FileHelper.ensureDirectory(backup)) {
            throw new IOException("Unable to create " + backup);
        }
        closeDatabase();
        File database = context.getDatabasePath(MyTracksProvider.DATABASE_NAME);
        if (database.exists()) {
            copy(database, new File(backup, MyTracksProvider.DATABASE_NAME));
        }
        SharedPreferences preferences = PreferenceStore.getPreferences(context);
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new FileOutputStream(new File(backup, PREFERENCES_FILE))));
        try {
            PreferencesBackup.writePreferences(preferences, out);
        } finally {
            out.close();
        }
    }

    /**
     * Puts back the database and the preferences of the backup made at date. A folder that holds
     * no backup is refused with an IOException.
     */
    public final void restoreFrom(Date date) throws IOException {
        File directory = getDirectory(false);
        if (directory == null) {
            throw new IOException("No backups directory");
        }
        File backup = new File(directory, dateFormat.format(date));
        File database = new File(backup, MyTracksProvider.DATABASE_NAME);
        File preferencesFile = new File(backup, PREFERENCES_FILE);
        if (!database.isFile() || !preferencesFile.isFile()) {
            throw new IOException("Not a backup: " + backup);
        }
        closeDatabase();
        File target = context.getDatabasePath(MyTracksProvider.DATABASE_NAME);
        FileHelper.ensureDirectory(target.getParentFile());
        copy(database, target);
        // The journal of the replaced database must not be applied to the restored one.
        new File(target.getPath() + "-journal").delete();
        new File(target.getPath() + "-wal").delete();
        new File(target.getPath() + "-shm").delete();
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(preferencesFile)));
        try {
            if (!PreferencesBackup.readPreferences(in, PreferenceStore.getPreferences(context))) {
                throw new IOException("Unable to store the restored preferences");
            }
        } finally {
            in.close();
        }
    }

    /**
     * Closes the provider's database so the file is complete on disk; the provider opens it again
     * on its next query.
     */
    private void closeDatabase() {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(MyTracksProvider.AUTHORITY);
        if (client == null) {
            return;
        }
        try {
            ContentProvider provider = client.getLocalContentProvider();
            if (provider instanceof MyTracksProvider && ((MyTracksProvider) provider).databaseHelper != null) {
                ((MyTracksProvider) provider).databaseHelper.close();
            }
        } finally {
            client.close();
        }
    }

    private static void copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
