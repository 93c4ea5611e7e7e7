/*
 * Acts both as the info-window click handler and as the camera-animation callback for the
 * StatsRecordingFragment map. When an animation finishes or is cancelled, it clears the animating
 * flag, replays the last location to the camera helper and starts the one queued camera move, if
 * any. Clicking a marker's info window decodes the alert stored as JSON in the waypoint's
 * description and shows it as a card on the host activity.
 */
package app.callbacks;

import com.google.android.apps.mytracks.content.Waypoint;
import com.google.android.gms.maps.model.LatLng;
import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.support.drivingassistant.MatchTrackAlert;
import json.JsonConverter;
import log.AppLog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import app.mycartracks.provider.StatsHostLink;

public final class MatchAlertListener implements GoogleMap.OnInfoWindowClickListener, GoogleMap.CancelableCallback {

	public final StatsRecordingFragment target;

	public MatchAlertListener(StatsRecordingFragment target) {
		this.target = target;
	}

	public void applyPendingUpdates() {
		final StatsRecordingFragment f = target;
		f.animating = false;
		if (f.mapCamera != null) {
			if (f.lastLocation != null) {
				f.mapCamera.onLocationChanged(f.lastLocation);
			}
		}
		if (f.queuedLatLng != null) {
			boolean force = false;
			final LatLng next = f.queuedLatLng;
			force = f.queuedForceZoom;
			// The queue is emptied before animateCamera runs, so the queued move is used exactly
			// once even if that call queues another.
			f.queuedLatLng = null;
			f.queuedForceZoom = false;
			f.animateCamera(next, force);
		}
	}

	/** The camera animation of animateCamera ended: the next queued move, if any, runs. */
	@Override
	public void onFinish() {
		applyPendingUpdates();
	}

	/** A cancelled animation (the user moved the map, or another move replaced it) also ends it. */
	@Override
	public void onCancel() {
		applyPendingUpdates();
	}

	@Override
	public void onInfoWindowClick(Marker event) {
		StatsRecordingFragment f = target;
		StatsHostLink mt = f.statsHost;
		if (mt != null) {
			AppLog.tree.debug("XXXXXX: " + event.getTag());
			Waypoint wp = (Waypoint) event.getTag();
			// Markers whose tag is not a Waypoint do nothing, and the host's source must be a
			// StatsActivity3.
			if (wp != null) {
				MatchTrackAlert mta = (MatchTrackAlert) new JsonConverter().fromJson(MatchTrackAlert.class, wp.description);
				((StatsActivity3) mt.source).showAlertCard(mta);
			}
		}
	}

}
