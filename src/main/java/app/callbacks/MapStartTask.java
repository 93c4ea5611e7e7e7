/*
 * A Runnable on StatsRecordingFragment: id 0 clears the map's plotted points and turns auto-follow
 * back on, and any other id stops a running camera animation, ignoring any exception.
 */
package app.callbacks;


public final class MapStartTask implements Runnable {

	public final int id;
	public final StatsRecordingFragment target;

	public MapStartTask(StatsRecordingFragment target, int id) {
		this.id = id;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (id) {
			case 0:
				final StatsRecordingFragment f = target;
				f.mapDataHelper.clearPoints();
				f.autoFollow = true;
				break;
			default:
				final StatsRecordingFragment frag = target;
				try {
					if (frag.googleMap != null) {
						frag.googleMap.stopAnimation();
					}
				} catch (Exception e) {
					// failures are ignored
				}
		}
	}

}
