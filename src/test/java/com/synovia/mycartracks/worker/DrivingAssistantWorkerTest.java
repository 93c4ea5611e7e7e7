/*
 * Drives a match-track push through CustomFirebaseMessagingService, waits for the
 * DrivingAssistantWorker run it enqueues, and reads back the MatchTrackData that GeofenceHelper
 * restores from the app's shared preferences. Each push names server track id 77, which setUp
 * stores on a local track, so the restored data must carry the local row id instead. The cases are
 * a full result, a malformed trailing result, and an alert that lacks a latitude.
 */
package com.synovia.mycartracks.worker;

import static org.junit.Assert.assertEquals;

import android.content.ContentUris;
import android.content.Context;
import android.os.Bundle;

import androidx.work.WorkInfo;

import app.database.DatabaseProvider;
import app.geofence.GeofenceHelper;

import com.google.android.apps.mytracks.content.Track;
import com.google.firebase.messaging.RemoteMessage;
import com.synovia.mycartracks.service.CustomFirebaseMessagingService;
import com.synovia.mycartracks.support.drivingassistant.MatchTrackAlert;
import com.synovia.mycartracks.support.drivingassistant.MatchTrackData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartHost;

/**
 * The driving assistant: a "match track" push (type 6) reaches DrivingAssistantWorker, which keeps
 * the matched tracks with their alerts for the track that the server matched, where the current
 * drive screen reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class DrivingAssistantWorkerTest {
    /**
     * One well-formed alert: its y value 48.1 comes back as the latitude, st as the subtype and d
     * as the description.
     */
    private static final String ALERT = "{\"t\":\"speed\",\"st\":\"camera\",\"x\":17.1,\"y\":48.1,\"dt\":120.0,\"sdt\":80.0,\"d\":\"Speed camera\"}";

    private final Context context = RuntimeEnvironment.getApplication();
    private long trackId;

    @Before
    public void setUp() throws Exception {
        StartHost.createProviders(context);
        TestWork.start(context);
        Track track = new Track();
        track.serverId = 77;
        // The local row id differs from server id 77, so the assertions below show that the worker
        // maps the pushed id to this row.
        trackId = ContentUris.parseId(DatabaseProvider.getProviderUtils(context).insertTrack(track));
    }

    @Test
    public void aMatchTrackPushKeepsTheAlertsOfTheMatchedTrack() throws Exception {
        MatchTrackData data = push("{\"tid\":77,\"t\":1700000000000,\"r\":[[12,0.9,[" + ALERT + "]]]}");
        assertEquals(trackId, (long) data.getTrackId());
        assertEquals(1700000000000L, (long) data.getTimestamp());
        assertEquals(12L, (long) data.getResults().get(0).id);
        MatchTrackAlert alert = data.getResults().get(0).alerts.get(0);
        assertEquals("camera", alert.getSubtype());
        assertEquals(48.1, alert.getLatitude(), 0);
        assertEquals("Speed camera", alert.getDescription());
    }

    @Test
    public void aMalformedResultKeepsTheResultsBeforeIt() throws Exception {
        // The second entry of r is a bare string, not an array; result 12, parsed before it, is
        // still kept.
        MatchTrackData data = push("{\"tid\":77,\"t\":1700000000000,\"r\":[[12,0.9,[" + ALERT + "]],\"broken\"]}");
        assertEquals(1, data.getResults().size());
        assertEquals(12L, (long) data.getResults().get(0).id);
    }

    @Test
    public void anAlertWithoutALatitudeIsSkippedAndTheOthersKept() throws Exception {
        // The first alert carries only t and x and so lacks y; only the alert with latitude 48.1
        // is kept.
        MatchTrackData data = push("{\"tid\":77,\"t\":1700000000000,\"r\":[[12,0.9,[{\"t\":\"speed\",\"x\":17.1}," + ALERT + "]]]}");
        assertEquals(trackId, (long) data.getTrackId());
        assertEquals(1, data.getResults().get(0).alerts.size());
        assertEquals(48.1, data.getResults().get(0).alerts.get(0).getLatitude(), 0);
    }

    private MatchTrackData push(String matchTrackResult) throws Exception {
        Bundle message = new Bundle();
        message.putString("tg", "6");
        message.putString("tmr", matchTrackResult);
        Robolectric.buildService(CustomFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        // setUp gives each test a fresh WorkManager, so one run under this tag means the push
        // enqueued one worker.
        assertEquals(WorkInfo.State.SUCCEEDED, TestWork.awaitRuns(context, DrivingAssistantWorker.class, 1).get(0).getState());
        return GeofenceHelper.restoreMatchTrackData(context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE));
    }
}
