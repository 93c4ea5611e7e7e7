/*
 * Builds geofence transition intents in the same serialized form the location API uses and hands
 * them synchronously to GeofenceTransitionIntentService.onHandleIntent. The first test stores a
 * job with its geofence. Entering must open a time log for the configured user and mark the job in
 * progress. Leaving must close that log and mark the job done, with both transitions stored. The
 * second test uses a geofence with no job, and its transition must not be stored. setUp turns on
 * job auto logging, sets a zero minimum logging time and sets the user email that the opened log
 * must carry.
 */
package com.synovia.mycartracks.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import app.database.DatabaseProvider;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.synovia.mycartracks.model.Job;
import com.synovia.mycartracks.model.JobLog;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import provider.GeofenceTransitionContract;
import start.StartHost;

/**
 * A geofence transition as the location API delivers it to GeofenceTransitionIntentService (the
 * PendingIntent that GeofenceHelper registers): it is stored, and for a job's geofence with auto
 * logging on, entering opens the job's time log and leaving closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MyTracksProviderUtilsImpl db;

    @Before
    public void setUp() throws Exception {
        StartHost.createProviders(context);
        db = DatabaseProvider.getProviderUtils(context);
        // These preferences are written before any delivery, so the service reads them on every
        // transition in both tests.
        context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE).edit()
                .putBoolean("preference_jobs_auto_logging", true)
                .putBoolean("preference_sends_alert_only_when_recording", false)
                .putBoolean("preference_schedule", false)
                .putInt("preference_jobs_min_auto_logging_time", 0)
                .putString("preference_user_email", "driver@example.org").commit();
    }

    @Test
    public void enteringAJobsGeofenceOpensItsLogAndLeavingClosesIt() {
        Job job = new Job();
        job.state = "open";
        // The job starts open with endTime -1. The transitions then move its state to
        // "in_progress" and later to "done".
        job.endTime = -1;
        com.synovia.mycartracks.model.Geofence place = new com.synovia.mycartracks.model.Geofence();
        place.latitude = 48.1486;
        place.longitude = 17.1077;
        place.radius = 200;
        // The test relies on the insert filling place.id and job.id, which every later lookup and
        // delivery uses.
        db.insertJobWithLogs(place, job, null, null);

        deliver(Geofence.GEOFENCE_TRANSITION_ENTER, place.id);
        // Entering must leave exactly the open log that getOpenJobLog returns for this job.
        JobLog log = db.getOpenJobLog(job.id);
        assertEquals("driver@example.org", log.createUser);
        assertEquals("in_progress", db.getJobByGeofenceId(place.id).state);

        deliver(Geofence.GEOFENCE_TRANSITION_EXIT, place.id);
        // After the exit, no open log remains, and the same log, found by its id, has a start time
        // and an end time no earlier than the start.
        assertNull(db.getOpenJobLog(job.id));
        JobLog closed = db.getJobLog(log.id);
        assertTrue(closed.endTime >= closed.startTime && closed.startTime > 0);
        assertEquals("done", db.getJobByGeofenceId(place.id).state);
        // Both the enter and the exit transitions must have been stored.
        assertEquals(2, transitions());
    }

    @Test
    public void aTransitionOfAGeofenceWithoutJobOrAlertIsNotStored() {
        com.synovia.mycartracks.model.Geofence place = new com.synovia.mycartracks.model.Geofence();
        place.latitude = 48.1486;
        place.longitude = 17.1077;
        place.radius = 200;
        // This geofence is stored with no job, so its transition has nothing to act on.
        long id = android.content.ContentUris.parseId(db.insertGeofence(place));

        deliver(Geofence.GEOFENCE_TRANSITION_ENTER, id);
        assertEquals(0, transitions());
    }

    private void deliver(int transition, long geofenceId) {
        // The request id is the geofence's database id as text. The circle and the transition type
        // match the stored place.
        Geofence geofence = new Geofence.Builder().setRequestId(Long.toString(geofenceId))
                .setCircularRegion(48.1486, 17.1077, 200).setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(transition).build();
        ArrayList<byte[]> list = new ArrayList<>();
        // Each geofence is serialized to a byte array and listed under the same extra keys the
        // location API uses, so the service can parse the intent like a real event.
        list.add(SafeParcelableSerializer.serializeToBytes((com.google.android.gms.common.internal.safeparcel.SafeParcelable) geofence));
        Intent intent = new Intent(context, GeofenceTransitionIntentService.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
        // The service is created, and then onHandleIntent is called on the test thread, so the
        // results are already stored when deliver returns.
        Robolectric.buildService(GeofenceTransitionIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    private int transitions() {
        // Counts every stored transition row. The try block closes the cursor even if getCount
        // throws.
        try (Cursor cursor = context.getContentResolver().query(GeofenceTransitionContract.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
