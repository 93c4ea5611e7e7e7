package mappath;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.synovia.mycartracks.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one segment of a track path on the map (the recording map's overlay,
 * colorutil.MultiTypeHolder.addPolylines): the collected points go onto the map as a polyline in the
 * track colour and the map path width, or are appended to the last polyline drawn when the segment
 * continues it; the points list is then emptied for the next segment. The path-optimization
 * preference is passed along but the tree holds no simplification for it, so every point is drawn.
 */
public final class PathDrawer {

    private PathDrawer() {
    }

    public static void drawSegment(GoogleMap map, List<Object> polylines, List<LatLng> points, int color,
                                   boolean appendToLast, String optimizationMode, Context context) {
        if (points.isEmpty()) {
            return;
        }
        if (appendToLast && !polylines.isEmpty()) {
            Polyline last = (Polyline) polylines.get(polylines.size() - 1);
            List<LatLng> joined = new ArrayList<>(last.getPoints());
            joined.addAll(points);
            last.setPoints(joined);
        } else {
            PolylineOptions options = new PolylineOptions()
                    .addAll(points)
                    .color(color)
                    .width(context.getResources().getDimension(R.dimen.track_map_path_width));
            polylines.add(map.addPolyline(options));
        }
        points.clear();
    }
}
