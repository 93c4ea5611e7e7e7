package export;

import android.location.Location;

import com.google.android.apps.mytracks.content.Track;

import java.io.IOException;
import java.io.Writer;

/**
 * One track file format: the header with the track's name, one entry per point, the footer.
 */
public interface TrackWriter {
    /** The file name extension, also the name of the format's folder. */
    String getExtension();

    void writeHeader(Writer out, Track track) throws IOException;

    void writeLocation(Writer out, Location location) throws IOException;

    void writeFooter(Writer out) throws IOException;
}
