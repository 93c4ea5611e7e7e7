package androidx.appcompat.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.location.Location;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import app.callbacks.MainFragment;
import app.callbacks.StatsRecordingFragment;
import app.map.LocationFix;
import app.routing.CarRef;
import app.tracking.PreferenceChangeListener;
import app.tracklist.TrackListViewModel;
import app.ui.listeners.ChecklistItem;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.activity.TrackDetailActivity;
import com.synovia.mycartracks.activity.TrackingChecklistActivity;
import com.synovia.mycartracks.fragment.RecordingStatsDetailsFragment;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.service.AutoTrackingRestartService;
import com.synovia.mycartracks.support.PreferenceStore;

import logging.AppLog;
import provider.Track2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's merged Runnable (not an appcompat class despite its package): kind picks the work,
 * target is its owner and arg its data.
 * 3: MainFragment, arg the selected car that MultiActionTask found off the main thread; the home
 * screen's car button shows its name and colour (as MainActivity2's updateCarsComponent3 does).
 * 4: StatsRecordingFragment, arg the newest point of a batch; queued on the track overlay for the
 * next drawing (as MapStatsFragment2's onTrackPointUpdated does).
 * 5: RecordingStatsDetailsFragment on its executor, arg its activity; reads the last finished
 * track's points and colour, then draws them on the card's map on the main thread.
 * 11: TrackListViewModel on its executor, arg the changed ids of tracks it already holds; each row
 * is read again (a track gone from the database drops out, a pinned one waits in pendingTracks until
 * it is unpinned) and the rows are posted.
 * 14: AutoTrackingRestartService, arg the class names of the auto-recording services; the service
 * stays in the foreground until one of them runs again after the tracking checklist restarted
 * them (at most 30 s), then stops itself.
 * 22: StatsActivity3, arg the track that its TrackDataProvider loaded (again on every change of the
 * tracks table); its statistics are shown, as onResume shows them.
 * 23: TrackDetailActivity, arg the car that ActionRunnable found off the main thread; the car
 * button shows its name and colour.
 * 24: TrackingChecklistActivity, arg the checklist rows that ChecklistRefreshTask built off the main
 * thread; they replace the list's rows. 25: the same for the checklist's PreferenceChangeListener,
 * after a preference change (ActionRunnable).
 */
@SuppressWarnings("unchecked")
public final class u_2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public u_2(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                MainFragment fragment = (MainFragment) target;
                Car car = (Car) arg;
                fragment.selectedCarButton.setText(car.brand);
                fragment.selectedCarButton.setIconTint(ColorStateList.valueOf(car.year));
                break;
            }
            case 4: {
                StatsRecordingFragment fragment = (StatsRecordingFragment) target;
                if (!fragment.mapDataHelper.queue.offer(new LocationFix((Trackpoint) arg))) {
                    AppLog.logger.error("Unable to add to pendingLocations.");
                }
                break;
            }
            case 5: {
                RecordingStatsDetailsFragment fragment = (RecordingStatsDetailsFragment) target;
                FragmentActivity activity = (FragmentActivity) arg;
                Track track = fragment.getLastTrack2();
                int color = activity.getColor(R.color.map_track_color);
                ArrayList<LatLng> points = new ArrayList<>();
                LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                if (track != null) {
                    Car car = fragment.trackStore.getCarById(track.carId);
                    if (car != null && PreferenceStore.isTrackPathCarColor(fragment.preferences)) {
                        color = car.year;
                    }
                    for (Trackpoint point : fragment.trackStore.getTrackpoints(track.id)) {
                        LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                        points.add(latLng);
                        bounds.include(latLng);
                    }
                }
                // Without points the map centres on the newest stored point (a fixed place when
                // there is none), as TrackMapUpdater's map mode does.
                Location newest = points.isEmpty() ? fragment.trackStore.findLocation("_id=(select max(_id) from trackpoints)") : null;
                LatLng center = newest != null ? new LatLng(newest.getLatitude(), newest.getLongitude()) : new LatLng(37.423, -122.084);
                long trackId = track != null ? track.id : -1L;
                int lineColor = color;
                LatLngBounds latLngBounds = points.isEmpty() ? null : bounds.build();
                activity.runOnUiThread(() -> drawLastTrack(fragment, trackId, lineColor, points, latLngBounds, center));
                break;
            }
            case 11: {
                TrackListViewModel vm = (TrackListViewModel) target;
                for (Long id : (List<Long>) arg) {
                    Track2 row = vm.repository.loadTrack(id);
                    // A pinned (swiped) row keeps its place; the new one is put in when it is unpinned.
                    synchronized (vm.selectedIds) {
                        if (vm.selectedIds.contains(id)) {
                            if (row != null) {
                                vm.pendingTracks.put(id, row);
                            }
                            continue;
                        }
                    }
                    synchronized (vm.tracksById) {
                        if (row == null) {
                            vm.tracksById.remove(id);
                        } else if (vm.tracksById.containsKey(id)) {
                            vm.tracksById.put(id, row);
                        }
                    }
                }
                TrackListViewModel.postRows(vm, false, vm.trackListData);
                break;
            }
            case 14: {
                AutoTrackingRestartService service = (AutoTrackingRestartService) target;
                String[] servicesToWaitFor = (String[]) arg;
                List<String> names = servicesToWaitFor == null
                        ? java.util.Collections.<String>emptyList() : Arrays.asList(servicesToWaitFor);
                ActivityManager activityManager =
                        (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
                boolean running = false;
                for (int attempt = 0; attempt < 30 && !running && activityManager != null; attempt++) {
                    for (ActivityManager.RunningServiceInfo info
                            : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                        if (names.contains(info.service.getClassName())) {
                            AppLog.logger.debug("Service running again: " + info.service.getClassName());
                            running = true;
                            break;
                        }
                    }
                    if (!running) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                AppLog.logger.debug("ServiceRestarterService done, running: " + running);
                service.stopForeground(true);
                service.stopSelf();
                break;
            }
            case 22: {
                StatsActivity3 activity = (StatsActivity3) target;
                Track track = (Track) arg;
                if (track != null) {
                    activity.tripStatistics = track.stats;
                }
                activity.updateStats(activity.tripStatistics);
                break;
            }
            case 23: {
                TrackDetailActivity activity = (TrackDetailActivity) target;
                CarRef car = (CarRef) arg;
                activity.carButton.setText(car.name);
                activity.carButton.setIconTint(ColorStateList.valueOf(car.color));
                break;
            }
            case 24:
            case 25: {
                TrackingChecklistActivity activity = (TrackingChecklistActivity) (kind == 24 ? target
                        : ((PreferenceChangeListener) target).target);
                activity.items.clear();
                activity.items.addAll((List<ChecklistItem>) arg);
                ((ArrayAdapter<?>) activity.listView.getAdapter()).notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Kind 5 on the main thread: the last track's line on the card's map, as TrackMapUpdater's map
     * mode draws it (the card's map is drawn again only for another track, colour or map).
     */
    private static void drawLastTrack(RecordingStatsDetailsFragment fragment, long trackId, int lineColor,
            ArrayList<LatLng> points, LatLngBounds latLngBounds, LatLng center) {
        if (!fragment.isAdded() || fragment.googleMap == null) {
            return;
        }
        // The map view needs real dimensions before the camera can be moved.
        if (fragment.mapView.getWidth() == 0 || fragment.mapView.getHeight() == 0) {
            fragment.scheduleUpdate();
            return;
        }
        if (Long.valueOf(trackId).equals(fragment.cachedCarColor) && lineColor == fragment.cachedColorValue
                && !points.isEmpty()) {
            return;
        }
        fragment.googleMap.clear();
        if (!points.isEmpty()) {
            fragment.googleMap.addPolyline(new PolylineOptions().addAll(points).color(lineColor)
                    .width(fragment.mapView.getResources().getDimension(R.dimen.track_map_path_width)));
            int padding = Math.round(16 * fragment.mapView.getResources().getDisplayMetrics().density);
            fragment.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
            fragment.cachedCarColor = trackId;
            fragment.cachedColorValue = lineColor;
            fragment.lastMapThumb.setVisibility(View.GONE);
        } else {
            fragment.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 10.0f));
            fragment.cachedCarColor = null;
            fragment.cachedColorValue = Integer.MIN_VALUE;
            fragment.lastMapThumb.setVisibility(View.VISIBLE);
        }
        AppLog.logger.debug("Map updated: trackId=%s points=%d", trackId, points.size());
    }
}
