/*
 * Zoom button handler for ChartStatsFragment: id 0 zooms the chart in and any other id zooms out,
 * and both then enable or disable the zoom-in and zoom-out buttons from the chart's new limits.
 */
package app.callbacks;

import android.view.View;

public final class ZoomClickListener implements View.OnClickListener {
    public final int id;
    public final ChartStatsFragment target;

    public ZoomClickListener(ChartStatsFragment target, int id) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (id) {
            case 0:
                ChartStatsFragment f = target;
                f.chartView.zoomIn();
                // Both buttons are refreshed because moving away from one limit can re-enable the
                // opposite button.
                f.zoomControls.setIsZoomInEnabled(f.chartView.canZoomIn());
                f.zoomControls.setIsZoomOutEnabled(f.chartView.canZoomOut());
                break;
            default:
                f = target;
                f.chartView.zoomOut();
                f.zoomControls.setIsZoomInEnabled(f.chartView.canZoomIn());
                f.zoomControls.setIsZoomOutEnabled(f.chartView.canZoomOut());
        }
    }
}
