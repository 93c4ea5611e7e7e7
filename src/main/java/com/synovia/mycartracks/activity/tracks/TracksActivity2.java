/*
 * Shows recorded tracks as an expandable list grouped by month and then by day, newest first.
 * onCreateLoader builds the query of prefixed track and car columns, and onLoadFinished turns each
 * cursor row into a track item nested under day and month headers, whose text carries summed
 * distance and time. onCreate wires the adapter field by field, attaches two touch helpers and
 * relies on setAdapter running first, because the later methods fetch the adapter back from the
 * RecyclerView. onResume registers a content observer on the tracks URI and onPause removes it, so
 * it exists only between those two calls. onLoaderReset empties the adapter, and updateEmptyView
 * swaps the placeholder and title views by item count.
 */
package com.synovia.mycartracks.activity.tracks;

import app.lambdas.StringFormatter;

import app.callbacks.MultiContentObserver;

import app.tracklist.TrackSwipeCallback;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import listadapter.AdapterObserver;
import app.ui.AsyncLoader;
import listadapter.GroupEntry;
import listadapter.MainThreadObserver;
import listadapter.ViewMode;

import touch.ItemTouchCallback;

import trackitems.HeaderItem;
import trackitems.ListItem;
import trackitems.SpacingDecoration;
import trackitems.ToolbarClickListener;
import trackitems.TrackItem;
import trackitems.TracksCursorLoader;

import app.ui3.Units;

import app.sync.SyncManager;

import app.tasks3.TaskDispatcher;

import provider.TrackCarsContract;

import logging.AppLog;

import contract.TrackProviderContract;

import text.DataBuilder;

import listeners.NetworkCallbackOwner;

import events.RunCallback;

import loader.Callback;

import loadercallbacks.LogHandler;

import actionmode.ActionModeHolder;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.contextmanager.q1_2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.OnlineTrackingSettingsActivity;
import com.synovia.mycartracks.support.MainBottomNavigationView;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

