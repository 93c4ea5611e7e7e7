package app.tracking;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The listeners of a TrackDataProvider: the tables each listener asked for, and for each table the
 * listeners that get its changes.
 */
public final class TrackDataListeners {
    /** listener -> the tables it registered for */
    public final HashMap<TrackEventListener, EnumSet<DatabaseTable>> listenerTypes = new HashMap<>();
    /** table -> the listeners registered for it */
    public final EnumMap<DatabaseTable, Set<TrackEventListener>> tableListeners = new EnumMap<>(DatabaseTable.class);

    public TrackDataListeners() {
        for (DatabaseTable table : DatabaseTable.values()) {
            tableListeners.put(table, new LinkedHashSet<TrackEventListener>());
        }
    }

    /**
     * Returns false when the listener was registered already; it keeps the tables first recorded.
     */
    public synchronized boolean register(TrackEventListener listener, EnumSet<DatabaseTable> types) {
        if (listenerTypes.containsKey(listener)) {
            return false;
        }
        listenerTypes.put(listener, EnumSet.copyOf(types));
        for (DatabaseTable table : types) {
            tableListeners.get(table).add(listener);
        }
        return true;
    }

    /**
     * Returns false when the listener was not registered.
     */
    public synchronized boolean unregister(TrackEventListener listener) {
        EnumSet<DatabaseTable> types = listenerTypes.remove(listener);
        if (types == null) {
            return false;
        }
        for (DatabaseTable table : types) {
            tableListeners.get(table).remove(listener);
        }
        return true;
    }

    public synchronized EnumSet<DatabaseTable> getTypes(TrackEventListener listener) {
        EnumSet<DatabaseTable> types = listenerTypes.get(listener);
        return types == null ? EnumSet.noneOf(DatabaseTable.class) : EnumSet.copyOf(types);
    }

    /**
     * The tables at least one listener is registered for.
     */
    public synchronized EnumSet<DatabaseTable> getRegisteredTypes() {
        EnumSet<DatabaseTable> types = EnumSet.noneOf(DatabaseTable.class);
        for (DatabaseTable table : DatabaseTable.values()) {
            if (!tableListeners.get(table).isEmpty()) {
                types.add(table);
            }
        }
        return types;
    }

    /**
     * A copy of the listeners of a table, safe to walk while listeners change.
     */
    public synchronized Set<TrackEventListener> getListeners(DatabaseTable table) {
        return new LinkedHashSet<>(tableListeners.get(table));
    }

    public synchronized int size() {
        return listenerTypes.size();
    }
}
