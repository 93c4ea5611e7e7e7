/*
 * Bundles the data of one sync pass: a count, start and end times, cars still pending, tracks,
 * each track's trackpoints, each trackpoint's sensor entries, and optional first and last ids.
 * Every field is final, but the lists and maps are stored as passed rather than copied, so changes
 * made through the caller's references show up here. The constructor takes concrete ArrayList
 * types while the fields expose List.
 */
package app.sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.model.TrackpointSensor;

// a snapshot of sync
public final class SyncSnapshot {

	public final int count;
	public final long startTime;
	public final long endTime;

	public final List<Track> tracks;
	/**
	 * Keyed by Track, holding that track's Trackpoint list.
	 */
	public final HashMap<Track, List<Trackpoint>> addresses;
	/**
	 * Keyed by Trackpoint, holding that trackpoint's TrackpointSensor list.
	 */
	public final HashMap<Trackpoint, List<TrackpointSensor>> cars;
	public final List<Car> pending;

	/**
	 * Boxed Long, so either id may be null.
	 */
	public final Long firstId;
	public final Long lastId;

	public SyncSnapshot(final int count,
						final long startTime,
						final long endTime,
						final ArrayList<Car> pending,
						final ArrayList<Track> tracks,
						final HashMap<Track, List<Trackpoint>> addresses,
						final HashMap<Trackpoint, List<TrackpointSensor>> cars,
						final Long firstId,
						final Long lastId) {
		this.count = count;
		this.startTime = startTime;
		this.endTime = endTime;
		this.tracks = tracks;
		this.addresses = addresses;
		this.cars = cars;
		this.firstId = firstId;
		this.lastId = lastId;
		this.pending = pending;
	}

}
