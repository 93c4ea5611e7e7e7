/*
 * A Runnable whose id picks a chart action on ChartStatsFragment, each skipped unless the fragment
 * is resumed: 0 refreshes the zoom buttons and the live pointer and then redraws, 1 resets the
 * chart scroll, and any other id requests a layout.
 */
package app.callbacks;

import app.tracking.TrackDataProvider;
import com.synovia.mycartracks.component.stats.ChartView;
import log.AppLog;

public final class ChartRefreshTask implements Runnable {

	public final int id;
	public final ChartStatsFragment target;
	public ChartRefreshTask(ChartStatsFragment target, int id) {
		this.id = id;
		this.target = target;
	}
	@Override
	public final void run() {
		switch (id) {
		case 0:
			ChartStatsFragment f = target;
			if (!f.isResumed()) {
			} else {
				if (f.statsSource == null) {

				} else {
					boolean showPointer = false;
					AppLog.tree.debug(">>>>>> TU");
					f.zoomControls.setIsZoomInEnabled(f.chartView.canZoomIn());
					f.zoomControls.setIsZoomOutEnabled(f.chartView.canZoomOut());
					ChartView chartView = f.chartView;
					// statsSource is read under the fragment's lock, so the pointer is shown only
					// if a source exists and is recording at that moment.
					synchronized (f) {
						TrackDataProvider source = f.statsSource;
						if (source != null && source.isRecording()) {
							showPointer = true;
						}
					}
					chartView.setShowPointer(showPointer);
					f.chartView.invalidate();
				}
			}
			break;
		case 1:
			f = target;
			if (!f.isResumed()) {
			} else {
				f.chartView.resetScroll();
			}
			break;
		default:
			f = target;
			if (!f.isResumed()) {
			} else {
				f.chartView.requestLayout();
			}
		}
	}

}
