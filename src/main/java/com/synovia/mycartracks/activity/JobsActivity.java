/*
 * Lists every job, ordered by state through an SQL CASE expression. Rows are bound through
 * ListItemAdapter and JobsCursorViewBinder. Taps go to an ItemClickHandler and long presses to a
 * CheckBoxLongClickListener. The toolbar menu can sync all jobs or go back. onResume hides the
 * context toolbar's navigation and clears every checked row.
 */
package com.synovia.mycartracks.activity;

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

import app.callbacks.CheckRowClickListener;
import app.geofence.GeofenceHelper;
import sync.SyncHelperImpl;
import app.ui.listeners.CheckBoxLongClickListener;
import app.ui.listeners.ItemClickHandler;
import app.ui.listeners.JobsCursorViewBinder;
import app.ui.listeners.ListItemAdapter;

import com.google.android.material.appbar.MaterialToolbar;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.BaseToolbarListActivity;

import logging.AppLog;
import provider.JobContract;

public class JobsActivity extends BaseToolbarListActivity {

	public static final int DEFAULT_VALUE = 0;

	public long jobId = -1L;

	public ListView listView5 = null;
	public Cursor cursor = null;

	public GeofenceHelper contextBar;

	//Our application preferences
	public SharedPreferences preferences;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		setTheme(R.style.MainTheme);
		AppLog.logger.debug("Build.VERSION.RELEASE: " + Build.VERSION.RELEASE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_jobs);

		setupToolbar(getString(R.string.jobs), R.menu.jobs_menu);
		final MaterialToolbar contextToolbar = findViewById(R.id.context_toolbar);
		contextBar = new GeofenceHelper(this, toolbar, contextToolbar);

		preferences = getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

		listView5 = getListView();

		listView5.setSelection(DEFAULT_VALUE + 1);

		// Maps each state to a rank: in_progress 0, open 1, not_accepted 2, done 3, resolved 4. A
		// state outside this list yields NULL, which SQLite sorts before all numbers in ascending
		// order. Jobs with the same state have no defined order.
		String sortOrder = " CASE state WHEN 'in_progress' THEN 0 "
				+ " WHEN 'open' THEN 1 "
				+ " WHEN 'not_accepted' THEN 2 "
				+ " WHEN 'done' THEN 3 "
				+ " WHEN 'resolved' THEN 4 "
				+ " END";
		//get all jobs
		cursor = getContentResolver().query(JobContract.CONTENT_URI, null, null, null, sortOrder);

		// Lets the activity lifecycle deactivate, requery and close the cursor.
		startManagingCursor(cursor);

		// The from and to arrays pair by position, and a column may feed several views. For
		// example, _id goes to both the color view and the logged-time view, and duedate to both
		// the due-date view and the info view.
		final String[] from = new String[] { "_id", "_id", "description",
				"state", "duedate", "duedate",
				"sync", "description" };

		final int[] to = new int[] { R.id.li_items_jobs_color, R.id.manage_jobs_item_logged_time, R.id.manage_jobs_item_name,
				R.id.manage_jobs_item_state, R.id.manage_jobs_item_due_date,
				R.id.manage_jobs_item_info,
				R.id.manage_jobs_item_sync, R.id.manage_jobs_item_description };

		final SimpleCursorAdapter listItemAdapter = new ListItemAdapter(this, this, cursor, from, to);

		// getColumnIndexOrThrow throws for a missing column. dateIndex receives the description
		// index and durationIndex the duedate index.
		final int dateIndex = cursor.getColumnIndexOrThrow("description");
		final int syncIndex = cursor.getColumnIndexOrThrow("sync");
		final int stateIndex = cursor.getColumnIndexOrThrow("state");
		final int idIndex = cursor.getColumnIndexOrThrow("_id");
		final int durationIndex = cursor.getColumnIndexOrThrow("duedate");

		final SimpleCursorAdapter.ViewBinder binder = new JobsCursorViewBinder(this, idIndex, stateIndex, dateIndex, durationIndex, syncIndex);

		listItemAdapter.setViewBinder(binder);

		/* ListActivity */
		getListView().setAdapter(listItemAdapter);

		listView5.setItemsCanFocus(false);

		listView5.setOnItemClickListener(itemClickListener);
		listView5.setOnItemLongClickListener(itemLongClickListener);

		//Set empty view
		final View emptyView = findViewById(R.id.empty_jobs);
		listView5.setEmptyView(emptyView);
	}

	/**
	 * Field initializers run at construction, before onCreate attaches these listeners.
	 */
	public final ItemClickHandler itemClickListener = new ItemClickHandler(3, this);

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent resultIntent) {
	}

	/**
	 * Only hides the context toolbar's navigation; it does not requery the cursor.
	 */
	public final void refreshJobList() {
		contextBar.hideToolbarNavigation();
	}

	public final CheckBoxLongClickListener itemLongClickListener = new CheckBoxLongClickListener(1);

	@Override
	public final void onResume() {
		super.onResume();

		refreshJobList();

		// Remove all selections
		final ListView list = getListView();

		// Starts at 0, so every row loses its checked state.
		for (int item = 0, count = list.getAdapter().getCount(); item < count; item++) {
			list.setItemChecked(item, false);
		}

		listView5.invalidateViews();
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		// Every path returns true, including unknown ids.
		switch (item.getItemId()) {
		case R.id.menu_synchronize_all:
			AppLog.logger.debug("Synchronize all jobs!");
			final SyncHelperImpl mixedHelper = new SyncHelperImpl(this);
			mixedHelper.syncAllJobs(true);
			return true;
		case android.R.id.home:
			super.onBackPressed();
			return true;
		}
		return true;
	}

	public final CheckRowClickListener menuListener = new CheckRowClickListener(2);

	public final androidx.appcompat.app.c_2 toolbarListener = new androidx.appcompat.app.c_2(this, 24);
}
