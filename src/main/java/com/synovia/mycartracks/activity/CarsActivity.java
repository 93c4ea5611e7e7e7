/*
 * Shows a list of cars whose device filter is blank or contains this device's phone number or
 * device ID, and handles the options menu that opens, deletes or synchronizes cars. onCreate
 * builds an SQL selection from the telephony values, queries the car content provider, and binds
 * the managed cursor to the list through a cursor adapter and a view binder. Menu actions read
 * selectedCarId as the car to act on. The static deleteCar helper records each running deletion in
 * deletingCars, so a car already being deleted is not deleted a second time. onResume closes any
 * held action mode and clears every checked row.
 */
package com.synovia.mycartracks.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.m_2;
import androidx.preference.g_2;

import actionmode.ActionModeHolder;
import app.callbacks.CheckRowClickListener;
import app.callbacks.DialogButtonListener2;
import provider.CarContract;
import listeners.CarTaskParam;
import app.ui.listeners.CarsSyncViewBinder;
import app.ui.listeners.CheckBoxLongClickListener;
import app.ui.listeners.ItemClickHandler;
import app.ui.listeners.ListItemAdapter;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.sync.SyncManager;
import app.lambdas.StringFormatter;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.AppCompatListActivity;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.RepairTrackTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

@Deprecated
public class CarsActivity extends AppCompatListActivity {
    /**
     * Opened in onCreate on the "com.synovia.mycartracks" file; supplies the stored phone number
     * when telephony returns none.
     */
    public SharedPreferences prefs;
    /**
     * Starts at -1; menu actions 100 and 211 use it as the target car ID.
     */
    public long selectedCarId = -1L;
    public ListView listView2 = null;
    /**
     * The onCreate query result, handed to startManagingCursor so the activity ties its life to
     * the cursor.
     */
    public Cursor cursor = null;
    public MyTracksProviderUtilsImpl carRepository;
    public ActionModeHolder loader;
    public StateListDrawable itemBackground;

    /**
     * Builds the listener objects here so the final fields are set before onCreate attaches them
     * to the list view.
     */
    public CarsActivity() {
        m_2 helper = new m_2();
        helper.t = this;
        this.actionBarHelper = helper;
        this.itemClickListener = new ItemClickHandler(1, this);
        this.callbackHelper = new CheckRowClickListener(1);
        this.clickListener = new androidx.appcompat.app.c_2(this, 18);
        this.itemLongClickListener = new CheckBoxLongClickListener(0);
    }

    /**
     * Rejects a second delete for a car that already has an entry in deletingCars and shows a
     * toast; otherwise it starts a RepairTrackTask for the car.
     */
    public static void deleteCar(CarsActivity activity, long carId) {
        HashMap deletingCars = activity.deletingCars;
        if(deletingCars.containsKey(carId)) {
            AppUtils.showToast(activity, activity.getString(R.string.already_deleting_try_later));
            return;
        }

        RepairTrackTask repairTrackTask = new RepairTrackTask(activity, 1, carId);
        // The task is recorded before execute, so a request arriving while it runs already hits
        // the containsKey check above.
        deletingCars.put(carId, repairTrackTask);
        CarTaskParam[] params = new CarTaskParam[1];
        Long boxedCarId = carId;
        CarTaskParam param = new CarTaskParam();
        // The single task parameter carries the car ID and a false flag.
        param.flag = false;
        param.id = boxedCarId;
        params[0] = param;
        repairTrackTask.execute(params);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so views created afterwards use it.
        setTheme(R.style.MainTheme);

        String text = "Build.VERSION.RELEASE: " + Build.VERSION.RELEASE;
        Object[] objectArray = new Object[0];
        ej.d_2.a.a(text, objectArray);

        super.onCreate(savedInstanceState);

        this.getSupportActionBar().m(true);
        this.getSupportActionBar().t();
        this.getSupportActionBar().o(true);

        this.prefs = this.getSharedPreferences("com.synovia.mycartracks", 0);
        this.carRepository = new MyTracksProviderUtilsImpl(this.getContentResolver(), 22);
        this.setContentView(R.layout.a_cars);
        this.listView2 = this.getListView();
        ListView listView2 = this.listView2;
        listView2.setSelection(1);

        // Cars with no device filter, or one of only spaces, always match; the clauses below widen
        // the match with OR.
        StringBuilder stringBuilder = new StringBuilder("deviceFilter IS NULL OR TRIM(deviceFilter) = ''");

        SharedPreferences sharedPreferences = this.prefs;

        // Falls back to the stored "preference_device_phone_number" when telephony gives an empty
        // number; that may also be null, and then no phone clause is added.
        Object msg  = ((TelephonyManager)this.getSystemService("phone")).getLine1Number();
        if(TextUtils.isEmpty((CharSequence)msg)) {
            msg = sharedPreferences.getString("preference_device_phone_number", null);
            ej.d_2.a.a(StringFormatter.concat("devicePhoneNumber: ", (String)msg));
        }
        String string = ((TelephonyManager)this.getSystemService("phone")).getDeviceId();
        // Values are escaped so that a stored number cannot change the query
        if(!TextUtils.isEmpty((CharSequence)msg)) {
            // With a number of 555 this appends " OR deviceFilter LIKE '%555%'", matching any
            // filter that contains the number.
            stringBuilder.append(" OR deviceFilter LIKE " + DatabaseUtils.sqlEscapeString("%" + (String)msg + "%"));
        }

        if(!TextUtils.isEmpty((CharSequence)string)) {
            stringBuilder.append(" OR deviceFilter LIKE " + DatabaseUtils.sqlEscapeString("%" + string + "%"));
        }

        ej.d_2.a.a("selectBuilder.toString(): " + stringBuilder.toString());

        // No selection arguments are passed because the values are already escaped into the
        // string; "_id DESC" puts the highest IDs first.
        this.cursor = this.getContentResolver().query(CarContract.CONTENT_URI, (String[])null, stringBuilder.toString(), (String[])null, "_id DESC");
        this.startManagingCursor(this.cursor);

        // The two arrays are paired by position: name goes to the name view, sync to the sync
        // view, and so on up to color.
        SimpleCursorAdapter adapter = new ListItemAdapter(this, this, this.cursor, new String[]{"name", "sync", "description", "owner", "color"}, new int[]{R.id.manage_cars_item_name, R.id.manage_cars_item_sync, R.id.manage_cars_item_description, R.id.manage_cars_item_owner, R.id.manage_cars_color});
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider's result lacks
        // sync, owner or color.
        adapter.setViewBinder(new CarsSyncViewBinder(this, this.cursor.getColumnIndexOrThrow("sync"), this.cursor.getColumnIndexOrThrow("owner"), this.cursor.getColumnIndexOrThrow("color")));

        this.getListView().setAdapter(adapter);

        this.listView2.setItemsCanFocus(false);
        this.listView2.setOnItemClickListener(this.itemClickListener);
        this.listView2.setOnItemLongClickListener(this.itemLongClickListener);

        this.itemBackground = new StateListDrawable();

        // The pressed state must be added before the empty state set, because an empty set matches
        // every state and would otherwise always win.
        this.itemBackground.addState(new int[]{android.R.attr.state_pressed}, this.getResources().getDrawable(R.drawable.sh_list_item_pressed));
        this.itemBackground.addState(new int[0], this.getResources().getDrawable(R.drawable.sh_list_item_selected));
    }

