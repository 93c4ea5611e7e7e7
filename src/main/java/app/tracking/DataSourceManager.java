package app.tracking;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.synovia.mycartracks.support.PreferenceStore;

import java.util.EnumMap;
import java.util.EnumSet;

import provider.TrackProviderContract;
import provider.TrackpointProviderContract;

/**
 * Watches the sources of a TrackDataProvider's data: the tracks and trackpoints of the content
 * provider, and the preferences. Only the sources some listener asked for are watched; every change
 * becomes a task on the provider (see ContentChangeObserver and TrackDataProvider).
 */
public final class DataSourceManager {
    /** the provider the changes go to */
    public final TrackDataProvider provider;
    /** the Handler that delivers content changes */
    public final Handler handler;
    public final ContentResolver contentResolver;
    public final SharedPreferences preferences;
    public final EnumMap<DatabaseTable, ContentObserver> observers = new EnumMap<>(DatabaseTable.class);
    public EnumSet<DatabaseTable> watchedTypes = EnumSet.noneOf(DatabaseTable.class);

    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    final String changedKey = key;
                    provider.execute(new Runnable() {
                        @Override
                        public void run() {
                            provider.onPreferenceChanged(changedKey);
                        }
                    });
                }
            };

    public DataSourceManager(TrackDataProvider provider, Handler handler) {
        this.provider = provider;
        this.handler = handler;
        this.contentResolver = provider.context.getContentResolver();
        this.preferences = PreferenceStore.getPreferences(provider.context);
    }

    /**
     * Watches exactly the sources of the given tables: the ones newly asked for are registered,
     * the ones nobody listens to any more are unregistered.
     */
    public synchronized void updateListeners(EnumSet<DatabaseTable> types) {
        EnumSet<DatabaseTable> added = EnumSet.copyOf(types);
        added.removeAll(watchedTypes);
        EnumSet<DatabaseTable> removed = EnumSet.copyOf(watchedTypes);
        removed.removeAll(types);
        // unwatch hands the point observer on only to a point table that stays watched.
        watchedTypes = EnumSet.copyOf(types);
        for (DatabaseTable table : removed) {
            unwatch(table);
        }
        for (DatabaseTable table : added) {
            watch(table);
        }
    }

    public void unregisterAll() {
        updateListeners(EnumSet.noneOf(DatabaseTable.class));
    }

    private void watch(DatabaseTable table) {
        switch (table) {
            case TRACKS_TABLE:
                register(table, TrackProviderContract.CONTENT_URI, new ContentChangeObserver(this, 1));
                return;
            case SAMPLED_IN_TRACK_POINTS_TABLE:
            case SAMPLED_OUT_TRACK_POINTS_TABLE:
                // Both point tables are served by one observer on the trackpoints.
                if (!observers.containsKey(DatabaseTable.SAMPLED_IN_TRACK_POINTS_TABLE)
                        && !observers.containsKey(DatabaseTable.SAMPLED_OUT_TRACK_POINTS_TABLE)) {
                    register(table, TrackpointProviderContract.CONTENT_URI, new ContentChangeObserver(this, 0));
                }
                return;
            case PREFERENCE:
                // A setting changed while nothing watched them (such as the recording track) is read now.
                provider.loadPreferences();
                preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
                return;
            default:
                // Waypoints are stored as trackpoints; they have no source of their own.
                return;
        }
    }

    private void unwatch(DatabaseTable table) {
        if (table == DatabaseTable.PREFERENCE) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
            return;
        }
        ContentObserver observer = observers.remove(table);
        if (observer == null) {
            return;
        }
        // The point observer moves to the other point table when that one is still watched.
        if (table == DatabaseTable.SAMPLED_IN_TRACK_POINTS_TABLE && watchedTypes.contains(DatabaseTable.SAMPLED_OUT_TRACK_POINTS_TABLE)
                && !observers.containsKey(DatabaseTable.SAMPLED_OUT_TRACK_POINTS_TABLE)) {
            observers.put(DatabaseTable.SAMPLED_OUT_TRACK_POINTS_TABLE, observer);
            return;
        }
        if (table == DatabaseTable.SAMPLED_OUT_TRACK_POINTS_TABLE && watchedTypes.contains(DatabaseTable.SAMPLED_IN_TRACK_POINTS_TABLE)
                && !observers.containsKey(DatabaseTable.SAMPLED_IN_TRACK_POINTS_TABLE)) {
            observers.put(DatabaseTable.SAMPLED_IN_TRACK_POINTS_TABLE, observer);
            return;
        }
        contentResolver.unregisterContentObserver(observer);
    }

    private void register(DatabaseTable table, Uri uri, ContentObserver observer) {
        contentResolver.registerContentObserver(uri, true, observer);
        observers.put(table, observer);
    }
}
