/*
 * Stores a car and one unsynced track in the local provider, then fires the SYNCHRONIZE_ALL
 * broadcast at the app's package. It polls until the track has a server id, or until about ten
 * seconds pass. Three results are asserted: the track got a server id, the car's lastUpdate was
 * refreshed, and, with geofences enabled, a geofence sync time was stored. setUp resets
 * SyncManager's shared instance so that this run builds its own.
 */
package com.synovia.mycartracks.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.database.DatabaseProvider;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.sync.SyncManager;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.TestWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartHost;
import stubs.server.StandInProcess;

/**
 * An automation app's "synchronize all" (TaskerReceiver): the unsynced tracks go to the server with
 * their cars through SyncManager, and with geofences on, their sync time is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerSyncTest {
    private StandInProcess server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandInProcess.start();
        StartHost.createProviders(context);
        TestWork.start(context);
        // Clears the static singleton, so no SyncManager left by an earlier test in the same
        // process is reused here.
        SyncManager.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void synchronizeAllSendsTheTracksAndStoresTheGeofenceSyncTime() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        // Geofences are enabled here, and the last assertion depends on it: the stored geofence
        // sync time only matters with this flag on.
        prefs.edit().putInt("preference_required_steps", -1).putBoolean("preference_geofences_enabled", true).commit();
        AppUtils.setUserEmail(prefs, "driver@example.org");
        MyTracksProviderUtilsImpl utils = DatabaseProvider.getProviderUtils(context);
        Car car = new Car();
        car.brand = "Octavia";
        // Starts at -1, so the later "> 0" check proves the sync wrote a new value.
        car.lastUpdate = -1L;
        Track track = new Track();
        track.name = "To work";
        // Links the track to the car through the id parsed from the insert's returned Uri.
        track.carId = ContentUris.parseId(utils.insertCar(car));
        track.stats.startTime = 1_000_000L;
        track.stats.stopTime = 1_003_000L;
        long trackId = ContentUris.parseId(utils.insertTrack(track));

        // setPackage keeps the broadcast inside this app, so the manifest receiver gets it.
        context.sendBroadcast(new Intent("com.synovia.mycartracks.action.SYNCHRONIZE_ALL").setPackage(context.getPackageName()));
        // Polls at most 200 × 50 ms, about 10 s. Each round idles the main looper so that posted
        // callbacks run, and the loop stops as soon as serverId turns positive.
        for (int wait = 0; wait < 200 && utils.getTrackById(trackId).serverId <= 0; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The assertions re-read the rows from the provider, because the in-memory track and car
        // objects are not updated by the sync.
        assertTrue(utils.getTrackById(trackId).serverId > 0);
        assertTrue(utils.getCarById(track.carId).lastUpdate > 0);
        assertTrue(prefs.getLong("preference_last_geofence_sync_time", 0) > 0);
    }
}
