package app.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import app.database.DatabaseProvider;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.support.PreferenceStore;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import logging.AppLog;

/**
 * The track data hub of the statistics and recording screens: it holds the selected track and the
 * recording settings, watches the tracks, trackpoints and preferences (DataSourceManager), and hands
 * every change to the listeners registered for that table. All work runs in order on one
 * background thread (execute). One hub serves the whole app; start and stop are counted, so the
 * sources are watched while at least one screen has started it.
 *
 * The listener callbacks carry these values: onTrackLoaded the selected track, onRecordingStarted
 * "the points are sent again from the first one", onTrackPointAdded each point, onTrackPointUpdated
 * the newest point of a batch, onRecordingStopped "the batch is done"; for PREFERENCE listeners
 * onLoadingChanged the metric-units flag (true asks for a new load), onTrackSelected the minimum
 * required accuracy, hasTrack the minimum recording distance (true asks for a new load),
 * onTrackDeleted the map type.
 */
public final class TrackDataProvider {
    public static TrackDataProvider instance;

    public final Context context;
    public final MyTracksProviderUtilsImpl providerUtils;
    public final TrackDataListeners dataListeners = new TrackDataListeners();
    public DataSourceManager dataSourceManager;

    public HandlerThread thread;
    public Handler handler;
    public int startCount = 0;

    /** the track the screens show; -1 when none is selected */
    public long selectedTrackId = -1L;
    /** the track being recorded, from the preferences; -1 when none */
    public long recordingTrackId = -1L;
    public boolean metricUnits = true;
    public int minRequiredAccuracy = 200;
    public int minRecordingDistance = 20;
    public int mapType = 5;
    /** the id of the newest point sent to the point listeners; -1 before the first */
    public long lastPointId = -1L;

    public TrackDataProvider(Context context) {
        this.context = context;
        this.providerUtils = DatabaseProvider.getProviderUtils(context);
        loadPreferences();
    }

    public static synchronized TrackDataProvider getInstance(Context context) {
        if (instance == null) {
            instance = new TrackDataProvider(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void start() {
        startCount++;
        if (startCount > 1) {
            return;
        }
        thread = new HandlerThread("TrackDataProvider");
        thread.start();
        handler = new Handler(thread.getLooper());
        dataSourceManager = new DataSourceManager(this, handler);
        execute(new TableRefreshTask(this, 0));
    }

    public synchronized void stop() {
        if (startCount == 0) {
            return;
        }
        startCount--;
        if (startCount > 0) {
            return;
        }
        final DataSourceManager manager = dataSourceManager;
        final HandlerThread oldThread = thread;
        dataSourceManager = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                manager.unregisterAll();
                oldThread.quit();
            }
        });
        handler = null;
        thread = null;
    }

    public synchronized boolean isStarted() {
        return startCount > 0;
    }

    /**
     * Runs the task on the hub's thread, after the tasks queued before it. Before start the task
     * runs on the calling thread.
     */
    public synchronized void execute(Runnable task) {
        if (handler != null) {
            handler.post(task);
        } else {
            task.run();
        }
    }

    public long getTrackId() {
        return selectedTrackId;
    }

