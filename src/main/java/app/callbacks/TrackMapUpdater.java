/*
 * A Runnable with two jobs, chosen by the constructor used. Each constructor stores its arguments
 * in the same generic fields, and run casts them back. Mode 0 redraws a track on the fragment's
 * map. It waits until the map is ready, skips a redraw of the same track and color, draws a
 * polyline and fits the camera, or centres on the newest stored point when there is no path. Mode
 * 1 reads one batch of pending device logs and pushes it with a ProgressTask for the next step. It
 * ends the sequence through finishBatch when there is nothing to send or an exception is thrown.
 */
package app.callbacks;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.fragment.RecordingStatsDetailsFragment;
import app.tracking2.RemoteLogsCallback;
import app.database.DeviceLogLogger;
import app.database.ProgressTask;
import app.database.TaskState;
import app.logging.AppLog;
import com.google.android.gms.maps.CameraUpdateFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** Runnable that either redraws the track map of the recording stats fragment (mode 0) or sends one batch of stored logs (mode 1). */
public final class TrackMapUpdater implements Runnable {
    /**
     * Set only by the constructors. run treats 0 as map drawing and every other value as log
     * batching.
     */
    public final int mode;
    public final int index;
    /**
     * These six fields change meaning with the mode. For mode 0, index is the line color, key the
     * track id, flags the points and extra the bounds. For mode 1, index is the batch number, key
     * the callback, flags the error flag and extra the fields map.
     */
    public final Object target;
    public final int count;
    public final Object key;
    public final Serializable flags;
    public final Object extra;

    public TrackMapUpdater(final RecordingStatsDetailsFragment fragment,
                            final Long trackId,
                            final int lineColor,
                            final int pointCount,
                            final ArrayList<LatLng> points,
                            final LatLngBounds latLngBounds) {

        mode = 0;

        this.target = fragment;
        this.key = trackId;
        this.index = lineColor;
        this.count = pointCount;
        this.flags = points;
        this.extra = latLngBounds;
    }

    public TrackMapUpdater(final int currentBatch, final AtomicInteger processed,
                               final int i, final RemoteLogsCallback callback,
                               final AtomicBoolean errorOccurred, final HashMap fields) {

        mode = 1;
        index = currentBatch;
        target = processed;
        count = i;
        key = callback;
        flags = errorOccurred;
        extra = fields;
    }

