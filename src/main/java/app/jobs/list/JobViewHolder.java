/*
 * Holds the child views of one job row together with the owning activity; JobsAdapter fills every
 * field in onCreateViewHolder, and JobCursorAdapter.bindView writes job data into them through the
 * adapter's lastHolder.
 */
package app.jobs.list;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synovia.mycartracks.activity.jobs.JobsActivity2;
import com.synovia.mycartracks.support.BorderedTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class JobViewHolder extends RecyclerView.ViewHolder {
    public Button undoButton;
    public JobsActivity2 activity;
    public BorderedTextView delayedDateView;
    public TextView dateView;
    public TextView logTimeView;
    public TextView descriptionView;
    public CircleImageView imageView;
    public BorderedTextView stateLabel;
    public TextView syncView;

    public JobViewHolder(final View view) {
        super(view);
    }
}
