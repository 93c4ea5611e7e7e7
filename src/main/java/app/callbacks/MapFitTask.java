package app.callbacks;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.CameraUpdateFactory;
import posting.PendingUpdate;

/**
 * Id 0 fits the stats map to the payload bounds once; any other id hands the payload to the
 * pending update listener at index.
 */
public final class MapFitTask implements Runnable {

	public final int id;
	public final Object target;
	public final int index;
	public final Object payload;

	public MapFitTask(Object target, int index, int id, Object obj) {
		this.id = id;
		this.target = target;
		this.index = index;
		this.payload = obj;
	}

	@Override
	public final void run() {
		switch (id) {
			case 0:
				final StatsRecordingFragment f = (StatsRecordingFragment) target;
				final LatLngBounds bounds = (LatLngBounds) this.payload;
				// skipBoundsFit is set only after a fit, so a run with no map yet lets a later run
				// try again.
				if (!f.skipBoundsFit) {
					if (f.googleMap != null) {
						f.googleMap.setMapType(index);
						// 32 is the padding kept around the bounds.
						f.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 32));
						f.skipBoundsFit = true;
					}
				}
				break;
			default:
				final PendingUpdate manager = (PendingUpdate) target;
				final Object update = this.payload;
				manager.listener.onUpdate(index, update);
				break;
		}
	}

}
