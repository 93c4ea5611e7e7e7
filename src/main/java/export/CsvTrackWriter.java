package export;

import android.location.Location;

import com.google.android.apps.mytracks.content.Track;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

/**
 * CSV: a header row, then one row per point: time (ms since 1970, UTC), latitude, longitude,
 * altitude (m), speed (m/s), accuracy (m).
 */
public final class CsvTrackWriter implements TrackWriter {
    @Override
    public String getExtension() {
        return "csv";
    }

    @Override
    public void writeHeader(Writer out, Track track) throws IOException {
        out.write("time,latitude,longitude,altitude,speed,accuracy\n");
    }

    @Override
    public void writeLocation(Writer out, Location location) throws IOException {
        out.write(String.format(Locale.US, "%d,%.6f,%.6f,%.1f,%.2f,%.1f\n", location.getTime(),
                location.getLatitude(), location.getLongitude(), location.getAltitude(),
                location.getSpeed(), location.getAccuracy()));
    }

    @Override
    public void writeFooter(Writer out) {
    }
}
