package com.synovia.mycartracks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;

import app.callbacks.MainFragment;
import app.database.DatabaseProvider;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import colorpicker.ColorPickerView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.SyncWorker2;
import com.synovia.mycartracks.worker.TestWork;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.StartHost;
import stubs.server.StandInProcess;

/** The vehicle list (CarsActivity3 with CarsFragment), as the more-menu, the car pickers and the home screen's car button open it, and CarDetailActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CarsScreensTest {

    /**
     * Shared by every test of the class; started in startServer and stopped after the last test.
     */
    private static StandInProcess server;
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private MyTracksProviderUtilsImpl cars;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInProcess.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void createProviders() throws Exception {
        // Providers and the test WorkManager are set up again before each test, along with the
        // preferences and provider utilities the tests read.
        StartHost.createProviders(context);
        prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        cars = DatabaseProvider.getProviderUtils(context);
        TestWork.start(context);
    }

    /**
     * Inserts a car with the given brand, model and sync flag and returns the row id parsed from
     * the insert URI; the tests use sync 0 for an unsynchronized car and 1 for a synchronized one.
     */
    private long car(String name, String description, int sync) {
        Car car = new Car();
        car.brand = name;
        car.model = description;
        car.sync = sync;
        return ContentUris.parseId(cars.insertCar(car));
    }

    private static CarsActivity3 open(Intent intent) {
        CarsActivity3 activity = Robolectric.buildActivity(CarsActivity3.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Ten looper passes with 20 ms sleeps, about 200 ms in all, giving background loads time to
     * post their results back to the main thread.
     */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The row of the car whose title starts with name. */
    private static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.a_cars_recycler_view);
        // Only rows attached as children are searched; when no title matches the result is null,
        // which the deletion and sync tests use to check that a row is absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.li_item_cars_title)).getText().toString().startsWith(name)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Runs an item of the context toolbar shown after a long press, asserts that it was handled,
     * then idles so the list refreshes.
     */
    private static void contextAction(CarsActivity3 activity, int item) {
        Toolbar bar = activity.findViewById(R.id.context_toolbar);
        assertTrue(bar.getMenu().performIdentifierAction(item, 0));
        idle();
    }

    @Test
    public void theListShowsEachCarWithItsSyncStateAndAPickedCarIsUsedOrReturned() {
        // Van is unsynchronized and selected, Sedan synchronized and not selected, so the two rows
        // show opposite selected and sync markers.
        long van = car("Van", "Transit", 0);
        long sedan = car("Sedan", null, 1);
        AppUtils.setSelectedCarId(van, prefs);

        CarsActivity3 list = open(new Intent(context, CarsActivity3.class));
        View vanRow = row(list, "Van");
        assertEquals("Van - Transit", ((TextView) vanRow.findViewById(R.id.li_item_cars_title)).getText().toString());
        // A car whose sync is 0 shows the private-vehicle text as its description.
        assertEquals(context.getString(R.string.your_private_vehicle), ((TextView) vanRow.findViewById(R.id.li_item_cars_description)).getText().toString());
        assertEquals(View.VISIBLE, vanRow.findViewById(R.id.li_item_cars_selected_state).getVisibility());
        assertEquals(View.VISIBLE, vanRow.findViewById(R.id.li_item_cars_sync_state).getVisibility());
        View sedanRow = row(list, "Sedan");
        // With a null model the title is the brand alone, without the " - " separator.
        assertEquals("Sedan", ((TextView) sedanRow.findViewById(R.id.li_item_cars_title)).getText().toString());
        assertEquals(View.GONE, sedanRow.findViewById(R.id.li_item_cars_selected_state).getVisibility());
        assertEquals(View.GONE, sedanRow.findViewById(R.id.li_item_cars_sync_state).getVisibility());

        // In plain list mode a tap stores the car as selected and closes the list.
        sedanRow.findViewById(R.id.li_item_cars_parent_view).performClick();
        assertEquals(sedan, AppUtils.getSelectedCarId(prefs));
        assertTrue(list.isFinishing());

        // As the track detail's and the add-track screen's car picker: the car passed in is marked and the tapped one goes back.
        CarsActivity3 picker = open(new Intent(context, CarsActivity3.class).putExtra("pickCar", true).putExtra("currentCarId", van));
        // In pick mode the marked row follows the currentCarId extra, not the stored selection,
        // which is Sedan at this point.
        assertEquals(View.VISIBLE, row(picker, "Van").findViewById(R.id.li_item_cars_selected_state).getVisibility());
        assertEquals(View.GONE, row(picker, "Sedan").findViewById(R.id.li_item_cars_selected_state).getVisibility());
        row(picker, "Sedan").findViewById(R.id.li_item_cars_parent_view).performClick();
        // The picked id comes back in resultCarId with RESULT_OK and is also stored as the
        // selected car.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(sedan, shadowOf(picker).getResultIntent().getLongExtra("resultCarId", -1L));
        assertEquals(sedan, AppUtils.getSelectedCarId(prefs));
    }

    @Test
    public void theHomeScreenShowsTheSelectedCarAndTheOnePickedInTheList() throws Exception {
        prefs.edit().putInt("preference_required_steps", -1).commit();
        long van = car("Van", "Transit", 1);
        car("Sedan", null, 1);
        AppUtils.setSelectedCarId(van, prefs);
        ActivityController<MainActivity3> main = Robolectric.buildActivity(MainActivity3.class).setup();
        // The home page is looked up by its fragment tag "f0".
        MainFragment home = (MainFragment) main.get().getSupportFragmentManager().findFragmentByTag("f0");
        carShown(home, "Van");

        // Clears earlier started intents so the next one read is the one the car button starts.
        shadowOf(main.get()).clearNextStartedActivities();
        home.selectedCarButton.performClick();
        // The intent the car button started is built into a real list activity, so the tap below
        // goes through the same path a user would.
        CarsActivity3 list = open(shadowOf(main.get()).getNextStartedActivity());
        row(list, "Sedan").findViewById(R.id.li_item_cars_parent_view).performClick();
        // Pausing and resuming the main activity is the step after which the home screen is
        // expected to show the new selection.
        main.pause().resume();
        carShown(home, "Sedan");
    }

    /** Waits for the home screen's car button (its car is looked up off the main thread). */
    private static void carShown(MainFragment home, String name) throws InterruptedException {
        // Up to 50 rounds, each with the 200 ms idle and a further 50 ms sleep, before the final
        // assert.
        for (int i = 0; i < 50 && !name.equals(home.selectedCarButton.getText().toString()); i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(name, home.selectedCarButton.getText().toString());
    }

    @Test
    public void aCarIsAddedEditedAndDeleted() {
        CarsActivity3 list = open(new Intent(context, CarsActivity3.class));
        // The add button starts CarDetailActivity; that started intent is built into the detail
        // screen used below.
        list.findViewById(R.id.a_cars_add_car).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, add).setup().get();
        ((TextView) detail.findViewById(R.id.a_car_detail_name)).setText("Pickup");
        ((TextView) detail.findViewById(R.id.a_car_detail_description)).setText("Hilux");
        ((TextView) detail.findViewById(R.id.a_car_detail_odometer_start)).setText("12.5");
        // Saving finishes the detail; the list shows the new car only after idle.
        detail.toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0);
        assertTrue(detail.isFinishing());
        idle();

        View pickupRow = row(list, "Pickup");
        assertEquals("Pickup - Hilux", ((TextView) pickupRow.findViewById(R.id.li_item_cars_title)).getText().toString());
        // getChildItemId returns the adapter's stable id for the row, used here as the provider id
        // of the new car.
        long id = ((RecyclerView) list.findViewById(R.id.a_cars_recycler_view)).getChildItemId(pickupRow);
        // The odometer start typed as 12.5 is read back as 12500.0 in fuelConsumption, a factor of
        // 1000.
        assertEquals(12500.0, cars.getCarById(id).fuelConsumption, 0.001);

        pickupRow.findViewById(R.id.li_item_cars_parent_view).performLongClick();
        contextAction(list, R.id.menu_edit);
        // The edit action starts the detail with the car's id in the carId extra, so the form
        // opens with the stored model.
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(id, edit.getLongExtra("carId", -1L));
        detail = Robolectric.buildActivity(CarDetailActivity.class, edit).setup().get();
        assertEquals("Hilux", ((TextView) detail.findViewById(R.id.a_car_detail_description)).getText().toString());
        ((TextView) detail.findViewById(R.id.a_car_detail_description)).setText("Ranger");
        detail.toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0);
        // The provider is updated right after save; the row title changes only after the list
        // reloads.
        assertEquals("Ranger", cars.getCarById(id).model);
        idle();
        assertEquals("Pickup - Ranger", ((TextView) row(list, "Pickup").findViewById(R.id.li_item_cars_title)).getText().toString());

        row(list, "Pickup").findViewById(R.id.li_item_cars_parent_view).performLongClick();
        contextAction(list, R.id.menu_delete);
        assertNull(cars.getCarById(id));
        assertNull(row(list, "Pickup"));
    }

    @Test
    public void aCarsColourIsPickedAndStored() {
        long van = car("Van", "Transit", 0);
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class,
                new Intent(context, CarDetailActivity.class).putExtra("carId", van)).setup().get();
        detail.findViewById(R.id.a_car_detail_choose_color).performClick();
        idle();
        // The colour chooser is an AlertDialog whose ColorPickerView is found by walking the
        // dialog's view tree.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = picker(dialog.getWindow().getDecorView());
        // 200, 30 and 90 on the three sliders give Color.rgb(200, 30, 90), which save stores and
        // the test reads from year.
        picker.red.setProgress(200);
        picker.green.setProgress(30);
        picker.blue.setProgress(90);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        detail.toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0);
        assertEquals(Color.rgb(200, 30, 90), cars.getCarById(van).year);
    }

    /**
     * Depth-first search that returns the first ColorPickerView in the tree, or null; for a view
     * that is not a ViewGroup the loop does not run.
     */
    private static ColorPickerView picker(View view) {
        if (view instanceof ColorPickerView) {
            return (ColorPickerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ColorPickerView found = picker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theServersRightsHideAddAndDelete() {
        // User details JSON with the add and delete permissions set to false.
        prefs.edit().putString("preference_user_details", "{\"addCarAllowed\":false,\"deleteCarAlllowed\":false}").commit();
        car("Van", "Transit", 0);
        CarsActivity3 list = open(new Intent(context, CarsActivity3.class));
        assertEquals(View.GONE, list.findViewById(R.id.a_cars_add_car).getVisibility());

        row(list, "Van").findViewById(R.id.li_item_cars_parent_view).performLongClick();
        Toolbar bar = list.findViewById(R.id.context_toolbar);
        // The context bar still appears and edit stays visible; only delete is hidden.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.getMenu().findItem(R.id.menu_edit).isVisible());
        assertFalse(bar.getMenu().findItem(R.id.menu_delete).isVisible());
    }

    @Test
    public void aCarIsSyncedFromTheContextBarAndItsRowShowsIt() throws Exception {
        // Stores a user email before syncing; the unsynchronized car starts with its sync marker
        // visible.
        AppUtils.setUserEmail(prefs, "driver@example.org");
        long van = car("Van", "Transit", 0);
        CarsActivity3 list = open(new Intent(context, CarsActivity3.class));
        assertEquals(View.VISIBLE, row(list, "Van").findViewById(R.id.li_item_cars_sync_state).getVisibility());

        row(list, "Van").findViewById(R.id.li_item_cars_parent_view).performLongClick();
        contextAction(list, R.id.menu_synchronize);
        // The context bar's sync runs SyncWorker2 once; its success is expected to set sync to 1
        // and a positive lastUpdate on the car.
        assertEquals(WorkInfo.State.SUCCEEDED, TestWork.awaitRuns(context, SyncWorker2.class, 1).get(0).getState());
        assertEquals(1, cars.getCarById(van).sync);
        assertTrue(cars.getCarById(van).lastUpdate > 0);
        idle();
        // The row's sync marker is checked only after the list has reloaded.
        assertEquals(View.GONE, row(list, "Van").findViewById(R.id.li_item_cars_sync_state).getVisibility());
        // the work's end reaches the main thread after the run: let it arrive while this test's WorkManager stands
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void theCarsTheServerHoldsComeIntoTheListOnSync() throws Exception {
        AppUtils.setUserEmail(prefs, "fleet@example.org");
        long truck = car("Truck", "Actros", 0);
        // Syncs the truck once, directly, so the server holds a copy; the value then in lastUpdate
        // is kept as serverId and used to find the car again.
        TestWork.run(context, new OneTimeWorkRequest.Builder(SyncWorker2.class).setInputData(new Data.Builder()
                .putString("action", "com.synovia.mycartracks.SYNC_CAR_ACTION").putLong("carId", truck).build()).build());
        long serverId = cars.getCarById(truck).lastUpdate;
        assertTrue(serverId > 0);
        // Deleting the truck locally leaves it only on the server, so it is absent from the list
        // before the sync.
        cars.deleteCar(truck);
        car("Van", "Transit", 0);
        CarsActivity3 list = open(new Intent(context, CarsActivity3.class));
        assertNull(row(list, "Truck"));

        // The list's listener starts the sync and reports the item as not handled.
        list.toolbar.getMenu().performIdentifierAction(R.id.menu_synchronize_all, 0);
        // Index 1 is the second SyncWorker2 run; the first was the direct run above.
        assertEquals(WorkInfo.State.SUCCEEDED, TestWork.awaitRuns(context, SyncWorker2.class, 2).get(1).getState());
        assertEquals("Truck", cars.getCarByServerId(serverId).brand);
        idle();
        // After idle the truck fetched from the server shows as a row again.
        assertTrue(row(list, "Truck") != null);
    }
}
