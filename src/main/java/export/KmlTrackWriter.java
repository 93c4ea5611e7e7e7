/*
 * Writes a track as a KML document with one Placemark, whose LineString coordinates block gets one
 * line per writeLocation call. writeHeader and writeFooter open and close the enclosing elements,
 * so they must come before and after the point calls.
 */
package export;

import android.location.Location;
import android.text.TextUtils;

import com.google.android.apps.mytracks.content.Track;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

/**
 * KML 2.2: the track as one Placemark whose LineString holds each point as longitude,latitude,altitude.
 */
public final class KmlTrackWriter implements TrackWriter {
    @Override
    public String getExtension() {
        return "kml";
    }

    @Override
    public void writeHeader(Writer out, Track track) throws IOException {
        // The name is encoded once and used twice, for the Document and for the Placemark.
        String name = TextUtils.htmlEncode(track.name);
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        out.write("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n<name>" + name + "</name>\n");
        out.write("<Placemark>\n<name>" + name + "</name>\n<description>" + TextUtils.htmlEncode(track.description)
                + "</description>\n<LineString>\n<tessellate>1</tessellate>\n<coordinates>\n");
    }

    @Override
    public void writeLocation(Writer out, Location location) throws IOException {
        // KML puts longitude first, unlike GPX's lat/lon attributes. Locale.US keeps dots as
        // decimal separators, so a point at latitude 48.5 and longitude 2.25 is written as
        // 2.250000,48.500000.
        out.write(String.format(Locale.US, "%.6f,%.6f,%.1f\n",
                location.getLongitude(), location.getLatitude(), location.getAltitude()));
    }

    @Override
    public void writeFooter(Writer out) throws IOException {
        out.write("</coordinates>\n</LineString>\n</Placemark>\n</Document>\n</kml>\n");
    }
}
