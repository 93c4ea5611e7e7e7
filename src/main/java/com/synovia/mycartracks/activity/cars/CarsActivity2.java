/*
 * Lists the user's cars in a RecyclerView fed by a loader that queries the car content provider,
 * sorted by name. onResume starts the loader, onLoadFinished swaps the new cursor into the
 * adapter, and onLoaderReset swaps in null. UserDetails decides whether swipe-to-delete and the
 * add button appear, and a missing UserDetails allows both. deleteCar tracks running delete tasks
 * by car id so the same car is not deleted twice at once. The menu syncs server cars and then each
 * unsynced local car.
 */
package com.synovia.mycartracks.activity.cars;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.CarsAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.OnlineTrackingSettingsActivity;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.UserDetails;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.MainBottomNavigationView;
import com.synovia.mycartracks.support.RepairTrackTask;
import com.synovia.mycartracks.support.SeparatorItemDecoration;

import app.adapter.TaggedAdapter;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import app.sync.SyncManager;

import logging.AppLog;

import java.util.ArrayList;
import java.util.HashMap;

import loadercallbacks.LogHandler;

import actionmode.ActionModeHolder;

import loader.Callback;
import loader.QueryLoader;

import app.cars.list.CarsActionListener;
import app.cars.list.PendingDelete;
import app.cars.list.SwipeBackgroundDecoration;
import app.cars.list.SwipeToDeleteCallback;

import provider.CarContract;

import listeners.SwipeListener;

/**
 * The Activity to show all cars.
 *
 */
@Deprecated
public class CarsActivity2 extends AppCompatActivity implements LogHandler {

  /**
   * Cursor adapter for displaying cars.
   */
  public CarsAdapter carsAdapter;

  /**
   * Handler for doing the contextual action mode.
   */
  public ActionModeHolder actionCallback;

  /**
   * Running delete tasks, keyed by car id.
   */
  public final HashMap<Long, RepairTrackTask> deletingCars = new HashMap<>();

  /**
   * The action listener for the add car button.
   */
  public final CarsActionListener addCarClickListener = new CarsActionListener(this, 0);

  /**
   * The click listener that onCreate passes to the cars adapter.
   */
  public final TaggedAdapter itemClickListener = new TaggedAdapter(this, 28);


  /**
   * A SwipeListener built with this activity and the index 3.
   */
  public final SwipeListener swipeListener = new SwipeListener(this, 3);

  public Toolbar toolbar;

  /**
   * Recycler view for cars items.
   */
  public RecyclerView recyclerView;

  /**
   * Button to add a new Car.
   */
  public FloatingActionButton addCarButton;

  public SharedPreferences prefs;

  /**
   * Read from prefs in onCreate and may be null. Null is treated as granting both the add and the
   * delete permission.
   */
  public UserDetails userDetails;

  /**
   * The local car store. The sync menu reads unsynced cars from it.
   */
  public MyTracksProviderUtilsImpl carStore;

  /**
   * Static, and it works on the given activity's deletingCars map. For example, if car 5 already
   * has a task in the map, a second call only shows the try-later message. Otherwise a new task
   * for car 5 is stored under key 5 before it runs.
   */
  public static void deleteCar(CarsActivity2 activity, long carId) {
    HashMap<Long, RepairTrackTask> deletingCars = activity.deletingCars;
    if (deletingCars.containsKey(carId)) {
      String alreadyDeletingTryLater = activity.getString(
          R.string.already_deleting_try_later);
      AppUtils.showMessage(activity, alreadyDeletingTryLater);
    } else {
      RepairTrackTask deleteTrackAsync = new RepairTrackTask(activity, 2, carId);
      deletingCars.put(carId, deleteTrackAsync);
      // The task gets a single PendingDelete with pending=false and the car id, passed as a
      // one-element varargs array.
      PendingDelete pendingDelete = new PendingDelete();
      pendingDelete.pending = false;
      pendingDelete.carId = carId;
      deleteTrackAsync.execute(new PendingDelete[]{pendingDelete});
    }
  }

  @Override
  public final void onLoaderReset(Callback loader) {
    // Drops the cursor so the adapter stops reading data the loader is releasing.
    carsAdapter.swapCursor(null);
  }

