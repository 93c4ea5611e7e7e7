package app.callbacks;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.CameraUpdateFactory;

/**
 * Id 0 fits the stats map to the payload bounds once, with index as the map's bottom padding.
 * The pending-update role of other ids, a library internal nothing in the app creates, was dropped.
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
						f.googleMap.setPadding(0, 0, 0, index);
						// 32 is the padding kept around the bounds.
						f.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 32));
						f.skipBoundsFit = true;
					}
				}
				break;
		}
	}

}
