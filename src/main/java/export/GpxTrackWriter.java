/*
 * Writes a track as GPX text through three calls that must come in order on one Writer:
 * writeHeader opens the document, the trk and its single trkseg, writeLocation adds one trkpt per
 * point, and writeFooter closes all three. The app name, track name and description pass through
 * TextUtils.htmlEncode, so markup characters in them stay plain text.
 */
package export;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * GPX 1.1: the track as one trk with one trkseg; each point with its elevation and UTC time.
 */
public final class GpxTrackWriter implements TrackWriter {
    private final String creator;
    /**
     * The literal Z in the pattern is correct only because the constructor sets the zone to UTC;
     * for example, time 0 formats as 1970-01-01T00:00:00Z.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    public GpxTrackWriter(Context context) {
        this.creator = context.getString(R.string.app_name);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public String getExtension() {
        return "gpx";
    }

    @Override
    public void writeHeader(Writer out, Track track) throws IOException {
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        out.write("<gpx version=\"1.1\" creator=\"" + TextUtils.htmlEncode(creator) + "\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
        out.write("<trk>\n<name>" + TextUtils.htmlEncode(track.name) + "</name>\n");
        out.write("<desc>" + TextUtils.htmlEncode(track.description) + "</desc>\n<trkseg>\n");
    }

    @Override
    public void writeLocation(Writer out, Location location) throws IOException {
        // Locale.US keeps a dot as the decimal separator, so a latitude of 48.5 is written as
        // 48.500000 on every device.
        out.write(String.format(Locale.US, "<trkpt lat=\"%.6f\" lon=\"%.6f\"><ele>%.1f</ele><time>%s</time></trkpt>\n",
                location.getLatitude(), location.getLongitude(), location.getAltitude(),
                timeFormat.format(new Date(location.getTime()))));
    }

    @Override
    public void writeFooter(Writer out) throws IOException {
        out.write("</trkseg>\n</trk>\n</gpx>\n");
    }
}
