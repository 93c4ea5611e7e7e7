package app.ui.listeners;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;

import androidx.fragment.app.FragmentActivity;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.GeofencesActivity;
import com.synovia.mycartracks.activity.JobLogsActivity;
import com.synovia.mycartracks.activity.JobsActivity;

import logging.AppLog;

/**
 * One adapter for four list screens. Each constructor fixes the row layout and kind: 0 cars, 1
 * geofences, 2 job logs, 3 jobs. getView casts activity back to the matching type, so kind and
 * activity type must agree.
 * The cars form (kind 0: constructor and row binding) was dropped: only the old CarsActivity, which
 * stays out, creates it, and its live copy (CarsFragment) binds its own rows.
 */
public final class ListItemAdapter extends SimpleCursorAdapter {
  public final int kind;
  public final FragmentActivity activity;

  public ListItemAdapter(JobLogsActivity activity, JobLogsActivity context, Cursor cursor,
                         String[] from, int[] to) {
    super(context, R.layout.li_item_job_logs2, cursor, from, to);
    this.kind = 2;
    this.activity = activity;
  }

  public ListItemAdapter(JobsActivity activity, JobsActivity context, Cursor cursor,
                  String[] from, int[] to) {
    super(context, R.layout.li_item_jobs, cursor, from, to);
    this.kind = 3;
    this.activity = activity;
  }

  public ListItemAdapter(GeofencesActivity activity, GeofencesActivity context, Cursor cursor,
                         String[] from, int[] to) {
    super(context, R.layout.li_item_geofences2, cursor, from, to);
    this.kind = 1;
    this.activity = activity;
  }

  @Override
  public final View getView(int position, View view, ViewGroup parent) {
    switch (kind) {
      case 2:
        View itemView = super.getView(position, view, parent);
        if (view != null) {
          view.setLongClickable(true);
        }
        // Both branches set a background because rows are recycled; a reused row would otherwise
        // keep the previous highlight.
        boolean isChecked = ((JobLogsActivity) activity).listView4.isItemChecked(position);
        if (isChecked) {
          itemView.setBackgroundResource(R.color.list_item_selected_bg);
        } else {
          itemView.setBackgroundResource(R.color.white);
        }

        return itemView;
      case 3:
        itemView = super.getView(position, view, parent);
        JobsActivity jobsActivity = (JobsActivity)activity;
        // change background of the checked list item
        isChecked = jobsActivity.listView5.isItemChecked(position);
        // Used only for logging.
        boolean isSelected = jobsActivity.listView5.getSelectedItemPosition() == position;
        if (isChecked) {
          itemView.setBackgroundResource(R.color.list_item_selected_bg);
        } else {
          itemView.setBackgroundResource(R.color.white);
        }
        // route clicks on the selector area to the activity's listener
        LinearLayout jobsMenuParentView =
            (LinearLayout) itemView.findViewById( R.id.li_items_jobs_selector_parent );
        // Listeners are attached on every bind, so recycled rows always route to this activity.
        jobsMenuParentView.setOnClickListener( jobsActivity.menuListener );
        
        CheckBox jobSelector = (CheckBox) itemView.findViewById(R.id.li_items_jobs_selector);
        jobSelector.setOnClickListener( jobsActivity.toolbarListener );
        String checkedString = "getView().checked = " + isChecked;
        AppLog.logger.log( checkedString );
        AppLog.logger.log( "getView().selected = " + isSelected );
        AppLog.logger.log( "listView.getSelectedItemPosition(): " + jobsActivity.listView5.getSelectedItemPosition() );
        // change check state of the job selector checkbox
        jobSelector.setChecked( isChecked );
        // The checkbox mirrors the list's check state, so a recycled row never shows a stale tick.
        return itemView;
      case 1:
        itemView = super.getView(position, view, parent);
        GeofencesActivity geofencesActivity = (GeofencesActivity)activity;
        // A checked geofence uses the activity's own drawable; unchecked rows get the selector
        // drawable back.
        if (geofencesActivity.listView3.isItemChecked(position)) {
          itemView.setBackgroundDrawable(geofencesActivity.itemBackground);
        } else {
          itemView.setBackgroundResource(R.drawable.se_list_item);
        }
        return itemView;
      default:
        itemView = super.getView(position, view, parent);
        return itemView;
    }
    
  }
}
