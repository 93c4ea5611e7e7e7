package app.sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// a snapshot of sync
public final class SyncSnapshot {

	public final int count;
	public final long startTime;
	public final long endTime;

	public final List tracks;
	public final HashMap addresses;
	public final HashMap cars;
	public final List pending;

	/**
	 * These are boxed, so they may be null, for example when no ids were recorded.
	 */
	public final Long firstId;
	public final Long lastId;

	/**
	 * The collections are stored as passed, not copied. Changes made by the caller later show
	 * through this snapshot.
	 */
	public SyncSnapshot(final int count,
						final long startTime,
						final long endTime,
						final ArrayList pending,
						final ArrayList tracks,
						final HashMap addresses,
						final HashMap cars,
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