    @Override
    public final void run() {  switch (mode) {
        default: {
            AtomicInteger processed = (AtomicInteger) target;
            int i = count;
            RemoteLogsCallback callback = (RemoteLogsCallback) key;
            AtomicBoolean errorOccurred = (AtomicBoolean) flags;
            HashMap fields = (HashMap) extra;

            ArrayList batch;
            try{
                int currentBatch = index;
                batch = new ArrayList<>();
                // If the logger is not ready or has no pending logs, the batch stays empty and the
                // sequence finishes below instead of pushing.
                if(DeviceLogLogger.isReady() && DeviceLogLogger.hasPendingLogs()){
                    ArrayList entries = DeviceLogLogger.getLogsBatch(currentBatch, false);
                    batch = new ArrayList<>();
                    if (entries != null) {
                        Iterator iterator = entries.iterator();

                        while(iterator.hasNext()) {
                            // Only each entry's name is added to the batch that is sent.
                            TaskState state = (TaskState)iterator.next();
                            batch.add(state.name);
                        }
                    }
                }
                // An empty batch, whether from no pending logs or an empty page, ends the sequence
                // through finishBatch instead of pushing nothing.
                if (batch.isEmpty()){
                    DeviceLogLogger.finishBatch(processed, i, callback, errorOccurred);
                    return;
                }
                DeviceLogLogger.log("HyperLog", "currentBatch: " + currentBatch);
                    DeviceLogLogger.log("HyperLog", "logsBatch.size(): " + batch.size());
                // pushLogs gets a ProgressTask holding the same batch number, counter, count,
                // callback and flag, so the next step carries this state on. This run does not
                // touch processed itself.
                DeviceLogLogger.pushLogs(batch, fields, new ProgressTask(currentBatch, processed, i, callback, errorOccurred));
                return;
            }catch (Exception e){
                // handled below
            }

            // Reached only when an exception was thrown above. The shared flag is set before
            // finishBatch, so the failure shows to anything that reads errorOccurred.
            errorOccurred.set(true);
            DeviceLogLogger.finishBatch(processed, i, callback, errorOccurred);
            return;
        }
        case 0: {
            RecordingStatsDetailsFragment fragment;
            Long trackId;
            int lineColor;
            int pointCount;
            ArrayList<LatLng> points;
            LatLngBounds latLngBounds;

            fragment = (RecordingStatsDetailsFragment) target;
            trackId = (Long) key;
            lineColor = index;
            pointCount = count;
            points = (ArrayList<LatLng>) flags;
            latLngBounds = (LatLngBounds) extra;

            // Does nothing if the fragment is detached or the map is not available yet.
            if (!fragment.isAdded() || fragment.googleMap == null) {
                return;
            }

            // The map view needs real dimensions before the camera can be moved
            if (fragment.mapView.getWidth() == 0 || fragment.mapView.getHeight() == 0) {
                Object[] objArr = new Object[0];
                AppLog.logger.debug("MapView not ready yet (size=0), retrying", objArr);

                // Hands the retry to scheduleUpdate instead of drawing now, because
                // newLatLngBounds throws while the map view has no size.
                fragment.scheduleUpdate();
                return;
            }

            // Skip if the same track was already rendered with the same color
            if (trackId.equals(fragment.cachedCarColor) &&
                    lineColor == fragment.cachedColorValue &&
                    pointCount > 0) {
                return;
            }

            // Becomes true only when the camera is fitted to bounds. The cache below follows it,
            // so a path drawn without bounds is drawn again next time.
            boolean success = false;

            // Clear previous polyline overlays
            fragment.googleMap.clear();

            if (!points.isEmpty()) {
                // Draw the actual GPS path
                fragment.googleMap.addPolyline(new PolylineOptions()
                        .addAll(points)
                        .color(lineColor)
                        .width(fragment.mapView.getResources().getDimension(R.dimen.track_map_path_width)));
                if (latLngBounds != null) {
                    // Converts 16 density-independent pixels to screen pixels. At density 2.0 this
                    // gives Math.round(32.0) = 32 px.
                    int padding = Math.round(16
                            * fragment.mapView.getResources().getDisplayMetrics().density);
                    fragment.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
                    success = true;
                }
                fragment.lastMapThumb.setVisibility(View.GONE);
            } else {
                // Fallback centre, used when no stored location is found.
                LatLng center = new LatLng(37.423, -122.084);
                if (fragment.getActivity() != null && fragment.isAdded()) {
                    // Selects the trackpoint row with the largest _id, which is the most recently
                    // inserted point.
                    Location location = fragment.trackStore
                            .findLocation("_id=(select max(_id) from trackpoints)");
                    if (location != null) {
                        center = new LatLng(location.getLatitude(), location.getLongitude());
                    }
                }
                fragment.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 10.0f));
                // With no path drawn the cache is reset, with Integer.MIN_VALUE standing for no
                // color. trackId.equals(null) is false, so the next call cannot be skipped.
                fragment.cachedCarColor = null;
                fragment.cachedColorValue = Integer.MIN_VALUE;
                fragment.lastMapThumb.setVisibility(View.VISIBLE);
            }

            {
                // The cache is written only after a successful bounds fit, so a later call with
                // the same track and color skips redrawing.
                if (success) {
                    fragment.cachedCarColor = trackId;
                    fragment.cachedColorValue = lineColor;
                }
                Object[] objArr2 = new Object[3];
                objArr2[0] = trackId;
                objArr2[1] = pointCount;
                objArr2[2] = success;
                AppLog.logger.debug("Map updated: trackId=%s points=%d rendered=%s", objArr2);
            }

            return;
        }

    }

    }
}