    /**
     * Selects the track to show and reloads the data for it.
     */
    public void loadTrack(final long trackId) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Reselecting the current track is logged and skipped, which avoids a full reload.
                if (trackId == selectedTrackId) {
                    AppLog.logger.warn("Not reloading track " + trackId, new Object[0]);
                    return;
                }
                selectedTrackId = trackId;
                reloadData(TrackDataProvider.this);
            }
        });
    }

    /**
     * Whether the selected track is the one being recorded.
     */
    public boolean isRecording() {
        return recordingTrackId > 0 && recordingTrackId == selectedTrackId;
    }

    public void registerListener(final TrackEventListener listener, final EnumSet<DatabaseTable> types) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (!dataListeners.register(listener, types)) {
                    AppLog.logger.info("Tried to register a listener that is already registered. Ignore.", new Object[0]);
                }
                DataSourceManager manager = dataSourceManager;
                // Without a started hub the listener is only recorded; its first load comes with
                // start.
                if (manager != null) {
                    manager.updateListeners(dataListeners.getRegisteredTypes());
                    loadDataForListener(TrackDataProvider.this, listener);
                }
            }
        });
    }

    public void unregisterListener(final TrackEventListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (!dataListeners.unregister(listener)) {
                    AppLog.logger.warn("Tried to unregister a listener that is not registered. Ignore.", new Object[0]);
                }
                DataSourceManager manager = dataSourceManager;
                if (manager != null) {
                    manager.updateListeners(dataListeners.getRegisteredTypes());
                }
            }
        });
    }

    /**
     * Sends all data to every listener.
     */
    public static void reloadData(TrackDataProvider provider) {
        provider.notifyTracksTableUpdate(provider.dataListeners.getListeners(DatabaseTable.TRACKS_TABLE));
        provider.notifyTrackPointsTableUpdate(false,
                provider.dataListeners.getListeners(DatabaseTable.SAMPLED_IN_TRACK_POINTS_TABLE),
                provider.dataListeners.getListeners(DatabaseTable.SAMPLED_OUT_TRACK_POINTS_TABLE));
        provider.notifyPreferences(provider.dataListeners.getListeners(DatabaseTable.PREFERENCE));
    }

    /**
     * Sends all data of the tables the listener registered for to that listener alone.
     */
    public static void loadDataForListener(TrackDataProvider provider, TrackEventListener listener) {
        Set<TrackEventListener> one = new LinkedHashSet<>();
        one.add(listener);
        Set<TrackEventListener> none = new LinkedHashSet<>();
        EnumSet<DatabaseTable> types = provider.dataListeners.getTypes(listener);
        if (types.contains(DatabaseTable.TRACKS_TABLE)) {
            provider.notifyTracksTableUpdate(one);
        }
        if (types.contains(DatabaseTable.SAMPLED_IN_TRACK_POINTS_TABLE) || types.contains(DatabaseTable.SAMPLED_OUT_TRACK_POINTS_TABLE)) {
            long sharedLastPointId = provider.lastPointId;
            provider.sendPoints(one, provider.loadPoints(-1L));
            provider.lastPointId = sharedLastPointId;
        }
        if (types.contains(DatabaseTable.PREFERENCE)) {
            provider.notifyPreferences(one);
        }
    }

    public void notifyTracksTableUpdate(Set<TrackEventListener> listeners) {
        if (listeners.isEmpty()) {
            return;
        }
        Track track = selectedTrackId > 0 ? providerUtils.getTrackById(selectedTrackId) : null;
        for (TrackEventListener listener : listeners) {
            listener.onTrackLoaded(track);
        }
    }

    /**
     * incremental: only the points stored after the last one sent; otherwise all points of the
     * selected track from the first one.
     */
    public void notifyTrackPointsTableUpdate(boolean incremental, Set<TrackEventListener> sampledIn, Set<TrackEventListener> sampledOut) {
        Set<TrackEventListener> listeners = new LinkedHashSet<>(sampledIn);
        listeners.addAll(sampledOut);
        if (listeners.isEmpty()) {
            return;
        }
        if (!incremental) {
            List<Trackpoint> points = loadPoints(-1L);
            sendPoints(listeners, points);
            return;
        }
        List<Trackpoint> points = loadPoints(lastPointId);
        if (points.isEmpty()) {
            return;
        }
        for (TrackEventListener listener : listeners) {
            for (Trackpoint point : points) {
                listener.onTrackPointAdded(point);
            }
            listener.onTrackPointUpdated(points.get(points.size() - 1));
            listener.onRecordingStopped();
        }
        lastPointId = points.get(points.size() - 1).id;
    }

    /**
     * The points of the selected track with an id above afterId, oldest first.
     */
    public List<Trackpoint> loadPoints(long afterId) {
        List<Trackpoint> result = new ArrayList<>();
        if (selectedTrackId <= 0) {
            return result;
        }
        for (Trackpoint point : providerUtils.getTrackpoints(selectedTrackId)) {
            if (point.id > afterId) {
                result.add(point);
            }
        }
        return result;
    }

    public void sendPoints(Set<TrackEventListener> listeners, List<Trackpoint> points) {
        for (TrackEventListener listener : listeners) {
            listener.onRecordingStarted();
            for (Trackpoint point : points) {
                listener.onTrackPointAdded(point);
            }
            if (!points.isEmpty()) {
                listener.onTrackPointUpdated(points.get(points.size() - 1));
            }
            listener.onRecordingStopped();
        }
        lastPointId = points.isEmpty() ? -1L : points.get(points.size() - 1).id;
    }

    public void notifyPreferences(Set<TrackEventListener> listeners) {
        for (TrackEventListener listener : listeners) {
            listener.onLoadingChanged(metricUnits);
            listener.onTrackSelected(minRequiredAccuracy);
            listener.hasTrack(minRecordingDistance);
            listener.onTrackDeleted(mapType);
        }
    }

    public void loadPreferences() {
        SharedPreferences preferences = PreferenceStore.getPreferences(context);
        recordingTrackId = preferences.getLong(context.getString(R.string.recording_track_key), -1L);
        metricUnits = PreferenceStore.isMetricUnits(context);
        minRequiredAccuracy = preferences.getInt(context.getString(R.string.min_required_accuracy_key), 200);
        minRecordingDistance = preferences.getInt(context.getString(R.string.min_recording_distance_key), 20);
        mapType = preferences.getInt(context.getString(R.string.map_type_key), 5);
    }

    /**
     * A null key reloads every setting without calling listeners; a key of one setting reloads it
     * and tells the PREFERENCE listeners.
     */
    public void onPreferenceChanged(String key) {
        SharedPreferences preferences = PreferenceStore.getPreferences(context);
        if (key == null) {
            loadPreferences();
            return;
        }
        Set<TrackEventListener> listeners = dataListeners.getListeners(DatabaseTable.PREFERENCE);
        if (key.equals(context.getString(R.string.recording_track_key))) {
            recordingTrackId = preferences.getLong(key, -1L);
        } else if (key.equals(context.getString(R.string.metric_units_key))) {
            metricUnits = PreferenceStore.isMetricUnits(context);
            for (TrackEventListener listener : listeners) {
                if (listener.onLoadingChanged(metricUnits)) {
                    loadDataForListener(this, listener);
                }
            }
        } else if (key.equals(context.getString(R.string.min_required_accuracy_key))) {
            minRequiredAccuracy = preferences.getInt(key, 200);
            for (TrackEventListener listener : listeners) {
                listener.onTrackSelected(minRequiredAccuracy);
            }
        } else if (key.equals(context.getString(R.string.min_recording_distance_key))) {
            minRecordingDistance = preferences.getInt(key, 20);
            for (TrackEventListener listener : listeners) {
                if (listener.hasTrack(minRecordingDistance)) {
                    loadDataForListener(this, listener);
                }
            }
        } else if (key.equals(context.getString(R.string.map_type_key))) {
            mapType = preferences.getInt(key, 5);
            for (TrackEventListener listener : listeners) {
                listener.onTrackDeleted(mapType);
            }
        }
    }
}