  //- activity jobs
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.MainTheme_NoActionBar);
    super.onCreate(savedInstanceState);
    setTitle(R.string.cars);
    setContentView(R.layout.a_cars2);
    // Opens the same named preferences file used by the settings screens, in private mode.
    prefs = getSharedPreferences("com.synovia.mycartracks",
        Context.MODE_PRIVATE);
    carStore = new MyTracksProviderUtilsImpl(this.getContentResolver(), 22);
    userDetails = AppUtils.getUserDetails(prefs);
    addCarButton = findViewById(R.id.a_cars_add_car);
    addCarButton.setOnClickListener(addCarClickListener);
    toolbar = findViewById(R.id.a_cars_toolbar);
    ImageView help = findViewById(R.id.a_cars_help);
    // CarsActionListener picks its action by index: 0 for the add button, 1 for help, and 2 for
    // account.
    help.setOnClickListener(new CarsActionListener(this, 1));
    ImageView account = findViewById(R.id.a_cars_account);
    account.setOnClickListener(new CarsActionListener(this, 2));
    // The toolbar is only installed as the action bar when the layout provides it.
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      ActionBar actionBar = getSupportActionBar();
      actionBar.o(false);
      actionBar.m(false);
      actionBar.n();
      actionBar.p();
    }

    recyclerView = findViewById(R.id.a_cars_recycler_view);
    // h) Initialize layout manager to arrange row items
    LinearLayoutManager layoutManager = new LinearLayoutManager(1);
    // list as linear -------------------------------------
    recyclerView.setLayoutManager(layoutManager);
    // h) Improve performance by indicating the RecyclerView that changes in content
    // do not change the layout size of the RecyclerView
    recyclerView.setHasFixedSize(true);
    // h) Initialize custom divider for row items
    RecyclerView.ItemDecoration separatorItemDecoration = new SeparatorItemDecoration(
        AppUtils.dpToPx(16, this),
        getResources().getColor(R.color.whitesmoke4_bg));
    recyclerView.addItemDecoration(separatorItemDecoration);

    // h) Set the fixed adapter for data modification
    carsAdapter = new CarsAdapter(this, this, itemClickListener, 1);
    recyclerView.setAdapter(carsAdapter);

    // Swipe-to-delete and its background decoration are attached only when deletion is allowed.
    // When userDetails is null, short-circuiting skips isDeleteCarAlllowed, so the null never
    // causes a crash.
    if (userDetails == null || userDetails.isDeleteCarAlllowed()) {
      SwipeToDeleteCallback swipeHandler = new SwipeToDeleteCallback(this, 0);
      new androidx.recyclerview.widget.o0_2(swipeHandler).i(recyclerView);

      // add a background for cas swipe to delete
      SwipeBackgroundDecoration itemDecoration = new SwipeBackgroundDecoration(this, 0);
      recyclerView.addItemDecoration(itemDecoration);
    }

    // The same null-means-allowed rule decides whether the add button is visible or gone.
    if (userDetails == null || userDetails.isAddCarAllowed()) {
      addCarButton.setVisibility(View.VISIBLE);
    } else {
      addCarButton.setVisibility(View.GONE);
    }

  }

  // gui
  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.cars_menu, menu);
    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // Home triggers back navigation, and then the method still falls through to
    // super.onOptionsItemSelected for its return value.
    if (itemId == android.R.id.home) {
      super.onBackPressed();
    } else if (itemId == R.id.menu_synchronize_all) {
      // Server cars are synced first with the flag true. Then each unsynced local car is synced by
      // its id, and a null list skips that loop.
      SyncManager.getInstance(getApplicationContext()).syncServerCars(true);
      ArrayList<Car> cars = carStore.getUnsyncedCars();
      if (cars != null) {
        for (Car car : cars) {
          Object[] enumerationArgs = new Object[0];
          AppLog.logger.debug("synchronize car: " + car.id, enumerationArgs);
          SyncManager.getInstance(getApplicationContext()).syncCar(car.id);
        }
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    String onActivityResult = "onActivityResult(), requestCode: " + requestCode +
        ",  resultCode:" + resultCode;
    Object[] objectArray = new Object[0];
    AppLog.logger.debug(onActivityResult, objectArray);
    switch (requestCode) {
      // Only code 1004 with RESULT_OK acts: it opens the online tracking settings with
      // show_only_account set. Every other result is just logged.
      case 1004:
        if (resultCode == Activity.RESULT_OK) {
          Intent authorizeCarsIntent = new Intent(this, OnlineTrackingSettingsActivity.class);
          authorizeCarsIntent.putExtra("show_only_account", true);
          startActivity(authorizeCarsIntent);
        }
        break;

      default:
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
    // Stops runnables the adapter has queued so they do not run while the activity is paused.
    carsAdapter.cancelPendingRunnables();
  }

  @Override
  public final void onResume() {
    super.onResume();
    MainBottomNavigationView bottomNavigation = findViewById(R.id.a_cars_bottom_navigation);
    // Item 2 of the bottom navigation is marked as the current cars screen.
    MenuItem itemCars = bottomNavigation.getMenu().getItem(2);
    itemCars.setChecked(true);
    // Gets the current cars cursor data
    getSupportLoaderManager().b(this);
    // Closes any contextual action mode left open from before the pause.
    if (actionCallback != null) {
      actionCallback.finish();
    }
    FirebaseManager.getInstance(this).logScreenView(
        "activity_cars", "CarsActivity2");
  }

  @Override
  public final void onLoadFinished(Callback loader, Object cursor) {
    // The loader delivers an Object, and it is cast to Cursor here because the loader is a
    // QueryLoader over the car provider.
    carsAdapter.swapCursor((Cursor) cursor);
  }

  @Override
  public final Callback onCreateLoader() {
    String[] PROJECTION = {
        "cars._id",
        "name",
        "description",
        "color",
        "owner",
        "sync"};

    // Rows are ordered by car name in ascending order.
    String SORT_ORDER = "name ASC";
    return new QueryLoader(
        this,
        CarContract.CONTENT_URI,
        PROJECTION,
        SORT_ORDER
    );
  }

}
