/*
 * Drives the location-sharing screen under Robolectric, once against a server from StandInProcess
 * and once with none running. The test polls the adapter until each load or change has arrived.
 * Dialogs are answered by finding their EditText and clicking the positive button, and rows become
 * reachable by laying the RecyclerView out by hand. The selected car's brand, model and lastUpdate
 * are first rewritten in the database, which sets the row title and decides whether a share may be
 * made.
 */
package com.synovia.mycartracks.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.database.DatabaseProvider;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.TestWork;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import provider.StatusRecord;
import stubs.server.StandInProcess;

/**
 * The more-menu's location shares: the list comes from the server, a new share is made for the
 * selected car, a tap hands its link to the system share sheet and the row's menu prolongs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLocationActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aShareIsCreatedSharedAndProlonged() throws Exception {
        // Started inside this test and stopped in finally, so the other test runs with no server
        // answering.
        StandInProcess server = StandInProcess.start();
        try {
            selectedCar(7L);
            ShareLocationActivity activity = Robolectric.buildActivity(ShareLocationActivity.class).setup().get();
            // The first load ends with an empty list that is not null; null means the load has not
            // arrived yet.
            await(() -> activity.sharesAdapter.sharings != null && activity.sharesAdapter.sharings.isEmpty());

            activity.findViewById(R.id.a_share_location_add).performClick();
            // The add button opens a minutes dialog. Entering 60 creates one share whose startTime
            // lies at least 59 minutes ahead, which leaves slack for the time already spent.
            enterMinutes(60);
            await(() -> activity.sharesAdapter.getItemCount() == 1);
            StatusRecord share = (StatusRecord) activity.sharesAdapter.sharings.get(0);
            long expires = share.startTime;
            assertTrue(expires > System.currentTimeMillis() + 59 * 60_000L);
            RecyclerView list = activity.recyclerView;
            // Measuring and laying out by hand makes the list create its rows, so getChildAt(0)
            // returns the first one.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            View row = list.getChildAt(0);
            // The title joins the brand and model written in selectedCar.
            assertEquals("Skoda - Octavia", ((TextView) row.findViewById(R.id.li_item_share_location_title)).getText().toString());

            // Tapping the row hands a send intent to the chooser, and that intent's text starts
            // with the share link carrying the id.
            row.performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://www.tracker.example/shareLocation?id="));

            // A long click shows the context toolbar. Its add-custom entry prolongs the share by
            // the minutes entered, 30 here, so the time moves at least 30 minutes past the old
            // value.
            row.performLongClick();
            ((Toolbar) activity.findViewById(R.id.context_toolbar)).getMenu().performIdentifierAction(R.id.menu_add_custom, 0);
            enterMinutes(30);
            await(() -> ((StatusRecord) activity.sharesAdapter.sharings.get(0)).startTime >= expires + 30 * 60_000L);
        } finally {
            server.stop();
        }
    }

    /** A server that does not answer leaves the list empty with its message; an unsynced car sends no request. */
    @Test
    public void noServerAndAnUnsyncedCarAreTold() throws Exception {
        // Here no server is running and the car's lastUpdate is -1.
        selectedCar(-1L);
        ShareLocationActivity activity = Robolectric.buildActivity(ShareLocationActivity.class).setup().get();
        // When the load fails, the list becomes non-null but stays empty.
        await(() -> activity.sharesAdapter.sharings != null);
        assertEquals(0, activity.sharesAdapter.getItemCount());
        // The loader's toast is posted to the main thread after its result.
        await(() -> context.getString(R.string.share_location_load_problem).equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.a_share_location_add).performClick();
        // With lastUpdate at -1, the add is stopped with the sync-first toast and no request is
        // sent.
        enterMinutes(60);
        assertEquals(context.getString(R.string.sync_your_vehicle_first), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Takes the user and synced car from TestWork, then writes the brand, the model and the given
     * lastUpdate into the selected car's row.
     */
    private void selectedCar(long serverId) {
        TestWork.userWithSyncedCar(context);
        Car car = DatabaseProvider.getProviderUtils(context).getCarById(
                AppUtils.getSelectedCarId(context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE)));
        car.brand = "Skoda";
        car.model = "Octavia";
        car.lastUpdate = serverId;
        DatabaseProvider.getProviderUtils(context).updateCar(car);
    }

    private static void enterMinutes(int minutes) {
        // Idled first, so the dialog opened by the click is the latest one; idled again
        // afterwards, so the work posted by the positive button runs.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText(String.valueOf(minutes));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search for the first EditText under view. It returns null when there is none,
     * and enterMinutes then fails with an exception.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText edit = findEdit(((ViewGroup) view).getChildAt(i));
            if (edit != null) {
                return edit;
            }
        }
        return null;
    }

    /**
     * Polls up to 200 times at 50 ms, ten seconds in all, running the main looper each time; the
     * final assert makes a timeout fail the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int wait = 0; wait < 200 && !done.getAsBoolean(); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
