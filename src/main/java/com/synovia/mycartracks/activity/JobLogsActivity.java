/*
 * Lists the logs of one job, named by the "jobId" extra, newest first. The rows come from a
 * JobLogContract query filtered by that id and are bound through ListItemAdapter and
 * JobLogRowBinder. Taps go to an ItemClickHandler and long presses to a JobLogLongClickListener.
 * The toolbar menu opens JobLogDetailActivity for a new log, and menu ids 100 and 101 edit or
 * delete the log held in the jobLogId field. onResume clears every checked row and hides the
 * context toolbar's navigation.
 */
package com.synovia.mycartracks.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.google.android.material.appbar.MaterialToolbar;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.BaseToolbarListActivity;

import app.callbacks.DialogButtonListener2;
import app.geofence.GeofenceHelper;
import app.tracklist.JobDialogClickListener;
import app.ui.listeners.ItemClickHandler;
import app.ui.listeners.JobLogLongClickListener;
import app.ui.listeners.JobLogRowBinder;
import app.ui.listeners.ListItemAdapter;

import logging.AppLog;
import provider.JobLogContract;

public class JobLogsActivity extends BaseToolbarListActivity {

	/**
	 * From the "jobId" extra, defaulting to -1. It filters the query and is passed to every detail
	 * screen this activity opens.
	 */
	public long jobId = -1L;
	/**
	 * The log that menu ids 100 and 101 act on. It starts at -1.
	 */
	public long jobLogId = -1L;

	public ListView listView4 = null;
	public Cursor cursor = null;

	public GeofenceHelper contextBar;

	//Our application preferences
	public SharedPreferences preferences;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		setTheme(R.style.MainTheme);
		AppLog.logger.debug("Build.VERSION.RELEASE: " + Build.VERSION.RELEASE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_job_logs);

		final Intent intent = getIntent();

		jobId = intent.getLongExtra("jobId", -1L);

		if (jobId < 0) {
			AppLog.logger.debug("add new job");
		}

		final boolean editable = intent.getBooleanExtra("editable", true);

		setupToolbar(getString(R.string.job_logs), R.menu.job_logs_menu);
		final MaterialToolbar contextToolbar = findViewById(R.id.context_toolbar);
		contextBar = new GeofenceHelper(this, toolbar, contextToolbar);
		preferences = getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

		listView4 = getListView();
		listView4.setSelection(1);

		//get all jobLogs
		cursor = getContentResolver().query(JobLogContract.CONTENT_URI, null, "jobid=" + jobId, null, "starttime DESC");

		// The query keeps only rows whose jobid matches and sorts them by starttime descending.
		// startManagingCursor ties the cursor to the activity lifecycle so the activity
		// deactivates, requeries and closes it.
		startManagingCursor(cursor);

		// The from and to arrays pair by position: _id goes to the log view, starttime to the time
		// view, and description to the description view.
		final String[] from = new String[] {
				"_id", "starttime", "description" };

		final int[] to = new int[] { R.id.manage_job_logs_item_log, R.id.manage_job_logs_item_time,
				R.id.manage_job_logs_item_description };

		final SimpleCursorAdapter listItemAdapter = new ListItemAdapter(this, this, cursor, from, to);

		// getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the query
		// must return endtime even though no view maps it. dateIndex receives the description
		// column's index.
		final int dateIndex = cursor.getColumnIndexOrThrow("description");
		final int idIndex = cursor.getColumnIndexOrThrow("_id");
		final int startTimeIndex = cursor.getColumnIndexOrThrow("starttime");
		final int endTimeIndex = cursor.getColumnIndexOrThrow("endtime");

		final SimpleCursorAdapter.ViewBinder binder = new JobLogRowBinder(this, dateIndex, idIndex, startTimeIndex, endTimeIndex);

		listItemAdapter.setViewBinder(binder);

		/* ListActivity */
		getListView().setAdapter(listItemAdapter);

		// Rows take clicks themselves instead of their child views, so both the tap and long-press
		// listeners receive them.
		listView4.setItemsCanFocus(false);
		listView4.setLongClickable(true);

		listView4.setOnItemClickListener(itemClickListener);
		listView4.setOnItemLongClickListener(itemLongClickListener);

		//Set empty view
		final View emptyView = findViewById(R.id.empty_job_logs);
		listView4.setEmptyView(emptyView);
	}

	/**
	 * Field initializers run at construction, before onCreate, so this listener exists before
	 * onCreate attaches it.
	 */
	public final ItemClickHandler itemClickListener = new ItemClickHandler(2, this);

	/**
	 * Results from activities started here are ignored.
	 */
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent resultIntent) {

	}

	public final JobLogLongClickListener itemLongClickListener = new JobLogLongClickListener(this);

	@Override
	public final void onResume() {
		super.onResume();

		contextBar.hideToolbarNavigation();

		// Remove all selections
		final ListView list = getListView();

		// Starts at 0, so every row loses its checked state.
		for (int item = 0, count = list.getAdapter().getCount(); item < count; item++) {
			list.setItemChecked(item, false);
		}

		// Redraws every visible row so the cleared check marks appear.
		listView4.invalidateViews();
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		// Every branch returns true, so no menu item is passed on to other handlers.
		switch (item.getItemId()) {
		case R.id.menu_add_job_log:
			AppLog.logger.debug("Add new job log!");
			final Intent intent = new Intent(this, JobLogDetailActivity.class);
			intent.putExtra("editable", true);
			intent.putExtra("jobId", jobId);
			startActivity(intent);
			return true;
		// Ids 100 and 101 both act on the jobLogId field, not on a row argument.
		case 100:
			editJobLog();
			return true;
		case 101:
			confirmDeleteJobLog(jobLogId);
			return true;
		default:
			return true;
		}
	}

	/**
	 * Passing jobLogId makes the detail screen load the stored log. Without "hasCancelButton",
	 * that screen defaults to showing cancel.
	 */
	public final void editJobLog() {
		//Edit job log
		final Intent intent = new Intent(this, JobLogDetailActivity.class);
		intent.putExtra("jobLogId", jobLogId);
		intent.putExtra("jobId", jobId);
		intent.putExtra("editable", true);
		startActivity(intent);
	}

	/**
	 * Frage vor dem Löschen eines Job-Logs
	 *
	 * @param jobLogId
	 *            Id der Job-Log
	 */
	public final void confirmDeleteJobLog(final long jobLogId) {
		AppLog.logger.debug("Show alert dialog.");
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed by back or outside taps, so the user must pick yes or no.
		// Yes hands the log id to JobDialogClickListener.
		dialog.setTitle(R.string.are_you_sure_question).setMessage(R.string.job_log_will_be_permanently_deleted)
		.setCancelable(false).setPositiveButton(R.string.yes, new JobDialogClickListener(this, 1, jobLogId))
		.setNegativeButton(R.string.no, new DialogButtonListener2(10));
		final Dialog alert = dialog.create();
		// Skips showing a window for an activity that is already going away.
		if (!isFinishing()) {
			alert.show();
		}
	}
}
