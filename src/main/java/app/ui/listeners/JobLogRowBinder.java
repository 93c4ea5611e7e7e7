/*
 * Fills the views of one job log row from a cursor. The description, duration and start-time
 * columns get special handling, and any other column gets its raw text. Duration and time range
 * are both worked out from the start and end columns, where -1 is handled as an unset time.
 * Returning true for every column means SimpleCursorAdapter does no binding of its own.
 */
package app.ui.listeners;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.JobLogsActivity;
import com.synovia.mycartracks.support.AppUtils;

import formatting.LogFormatter;
import logging.AppLog;
import logging.Logger;
import app.lambdas.StringFormatter;

public final class JobLogRowBinder implements SimpleCursorAdapter.ViewBinder {

    public final JobLogsActivity activity;
    public final int descriptionColumn;
    public final int durationColumn;
    public final int startTimeColumn;
    public final int endTimeColumn;


    public JobLogRowBinder(JobLogsActivity context, int descriptionColumn, int durationColumn, int startTimeColumn, int endTimeColumn) {
        this.activity = context;
        this.descriptionColumn = descriptionColumn;
        this.durationColumn = durationColumn;
        this.startTimeColumn = startTimeColumn;
        this.endTimeColumn = endTimeColumn;
    }

    @Override
    public final boolean setViewValue(View view1, Cursor cursor, int i) {
        String durationString;
        if (i == this.descriptionColumn) {
            String description = cursor.getString(this.descriptionColumn);
            // A null or empty description shows a placeholder string rather than a blank line.
            if (TextUtils.isEmpty(description)) {
                ((TextView) view1).setText(R.string.no_description);
            } else {
                ((TextView) view1).setText(description);
            }
        } else if (i == this.durationColumn) {
            // Start and end are read from their own columns, even though the adapter asked for the
            // duration column.
            long startTime = cursor.getLong(this.startTimeColumn);
            long endTime = cursor.getLong(this.endTimeColumn);
            String startTimeMessage = StringFormatter.concat("startTime: ", startTime);
            Object[] objArr = new Object[0];
            Logger logger = AppLog.logger;
            logger.debug(LogFormatter.logAndStartBuilder(logger, startTimeMessage, objArr, "endTime: ").append(endTime).toString());
            // An end of -1 always means incomplete, whatever the start is. Only a set end with an
            // unset start shows "-".
            if (startTime == -1 && endTime == -1 || startTime != -1 && endTime == -1) {
                durationString = this.activity.getString(R.string.incomplete);
            } else if (startTime == -1 || endTime == -1) {
                durationString = "-";
            } else {
                // Example: a start of 1000 and an end of 61000 give 60 seconds to formatDuration.
                // Integer division drops any leftover milliseconds.
                Long duration = (endTime - startTime) / 1000;
                durationString = AppUtils.formatDuration(duration);
            }
            ((TextView) view1).setText(durationString);
            // Row views are reused by the list, so visibility is set both ways rather than only
            // hidden.
            if (((TextView) view1).getText().length() < 1) {
                view1.setVisibility(View.GONE);
            } else {
                view1.setVisibility(View.VISIBLE);
            }
        } else if (i == this.startTimeColumn) {
            long startTime = cursor.getLong(this.startTimeColumn);
            long endTime = cursor.getLong(this.endTimeColumn);
            // The start shows "-" when it is -1. The end part, " - end", is added only
            // when the end is set.
            String stringStartTime = startTime == -1 ? "-" : AppUtils.formatDateTime(startTime, this.activity);
            String stringEndTime = null;
            if (endTime != -1) {
                stringEndTime = AppUtils.formatDateTime(endTime, this.activity);
            }
            String dateString = "";
            if (stringEndTime != null) {
                dateString = " - " + stringEndTime;
            }
            ((TextView) view1).setText(new StringBuilder(stringStartTime).append(dateString).toString());
        } else {
            ((TextView) view1).setText(cursor.getString(i));
            // Other columns show their raw text, and the view collapses when that text is empty.
            if (((TextView) view1).getText().length() < 1) {
                view1.setVisibility(View.GONE);
            } else {
                view1.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }
}
