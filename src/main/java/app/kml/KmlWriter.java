package app.kml;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.tracklist.MapLayoutListener;
import app.tracklist.TrackRangeValue;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.synovia.mycartracks.model.Trackpoint;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Route loader of the track list's map previews (one per {@link app.tracklist.TrackMapHolder}):
 * holds what the load and draw tasks share (context, provider, route cache, main-thread handler,
 * worker executor), tells whether a task still belongs to the row's current bind, and moves the
 * preview camera.
 */
public final class KmlWriter {

    /** Zoom used when a track has a single point and no bounds. */
    private static final float SINGLE_POINT_ZOOM = 15.0F;

    /** Zoom used when the map is centered on a position without a path. */
    private static final float DEFAULT_ZOOM = 10.0F;

    public final Context context;
    public final MyTracksProviderUtilsImpl providerUtils;
    /** The shared route cache ({@code TrackMapHolder.ROUTE_CACHE}). */
    public final Object routeCache;
    public final Handler mainHandler;
    public final ExecutorService executor;

    public KmlWriter(Context context, MyTracksProviderUtilsImpl providerUtils, Object routeCache,
            Handler mainHandler, ExecutorService executor) {
        this.context = context;
        this.providerUtils = providerUtils;
        this.routeCache = routeCache;
        this.mainHandler = mainHandler;
        this.executor = executor;
    }

    /**
     * Whether work started for (requestId, generation, trackId) still matches the row: the row's
     * request counter has not moved and each holder value (kind 0 bound track id, kind 1 version)
     * is the one captured when the work started. The token is the row's request-counter supplier;
     * the counter is read from the holder both values belong to.
     */
    public static boolean isSameSession(int requestId, long generation, Object token,
            TrackRangeValue first, TrackRangeValue second, long trackId) {
        if (first.header.requestCounter.get() != requestId) {
            return false;
        }
        return matches(first, generation, trackId) && matches(second, generation, trackId);
    }

    private static boolean matches(TrackRangeValue value, long generation, long trackId) {
        long expected = value.kind == 0 ? trackId : generation;
        return value.getBoundary() == expected;
    }

    /**
     * Where a track without points is shown: the newest recorded point, else the device's last
     * known position (when location access is granted), else 0,0.
     */
    public LatLng getDefaultLatLng() {
        Trackpoint newest = providerUtils.findTrackpoint("_id = (SELECT MAX(_id) FROM trackpoints)", null);
        if (newest != null) {
            return new LatLng(newest.getLatitude(), newest.getLongitude());
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                try {
                    Location last = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (last != null) {
                        return new LatLng(last.getLatitude(), last.getLongitude());
                    }
                } catch (SecurityException ignored) {
                }
            }
        }
        return new LatLng(0.0, 0.0);
    }

    /**
     * Moves the camera over the drawn path: to the bounds when there are two points or more, else
     * onto the single point. A map view that has not been laid out yet (no size) gets a one-shot
     * layout listener that calls this again after the first layout pass (afterLayout true), when
     * the session still holds.
     */
    public void zoomToTrack(MapView mapView, GoogleMap map, LatLngBounds bounds, List points,
            int requestId, long generation, Object token, TrackRangeValue first,
            TrackRangeValue second, long trackId, boolean afterLayout) {
        if (bounds == null) {
            if (!points.isEmpty()) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom((LatLng) points.get(0), SINGLE_POINT_ZOOM));
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(getDefaultLatLng(), DEFAULT_ZOOM));
            }
            return;
        }
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        if ((width == 0 || height == 0) && !afterLayout) {
            ViewTreeObserver.OnGlobalLayoutListener[] slot = new ViewTreeObserver.OnGlobalLayoutListener[1];
            slot[0] = new MapLayoutListener(this, mapView, slot, requestId, generation, token, first,
                    second, trackId, map, bounds, points);
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(slot[0]);
            return;
        }
        // A tenth of the smaller side keeps the path off the preview's edges.
        int padding = Math.min(width, height) / 10;
        if (width > 0 && height > 0) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        }
    }
}
