/*
 * Binds the columns of a job cursor to the views of each row in JobsActivity's list, using column
 * indices fixed at construction. setViewValue first matches the column index and then, where one
 * column feeds several views, the view id. It returns true in each path, so SimpleCursorAdapter
 * never applies its own text binding. The name column holds a job state label, which is turned
 * into a display label and a color through AppUtils and JobState. Logged durations are read per
 * row from MyTracksProviderUtilsImpl.
 */
package app.ui.listeners;

import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.JobsActivity;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.BorderedTextView;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import provider.JobState;

import java.util.Date;

public final class JobsCursorViewBinder implements SimpleCursorAdapter.ViewBinder {
    public final JobsActivity context;
    public final int jobIdColumn;
    public final int nameColumn;
    public final int notesColumn;
    public final int dueDateColumn;
    public final int syncColumn;

    public JobsCursorViewBinder(JobsActivity context,
                                int jobIdColumn,
                                int nameColumn,
                                int notesColumn,
                                int dueDateColumn,
                                int syncColumn) {
        this.context = context;
        this.jobIdColumn = jobIdColumn;
        this.nameColumn = nameColumn;
        this.notesColumn = notesColumn;
        this.dueDateColumn = dueDateColumn;
        this.syncColumn = syncColumn;
    }

    @Override
    public final boolean setViewValue(View view, Cursor cursor, int i) {
        JobsActivity context = this.context;
        // The job id column drives three different views: a color strip, the name line and the
        // logged time line.
        if (i == this.jobIdColumn) {
            if (view.getId() == R.id.li_items_jobs_color) {
                // The strip color comes from the state in the name column, not from the id.
                view.setBackgroundColor(AppUtils.getStateColor(JobState.fromLabel(cursor.getString(nameColumn)), context));
                return true;
            } else
            {
                if (view.getId() == R.id.manage_jobs_item_name) {
                    TextView textView = (TextView) view;
                    long jobId = cursor.getLong(jobIdColumn);
                    String name = AppUtils.getStateLabel(context, cursor.getString(nameColumn));
                    MyTracksProviderUtilsImpl
                            util = new MyTracksProviderUtilsImpl(
                            context.getContentResolver(), 22);
                    // Worked case: a formatted duration D and state label S give the text "D | S",
                    // with S drawn in black through the HTML font tag.
                    String developerText = AppUtils.formatDuration(util.getJobLogDuration(jobId));
                    textView.setText(Html.fromHtml(developerText + " | <font color='#000000'> " + name + " </font>"));
                    return true;
                } else {
                    if (view.getId() == R.id.manage_jobs_item_logged_time) {
                        long jobId = cursor.getLong(jobIdColumn);
                        TextView massagesView = (TextView) view;
                        String formattedDuration = AppUtils.formatDuration((long) new MyTracksProviderUtilsImpl(
                                context.getContentResolver(), 22)
                                .getJobLogDuration(jobId));
                        massagesView.setText(formattedDuration);

                        return true;
                    }
                }
            }
        } else {
            if (i == this.notesColumn) {
                TextView notesView = (TextView) view;
                notesView.setText(cursor.getString(i));
                return true;
            } else {
                // The raw value is a state label that is localized for display and also decides
                // the border color.
                if (i == this.nameColumn) {
                    String jobStateLabel = cursor.getString(i);
                    String jobName = AppUtils.getStateLabel(context, jobStateLabel);
                    BorderedTextView itemNameView = (BorderedTextView) view;
                    itemNameView.setText(jobName);
                    itemNameView.setColor(AppUtils.getStateColor(JobState.fromLabel(jobStateLabel), context));
                    return true;
                } else if (i == this.dueDateColumn) {
                    long dueDate = (long) cursor.getLong(this.dueDateColumn);
                    if (view.getId() == R.id.manage_jobs_item_due_date) {
                        if (dueDate != -1L) {
                            view.setVisibility(View.VISIBLE);
                            ((TextView) view).setText(AppUtils.formatDate(dueDate, context));
                        } else {
                            view.setVisibility(View.INVISIBLE);
                        }
                    } else if (view.getId() == R.id.manage_jobs_item_info) {
                        if (dueDate != -1L) {
                            // Shows the DELAYED badge only for unresolved jobs whose due day has
                            // fully passed. Worked case: a due date yesterday at 09:00 has its end
                            // of day before now, so compare gives a negative value and the badge
                            // shows. A due date earlier today stays hidden until midnight.
                            if (JobState.fromLabel(cursor.getString(this.nameColumn)) != JobState.RESOLVED
                                    && dueDate != -1L
                                    && AppUtils.endOfDay(new Date(dueDate)).compareTo(new Date()) < 0) {
                                view.setVisibility(View.VISIBLE);
                                BorderedTextView delayedView = (BorderedTextView) view;
                                String delayed = context.getString(R.string.delayed).toUpperCase();
                                delayedView.setText(delayed);
                                delayedView.setColor(context.getResources().getColor(R.color.white));
                                view.setBackgroundColor(context
                                        .getResources().getColor(R.color.state_bad));
                            }
                            else {
                                view.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Views other than the two known ids are left unchanged but still reported as
                    // bound.
                    return true;
                } else if (i == this.syncColumn) {
                    // Sync values: -1 shows synchronizing, 1 shows synchronized, and any other
                    // value shows not synchronized in the bad-state color.
                    int syncStatus = cursor.getInt(this.syncColumn);
                    String syncStatusText = context.getString(R.string.manage_jobs_not_synchronized);
                    if (syncStatus == -1) {
                        syncStatusText = context.getString(R.string.manage_jobs_synchronizing);
                        ((TextView) view).setTextColor(context.getResources().getColor(R.color.state_very_good));
                    } else if (syncStatus == 1) {
                        syncStatusText = context.getString(R.string.manage_jobs_synchronized);
                        ((TextView) view).setTextColor(context.getResources().getColor(R.color.state_excelent));
                    } else {
                        ((TextView) view).setTextColor(context.getResources().getColor(R.color.state_bad));
                    }
                    ((TextView) view).setText(syncStatusText);
                    return true;
                }
                // Fallback for any other column. The text is copied as is, and the view is
                // collapsed (8 is GONE) when the text is empty or shown (0 is VISIBLE) otherwise.
                TextView itemView = (TextView) view;
                itemView.setText(cursor.getString(i));
                if (itemView.getText().length() < 1) {
                    view.setVisibility(8);
                } else {
                    view.setVisibility(0);
                }
                return true;
            }
        }
        // Reached only for the job id column with a view id not handled above; that view is left
        // unchanged.
        return true;
    }
}
