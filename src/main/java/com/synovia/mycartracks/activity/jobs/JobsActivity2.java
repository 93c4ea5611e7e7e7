/*
 * Shows a list of jobs in a RecyclerView, ordered by a sort field and direction the user picks and
 * that are kept in private shared preferences. onCreate wires the toolbar and the list, whose
 * JobsAdapter wraps a JobCursorAdapter. p() turns the two stored sort preferences into an ORDER BY
 * string and builds a query object from the job content URI. f and d swap the resulting cursor
 * into or out of the adapter. The options menu and the sort dialog write the preferences and then
 * call c(this) on the support loader manager, and onPause cancels the adapter's queued runnables.
 */
package com.synovia.mycartracks.activity.jobs;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.IndexSelectionListener;
import com.synovia.mycartracks.component.SingleChoiceDialogFragment;
import com.synovia.mycartracks.support.DrawableDividerDecoration;
import com.synovia.mycartracks.support.FirebaseManager;

import provider.JobContract;

import ej.d_2;

import observer.AdapterDataObserver;

import k5.a_2;

import app.support.MixedHelper;

import app.multi.SwitchingTask;

import app.jobs.list.JobCursorAdapter;
import app.jobs.list.JobsAdapter;

import app.cars.list.SwipeBackgroundDecoration;
import app.cars.list.SwipeToDeleteCallback;

import colorutil.MultiTypeHolder;

@Deprecated
public class JobsActivity2 extends AppCompatActivity implements IndexSelectionListener, a_2 {

	// Recycler view
	public RecyclerView recyclerView;

	// View empty
	public LinearLayout emptyView;

	public Toolbar toolbar;

	public JobsAdapter adapter;
	/**
	 * Registered on the adapter in setupRecyclerView, so it is notified of the data changes the
	 * adapter announces.
	 */
	public final AdapterDataObserver dataObserver = new AdapterDataObserver(this, 2);
	/**
	 * Handed to the adapter as its selectionListener in setupRecyclerView.
	 */
	public final SwitchingTask clickListener = new SwitchingTask(this, 4);
	/**
	 * Never assigned in this class; onResume calls a() on it only when it is non-null.
	 */
	public l.c_2 loadingTask;
	public SharedPreferences preferences;

	public final MultiTypeHolder touchCallback = new MultiTypeHolder(this);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the layout inflates
		// under it; an action-bar-less theme lets setupToolbar install the layout's own toolbar as
		// the action bar.
		setTheme(R.style.MainTheme_NoActionBar);
		super.onCreate(savedInstanceState);

		// Title
		setTitle(R.string.jobs);

		// layout
		setContentView(R.layout.a_jobs2);

		// shared preferences
		this.preferences = getSharedPreferences
				("com.synovia.mycartracks", MODE_PRIVATE);

		this.getContentResolver();

		// empty view
		this.emptyView = (LinearLayout) findViewById(R.id.a_jobs_empty);

		// toolbar
		this.setupToolbar();

		// recycler view
		this.setupRecyclerView();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		d_2.a.a("onCreateOptionsMenu()");