@Deprecated
public class TracksActivity2 extends AppCompatActivity
		implements LogHandler {

	public static final int DEFAULT_MODE = 0;

	/**
	 * Read from preferences on every onResume with a default of true, and used only for the
	 * distance text in day and month headers.
	 */
	public boolean useMetricUnits;

	/**
	 * Attached to the RecyclerView through its own ItemTouchHelper in onCreate, separate from the
	 * adapter's helper.
	 */
	public final TrackSwipeCallback dragCallback = new TrackSwipeCallback(this, 1);
	/**
	 * Set as the listener of every TrackItem built in onLoadFinished.
	 */
	public final NetworkCallbackOwner loaderListener = new NetworkCallbackOwner(this);
	public final RunCallback eventListener = new RunCallback(this, 4);
	/**
	 * Registered on the adapter in onCreate, after the adapter has been set on the RecyclerView.
	 */
	public final AdapterObserver adapterDataObserver = new AdapterObserver(this, 4);


	/**
	 * Its adapter is the AsyncLoader built in onCreate; onLoaderReset, onLoadFinished and
	 * updateEmptyView all get the adapter back from here by a cast.
	 */
	public RecyclerView recyclerView;
	public LinearProgressIndicator progressIndicator;
	/**
	 * Shown when the adapter has no items, with titleDescriptionView hidden at the same time, and
	 * the other way round.
	 */
	public View emptyView;
	public View titleDescriptionView;

	public Toolbar toolbar;
	/**
	 * Nothing shown here assigns it; when it is non-null, onResume finishes it on each resume.
	 */
	public ActionModeHolder pendingTask;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and before the layout is inflated, so the views
		// pick up its attributes.
		setTheme(R.style.MainTheme_NoActionBar);
		super.onCreate(savedInstanceState);


		setTitle(R.string.tracks);

		setContentView(R.layout.a_tracks2);


		// Mode 0 is MODE_PRIVATE; onResume reads the unit flag from the same file, and this
		// instance is handed to each TrackItem.
		this.preferences = getSharedPreferences("com.synovia.mycartracks", 0);


		final ContentResolver contentResolver = this.getContentResolver();
		this.contentQuery = new MyTracksProviderUtilsImpl(contentResolver, 22);


		final FloatingActionButton addTrackFab = (FloatingActionButton) this.findViewById(R.id.a_tracks_add_track);
		// The add-track button in the layout is kept hidden on this screen.
		addTrackFab.setVisibility(View.GONE);


		this.emptyView = this.findViewById(R.id.a_tracks_empty);
		this.titleDescriptionView = this.findViewById(R.id.a_tracks_title_desc);
		final LinearLayout parentView = this.findViewById(R.id.a_tracks_title_parent);

		this.progressIndicator = findViewById(R.id.a_tracks_indicator);


		final TypedValue colorValue = new TypedValue();
		this.getTheme().resolveAttribute(R.attr.colorSurfaceDim, colorValue, true);

		this.toolbar = this.findViewById(R.id.a_tracks_toolbar);

		final ImageView helpView = this.findViewById(R.id.a_tracks_help);
		// Help and account icons share one listener class, told apart by the index passed in (0
		// and 1).
		helpView.setOnClickListener(new ToolbarClickListener(this, 0));

		final ImageView accountView = this.findViewById(R.id.a_tracks_account);
		accountView.setOnClickListener(new ToolbarClickListener(this, 1));


		// The action bar is set up only if the layout has a toolbar, and getSupportActionBar is
		// called only after setSupportActionBar has installed it.
		if (this.toolbar != null) {
			this.setSupportActionBar(this.toolbar);
			final androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
			actionBar.o(false);

			actionBar.m(false);
			actionBar.n();
			actionBar.p();
		}


		this.recyclerView = this.findViewById(R.id.a_tracks_recycler_view);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(RecyclerView.VERTICAL));

		// 8 dp is turned into pixels for this screen's density before being given to the spacing
		// decoration, together with the separator colour.
		this.recyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(8, this)
				, this.getResources().getColor(R.color.whitesmoke4_bg)));

		// Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
		// full relayout on content changes.
		this.recyclerView.setHasFixedSize(true);

		// the adapter's state is set up field by field
		final ArrayList<ListItem> items = new ArrayList<>();
		final AsyncLoader loader = new AsyncLoader();
		new LinearInterpolator();
		new SparseArray<>();
		loader.markedPosition = -1;
		EnumSet.noneOf(ViewMode.class);
		loader.setHasStableIds(false);

		final MainThreadObserver mainThreadObserver = new MainThreadObserver();
		// Both handlers run on the main looper, so messages they handle reach the adapter on the
		// UI thread.
		mainThreadObserver.handler = new Handler(Looper.getMainLooper(),
				new com.google.android.material.snackbar.i_2(mainThreadObserver, 1));
		loader.mainThreadObserver = mainThreadObserver;
		// The same observer is kept in a field and registered, so the adapter can reach it
		// directly while it still gets change callbacks.
		loader.registerAdapterDataObserver(mainThreadObserver);
		loader.handler = new Handler(Looper.getMainLooper(),
				new com.google.android.material.snackbar.i_2(loader, 2));
		// With discardRemoved true, onLoaderReset removes items without recording GroupEntry
		// records for them.
		loader.discardRemoved = true;
		loader.notifyEnabled = true;
		loader.hasVisibleGroups = false;
		loader.viewTypeMap = new HashMap<>();
		loader.filterActive = false;
		loader.filterQuery = "";
		loader.animationsEnabled = true;
		loader.multiSelect = false;
		loader.animationLimit = 1000;
		loader.levelLimit = -1;
		loader.expandScrolls = false;
		loader.expandCollapsesOthers = false;
		// The adapter gets its own copy of the list, so later changes to items do not affect it.
		loader.items = new ArrayList<>(items);
		loader.leadingItems = new ArrayList<>();
		loader.trailingItems = new ArrayList<>();
		loader.removedEntries = new ArrayList<>();
		new ArrayList<>();
		loader.registerAdapterDataObserver(new AdapterObserver(loader, 0));

		// expand the initially expanded groups and note whether any visible group exists
		int position = 0;
		// An expanded item moves the position by the value expand returns instead of by one; for
		// example, if expand returns 3 at position 2, the next item checked is at 5.
		while (position < loader.items.size()) {
			final ListItem item = loader.getItem(position);
			// hasVisibleGroups only changes from false to true, on the first non-hidden HeaderItem
			// found.
			if (!loader.hasVisibleGroups && item != null && item instanceof HeaderItem && !item.hidden) {
				loader.hasVisibleGroups = true;
			}
			if (AsyncLoader.isExpanded(item)) {
				position = loader.expand(position, true, false) + position;
				continue;
			}
			position++;
		}

		// Must come before the touch-helper block below, which throws if the adapter has no
		// RecyclerView yet, as its message says.
		this.recyclerView.setAdapter(loader);

		loader.registerAdapterDataObserver(this.adapterDataObserver);
		// This helper uses the activity's dragCallback; the adapter gets a second helper with its
		// own callback below.
		new ItemTouchHelper(this.dragCallback).attachToRecyclerView(this.recyclerView);

		// attach the adapter's own touch helper once it knows its RecyclerView
		if (loader.itemTouchHelper == null) {
			if (loader.recyclerView == null) {
				throw new IllegalStateException("RecyclerView cannot be null. Enabling LongPressDrag or Swipe must be done after the Adapter has been attached to the RecyclerView.");
			}
			if (loader.touchCallback == null) {
				final ItemTouchCallback touchCallback = new ItemTouchCallback();
				// The new callback starts disabled and is turned on below only after its helper is
				// attached.
				touchCallback.touchEnabled = false;
				touchCallback.adapter = loader;
				loader.touchCallback = touchCallback;
			}
			loader.itemTouchHelper = new ItemTouchHelper(loader.touchCallback);
			loader.itemTouchHelper.attachToRecyclerView(loader.recyclerView);
		}
		// Runs whether the helper was just created or already there, so touch handling always ends
		// enabled.
		loader.touchCallback.touchEnabled = true;

	}


	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		// Inflates this screen's menu into the given menu, then lets the superclass add its items
		// and decide the result.
		getMenuInflater().inflate(R.menu.tracks_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {


		// The home case and the delete-all case return on their own; the more and synchronize-all
		// cases fall through to return true; any other id goes to the superclass.
		switch (item.getItemId()) {
			// respond to menu item selection
			case android.R.id.home: {
				super.onBackPressed();
				return true;
			}
			case R.id.menu_delete_all: {
				// Handled entirely here and reported as consumed.
				new android.support.v4.media.a_2(this, new TaskDispatcher(this, 22)).handleMessage(null);
				return true;
			}
			case R.id.menu_more: {
				// Selecting this entry does nothing here, but it is still reported as consumed.
				break;
			}
			case R.id.menu_synchronize_all: {
				AppLog.instance.debug("Synchronize all tracks!", new Object[0]);
				// Uses the application context, so the sync manager holds no reference to this
				// activity.
				final SyncManager syncManager = SyncManager.getInstance(this.getApplicationContext());
				syncManager.requestSync(true);
				break;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Checked and then cleared so that a pause without a matching resume, or a second pause,
		// never unregisters an observer twice.
		if (this.tracksObserver != null) {
			this.getContentResolver().unregisterContentObserver(this.tracksObserver);
			this.tracksObserver = null;
		}

	}

	@Override
	public final void onResume() {
		super.onResume();
		AppLog.instance.debug(" onResume()", new Object[0]);

		final MainBottomNavigationView navigationView = this.findViewById(R.id.a_tracks_bottom_navigation);
		final Menu menu = navigationView.getMenu();
		// The second bottom-navigation entry is marked checked on each resume so the bar shows
		// this screen as selected.
		final MenuItem item = menu.getItem(1);
		item.setChecked(true);


		this.getSupportLoaderManager().b(this);
		if (this.pendingTask != null) {
			this.pendingTask.finish();
		}


		FirebaseManager.getInstance(this).logScreen("activity_tracks", "TracksActivity2");


		this.getSupportLoaderManager().c(this);
		// A new observer is made on each resume and kept in tracksObserver so onPause can
		// unregister exactly this instance.
		tracksObserver = new MultiContentObserver(this, new Handler(),8);
		// With notifyForDescendants set to true, changes to any URI under the tracks URI reach the
		// observer, not only to the URI itself.
		getContentResolver().registerContentObserver(TrackProviderContract.TRACKS_URI, true, tracksObserver);


		// Read again on each resume so a unit change made elsewhere is used the next time header
		// text is built.
		this.useMetricUnits = this.getSharedPreferences("com.synovia.mycartracks", MODE_PRIVATE).
				getBoolean(this.getString(R.string.metric_units_key), true);


	}

	/**
	 * Non-null only between onResume and onPause.
	 */
	public MultiContentObserver tracksObserver;

	@Override
	public final Callback onCreateLoader() {
		// Made visible when the loader is created and hidden again at the end of onLoadFinished.
		this.progressIndicator.setVisibility(View.VISIBLE);
		final Uri uri = TrackCarsContract.CONTENT_URI;
		// Newest track ids come first, and since header maps keep insertion order, the newest
		// month and day headers come first too.
		final String orderBy = "tracks._id DESC";

		final int tracksLength = TrackCarsContract.TRACK_COLUMNS.length;
		final int carsLength = TrackCarsContract.CAR_COLUMNS.length;
		// Track columns come first, then car columns; for example 2 track and 3 car columns give 5
		// slots, "tracks.*" at 0 to 1 and "cars.*" at 2 to 4.
		final String[] columns = new String[tracksLength + carsLength];

		for (int i = 0; i < tracksLength; i++) {
			final String column = TrackCarsContract.TRACK_COLUMNS[i];
			columns[i] = "tracks." + column;

		}

		for (int k = 0; k < carsLength; k++) {
			final String column = TrackCarsContract.CAR_COLUMNS[k];
			columns[tracksLength + k] = "cars." + column;

		}

		return new TracksCursorLoader(this, uri, columns, orderBy);
	}

	public SharedPreferences preferences;
	public MyTracksProviderUtilsImpl contentQuery;

	@Override
	public final void onLoaderReset(final Callback loader) {

		// Assumes onCreate has set an AsyncLoader as the adapter; any other adapter fails this
		// cast.
		final AsyncLoader loader1 = (AsyncLoader) this.recyclerView.getAdapter();

		// drop the leading and trailing extra items
		final ArrayList<ListItem> leadingItems = loader1.leadingItems;
		// Leading items sit at the front of the list, so their removal is reported as a range
		// starting at 0.
		if (leadingItems.size() > 0) {
			loader1.items.removeAll(leadingItems);
			loader1.notifyItemRangeRemoved(0, leadingItems.size());
			leadingItems.clear();
		}
		final ArrayList<ListItem> trailingItems = loader1.trailingItems;
		if (trailingItems.size() > 0) {
			loader1.items.removeAll(trailingItems);
			loader1.notifyItemRangeRemoved(loader1.items.size() - trailingItems.size(), trailingItems.size());
			trailingItems.clear();
		}

		// remove every remaining item, remembering where it came from unless removals are discarded
		final int count = loader1.items.size();
		final ArrayList<GroupEntry> removedEntries = loader1.removedEntries;
		final int total = loader1.items.size();
		if (count <= total && count != 0 && total != 0) {
			HeaderItem parent = null;
			// Each pass reads index 0 because the previous pass removed the head of the list.
			for (int i = 0; i < count; i++) {
				final ListItem item = loader1.getItem(0);
				if (item != null) {
					// onCreate sets discardRemoved to true, so with that setup this block is
					// skipped and items are only hidden and removed.
					if (!loader1.discardRemoved) {
						// The parent is looked up from the first item only and reused for every
						// later item.
						if (parent == null) {
							parent = loader1.getParentOf(item);
						}
						if (parent == null) {
							if (AsyncLoader.isExpanded(item)) {
								loader1.collapse(0, false);
							}
							ListItem previous = loader1.getItem(-1);
							if (previous != null) {
								final HeaderItem previousParent = loader1.getParentOf(previous);
								if (previousParent != null) {
									previous = previousParent;
								}
							}
							// A top-level item is recorded with the item before it, or that item's
							// parent, and a sub-position of -1.
							removedEntries.add(new GroupEntry(previous, item, -1));
							removedEntries.get(removedEntries.size() - 1);
						} else {
							// A child item is recorded with its index among the parent's sub-items
							// so its place within the group can be found again.
							final int subPosition = AsyncLoader.getSubItems(parent, false).indexOf(item);
							removedEntries.add(new GroupEntry(parent, item, subPosition));
							removedEntries.get(removedEntries.size() - 1);
							loader1.items.indexOf(parent);
						}
					}
					// Marked hidden before removal, which the startup loop in onCreate checks when
					// deciding whether a visible group exists.
					item.hidden = true;
					loader1.items.remove(0);
					loader1.trackedItems.remove(i);
				}
			}
			// One range notification covers all count removals made in the loop.
			loader1.notifyItemRangeRemoved(0, count);
			final int parentPosition;
			if (parent != null) {
				parentPosition = loader1.items.indexOf(parent);
			} else {
				parentPosition = -1;
			}
			// The parent row is refreshed only if it is still in the list after the removals.
			if (parentPosition >= 0 && parentPosition != -1) {
				loader1.notifyItemChanged(parentPosition, null);
			}
		}
	}


	@Override
	public final void onLoadFinished(final Callback loader, final Object data) {
		// The loader created in onCreateLoader hands over a Cursor, so the data is cast to one.
		final Cursor dataCursor = (Cursor) data;

		// LinkedHashMap keeps insertion order, so headers follow cursor order; lookups by key find
		// an existing header for a month or a day.
		final LinkedHashMap<String, HeaderItem> mapMonths = new LinkedHashMap<>();
		final LinkedHashMap<String, HeaderItem> mapDays = new LinkedHashMap<>();
		// Running totals keyed by the same day and month strings as the header maps.
		final HashMap<String, Double> mapTravelledDays = new HashMap<>();
		final HashMap<String, Long> mapTimeDays = new HashMap<>();
		final HashMap<String, Double> mapTravelledMonths = new HashMap<>();
		final HashMap<String, Long> mapTimeMonths = new HashMap<>();

		// Holds month headers only; day headers sit in a month header's sub-items and tracks in a
		// day header's sub-items.
		final ArrayList<ListItem> newItems = new ArrayList<>();


		// A null or empty cursor leaves newItems empty, so the adapter is cleared and the empty
		// view is shown.
		if (dataCursor != null && dataCursor.moveToFirst() == true) {
			do {
				// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing
				// from the cursor, so a changed projection fails on the first row.
				final int tracksIdColumn = dataCursor.getColumnIndexOrThrow("tracks__id");
				final int tracksNameColumn = dataCursor.getColumnIndexOrThrow("tracks_name");
				final int tracksDescriptionColumn = dataCursor.getColumnIndexOrThrow("tracks_description");
				final int tracksCategoryColumn = dataCursor.getColumnIndexOrThrow("tracks_trackCategory");
				final int tracksSynchronizationColumn = dataCursor.getColumnIndexOrThrow("tracks_sync");
				final int tracksStarttimeColumn = dataCursor.getColumnIndexOrThrow("tracks_starttime");
				final int tracksTotaltimeColumn = dataCursor.getColumnIndexOrThrow("tracks_totaltime");
				final int tracksTotaldistanceColumn = dataCursor.getColumnIndexOrThrow("tracks_totaldistance");

				final int carsColorColumn = dataCursor.getColumnIndexOrThrow("cars_color");
				final int carsNameColumn = dataCursor.getColumnIndexOrThrow("cars_name");
				final int carsDescColumn = dataCursor.getColumnIndexOrThrow("cars_description");


				final long id = dataCursor.getLong(tracksIdColumn);
				final String name = dataCursor.getString(tracksNameColumn);
				final String description = dataCursor.getString(tracksDescriptionColumn);
				final double trackTotalDistance = dataCursor.getDouble(tracksTotaldistanceColumn);
				final long time = dataCursor.getLong(tracksTotaltimeColumn);
				final long starttime = dataCursor.getLong(tracksStarttimeColumn);


				final Date cachedDate = new Date(starttime);
				final Locale mLocale = Locale.getDefault();
				// The month key holds a two-digit month and a two-digit year, so the same month in
				// different years gets different keys.
				final DateFormat mMonthFormat = new SimpleDateFormat("MM/yy", mLocale);

				// The day key uses the device's short date format, so grouping follows the user's
				// locale settings.
				final DateFormat mDateFormat = android.text.format.DateFormat.getDateFormat(this);

				final String monthDatetime = mMonthFormat.format(cachedDate);
				final String dayDatetime = mDateFormat.format(cachedDate);
				final String dayDatetimeNice = android.text.format.DateFormat.getDateFormat(this).format(cachedDate);



				// Adds each track's distance to its day; for example two tracks on one day with
				// 1200.0 and 800.0 give 2000.0.
				if (!mapTravelledDays.containsKey(dayDatetime)) {
					mapTravelledDays.put(dayDatetime, trackTotalDistance);
				} else {
					final Double current = mapTravelledDays.get(dayDatetime);
					mapTravelledDays.put(dayDatetime, current + trackTotalDistance);
				}

				if (!mapTimeDays.containsKey(dayDatetime)) {
					mapTimeDays.put(dayDatetime, time);
				} else {
					final Long current = mapTimeDays.get(dayDatetime);
					mapTimeDays.put(dayDatetime, current + time);
				}

				if (!mapTravelledMonths.containsKey(monthDatetime)) {
					mapTravelledMonths.put(monthDatetime, trackTotalDistance);
				} else {
					final Double current = mapTravelledMonths.get(monthDatetime);
					mapTravelledMonths.put(monthDatetime, current + trackTotalDistance);
				}

				if (!mapTimeMonths.containsKey(monthDatetime)) {
					mapTimeMonths.put(monthDatetime, time);
				} else {
					final Long current = mapTimeMonths.get(monthDatetime);
					mapTimeMonths.put(monthDatetime, current + time);
				}
				// --------------------------- MONTH section/header ---------------------------
				HeaderItem monthHeader = mapMonths.get(monthDatetime);
				// A month header is created and added to the top-level list only on the first
				// track of that month.
				if (monthHeader == null) {
					monthHeader = new HeaderItem(monthDatetime);
					mapMonths.put(monthDatetime, monthHeader);
					newItems.add(monthHeader);
				}
				// --------------------------- DAY section/header ---------------------------
				HeaderItem dayHeader = mapDays.get(dayDatetime);
				// A day header is created once per day key and placed under the month header
				// current at that time.
				if (dayHeader == null) {
					dayHeader = new HeaderItem(dayDatetime);
					mapDays.put(dayDatetime, dayHeader);
					if (monthHeader.subItems == null) {
						monthHeader.subItems = new ArrayList<ListItem>();
					}
					monthHeader.subItems.add(dayHeader);
				}
				// --------------------------- TRACK item ---------------------------


				final String uniqueID = StringFormatter.concatNumber("UniqueID-", id);
				final Context context = this.getApplicationContext();
				final SharedPreferences prefs = this.preferences;

				final TrackItem track = new TrackItem(uniqueID);
				track.enabled = true;
				track.context = context;
				track.preferences = prefs;
				final boolean metric_units = prefs.getBoolean(context.getString(R.string.metric_units_key), true);
				track.listener = this.loaderListener;

				// One TypedValue is reused for both theme lookups; each color is copied out before
				// the next call overwrites it.
				final TypedValue typedValue = new TypedValue();
				context.getTheme().resolveAttribute(R.attr.colorError, typedValue, true);
				track.errorColor = typedValue.data;
				context.getTheme().resolveAttribute(R.attr.colorOnBackground, typedValue, true);
				track.textColor = typedValue.data;

				track.trackId = id;

				// The description is appended with a separator only when it is neither null nor
				// empty (TextUtils.isEmpty tests both); otherwise nothing is added.
				track.displayName = DataBuilder.of(name).append(TextUtils.isEmpty(description) ? "" : StringFormatter.concatText(" - ", description)).toString();
				track.totalDistance = trackTotalDistance;
				track.totalTime = time;
				track.startTime = starttime;

				track.syncState = dataCursor.getInt(tracksSynchronizationColumn);
				final String carName = dataCursor.getString(carsNameColumn);
				final String carDesc = dataCursor.getString(carsDescColumn);
				track.carName = carName;
				track.carDescription = carDesc;
				track.carColor = dataCursor.getInt(carsColorColumn);
				track.category = dataCursor.getInt(tracksCategoryColumn);

				if (dayHeader.subItems == null) {
					dayHeader.subItems = new ArrayList<ListItem>();
				}
				// The track goes under its day header, which the same pass has created if it was
				// missing.
				dayHeader.subItems.add(track);
			} while (dataCursor.moveToNext());
		}
		// for time and distance in the headers


		for (Map.Entry<String, HeaderItem> entryDay : mapDays.entrySet()) {
			final String key = entryDay.getKey();
			final ListItem item = entryDay.getValue();
			// Each day key was put in the totals in the same pass that created its header, so the
			// lookup is non-null and unboxing succeeds.
			final double distance = mapTravelledDays.get(key);
			final long time = mapTimeDays.get(key);
			final String[] distanceUnits = Units.formatDistance(this, distance, this.useMetricUnits);
			final String timeFormatted = Units.formatTime(time);
			final String[] split = TextUtils.split(timeFormatted, ":");
			final String output;
			// Time text that splits into two parts on a colon gets "0:" in front, so "12:34"
			// becomes "0:12:34" and matches three-part values.
			if (split.length == 2) {
				output = "0:" + timeFormatted;
			} else {
				output = timeFormatted;
			}
			item.title = this.getString(R.string.day) + ": " + key;
			item.timeText = StringFormatter.concatText(" - ", output);
			// distanceUnits holds the number at index 0 and the unit at index 1, joined here with
			// a space.
			item.distanceText = " - " + distanceUnits[0] + " " + distanceUnits[1];
		}

		for (Map.Entry<String, HeaderItem> entry : mapMonths.entrySet()) {
			final String key = entry.getKey();
			final ListItem item = entry.getValue();
			final double distance = mapTravelledMonths.get(key);
			final long time = mapTimeMonths.get(key);
			final String[] distanceUnits = Units.formatDistance(this, distance, this.useMetricUnits);
			final String timeFormatted = Units.formatTime(time);
			final String[] split = TextUtils.split(timeFormatted, ":");
			final String output;
			if (split.length == 2) {
				output = "0:" + timeFormatted;
			} else {
				output = timeFormatted;
			}
			// Month headers get the same formatting as day headers, using month totals and the
			// month label.
			item.title = this.getString(R.string.month) + ": " + key;
			item.timeText = StringFormatter.concatText(" - ", output);
			item.distanceText = " - " + distanceUnits[0] + " " + distanceUnits[1];

		}
		final AsyncLoader loader1 = (AsyncLoader) this.recyclerView.getAdapter();
		// prepareItems runs on the new list before it replaces the adapter's items, then
		// notifyDataSetChanged rebinds every row.
		final ArrayList<ListItem> updatedItems = new ArrayList<>(newItems);
		loader1.prepareItems(updatedItems);
		loader1.items = updatedItems;
		loader1.notifyDataSetChanged();
		this.progressIndicator.setVisibility(View.GONE);
		// Runs after the items are replaced, so the empty check sees the new count.
		this.updateEmptyView();
	}



	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Logs the request and result codes before anything is dispatched.
		AppLog.instance.debug(q1_2.j("onActivityResult(), requestCode: ", requestCode, ",  resultCode:", resultCode), new Object[0]);

		switch (requestCode) {

			// Only request 1004 with RESULT_OK opens the settings screen with show_only_account
			// set; any other code or result does nothing.
			case 1004: {

				if (resultCode != RESULT_OK ) {
					break;
				}

				Intent OnlineTrackingSettingsActivity = new Intent(this, OnlineTrackingSettingsActivity.class);
				OnlineTrackingSettingsActivity.putExtra("show_only_account",true);
				startActivity(OnlineTrackingSettingsActivity);

				break;
			}
		}



	}

	/**
	 * Shows the empty placeholder and hides the title block when the adapter has no items, and the
	 * other way round. It does nothing while the adapter or emptyView is null, so it is safe to
	 * call before onCreate has finished setting them up.
	 */
	public final void updateEmptyView() {
		final AsyncLoader loader = (AsyncLoader) this.recyclerView.getAdapter();
		if (loader != null && this.emptyView != null) {
			final boolean empty = loader.items.size() == 0;


			this.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
			this.titleDescriptionView.setVisibility(empty ? View.GONE : View.VISIBLE);
		}
	}
}
