package app.callbacks;

import android.os.RemoteException;
import app.location.BaseProxy;
import errors.ServiceException;
import maps.MapDelegateProxy;

/**
 * Id 0 refreshes map data, then turns on auto-follow; any other id sends one call to the map
 * delegate.
 */
public final class MapStartTask implements Runnable {

	public final int id;
	public final StatsMapFragment target;

	public MapStartTask(StatsMapFragment target, int id) {
		this.id = id;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (id) {
			case 0:
				final StatsMapFragment f = target;
				f.mapDataHelper.refresh();
				f.autoFollow = true;
				break;
			default:
				final StatsMapFragment frag = target;
				// Any failure, including the wrapped RemoteException, is swallowed; with no map
				// nothing is sent.
				try {
					if (frag.googleMap != null) {
						try {
							BaseProxy mapDelegate = (MapDelegateProxy) frag.googleMap.delegate;
							mapDelegate.transact(mapDelegate.obtainParcel(), 8);
						} catch (RemoteException e) {
							throw new ServiceException(e, 9);
						}
					}
				} catch (Exception e) {
					// failures are ignored
				}
		}
	}

}
