package com.synovia.mycartracks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.WorkInfo;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.worker.GeofenceWorker;
import com.synovia.mycartracks.worker.TestWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import start.StartHost;
import stubs.server.StandInProcess;

/**
 * Geofences from the settings hub's two entries: switching geofences on in GeofenceSettingsActivity
 * syncs the user's geofence alerts from the server (GeofenceWorker) and stores them, and the list
 * GeofencesActivity shows them and syncs them again from its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofencesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StartHost.createProviders(context);
        TestWork.start(context);
        prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        prefs.edit().putString("preference_user_email", "driver@example.org").commit();
    }

    @Test
    public void switchingGeofencesOnSyncsTheUsersGeofencesWhichTheListShows() throws Exception {
        StandInProcess server = StandInProcess.start();
        try {
            syncFromSettingsAndList();
        } finally {
            server.stop();
        }
    }

    private void syncFromSettingsAndList() throws Exception {
        GeofenceSettingsActivity settings = Robolectric.buildActivity(GeofenceSettingsActivity.class).setup().get();
        ListView rows = settings.getListView();
        // populateItems lays out the shadow ListView's rows so the first item, which turns
        // geofences on, can be clicked.
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);
        assertTrue(prefs.getBoolean("preference_geofences_enabled", false));
        // The first GeofenceWorker run must succeed before the list opens, so the two alerts from
        // the server are already stored.
        assertEquals(WorkInfo.State.SUCCEEDED, TestWork.awaitRuns(context, GeofenceWorker.class, 1).get(0).getState());

        GeofencesActivity list = Robolectric.buildActivity(GeofencesActivity.class).setup().get();
        assertEquals(2, list.getListView().getAdapter().getCount());

        // The menu sync starts a second run, checked at index 1; idle then lets the success toast
        // post.
        shadowOf(list).clickMenuItem(R.id.menu_synchronize_all);
        assertEquals(WorkInfo.State.SUCCEEDED, TestWork.awaitRuns(context, GeofenceWorker.class, 2).get(1).getState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.info_data_successfully_synced), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getListView().getAdapter().getCount());
    }

    @Test
    public void theListSyncsNothingWhileGeofencesAreOff() throws Exception {
        GeofencesActivity list = Robolectric.buildActivity(GeofencesActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_synchronize_all);
        // With geofences off no GeofenceWorker run is started, so the list stays empty and its
        // empty view shows, 0 being View.VISIBLE.
        assertTrue(TestWork.awaitRuns(context, GeofenceWorker.class, 0).isEmpty());
        assertEquals(0, list.getListView().getAdapter().getCount());
        assertEquals(0, ((TextView) list.findViewById(R.id.empty_geofences)).getVisibility());
    }
}
