/*
 * export is the only entry point, and it reports only through the public fields success,
 * errorMessageId and outputFile. It checks that external storage is mounted, creates the format's
 * folder and picks a free file name. It then sends the header, each trackpoint read from the
 * provider and the footer through the TrackWriter into a buffered UTF-8 file.
 */
package export;

import android.content.Context;
import android.os.Environment;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Trackpoint;

import compat.FileHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes one track with its points, in the writer's format, to a new file under the app's
 * external files: MyCarTracks/<extension>/<track name>.<extension> (FileHelper; " (n)" is added
 * when the name is taken). On failure success stays false and errorMessageId names why.
 */
public final class TrackExporter {
    public final Context context;
    public final MyTracksProviderUtilsImpl providerUtils;
    public final Track track;
    public final TrackWriter writer;

    public boolean success;
    public int errorMessageId;
    public File outputFile;

    public TrackExporter(Context context, MyTracksProviderUtilsImpl providerUtils, Track track, TrackWriter writer) {
        this.context = context;
        this.providerUtils = providerUtils;
        this.track = track;
        this.writer = writer;
    }

    public void export() {
        // Resetting success first means a second call on the same instance cannot report an
        // earlier success.
        success = false;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            errorMessageId = R.string.io_no_external_storage_found;
            return;
        }
        String extension = writer.getExtension();
        File directory = new File(new FileHelper(context).getTrackDirectory(extension));
        if (!FileHelper.ensureDirectory(directory)) {
            errorMessageId = R.string.io_create_dir_failed;
            return;
        }
        // A null or empty track name falls back to the track id, so a track with id 42 gets a file
        // named from "42".
        String name = track.name == null || track.name.isEmpty() ? Long.toString(track.id) : track.name;
        outputFile = new File(directory, FileHelper.uniqueFileName(directory, name, extension, 0));
        // try-with-resources flushes and closes the writer whether or not writing fails, so the
        // file is complete before success can be read.
        try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), StandardCharsets.UTF_8))) {
            writer.writeHeader(out, track);
            for (Trackpoint trackpoint : providerUtils.getTrackpoints(track.id)) {
                writer.writeLocation(out, trackpoint);
            }
            writer.writeFooter(out);
            success = true;
        } catch (IOException e) {
            // The partly written file is deleted so that no truncated export is left behind.
            // success stays false.
            errorMessageId = R.string.io_write_failed;
            outputFile.delete();
        }
    }
}
