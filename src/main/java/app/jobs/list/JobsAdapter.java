/*
 * Drives the RecyclerView list of jobs from a cursor. onCreateViewHolder inflates a row through
 * JobCursorAdapter.newView and caches its child views in a JobViewHolder. onBindViewHolder moves
 * the cursor, hands the holder to JobCursorAdapter.bindView through lastHolder, then applies one
 * of three looks based on the selection state kept by SelectableAdapter. Taps and long presses are
 * forwarded to selectionListener with the row's adapter position.
 */
package app.jobs.list;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.multi.SwitchingTask;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.jobs.JobsActivity2;
import com.synovia.mycartracks.support.BorderedTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class JobsAdapter extends SelectableAdapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Receives onModeDisabled on a tap and onModeEnabled on a long press; it must be assigned
     * before the first click, or either handler throws NullPointerException.
     */
    public SwitchingTask selectionListener;

    public JobsAdapter(final JobsActivity2 jobsActivity2) {
        super(jobsActivity2);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Cursor cursor;
        // This cursor is only passed on to newView, which does not read it.
        cursor = this.cursorAdapter.getCursor();
        final JobsActivity2 jobsActivity2 = this.activity;

        final JobCursorAdapter jobCursorAdapter = this.cursorAdapter;
        final View view = jobCursorAdapter.newView(jobsActivity2, cursor,
                parent);
        final JobViewHolder jobViewHolder = new JobViewHolder(view);
        jobViewHolder.activity = jobsActivity2;
        jobViewHolder.descriptionView = (TextView) jobViewHolder.itemView.findViewById(R.id.li_item_jobs_description);
        jobViewHolder.syncView = (TextView) jobViewHolder.itemView.findViewById(R.id.li_item_jobs_sync);
        jobViewHolder.stateLabel = (BorderedTextView) jobViewHolder.itemView.findViewById(R.id.li_item_jobs_state);
        jobViewHolder.dateView = (TextView) jobViewHolder.itemView.findViewById(R.id.li_item_jobs_date);
        jobViewHolder.delayedDateView = (BorderedTextView) jobViewHolder.itemView.findViewById(R.id.li_item_jobs_date_delayed);
        jobViewHolder.logTimeView = (TextView) jobViewHolder.itemView.findViewById(R.id.li_item_jobs_log_time);
        jobViewHolder.imageView = (CircleImageView) jobViewHolder.itemView.findViewById(R.id.li_item_jobs_image);
        jobViewHolder.undoButton = (Button) jobViewHolder.itemView.findViewById(R.id.li_item_jobs_undo_button);
        return jobViewHolder;
    }

    @Override
    public final void onBindViewHolder(
    RecyclerView.ViewHolder holder, int i) {
        final JobViewHolder jobViewHolder = (JobViewHolder) holder;
        final JobCursorAdapter jobCursorAdapter = this.cursorAdapter;
        // The cursor must sit on row i before bindView and the _id read below, since both read the
        // current row. lastHolder must be set before bindView because that is where bindView
        // writes.
        jobCursorAdapter.getCursor().moveToPosition(i);
        this.lastHolder = jobViewHolder;
        final JobCursorAdapter jobCursorAdapter2 = this.cursorAdapter;
        jobCursorAdapter2.bindView(null, this.activity, jobCursorAdapter2.getCursor());
        final Cursor cursor = this.cursorAdapter.getCursor();
        final int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_id");
        final long n = cursor.getLong(columnIndexOrThrow);
        final View view = jobViewHolder.itemView;
        final View imageView = jobViewHolder.imageView;
        final View descriptionView = jobViewHolder.descriptionView;
        final View syncView = jobViewHolder.syncView;
        final View logTimeView = jobViewHolder.logTimeView;
        final View stateLabel = jobViewHolder.stateLabel;
        final View undoButton = jobViewHolder.undoButton;
        final View dateView = jobViewHolder.dateView;
        final View delayedDateView = jobViewHolder.delayedDateView;
        // Listeners are attached only the first time a row view is bound, because holders are
        // reused. setOnClickListener also makes the view clickable, so the setClickable calls in
        // the branches below must come after it to decide the final state.
        if (!view.hasOnClickListeners()) {
            jobViewHolder.itemView.setOnClickListener((View.OnClickListener) this);
            jobViewHolder.itemView.setOnLongClickListener((View.OnLongClickListener) this);
        }
        // Three states are checked in priority order: an id in selectedIds means the row is
        // pending removal, which wins over a selected position, and otherwise the row gets its
        // plain look.
        final boolean contains = this.selectedIds.contains(n);
        if (contains) {
            // Job is pending removal: only the undo button is shown
            jobViewHolder.itemView.setBackgroundColor(this.activity.getResources().getColor(R.color.material_red_a400));
            jobViewHolder.itemView.setClickable(false);
            jobViewHolder.itemView.setLongClickable(false);
            stateLabel.setVisibility(8);
            // bindView has just set the date views to VISIBLE or INVISIBLE. INVISIBLE (4) marks no
            // due date or not delayed and is left alone, so only views that bindView made visible
            // switch between GONE (8) and VISIBLE (0). For example, a job with duedate -1 keeps
            // its date view at 4 in every branch.
            if (dateView.getVisibility() != 4) {
                dateView.setVisibility(8);
            }
            if (delayedDateView.getVisibility() != 4) {
                delayedDateView.setVisibility(8);
            }
            logTimeView.setVisibility(8);
            descriptionView.setVisibility(8);
            syncView.setVisibility(8);
            imageView.setVisibility(8);
            undoButton.setVisibility(0);
            // The listener captures the id, which keys pendingRunnables and selectedIds, and the
            // position to rebind after undo.
            undoButton.setOnClickListener((View.OnClickListener) new UndoClickListener(this, n, i));
        } else if (this.getSelectedPositions().contains(i)) {
            jobViewHolder.itemView.setBackgroundColor(this.activity.getResources().getColor(R.color.list_item_selected_bg));
            stateLabel.setVisibility(0);
            if (dateView.getVisibility() != 4) {
                dateView.setVisibility(0);
            }
            if (delayedDateView.getVisibility() != 4) {
                delayedDateView.setVisibility(0);
            }
            logTimeView.setVisibility(0);
            descriptionView.setVisibility(0);
            syncView.setVisibility(0);
            imageView.setVisibility(0);
            undoButton.setVisibility(8);
            // Clearing the listener stops an undo listener from an earlier bind of this recycled
            // holder from acting on another job.
            undoButton.setOnClickListener((View.OnClickListener) null);
            // A selected row takes no short taps but still takes long presses.
            jobViewHolder.itemView.setClickable(false);
            jobViewHolder.itemView.setLongClickable(true);
        } else {
            // -1 is the ARGB int 0xFFFFFFFF, opaque white; it overwrites any red or highlight
            // color left on a recycled holder.
            jobViewHolder.itemView.setBackgroundColor(-1);
            stateLabel.setVisibility(0);
            if (dateView.getVisibility() != 4) {
                dateView.setVisibility(0);
            }
            if (delayedDateView.getVisibility() != 4) {
                delayedDateView.setVisibility(0);
            }
            logTimeView.setVisibility(0);
            descriptionView.setVisibility(0);
            syncView.setVisibility(0);
            imageView.setVisibility(0);
            undoButton.setVisibility(8);
            undoButton.setOnClickListener((View.OnClickListener) null);
            jobViewHolder.itemView.setClickable(true);
            jobViewHolder.itemView.setLongClickable(true);
        }
    }

    @Override
    public final void onClick(final View view) {
        // The clicked view is the row itself, so its RecyclerView.LayoutParams give the row's
        // position at click time rather than the position it had when bound.
        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        this.selectionListener.onModeDisabled(layoutParams.getBindingAdapterPosition());
    }

    @Override
    public final boolean onLongClick(final View view) {
        boolean value = true;
        // 0 is HapticFeedbackConstants.LONG_PRESS; returning true consumes the long press, so no
        // click follows it.
        view.performHapticFeedback(0);
        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        this.selectionListener.onModeEnabled(layoutParams.getBindingAdapterPosition());
        return value;
    }
}