		// inflate menu items
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.jobs_menu, menu);

		// The stored direction drives the checkbox item, and false (ascending) is the default when
		// nothing was saved yet.
		boolean sortDescending = preferences.getBoolean("preference_jobs_sort_descending",
				false);
		d_2.a.a("descending: " + sortDescending);

		// update menu
		MenuItem menuItem = menu.findItem(R.id.menu_descending);
		menuItem.setChecked(sortDescending);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// restore loader
		getSupportLoaderManager().b(this);

		if (this.loadingTask != null) {
			this.loadingTask.a();
		}

		FirebaseManager.getInstance(this).logScreenView("activity_jobs", "JobsActivity2");
	}

	@Override
	public final void onPause() {
		super.onPause();
		// stop recycler view pending tasks
		for (Long id: this.adapter.pendingRunnables.keySet()) {
			Runnable pendingRunnable = this.adapter.pendingRunnables.get(id);
			// Each runnable still queued on the adapter's handler is removed so it cannot fire
			// while the screen is paused; ids whose entry is null are skipped.
			if (pendingRunnable != null) {
				this.adapter.handler.removeCallbacks(pendingRunnable);
			}
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		d_2.a.a("onOptionsItemSelected()");
		int id = item.getItemId();
		switch(id) {
			case android.R.id.home: {
				super.onBackPressed();
				break;
			}
			// sort descending
			case R.id.menu_descending: {
				// isChecked still holds the old state here, so negating it gives the new
				// direction; an unchecked item yields true (descending). The checkbox itself is
				// flipped only after the preference is stored.
				boolean sortDescending = !item.isChecked();
				d_2.a.a("sortDescending: " + sortDescending);

				// store in shared prefs
				d_2.a.a("setting descending: " + sortDescending);
				// commit writes synchronously, so the new value is already stored when c(this)
				// runs below.
				this.preferences.edit().putBoolean("preference_jobs_sort_descending", sortDescending).commit();
				// reload loader
				getSupportLoaderManager().c(this);

				// update menu
				item.setChecked(!item.isChecked());
				break;
			}
			// sort
			case R.id.menu_sort: {
				FragmentManager fm = getSupportFragmentManager();
				SingleChoiceDialogFragment sortFragment = new SingleChoiceDialogFragment();

				// The dialog gets the saved position to preselect and four labels whose order
				// matches positions 0 to 3 in p() (state, created, due date, time); the chosen
				// index comes back through onIndexSelected.
				Bundle args = new Bundle();
				// get sort preferences
				int position = this.preferences.getInt("preference_jobs_sort_selected_position", 0);
				// log
				d_2.a.a("position: " + position);
				// position
				args.putInt("position", position);
				// items
				CharSequence[] sortItems = new String[] { getResources().getString
						(R.string.sort_state), getResources().getString(R.string.sort_created),
						getResources().getString(R.string.sort_due_date), getResources().getString(R.string.sort_time)};
				args.putCharSequenceArray("items", sortItems);
				// arguments
				sortFragment.setArguments(args);
				// show dialog
				sortFragment.E(fm, "alert_dialog_radio");

				break;
			}
			case R.id.menu_synchronize_all: {
				d_2.a.a("Synchronize all jobs!");
				new MixedHelper(this).syncAllJobs( true);
				break;
			}
		}
		// Every handled case breaks rather than returning, so the superclass is still consulted
		// and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	private void setupToolbar() {
		// get the toolbar
		this.toolbar = (Toolbar) findViewById(R.id.a_jobs_toolbar);
		if (this.toolbar != null) {
			// set toolbar
			setSupportActionBar(this.toolbar);
			// get action bar
			ActionBar actionBar = getSupportActionBar();

			actionBar.o(true);
			actionBar.m(true);

			actionBar.n();
			actionBar.p();

			// get back button
			Drawable backBtn = getDrawable(R.drawable.abc_ic_ab_back_material);
			// SRC_ATOP keeps the drawable's alpha and replaces its color with black before it
			// becomes the navigation icon; if the drawable cannot be loaded the toolbar keeps its
			// default icon.
			if (null != backBtn) {
				backBtn.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
				// set back button
				this.toolbar.setNavigationIcon(backBtn);
			}

		}
	}

	private void setupRecyclerView() {
		this.recyclerView = (RecyclerView) findViewById(R.id.a_jobs_recycler_view);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(RecyclerView.VERTICAL));

		DrawableDividerDecoration itemDecoration = new DrawableDividerDecoration();
		Drawable divider = this.getResources().getDrawable(R.drawable.sh_list_item_divider);
		itemDecoration.divider = divider;
		this.recyclerView.addItemDecoration(itemDecoration);

		// Declares that adapter changes do not change the RecyclerView's own size, so it can skip
		// a full relayout of itself on each change.
		this.recyclerView.setHasFixedSize(true);
		this.adapter = new JobsAdapter(this);
		this.adapter.selectionListener = this.clickListener;
		// The cursor adapter receives the JobsAdapter itself and its context; f and d later swap
		// cursors into this object.
		this.adapter.cursorAdapter = new JobCursorAdapter(this.adapter, this.adapter.context);
		this.adapter.registerAdapterDataObserver(this.dataObserver);
		this.recyclerView.setAdapter(this.adapter);

		// ItemTouchHelper passes the list's swipe gestures to this callback once attached to the
		// RecyclerView.
		SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(this,1);
		new ItemTouchHelper(swipeToDeleteCallback).attachToRecyclerView(this.recyclerView);

		this.recyclerView.addItemDecoration(new SwipeBackgroundDecoration(this,1));
	}

	@Override
	public final l5.b_2 p() {
		d_2.a.a("getCursorLoader()");

		// list of columns
		String[] PROJECTION = new String[] {
				"jobs._id",
				"description", // 1
				"state", // 2
				"duedate", // 3
				"sync", // 4
				"sync", // 5
		};

		// order
		String sortField = null;
		String sortOrder = null;

		// get sort preferences
		int position = this.preferences.getInt("preference_jobs_sort_selected_position", 0);
		// log
		d_2.a.a("position: " + position);

		boolean sortDescending = this.preferences.getBoolean("preference_jobs_sort_descending",
				false);
		// log
		d_2.a.a("descending: " + sortDescending);

		// log
		d_2.a.a("selectedSortPosition: " + position);
		d_2.a.a("sortDescending: " + sortDescending);

		// state
		if (position == 0) {
			// Position 0 ranks states with a CASE expression: ascending yields in_progress, open,
			// not_accepted, done, resolved, and DESC reverses that order. Positions 1 to 3 sort on
			// servercreated, duedate or starttime.
			sortField = "state";
			sortOrder = " CASE " + sortField + " WHEN 'in_progress' THEN 0 " +
					" WHEN 'open' THEN 1 " +
					" WHEN 'not_accepted' THEN 2 " +
					" WHEN 'done' THEN 3 " +
					" WHEN 'resolved' THEN 4 " +
					" END";
		} else if (position == 1) {
			// created
			sortOrder = " servercreated";
		} else if (position == 2) {
			// due date
			sortOrder = " duedate";
		} else if (position == 3) {
			// time
			sortOrder = " starttime";
		}

		String direction;
		if (sortDescending) {
			direction = " DESC";
		} else {
			direction = " ASC";
		}
		// The direction is appended to whichever expression was chosen; for example position 2
		// with descending gives " duedate DESC".
		sortOrder = sortOrder + direction;

		// create and return the loader
		return new l5.c_2(this,
				JobContract.CONTENT_URI,
				PROJECTION,
				sortOrder
		);
	}

	@Override
	public final void f(l5.b_2 loader, Object data) {
		Cursor cursor = (Cursor)data;

		// The new cursor replaces the old one and the whole list is redrawn, since no
		// finer-grained change set is known here.
		this.adapter.cursorAdapter.swapCursor(cursor);
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public final void d(l5.b_2 loader) {
		// The last Cursor provided above is about to be closed,
		// so make sure it is no longer used.
		this.adapter.cursorAdapter.swapCursor(null);
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public final void onIndexSelected(int index) {
		// save position
		d_2.a.a("setting position: " + index);
		// The chosen index is committed before c(this) so that the stored value is already in
		// place when the list is queried again; p() reads it as the sort position.
		this.preferences.edit().putInt("preference_jobs_sort_selected_position", index).commit();

		// reload loader
		getSupportLoaderManager().c(this);
	}

}
