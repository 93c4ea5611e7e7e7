package helpers;

import android.content.Context;

import export.CsvTrackWriter;
import export.GpxTrackWriter;
import export.KmlTrackWriter;
import export.TrackWriter;

/**
 * logging.LogFormatter's helpers under the name the task dispatcher uses, with the track writer
 * for an export format.
 */
public final class AppHelpers extends logging.LogFormatter {
    private AppHelpers() {
    }

    /** Format 2 writes KML, 3 CSV, any other GPX. */
    public static TrackWriter createWriter(int format, Context context) {
        switch (format) {
            case 2:
                return new KmlTrackWriter();
            case 3:
                return new CsvTrackWriter();
            default:
                return new GpxTrackWriter(context);
        }
    }
}
