/*
 * Fills one job row from the cursor's current row. bindView reads the id, description, sync, state
 * and due date columns and writes text, colors and visibility into the JobViewHolder that
 * JobsAdapter stored in lastHolder just before the call, ignoring the view it is given. newView
 * only inflates the row layout and is used by JobsAdapter when a holder is created. The
 * constructor starts with no cursor, and JobsAdapter reads whatever cursor is current through
 * getCursor.
 */
package app.jobs.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.BorderedTextView;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import androidx.cursoradapter.widget.CursorAdapter;

import provider.JobState;

import java.util.Date;

public final class JobCursorAdapter extends CursorAdapter {
    /**
     * Source of lastHolder. bindView depends on JobsAdapter.onBindViewHolder setting it before
     * each call; otherwise the data would land in the previously bound row.
     */
    public final JobsAdapter adapter;

    public JobCursorAdapter(final JobsAdapter adapter, Context context) {
        super(context, null, 0);
        this.adapter = adapter;
    }

    @Override
    public final void bindView(final View view, final Context context,
                               final Cursor cursor) {
        final JobViewHolder lastViewHolder;
        final BorderedTextView stateLabel;
        final TextView syncView;
        final TextView dateView;
        final BorderedTextView delayedDateView;
        // The view argument is never read, because the target views come from lastHolder; that is
        // why JobsAdapter can call bindView with a null view.
        lastViewHolder = adapter.lastHolder;
        stateLabel = lastViewHolder.stateLabel;
        syncView = lastViewHolder.syncView;
        dateView = lastViewHolder.dateView;
        delayedDateView = lastViewHolder.delayedDateView;
        // getColumnIndexOrThrow throws IllegalArgumentException if any of these five columns is
        // missing, so the query behind this adapter must select them all.
        final int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_id");
        final int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("description");
        final int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("sync");
        final int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("state");
        final int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("duedate");
        final long long1 = cursor.getLong(columnIndexOrThrow);
        final String string = cursor.getString(columnIndexOrThrow4);
        lastViewHolder.descriptionView.setText((CharSequence)string);
        final int int1 = cursor.getInt(columnIndexOrThrow5);
        // Sync flag: -1 syncing, 1 synced, anything else not synced
        String s = lastViewHolder.activity.getResources().getString(R.string.not_synced);
        int color = lastViewHolder.activity.getResources().getColor(R.color.state_bad);
        if (int1 == -1) {
            s = lastViewHolder.activity.getResources().getString(R.string.syncing);
            color = lastViewHolder.activity.getResources().getColor(R.color.state_very_good);
        }
        else if (int1 == 1) {
            s = lastViewHolder.activity.getResources().getString(R.string.synced);
            color = lastViewHolder.activity.getResources().getColor(R.color.state_excelent);
        }
        syncView.setText((CharSequence)s);
        syncView.setTextColor(color);
        // The logged duration is fetched on every bind by querying the content provider with the
        // job's _id, so each row binding issues its own query.
        lastViewHolder.logTimeView.setText((CharSequence) AppUtils.formatDuration(Long.valueOf(new MyTracksProviderUtilsImpl(lastViewHolder.activity.getContentResolver(), 22).getJobLogDuration(long1))));
        final String s2 = cursor.getString(columnIndexOrThrow6);
        // The state string is mapped to a JobState to color both the circle image and the bordered
        // label, while the label text is built from the raw string.
        final JobState jobState = JobState.fromLabel(s2);
        final int stateColor = AppUtils.getStateColor(jobState, lastViewHolder.activity);
        lastViewHolder.imageView.setCircleBackgroundColor(stateColor);
        stateLabel.setText((CharSequence)AppUtils.getStateLabel(lastViewHolder.activity, s2));
        stateLabel.setColor(AppUtils.getStateColor(jobState, lastViewHolder.activity));
        final long long4 = cursor.getLong(columnIndexOrThrow3);
        // A duedate of -1 means no due date. The date view then becomes INVISIBLE (4) rather than
        // GONE, which keeps its space and also tells JobsAdapter to leave it alone.
        if (long4 != -1L) {
            dateView.setVisibility(0);
            dateView.setText((CharSequence) AppUtils.formatDate(long4, lastViewHolder.activity));
        }
        else {
            dateView.setVisibility(4);
        }
        if (long4 == -1L) {
            delayedDateView.setVisibility(4);
            return;
        }
        // Unresolved jobs whose due day has passed are marked as delayed
        if (JobState.fromLabel(s2) != JobState.RESOLVED && long4 != -1L && AppUtils.getDayStart(new Date(long4)).compareTo(AppUtils.getDayStart(new Date())) < 0) {
            delayedDateView.setVisibility(0);
            delayedDateView.setText(lastViewHolder.activity.getString(R.string.delayed).toUpperCase());
            delayedDateView.setColor(lastViewHolder.activity.getResources().getColor(R.color.white));
            delayedDateView.setBackgroundColor(lastViewHolder.activity.getResources().getColor(R.color.state_bad));
            return;
        }
        delayedDateView.setVisibility(4);
    }

    @Override
    public final View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
        // attachToRoot is false so that the RecyclerView, not the inflater, adds the row, while
        // the parent still supplies the layout parameters.
        return LayoutInflater.from(context).inflate(R.layout.li_item_jobs2, viewGroup, false);
    }
}
