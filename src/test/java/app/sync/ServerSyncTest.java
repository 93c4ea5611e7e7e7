/*
 * Robolectric tests of ServerSync against a local server process that is started once for the
 * class and stopped after it. Each test registers MyTracksProvider, inserts rows through the
 * provider utilities, runs a ServerSync with a chosen syncType (in these tests 1 syncs cars, 2
 * downloads tracks in a time window and 3 uploads) and then checks the database. The first value
 * of the returned Triple tells whether the sync succeeded.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;

import app.database.DatabaseProvider;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;

import kotlin.Triple;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import provider.MyTracksProvider;
import provider.TrackpointProviderContract;
import stubs.server.StandInProcess;

/**
 * Car sync as SyncWorker2 runs it: ServerSync posts to the server's inputSync3Servlet (the stand-in
 * server, reached at the placeholder host through the run's hosts setting) and writes the reply
 * back through the provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerSyncTest {

    /**
     * One account address shared by every sync request in these tests.
     */
    private static final String EMAIL = "driver@example.org";
    private static StandInProcess server;

    private Context context;
    private MyTracksProviderUtilsImpl utils;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server process serves all tests in the class.
        server = StandInProcess.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The provider is registered before each test so that utils reads and writes through
        // MyTracksProvider.
        Robolectric.setupContentProvider(MyTracksProvider.class, MyTracksProvider.AUTHORITY);
        utils = DatabaseProvider.getProviderUtils(context);
    }

    private Car insertCar(String brand, long serverId, int sync) {
        Car car = new Car();
        car.brand = brand;
        car.lastUpdate = serverId;
        // lastUpdate carries the car's server id in these tests: -1 for a car the server has not
        // seen, a positive value for one it knows; sync is the local sync flag.
        car.sync = sync;
        // The row id is parsed from the returned content URI and put back on the car, so the later
        // lookups by id work.
        car.id = ContentUris.parseId(utils.insertCar(car));
        return car;
    }

    @Test
    public void uploadedCarGetsItsServerIdAndStaysAfterTheCarSync() throws Exception {
        Car car = insertCar("Skoda", -1L, 1);
        ServerSync upload = new ServerSync(EMAIL, car, null, null, context, 1);
        upload.syncType = 3;
        Triple<Boolean, Long, Long> result = upload.sync(AppUtils.buildCarJson(car.lastUpdate, car), null, null);
        assertTrue(result.getFirst());
        // The upload writes the server-assigned id into the stored car, so it is re-read from the
        // database; the in-memory car still holds -1.
        long serverId = utils.getCarById(car.id).lastUpdate;
        assertTrue(serverId > 0);

        ServerSync cars = new ServerSync(EMAIL, null, null, null, context, 1);
        cars.syncType = 1;
        assertTrue(cars.sync(null, null, null).getFirst());
        // After a full car sync, the uploaded car must still be found by that server id.
        assertNotNull(utils.getCarByServerId(serverId));
    }

    @Test
    public void carSyncRemovesASyncedCarThatTheServerNoLongerLists() throws Exception {
        // Server id 777 with flag 1 makes this car look already synced; the second car, with -1
        // and flag 0, exists only locally.
        Car gone = insertCar("Revoked", 777L, 1);
        Car local = insertCar("Local only", -1L, 0);
        ServerSync cars = new ServerSync(EMAIL, null, null, null, context, 1);
        cars.syncType = 1;
        assertTrue(cars.sync(null, null, null).getFirst());
        assertNull(utils.getCarById(gone.id));
        assertEquals("Local only", utils.getCarById(local.id).brand);
    }

    @Test
    public void uploadedTrackComesBackWithItsPointsFromTheServerTracks() throws Exception {
        Car car = insertCar("Octavia", -1L, 1);
        Track track = new Track();
        track.name = "To work";
        track.carId = car.id;
        // Start and stop at 1,000,000 and 1,003,000 ms, inside the download window of 0 to
        // 2,000,000 used below.
        track.stats.startTime = 1_000_000L;
        track.stats.stopTime = 1_003_000L;
        track.id = ContentUris.parseId(utils.insertTrack(track));
        ContentValues[] points = new ContentValues[3];
        // Three points taken at 1,000,000, 1,001,000 and 1,002,000 ms, each 0.001 degrees of
        // latitude further than the last.
        for (int i = 0; i < 3; i++) {
            Location location = new Location("gps");
            location.setLatitude(48.1 + i * 0.001);
            location.setLongitude(17.1);
            location.setTime(1_000_000L + i * 1000);
            points[i] = MyTracksProviderUtilsImpl.locationToContentValues(location, track.id);
        }
        // The points are tied to the track by its local row id and bulk-inserted through the
        // trackpoint content URI.
        context.getContentResolver().bulkInsert(TrackpointProviderContract.CONTENT_URI, points);

        ServerSync upload = new ServerSync(EMAIL, car, utils.getTrackpoints(track.id), track, context, 1);
        upload.syncType = 3;
        // The JSON is built from the in-memory car and track, whose server ids have not been read
        // back from the database.
        assertTrue(upload.sync(AppUtils.buildCarJson(car.lastUpdate, car),
                AppUtils.buildTrackpointsJson(track.serverId, utils.getTrackpoints(track.id), null),
                AppUtils.buildTrackJson(track.serverId, car.lastUpdate, track)).getFirst());
        long serverId = utils.getTrackById(track.id).serverId;
        assertTrue(serverId > 0);
        // Deleting the local track means a row with that server id can only come back through the
        // download below.
        utils.deleteTrack(track.id);

        ServerSync download = new ServerSync(EMAIL, null, null, null, context, 1);
        download.syncType = 2;
        // The window 0 to 2,000,000 ms covers the uploaded track's times of 1,000,000 to
        // 1,003,000.
        download.syncStartTime = 0L;
        download.syncEndTime = 2_000_000L;
        assertTrue(download.sync(null, null, null).getFirst());
        // The track is looked up by server id because its original local row was deleted.
        Track back = utils.queryTrack("serverId=" + serverId);
        assertEquals("To work", back.name);
        assertEquals(3, utils.getTrackpoints(back.id).size());
    }

    @Test
    public void noRequestWithoutAnAccount() {
        ServerSync cars = new ServerSync(null, null, null, null, context, 1);
        cars.syncType = 1;
        // With a null e-mail the sync must report failure in the Triple's first value.
        assertFalse(cars.sync(null, null, null).getFirst());
    }
}