    public final m_2 actionBarHelper;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    /**
     * Maps a car ID to its running RepairTrackTask; deleteCar reads and fills it.
     */
    public final HashMap deletingCars = new HashMap();

    public final CheckRowClickListener callbackHelper;


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.cars_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public final androidx.appcompat.app.c_2 clickListener;


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handled actions return true; the home and synchronize-all cases break and still reach
        // super.onOptionsItemSelected.
        switch(item.getItemId()) {
            case 100: {
                Intent intent = new Intent(this, CarDetailActivity.class);
                intent.putExtra("carId", this.selectedCarId);
                // The request code 100 is the same value as the menu item ID.
                this.startActivityForResult(intent, 100);  // Activity will be CarDetailActivity
                return true;
            }
            case 101: {   // delete car
                CarsActivity carsActivity = this;

                Object[] objectArray = new Object[0];
                ej.d_2.a.a("Show alert dialog.", objectArray);

                // The dialog cannot be cancelled, so the user must answer yes or no.
                AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(carsActivity);
                alertDialogBuilder1.setTitle(R.string.are_you_sure_question)
                        .setMessage(R.string.car_will_be_permanently_deleted)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new g_2(carsActivity, 7))
                        .setNegativeButton(R.string.no, new DialogButtonListener2(8));

                AlertDialog alertDialog1 = alertDialogBuilder1.create();
                alertDialog1.show();
                return true;
            }

            case 211: {   // synchronize
                long carId = this.selectedCarId;

                MyTracksProviderUtilsImpl carRepository = new MyTracksProviderUtilsImpl(this.getContentResolver(), 22);

                Car locCar = carRepository.getCarById(carId);

                // Only cars whose sync value is 0 or -1 are queued; any other value returns
                // without syncing.
                if (locCar.sync != 0 && locCar.sync != (-1)) {
                    return true;
                }

                Object[] objectArray = new Object[0];
                ej.d_2.a.a("synchronize car, car.id(): " + carId, objectArray);
                SyncManager.getInstance(this.getApplicationContext()).syncCar(carId);
                return true;
            }
            case android.R.id.home: {  // android.R.id.home
                // Calls onBackPressed, then breaks, so the superclass also sees the item.
                super.onBackPressed();
                break;
            }
            case R.id.menu_synchronize_all: {
                Object[] objectArray = new Object[0];
                ej.d_2.a.a("Synchronize all cars!", objectArray);
                // The server-side sync is requested first, then each local unsynced car is queued
                // one by one; a null list skips the loop.
                SyncManager.getInstance(this.getApplicationContext()).syncServerCars(true);
                MyTracksProviderUtilsImpl carProviderUtils = new MyTracksProviderUtilsImpl(this.getContentResolver(), 22);

                ArrayList unsyncedTracks = carProviderUtils.getUnsyncedCars();
                if(unsyncedTracks != null) {
                    Iterator iterator = unsyncedTracks.iterator();
                    while(iterator.hasNext()) {
                        Object car = iterator.next();
                        Object[] logArgs = new Object[0];
                        ej.d_2.a.a("synchronize car: " + ((Car)car).id, logArgs);
                        SyncManager.getInstance(this.getApplicationContext()).syncCar(((Car)car).id);
                    }
                }
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The holder is finished only if one was stored.
        ActionModeHolder actionModeHolder = this.loader;
        if (actionModeHolder != null) {
            actionModeHolder.finish();
        }

        ListView listView = this.getListView();
        // With an empty adapter the count is 0 and no row is touched; invalidateViews then redraws
        // the rows so the unchecked state shows.
        int n = listView.getAdapter().getCount();
        for (int j = 0; j < n; ++j) {
            listView.setItemChecked(j, false);
        }
        this.listView2.invalidateViews();
    }

    public final ItemClickHandler itemClickListener;
    public final CheckBoxLongClickListener itemLongClickListener;

}
