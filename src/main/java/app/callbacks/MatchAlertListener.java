package app.callbacks;

import com.google.android.apps.mytracks.content.Waypoint;
import com.google.android.gms.maps.model.LatLng;
import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.support.drivingassistant.MatchTrackAlert;
import json.JsonConverter;
import log.AppLog;
import mapevents.MarkerEventListener;
import mapmarkers.MapMarker;

public final class MatchAlertListener implements MarkerEventListener {

	public final StatsMapFragment target;

	public MatchAlertListener(StatsMapFragment target) {
		this.target = target;
	}

	/**
	 * Clears the animating flag and sends the last location to the camera, then runs at most one
	 * queued animation.
	 */
	public void applyPendingUpdates() {
		final StatsMapFragment f = target;
		f.animating = false;
		if (f.mapCamera != null) {
			if (f.lastLocation != null) {
				f.mapCamera.sendLocation(f.lastLocation);
			}
		}
		if (f.queuedLatLng != null) {
			boolean force = false;
			final LatLng next = f.queuedLatLng;
			force = f.queuedForceZoom;
			// The queue is cleared before animating, so a target queued during animateCamera is
			// kept for the next pass.
			f.queuedLatLng = null;
			f.queuedForceZoom = false;
			f.animateCamera(next, force);
		}
	}

	@Override
	public void onMarkerEvent(MapMarker event) {
		StatsMapFragment f = target;
		// Alert cards are shown only while statsHost is set.
		fe.e_2 mt = f.statsHost;
		if (mt != null) {
			AppLog.tree.debug("XXXXXX: " + event.getTag());
			Waypoint wp = (Waypoint) event.getTag();
			// Markers without a Waypoint tag are ignored.
			if (wp != null) {
				MatchTrackAlert mta = (MatchTrackAlert) new JsonConverter().fromJson(MatchTrackAlert.class, wp.u);
				((StatsActivity3) mt.t).showAlertCard(mta);
			}
		}
	}

}
