/*
 * Tests the provider's tables by writing rows and reading them back, mixing
 * MyTracksProviderUtilsImpl calls with raw ContentResolver inserts, queries, updates and deletes.
 * Each test covers one group: cars, a track with its points and its join with cars, a job with its
 * customer and logs, and a geofence with its alert. Each test ends by deleting what it made. The
 * track and job tests also check that the points and logs went with the deleted row.
 */
package provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;

import app.database.DatabaseProvider;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.Job;
import com.synovia.mycartracks.model.JobCustomer;
import com.synovia.mycartracks.model.JobLog;
import com.synovia.mycartracks.model.Trackpoint;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The track database as the app reads and writes it: through the ContentResolver and the provider utils. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyTracksProviderTest {

    private Context context;
    private ContentResolver resolver;
    private MyTracksProviderUtilsImpl utils;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Robolectric registers the manifest's providers only for the manifest's application.
        Robolectric.setupContentProvider(MyTracksProvider.class, MyTracksProvider.AUTHORITY);
        resolver = context.getContentResolver();
        utils = DatabaseProvider.getProviderUtils(context);
    }

    @Test
    public void carsStartWithTheDefaultCarAndKeepTheirFields() {
        // A fresh database already holds a default car under id 9999, whose brand is the
        // default_car_name string; the track test links to it too.
        Car first = utils.getCarById(9999);
        assertNotNull(first);
        assertEquals(context.getString(com.synovia.mycartracks.R.string.default_car_name), first.brand);

        Car car = new Car();
        car.brand = "Skoda";
        car.model = "Octavia";
        car.licensePlate = "a@example.org,b@example.org";
        // 0xFF00FF00 has its sign bit set, so this checks that a negative int round-trips
        // unchanged.
        car.year = 0xFF00FF00;
        car.lastUpdate = 42;
        // licensePlate and color get arbitrary text to show that the columns store strings as
        // given.
        car.color = "owner@example.org";
        car.fuelConsumption = 12345.5;
        long id = ContentUris.parseId(utils.insertCar(car));

        // The lookup by server id 42 finds the car through the lastUpdate value set above.
        Car read = utils.getCarByServerId(42);
        assertEquals(id, read.id);
        assertEquals("Octavia", read.model);
        assertEquals("a@example.org,b@example.org", read.licensePlate);
        assertEquals(0xFF00FF00, read.year);
        assertEquals("owner@example.org", read.color);
        assertEquals(12345.5, read.fuelConsumption, 0.001);
        // Two cars: the default one and the one just inserted.
        assertEquals(2, utils.getAllCars().size());

        utils.deleteCar(id);
        assertNull(utils.getCarById(id));
    }

    @Test
    public void trackWithPointsAndItsCarInTheTrackList() {
        Track track = new Track();
        track.name = "To work";
        track.carId = 9999;
        track.stats.startTime = 1_000_000L;
        track.stats.totalDistance = 12_500.0;
        long trackId = ContentUris.parseId(utils.insertTrack(track));

        ContentValues[] points = new ContentValues[3];
        for (int i = 0; i < 3; i++) {
            Location location = new Location("gps");
            // Points i = 0..2 lie at latitudes 48.100, 48.101 and 48.102 with times 1,000,000 +
            // i*1000 ms, so the last point's time is 1,002,000.
            location.setLatitude(48.1 + i * 0.001);
            location.setLongitude(17.1);
            location.setTime(1_000_000L + i * 1000);
            location.setSpeed(10f);
            // Converted with the app's own helper and tagged with the track id, then written in
            // one bulkInsert, which returns the row count.
            points[i] = MyTracksProviderUtilsImpl.locationToContentValues(location, trackId);
        }
        assertEquals(3, resolver.bulkInsert(TrackpointProviderContract.CONTENT_URI, points));

        ArrayList<Trackpoint> read = utils.getTrackpoints(trackId);
        assertEquals(3, read.size());
        assertEquals(48.102, read.get(2).getLatitude(), 1e-6);
        assertEquals(1_002_000L, utils.getLastTrackpoint(trackId).getTime());
        // All three points count as unsynced because nothing has marked them yet.
        assertEquals(3, utils.getUnsyncedTrackpoints(trackId).size());
        assertEquals("To work", utils.getTrackById(trackId).name);
        assertEquals(12_500.0, utils.getTrackById(trackId).stats.totalDistance, 0.01);

        // The track list's projection: track columns then car columns, table-qualified.
        String[] columns = new String[TrackCarsContract.TRACK_COLUMNS.length + TrackCarsContract.CAR_COLUMNS.length];
        int n = 0;
        for (String c : TrackCarsContract.TRACK_COLUMNS) columns[n++] = "tracks." + c;
        for (String c : TrackCarsContract.CAR_COLUMNS) columns[n++] = "cars." + c;
        // Ordered by tracks._id descending, so the first row is the newest track, the one just
        // inserted.
        try (Cursor cursor = resolver.query(TrackCarsContract.CONTENT_URI, columns, null, null, "tracks._id DESC")) {
            assertTrue(cursor.moveToFirst());
            // Index 0 is the first track column, the id; index 1 is the name.
            assertEquals(trackId, cursor.getLong(0));
            assertEquals("To work", cursor.getString(1));
            // The car columns start right after all the track columns; the second of them holds
            // the brand of the default car that carId 9999 links to.
            assertEquals(context.getString(com.synovia.mycartracks.R.string.default_car_name),
                    cursor.getString(TrackCarsContract.TRACK_COLUMNS.length + 1));
        }

        utils.deleteTrack(trackId);
        assertNull(utils.getTrackById(trackId));
        // Deleting the track also removed its points.
        assertEquals(0, utils.getTrackpoints(trackId).size());
    }

    @Test
    public void jobWithCustomerAndTimeLogs() {
        JobCustomer customer = new JobCustomer();
        customer.companyName = "ACME";
        customer.personName = "Jane";
        customer.phone = "+421 900 000 000";
        long customerId = ContentUris.parseId(utils.insertJobCustomer(customer));

        Job job = new Job();
        job.customerId = customerId;
        job.serverId = 77;
        job.description = "Repair the gate";
        job.state = "open";
        // customerId links the job to the customer inserted above; serverId 77 is the key the
        // lookup below uses.
        long jobId = ContentUris.parseId(utils.insertJob(job));

        JobLog done = new JobLog();
        done.jobId = jobId;
        done.startTime = 1000;
        done.endTime = 2000;
        utils.insertJobLog(done);
        JobLog open = new JobLog();
        open.jobId = jobId;
        open.startTime = 3000;
        // This log has no end time, which makes it the open log that getOpenJobLog returns.
        utils.insertJobLog(open);

        Job read = utils.getJobByServerId(77);
        assertEquals("Repair the gate", read.description);
        assertEquals("ACME", utils.getJobCustomer(read.customerId).companyName);
        assertEquals(2, utils.getJobLogs(jobId).size());
        assertEquals(3000, utils.getOpenJobLog(jobId).startTime);

        utils.deleteJob(jobId);
        assertNull(utils.getJob(jobId));
        // Deleting the job removed both of its logs.
        assertEquals(0, utils.getJobLogs(jobId).size());
    }

    @Test
    public void geofenceWithItsAlert() {
        ContentValues geofence = new ContentValues();
        geofence.put("latitude", 48.15);
        geofence.put("longitude", 17.11);
        geofence.put("radius", 150f);
        // Raw column names are written through the resolver, without the utils.
        geofence.put("transitiontype", 1);
        Uri geofenceUri = resolver.insert(GeofenceContract.CONTENT_URI, geofence);
        long geofenceId = ContentUris.parseId(geofenceUri);

        ContentValues alert = new ContentValues();
        alert.put("geofenceid", geofenceId);
        alert.put("serverid", 5);
        alert.put("validto", 9_000L);
        resolver.insert(GeofenceAlertContract.CONTENT_URI, alert);

        ContentValues changed = new ContentValues();
        changed.put("validto", 10_000L);
        // The alert is matched by serverid, and exactly one row changes, to 10000.
        assertEquals(1, resolver.update(GeofenceAlertContract.CONTENT_URI, changed, "serverid=?", new String[] {"5"}));
        try (Cursor cursor = resolver.query(GeofenceAlertContract.CONTENT_URI, GeofenceAlertContract.COLUMNS,
                "geofenceid=?", new String[] {Long.toString(geofenceId)}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(10_000L, cursor.getLong(cursor.getColumnIndexOrThrow("validto")));
        }
        // The item URI returned by insert is queried and later deleted directly, without a
        // selection.
        try (Cursor cursor = resolver.query(geofenceUri, GeofenceContract.COLUMNS, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(150f, cursor.getFloat(cursor.getColumnIndexOrThrow("radius")), 0.01f);
        }
        // The alert is deleted before its geofence, and each delete reports one row.
        assertEquals(1, resolver.delete(GeofenceAlertContract.CONTENT_URI, "serverid=?", new String[] {"5"}));
        assertEquals(1, resolver.delete(geofenceUri, null, null));
    }
}
