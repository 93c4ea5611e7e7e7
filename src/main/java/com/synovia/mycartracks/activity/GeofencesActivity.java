/*
 * Lists geofence rows from the geofence content provider, highest _id first, through a
 * SimpleCursorAdapter that uses GeofenceRowBinder as the view binder for each row's name, type and
 * active views. The cursor goes to the activity's managed-cursor mechanism, so its lifecycle
 * follows the activity. The options menu can start a sync of all geofences, but only when
 * geofences are enabled and a user email is stored. onResume clears checked rows and redraws the
 * list.
 */
package com.synovia.mycartracks.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.AppCompatListActivity;
import com.synovia.mycartracks.support.AppUtils;

import app.geofence.GeofenceHelper;

import app.ui.listeners.GeofenceRowBinder;
import app.ui.listeners.ListItemAdapter;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import provider.GeofenceContract;

import logging.AppLog;

import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.LocationServices;

/**
 * Activity that displays the list of geofences
 */
public class GeofencesActivity extends AppCompatListActivity {
  public SharedPreferences prefs;
  public ListView listView3 = null;
  public Cursor cursor = null;
  public StateListDrawable itemBackground;

  @Override
  public final void onCreate(Bundle bundle) {
    setTheme(R.style.MainTheme);

    AppLog.logger.d("Build.VERSION.RELEASE: " + Build.VERSION.RELEASE, new Object[0]);
    super.onCreate(bundle);

    setTitle(R.string.geofences);
    this.getSupportActionBar().show();
    this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    prefs = getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

    // set the list view
    setContentView(R.layout.a_geofences);
    listView3 = getListView();

    listView3.setSelection(0);

    // A null projection returns every column, and the latitude and longitude lookups below rely on
    // that.
    cursor = this.getContentResolver().query(GeofenceContract.CONTENT_URI, null, null,
        null, BaseColumns._ID + " DESC");
    // The activity deactivates, requeries and closes this cursor as its lifecycle moves on, so the
    // cursor is not closed here.
    startManagingCursor(cursor);

    // Mapping all three views to _id makes SimpleCursorAdapter call the view binder for each of
    // them; the binder also receives the latitude and longitude indexes through its constructor.
    String from[] = new String[]{"_id",
        "_id", "_id"};
    int to[] = new int[]{R.id.manage_geofences_item_name,
        R.id.manage_geofences_item_type, R.id.manage_geofences_item_active};

    SimpleCursorAdapter myAdapter = new ListItemAdapter(this, this, cursor,
        from, to);

    // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so a provider
    // without latitude or longitude fails here at creation.
    int nameSortColumnId = cursor.getColumnIndexOrThrow("_id");
    int latitudeColumn = cursor.getColumnIndexOrThrow("latitude");
    int longitudeColumn = cursor.getColumnIndexOrThrow("longitude");

    MyTracksProviderUtilsImpl myTracksProviderUtils = new MyTracksProviderUtilsImpl(getContentResolver(), 22);

    myAdapter.setViewBinder(new GeofenceRowBinder(this, nameSortColumnId, latitudeColumn, longitudeColumn, myTracksProviderUtils));
    this.getListView().setAdapter(myAdapter);

    // set a text box to display when no items are in the list
    listView3.setItemsCanFocus(false);
    // The empty_geofences view replaces the list whenever the adapter has no rows.
    listView3.setEmptyView(findViewById(R.id.empty_geofences));

    // Create a StateListDrawable that changes according to list item's state.
    itemBackground = new StateListDrawable();

    // Order matters here: StateListDrawable uses the first matching state set, and the empty set
    // matches every state, so the pressed entry must come first or it would never be chosen.
    itemBackground.addState(new int[]{android.R.attr.state_pressed}, getResources()
        .getDrawable(R.drawable.sh_list_item_pressed));
    itemBackground.addState(new int[]{}, getResources().getDrawable(
        R.drawable.sh_list_item_selected));
  }


  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.geofences_menu, menu);


    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        super.onBackPressed();
        break;

      case R.id.menu_synchronize_all:
        Object[] arg = {};
        AppLog.logger.d("Synchronize all geofences!", arg);

        // When geofences are disabled or the email is empty, the code only logs and falls through
        // to super; the sync runs only with geofences enabled and a non-empty email.
        if(!AppUtils.isGeofencesEnabled(prefs)) {
          AppLog.logger.i("Unable to sync geofences, geofences are not enabled!");
        } else {
          String userEmail = AppUtils.getUserEmail(prefs);
          if (TextUtils.isEmpty(userEmail)) {
            AppLog.logger.i("Unable to sync geofences, user email is not selected!");
          } else {
            getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

            getContentResolver();

            GeofencingApi locationApi = LocationServices.GeofencingApi;

            LocationServices.getGeofencingClient(this);

            GeofenceHelper.syncGeofences(true, userEmail, 4);
          }
        }

        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onResume() {
    super.onResume();
    ListView listView = this.getListView();
    int itemCount = listView.getAdapter().getCount();
    // The loop starts at index 1, so row 0 keeps its checked state; invalidateViews then rebinds
    // the visible rows through the binder.
    for (int i = 1; i < itemCount; i++) {
      listView.setItemChecked(i, false);
    }
    listView3.invalidateViews();
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

}
