package app.map;


import com.google.android.gms.maps.model.Polyline;


import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

import colorutil.MultiTypeHolder;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.MileageRatePrefs;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;

import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;


/**
 * Track overlay.
 */

public final class TrackOverlay {
    public final MultiTypeHolder
                 renderer;
    public final ArrayList<LocationFix>
                  points;           // all points on the track
    public final ArrayList
                  markerPoints;
    public final Context
                  context;          // the owning activity
    public final ArrayList
                  segments;
    /**
     * markerPoints and segments under the names StatsActivity3 uses for its alert markers and lines
     * (TrackingAsyncTask adds the lines that it draws over the map).
     */
    public final ArrayList markers;
    public final ArrayList polylines;
    public final ArrayBlockingQueue<LocationFix>
                  queue;            // queue of location fixes
    public boolean
                  showMarkers;

    /**
     * The track colour comes from the resource unless car colouring is enabled. Any exception in
     * the car lookup keeps the resource colour.
     */
    public
    TrackOverlay(FragmentActivity activity) {
        int mapTrackColor = activity.getResources().getColor(R.color.map_track_color);
        SharedPreferences prefs = activity.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        if (MileageRatePrefs.isTrackPathCarColor(prefs)) {
            try {
                long carId = prefs.getLong("preference_selected_car_id", -1);
                MyTracksProviderUtilsImpl myTracksProviderUtils = new MyTracksProviderUtilsImpl(activity.getContentResolver(), 22);
                mapTrackColor = myTracksProviderUtils.getCarById(carId).year;
            } catch (Exception e) {
                // keep the default track color
            }
        }
        showMarkers = true;
        this.context = activity;
        segments = new ArrayList<>();
        points = new ArrayList<>(1024);
        markerPoints = new ArrayList<>();
        markers = markerPoints;
        polylines = segments;
        // The queue holds at most 10000 fixes with fair ordering. Once it is full, add throws and
        // offer returns false.
        queue = new ArrayBlockingQueue<>(10000, true);
        renderer = new MultiTypeHolder(activity, mapTrackColor);
    }

    // use native drawable as marker
    public static BitmapDescriptor
    toBitmapDescriptor(Drawable drawable) {
        Bitmap bitmap;
        Canvas canvas = new Canvas();
        // The drawable must have a positive intrinsic width and height, otherwise createBitmap
        // throws.
        bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public void
    clearPoints() {
        // This uses the same lock as drainQueue, so a clear never interleaves with a drain. Fixes
        // queued before the clear are dropped rather than drained later.
        synchronized (points) {
            points.clear();
            queue.clear();
        }
    }

    // Adds a marker at the last valid point (if enabled) and at the first valid point.
    // Returns true if the first valid point got a marker, false otherwise
    public boolean
    drawMarkers(GoogleMap jedi) {
        // Both icons are built on every call, even when no marker is added.
        BitmapDescriptor iconSmall = toBitmapDescriptor(
                context.getResources().getDrawable(R.drawable.sh_circle2));
        BitmapDescriptor iconBig = toBitmapDescriptor(
                context.getResources().getDrawable(R.drawable.sh_circle4));
        // markers for last point
        if (showMarkers) {
            // add last point with big marker
            for (int i = points.size() - 1; i >= 0; --i) {
                LocationFix fix = points.get(i);
                if (fix.valid) {
                    MarkerOptions opt = new MarkerOptions();
                    opt.position(fix.latLng);
                    opt.anchor(0.5F, 0.5F);
                    opt.draggable(false);
                    opt.visible(true);
                    opt.icon(iconBig);
                    jedi.addMarker(opt);
                    break;
                }
            }
        }

        // This runs regardless of showMarkers. With a single valid fix, both markers share its
        // position. An empty or all-invalid list adds nothing and returns false.
        for (int i = 0; i < points.size(); ++i) {
            LocationFix fix = points.get(i);
            if (fix.valid) {
                MarkerOptions opt = new MarkerOptions();
                opt.position(fix.latLng);
                opt.anchor(0.5F, 0.5F);
                opt.draggable(false);
                opt.visible(true);
                opt.icon(iconSmall);
                jedi.addMarker(opt);
                return true;
            }
        }
        return false;
    }

    // Moves queued points onto the track, then either redraws all polylines and markers or only adds the new segments
    public boolean
    drainQueue(GoogleMap mapController, ArrayList<Polyline> map_polylines, boolean clearPolylines) {
        // The queue is thread-safe on its own, but points is a plain ArrayList, so the drain and
        // all reads of points stay under this lock.
        synchronized (points) {
            boolean showCurrLocBtn = false;
            // drainTo appends in FIFO order and returns the number moved. That count marks where
            // the new points begin.
            int added = queue.drainTo(points);
            if (clearPolylines) {

                if (map_polylines != null) {
                    Iterator<Polyline> iterator = map_polylines.iterator();

                    while (iterator.hasNext()) {
                        Polyline polyline = iterator.next();
                        // remove the polyline from the map
                        // A remote failure aborts the redraw with an unchecked error
                        // (RuntimeRemoteException). Polylines already removed stay removed, while
                        // the list keeps all of them.
                        polyline.remove();
                    }
                }

                map_polylines.clear();

                // A full redraw segments the whole track from index 0, not just the newly drained
                // points.
                renderer.addPolylines(mapController, (ArrayList) map_polylines, 0, (ArrayList) points);
                showCurrLocBtn = drawMarkers(mapController);
            } else {
                // For example, 50 points after draining 5 start the new segments at index 45.
                // Markers are untouched on this path, and nothing is drawn when the queue was
                // empty.
                if (added != 0) {
                    // add segments for the newly drained points
                    renderer.addPolylines(mapController, (ArrayList) map_polylines, points.size() - added, (ArrayList) points);
                }
            }
            // This is true only after a full redraw that placed a marker on a valid first point.
            return showCurrLocBtn;
        }
    }
}
