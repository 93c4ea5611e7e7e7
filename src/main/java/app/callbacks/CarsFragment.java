/*
 * Shows the cars in a RecyclerView fed by a CursorLoader over CarContract.CONTENT_URI, sorted by
 * name, and can run in picker mode set from the fragment arguments. onCreate loads preferences and
 * the provider helper, onCreateView builds the list, adapter and add button and starts loader 0,
 * and onLoadFinished swaps the cursor in and hides the spinner. onResume registers a content
 * observer that onPause unregisters. Deletions run on a two-thread executor and are tracked per
 * car id in deletingCars, so a second request for the same car is refused while its entry remains.
 */
package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.CarsActivity3;
import com.synovia.mycartracks.model.UserDetails;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.SeparatorItemDecoration;
import database.DatabaseProvider;
import app.ui2.CallbackHolder;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import provider.CarContract;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CarsFragment extends androidx.fragment.app.Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public RecyclerView recyclerView;
	public FloatingActionButton addCarButton;

	public UserDetails userDetails;

	public app.mycartracks.provider.MyTracksProviderUtilsImpl carsHelper;

	public CarsAdapter adapter;

	public CircularProgressIndicator progressIndicator;

	/**
	 * Shut down in onDestroy; a submit after that throws RejectedExecutionException under the
	 * default rejection policy.
	 */
	public final ExecutorService executor = Executors.newFixedThreadPool(2);
	
	/**
	 * Maps a car id to its pending delete task; entries are added in deleteCar and cleared in
	 * onDestroyView.
	 */
	public final ConcurrentHashMap<Long, Future<?>> deletingCars = new ConcurrentHashMap<>();

	/**
	 * Non-null only between onResume and onPause.
	 */
	public MultiContentObserver carObserver;

	public View appBar;
	public SharedPreferences preferences;

	public final androidx.appcompat.app.c_2 addCarClickListener = new androidx.appcompat.app.c_2(this, 3);
	public final CallbackHolder itemClickListener = new CallbackHolder(this, 16);

	/**
	 * Set from the pickerMode argument in onCreate and copied into the adapter's selectionMode in
	 * onCreateView.
	 */
	public boolean pickerMode = false;

	public CarsFragment() {
		new HashMap<>();
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = { "cars._id", "name", "description", "color", "owner", "sync"};
		// No selection or selection arguments, so every car row is loaded, ordered by name
		// ascending.
		Loader<Cursor> loader = new CursorLoader(getContext(),
				CarContract.CONTENT_URI,
				projection, null, null, "name ASC");
		return loader;
	}

	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor dataValue) {
		Cursor data = (Cursor) dataValue;
		// Swap the new cursor in.
		adapter.swapCursor(data);
		if (progressIndicator != null) {
			progressIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
		// Gives the adapter a null cursor so it keeps no reference to the cursor the loader is
		// about to release.
		adapter.swapCursor(null);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			pickerMode = getArguments().getBoolean("pickerMode", false);
			long pickerSelectedCar = getArguments().getLong("pickerSelectedCar", -1);
		}
		// Preferences must be ready before onCreateView, which reads the user details from them.
		preferences = getContext().getSharedPreferences(
				"com.synovia.mycartracks", Context.MODE_PRIVATE);

		carsHelper = DatabaseProvider.getProviderUtils(getContext());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.f_cars, parent, false);

		userDetails  = AppUtils.getUserDetails(preferences);

		addCarButton = rootView.findViewById(R.id.a_cars_add_car);
		addCarButton.setOnClickListener(addCarClickListener);

		TextView title = rootView.findViewById(R.id.a_cars_desc);
		if(pickerMode){
			title.setText(R.string.select_vehicle_desc);
		} else {
			title.setText(R.string.select_vehicle_for_recording);
		}

		recyclerView = (RecyclerView) rootView.findViewById(R.id.a_cars_recycler_view);
		progressIndicator = rootView.findViewById(R.id.a_cars_indicator);
		appBar = rootView.findViewById(R.id.f_cars_app_bar);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
		recyclerView.setHasFixedSize(true);
		TypedValue typedValue = new TypedValue();
		getContext().getTheme().resolveAttribute(R.attr.colorSurface, typedValue, true);
		int surfaceColor = typedValue.data;
		// A 0 dp margin, so separators span the full width and are drawn in the theme's
		// colorSurface.
		int lrMargin = AppUtils.dpToPx(0, getContext());
		recyclerView.addItemDecoration(new SeparatorItemDecoration(lrMargin, surfaceColor));

		adapter = new CarsAdapter(this, getContext(), itemClickListener, 0);

		adapter.selectionMode = pickerMode;

        adapter.notifyDataSetChanged();

		recyclerView.setAdapter(adapter);

		recyclerView.addOnScrollListener(new androidx.recyclerview.widget.a0_2(this, 1));

		if (userDetails != null) {
			userDetails.isDeleteCarAlllowed();
		}
		// With no stored user details the button stays visible; it is hidden only when details
		// exist and forbid adding a car.
		if (userDetails != null && !userDetails.isAddCarAllowed()) {
			addCarButton.setVisibility(View.GONE);
		} else {
			addCarButton.setVisibility(View.VISIBLE);
		}

		// The spinner stays visible until onLoadFinished hides it.
		if (progressIndicator != null) {
			progressIndicator.setVisibility(View.VISIBLE);
		}

		LoaderManager manager = LoaderManager.getInstance(this);
		// initLoader with id 0 reuses an existing loader instead of restarting it, so the same
		// call in onResume redelivers loaded data rather than querying again.
		manager.initLoader(0, null, this);

		return rootView;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// shutdownNow also interrupts deletions still running.
		executor.shutdownNow();
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Cancel all pending deletion tasks
        for (Future<?> future : deletingCars.values()) {
            future.cancel(true);
        }
        deletingCars.clear();
	}
	
	public static void deleteCar(CarsFragment f, final long carId) {
        // A car already in the map gets a toast instead of a second task; tapping delete twice on
        // car 5 submits only one MultiActionTask(f, 0, 5).
        if (f.deletingCars.containsKey(carId)) {
            AppUtils.showToast(R.string.already_deleting_try_later, f.getContext());
            return;
        }

        Future<?> future = f.executor.submit(new MultiActionTask(f, 0, carId));
        f.deletingCars.put(carId, future);
    }

	@Override
	public final void onPause() {
		super.onPause();
		// Adapter runnables still waiting are cancelled so none of them run while the fragment is
		// paused.
		adapter.cancelPendingRunnables();
		CarsActivity3 cc = ((CarsActivity3) getActivity());
		if (cc != null) {
			cc.contextBar.hideToolbarNavigation();
		}
		// Unregistering and nulling here pairs with the registration in onResume, so each resume
		// leaves exactly one observer registered.
		if (carObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(carObserver);
			carObserver = null;
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		LoaderManager manager = LoaderManager.getInstance(this);
		manager.initLoader(0, null, this);

		FirebaseManager.getInstance(getContext()).logScreenView("activity_cars", "CarsActivity3");

		// The no-argument Handler binds to the calling thread's looper, here the main thread, so
		// observer callbacks are delivered there.
		Handler handler = new Handler();

		carObserver = new MultiContentObserver(this, handler, 0);

		Context context = getContext();
		// notifyForDescendants is true, so changes to URIs under CarContract.CONTENT_URI also
		// reach the observer.
		context.getContentResolver().registerContentObserver(CarContract.CONTENT_URI,
				true, carObserver);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		CarsActivity3 ca = (CarsActivity3) getActivity();
		if (ca != null) {
			// Toolbar menu clicks are routed to this fragment through CallbackAdapter with id 0;
			// this is skipped when no activity is attached.
			ca.toolbar.setOnMenuItemClickListener(new CallbackAdapter(this, 0));
		}
	}

	/**
	 * Hides the item with the given id only if the menu contains it.
	 */
	public static void hideMenuItem(CarsFragment fragment, Menu m, int id) {
		MenuItem menuItem;
		menuItem = m.findItem(id);
		if (menuItem != null) {
			menuItem.setVisible(false);
		}
	}

}
