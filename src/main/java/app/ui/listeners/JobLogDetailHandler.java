/*
 * Serves the job log detail screen in two roles. As a millisecond callback, it moves the screen's
 * calendar to the picked time and rewrites the start-time text using the screen's time format. As
 * a toolbar menu listener, it passes each click to the screen's static handler.
 */
package app.ui.listeners;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.synovia.mycartracks.activity.JobLogDetailActivity;
import com.synovia.mycartracks.support.MillisCallback;

public final class JobLogDetailHandler implements MillisCallback, Toolbar.OnMenuItemClickListener {

    public final JobLogDetailActivity activity;


    public JobLogDetailHandler(JobLogDetailActivity jobLogDetailActivity) {
        this.activity = jobLogDetailActivity;
    }

    @Override
    public void accept(long l) {
        JobLogDetailActivity jobLogDetailActivity = this.activity;
        jobLogDetailActivity.calendar.setTimeInMillis(l);
        jobLogDetailActivity.timeStartedView.setText(jobLogDetailActivity.timeFormat.format(jobLogDetailActivity.calendar.getTime()));
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return JobLogDetailActivity.handleMenuItemSelected(this.activity, menuItem);
    }
}
