/*
 * Runs server synchronization of cars and tracks as an intent service. Static factories build
 * intents that carry one of five action strings plus id and message extras, and onHandleIntent
 * checks the stored auth token and dispatches on the action to one private sync method. Around
 * each run a START StatusEvent is passed to the default EventBus's c, followed by SUCCESS or FAIL.
 * Each sync method builds JSON with ServerUtils and sends it through ServerSyncRequest.execute,
 * and that call's boolean decides the outcome. Cars and tracks get a -1 value (car.sync, track.l)
 * before sending, which a finally block turns into 1 or 0. isSameWork compares two intents by
 * action and by car or track id.
 */
package com.synovia.mycartracks.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.content.b;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.events.StatusEvent;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.GeofenceRewrite;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.model.RetryPolicy;
import com.synovia.mycartracks.model.SyncMode;
import com.synovia.mycartracks.model.SyncStatus;
import com.synovia.mycartracks.support.ServerUtils;
import com.synovia.mycartracks.support.MessageHelper;
import com.synovia.mycartracks.support.MainThreadToaster;
import com.synovia.mycartracks.support.geofence.GeofenceHelper;
import com.synovia.mycartracks.support.server.ServerSyncRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SyncIntentService extends WakefulBlockingIntentService {

    private static final String TAG = SyncIntentService.class.getSimpleName();
    /**
     * Set in onCreate, so every sync method reads these three fields only after the service is
     * created.
     */
    private Context appContext;
    private b trackStore;
    private SharedPreferences prefs;

    /**
     * Always asks for a visible message, so callers cannot silence a single car sync.
     */
    public static Intent createSyncCarIntent(Context context, Long carId) {
        Intent intent = new Intent(context, SyncIntentService.class);
        intent.setAction("com.synovia.mycartracks.SYNC_CAR_ACTION");
        intent.putExtra("carId", carId);
        intent.putExtra("showMessage", true);
        return intent;
    }

    public static Intent createSyncServerCarsIntent(Context context, boolean showMessage) {
        Intent intent = new Intent(context, SyncIntentService.class);
        intent.setAction("com.synovia.mycartracks.SYNC_SERVER_CARS_ACTION");
        intent.putExtra("showMessage", showMessage);
        return intent;
    }

    /**
     * The actual-track action never shows a message and carries no sendAddress extra.
     */
    public static Intent createSyncActualTrackIntent(Context context, Long trackId) {
        Intent intent = new Intent(context, SyncIntentService.class);
        intent.setAction("com.synovia.mycartracks.SYNC_ACTUAL_TRACK_ACTION");
        intent.putExtra("trackId", trackId);
        intent.putExtra("showMessage", false);
        return intent;
    }

    /**
     * sendAddress is always true here; onHandleIntent also falls back to true when the extra is
     * absent.
     */
    public static Intent createSyncTrackIntent(Context context, Long trackId, boolean showMessage) {
        Intent intent = new Intent(context, SyncIntentService.class);
        intent.setAction("com.synovia.mycartracks.SYNC_TRACK_ACTION");
        intent.putExtra("trackId", trackId);
        intent.putExtra("showMessage", showMessage);
        intent.putExtra("sendAddress", true);
        return intent;
    }

    public static Intent createSyncAllTracksIntent(Context context, boolean showMessage) {
        Intent intent = new Intent(context, SyncIntentService.class);
        intent.setAction("com.synovia.mycartracks.SYNC_ALL_TRACKS_ACTION");
        intent.putExtra("showMessage", showMessage);
        return intent;
    }

    public SyncIntentService() {
        super(SyncIntentService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The store comes from b.a_2.a with the application context, not the service, and the same
        // store is used for every car and track read and write below.
        trackStore = b.a_2.a(appContext);
        // All sync settings (auth token, sync mode, removal after sync, geofence rewrite and the
        // recording and selected track ids) are read from this one private preferences file.
        this.prefs = appContext.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        // START goes out before the token check, so every run that starts is followed by exactly
        // one FAIL or SUCCESS event, or by FAIL and then a rethrown error.
        EventBus.getDefault().c(new StatusEvent(SyncStatus.START));
        boolean result;
        boolean showMessage = false;

        try {
            String authToken = ServerUtils.getAuthToken(this.prefs);
            // A missing or empty token ends the run with FAIL before the action is read, so no car
            // or track state is touched.
            if(TextUtils.isEmpty(authToken)) {
                EventBus.getDefault().c(new StatusEvent(SyncStatus.FAIL));
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                throw new UnsupportedOperationException("Action is not deffined!");
            } else if (action.equals("com.synovia.mycartracks.SYNC_CAR_ACTION")) {
                if (intent.hasExtra("showMessage")) {
                    showMessage = intent.getBooleanExtra("showMessage", false);
                }
                // -1 stands for "no id" both when the extra is missing and as the getLongExtra
                // default, so an id whose value is really -1 is rejected the same way.
                long carId;
                if (intent.hasExtra("carId")) {
                    carId = intent.getLongExtra("carId", -1);
                } else {
                    carId = -1;
                }
                if(carId == -1) {
                    Log.e(TAG, "Car id is empty, unable to sync selected car!");
                    EventBus.getDefault().c(new StatusEvent(SyncStatus.FAIL));
                    return;
                }
                result = syncCar(authToken, carId, showMessage);
            } else if (action.equals("com.synovia.mycartracks.SYNC_SERVER_CARS_ACTION")) {
                if (intent.hasExtra("showMessage")) {
                    showMessage = intent.getBooleanExtra("showMessage", false);
                }
                result = syncServerCars(authToken, showMessage);
            } else if (action.equals("com.synovia.mycartracks.SYNC_ACTUAL_TRACK_ACTION")) {
                if (intent.hasExtra("showMessage")) {
                    showMessage = intent.getBooleanExtra("showMessage", false);
                }
                long trackId;
                if (intent.hasExtra("trackId")) {
                    trackId = intent.getLongExtra("trackId", -1);
                } else {
                    trackId = -1;
                }
                if(trackId == -1) {
                    Log.e(TAG, "Track id is empty, unable to sync selected track!");
                    EventBus.getDefault().c(new StatusEvent(SyncStatus.FAIL));
                    return;
                }
                result = syncActualTrack(authToken, trackId, showMessage);
            } else if(action.equals("com.synovia.mycartracks.SYNC_TRACK_ACTION")) {
                // Starts as true so that an intent built elsewhere without the sendAddress extra
                // still gets address lookup.
                boolean sendAddress = true;
                if (intent.hasExtra("showMessage")) {
                    showMessage = intent.getBooleanExtra("showMessage", false);
                }
                long trackId;
                if (intent.hasExtra("trackId")) {
                    trackId = intent.getLongExtra("trackId", -1);
                } else {
                    trackId = -1;
                }
                if(intent.hasExtra("sendAddress")) {
                    sendAddress = intent.getBooleanExtra("sendAddress", true);
                }

                if(trackId != -1) {
                    // Sync mode and the removal setting come from preferences here, unlike the
                    // actual-track path, which fixes them to FULL and no removal.
                    SyncMode mode = ServerUtils.getSyncMode(this.prefs);
                    boolean removeAfterSync = ServerUtils.isRemoveAfterSync(this.prefs);
                    result = syncTrack(authToken, trackId, showMessage, sendAddress,
                            mode, removeAfterSync);
                } else {
                    Log.e(TAG, "Track id is empty, unable to sync selected track!");
                    EventBus.getDefault().c(new StatusEvent(SyncStatus.FAIL));
                    return;
                }
            } else if(action.equals("com.synovia.mycartracks.SYNC_ALL_TRACKS_ACTION")) {
                if (intent.hasExtra("showMessage")) {
                    showMessage = intent.getBooleanExtra("showMessage", false);
                }
                result = syncAllTracks(authToken, showMessage);
            } else {
                throw new UnsupportedOperationException("Action is empty!");
            }
        } catch (Throwable e) {
            EventBus.getDefault().c(new StatusEvent(SyncStatus.FAIL));
            throw e;
        }
        // Reached only when a branch assigned result, because every other branch returns or throws
        // first.
        if (result) {
            EventBus.getDefault().c(new StatusEvent(SyncStatus.SUCCESS));
        } else {
            EventBus.getDefault().c(new StatusEvent(SyncStatus.FAIL));
        }
    }

    @Override
    protected final boolean isSameWork(Intent intent1, Intent intent2) {
        boolean result = false;
        if (intent1 != null && intent2 != null) {
            String first = intent1.getAction();
            String second = intent2.getAction();
            if (first != null && second != null && first.equals(second)) {
                if (first.equals("com.synovia.mycartracks.SYNC_CAR_ACTION")) {
                    // check car id
                    long carId1 = intent1.getLongExtra("carId", -1);
                    long carId2 = intent2.getLongExtra("carId", -1);
                    // A missing carId reads as -1 on both sides, so two intents without the extra
                    // compare equal.
                    return carId1 == carId2;
                } else if (first.equals("com.synovia.mycartracks.SYNC_SERVER_CARS_ACTION")) {
                    //do nothing - nothing to check
                } else if (first.equals("com.synovia.mycartracks.SYNC_ACTUAL_TRACK_ACTION")) {
                    // check track id
                    long trackId1 = intent1.getLongExtra("trackId", -1);
                    long trackId2 = intent2.getLongExtra("trackId", -1);
                    return trackId1 == trackId2;
                } else if(first.equals("com.synovia.mycartracks.SYNC_TRACK_ACTION")) {
                    // check track id
                    long trackId1 = intent1.getLongExtra("trackId", -1);
                    long trackId2 = intent2.getLongExtra("trackId", -1);
                    return trackId1 == trackId2;
                } else if(first.equals("com.synovia.mycartracks.SYNC_ALL_TRACKS_ACTION")) {
                    // All-tracks requests carry no id, so any two of them match.
                    return true;
                }                
                // Reached for the server-cars action and for any other action that matches but is
                // not listed, so all of these compare equal.
                result = true;                
            }
        }
        return result;
    }

    private boolean syncCar(String authToken, long carId, boolean showMessage) {
        // Returns true only when the car is found and execute reports success. A missing car or an
        // exception gives false.
        boolean result = false;
        Car car = this.trackStore.l(carId);
        if (car != null) {
            try {
                // The car is given -1 and handed to trackStore.b before the request, and the
                // finally block replaces -1 with 1 on success or 0 otherwise.
                car.sync = -1;
                this.trackStore.b(car);

                JSONObject carJSONOBject = ServerUtils.createCarJSONObject(car.serverId, car);
                ServerSyncRequest r = new ServerSyncRequest(authToken, car, this.appContext, showMessage);
                // The car JSON is the only payload. The trackpoint and track slots are null.
                result = r.execute(carJSONOBject, null, null);
            } catch (Exception e) {
                Log.e("MyCarTracks", "Error while sync car!", e);
            } finally {
                // Because execute runs in between, the code only settles the value if it is still
                // -1. If something else changed car.sync during the request, that value is kept.
                if (car != null && car.sync == -1) {
                    car.sync = result ? 1 : 0;
                    this.trackStore.b(car);
                }
            }
        } else {
            Log.e(TAG, "Car doesn't exist!");
        }

        return result;
    }

    private boolean syncServerCars(String authToken, boolean showMessage) {
        boolean result = false;
        try {
            // The info message is shown before the request, so it appears even if the request then
            // fails.
            if (showMessage) {
                MessageHelper.showInfo(R.string.info_requesting_cars_from_server, appContext);
            }

            // The success broadcast goes out only when execute reports success.
            ServerSyncRequest r = new ServerSyncRequest(authToken, this.appContext, showMessage);
            result = r.execute(null, null, null);

            if (result) {
                Intent syncSuccessIntent = new Intent("com.synovia.mycartracks.SERVER_CARS_SYNC_SUCCESS_BROADCAST");
                appContext.sendBroadcast(syncSuccessIntent);
            }
        } catch (Exception e) {
            Log.e("MyCarTracks", "Error while sync server cars!", e);
        }

        return result;
    }

    private boolean syncActualTrack(String authToken, long trackId, boolean showMessage) {
        // Returns false without sending when trackStore.f(trackId) gives null or an empty list.
        // This is the same call syncTrack makes again to fetch the points it sends.
        boolean result = false;

        List<Trackpoint> trackpoints = trackStore.f(trackId);
        if (trackpoints != null && trackpoints.size() > 0) {
            try {
                // An actual track is always sent in FULL mode, without address lookup and without
                // removal. The result of syncTrack becomes the result of this call.
                result = this.syncTrack(authToken, trackId, showMessage, false, SyncMode.FULL, false);
            } catch (Exception e) {
                Log.e("MyCarTracks", "Error while sync actual track!", e);
            }
        }

        return result;
    }

    private boolean syncAllTracks(String authToken, boolean showMessage) {
        // Starts true, so a null or empty track list counts as success.
        boolean result = true;
        boolean iterationResult;
        List<Track> tracks = trackStore.f();
        SyncMode syncMode = ServerUtils.getSyncMode(this.prefs);
        boolean removeAfterSync = ServerUtils.isRemoveAfterSync(this.prefs);
        // The id stored under the recording-track key is skipped below. -1 is used when nothing is
        // stored, so then no track is skipped.
        long recordingTrackId = this.prefs.getLong(appContext.getString(R.string.recording_track_key), -1);
        if (tracks != null) {
            for (Track t : tracks) {
                if (t.b != recordingTrackId) {
                    // Every other track is still sent after a failure. Only the combined result
                    // stops changing.
                    iterationResult = this.syncTrack(authToken, t.b, showMessage, true,
                            syncMode, removeAfterSync);
                    // Once any track fails, result stays false. For example, the outcomes true,
                    // false, true give false.
                    if (result) {
                        result = iterationResult;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Sends one track and its unsynced points to the server, splitting the points into chunks
     * unless the mode limits them. The first request carries the car JSON (only when car.sync is
     * 0), the first chunk and the track JSON. Each later chunk goes in its own request, and
     * sending stops at the first failure. Returns true only if every request succeeded and the
     * follow-up work raised no exception. A missing track or missing car gives false.
     */
    private boolean syncTrack(String authToken, long trackId, boolean showMessage,
                              boolean withAddress, SyncMode syncMode,
                              boolean removeAfterSync) {
        boolean result = false;
        Track track = trackStore.n(trackId);
        if (track != null) {
            Car car = null;
            try {
                // Marked -1 and passed to trackStore.b before anything else, so the finally block
                // can give it 1 or 0 on every path except a successful sync followed by removal.
                track.l = -1;
                trackStore.b(track);

                // The car id is taken from track.j. A null car skips all sending, but the finally
                // block still sets track.l to 0.
                car = this.trackStore.l(track.j);
                if (car != null) {
                    JSONObject carJSONOBject = null;
                    List<List<Trackpoint>> splitedNotSyncTrackpoints = null;
                    // The car JSON is built only for a car whose sync is 0. A car already at 1 is
                    // not sent again, and carJSONOBject stays null.
                    if (car != null && car.sync == 0) {
                        car.sync = -1;
                        this.trackStore.b(car);
                        carJSONOBject = ServerUtils.createCarJSONObject(car.serverId, car);
                    }

                    List<Trackpoint> notSyncTrackpoints = trackStore.f(trackId);
                    // When withAddress is false, track.n.a and track.n.b keep their stored values
                    // and are sent as they are.
                    if (withAddress) {
                        String startAddress = "";
                        String endAddress = "";
                        List<Trackpoint> firstAndLastTrackpoints = trackStore.g(trackId);
                        GeofenceRewrite startGeofenceRewrite = null;
                        GeofenceRewrite endGeofenceRewrite = null;
                        String endDescription = null;
                        // trackStore.g(trackId) is used for the first and last points. If it
                        // returns no points, both addresses are set to empty strings below.
                        if (firstAndLastTrackpoints != null && firstAndLastTrackpoints.size() > 0) {
                            Trackpoint firstTrackpoint = firstAndLastTrackpoints.get(0);
                            Trackpoint lastTrackpoint = firstAndLastTrackpoints.get(firstAndLastTrackpoints.size() - 1);

                            // A geofence rewrite is tried first when it is enabled. Its start and
                            // end texts win over a lookup, and an error while finding one only
                            // logs and falls back to ServerUtils.getAddress.
                            if (ServerUtils.isGeofenceRewriteEnabled(this.prefs)) {
                                try {
                                    GeofenceHelper geofenceHelper = new GeofenceHelper(appContext);
                                    startGeofenceRewrite = geofenceHelper.findRewrite(firstTrackpoint);
                                    endGeofenceRewrite = geofenceHelper.findRewrite(lastTrackpoint);

                                    if(startGeofenceRewrite != null) {
                                        startAddress = startGeofenceRewrite.startAddress;
                                    }
                                    if(endGeofenceRewrite != null) {
                                        endAddress = endGeofenceRewrite.endAddress;
                                        // The description is taken only from the end point's
                                        // rewrite and replaces track.d below when it is not empty.
                                        endDescription = endGeofenceRewrite.description;
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Unable to get address from geofence rewrite!", e);
                                }
                            }

                            if(TextUtils.isEmpty(startAddress)) {
                                startAddress = ServerUtils.getAddress(appContext, firstTrackpoint);
                            }
                            // When both addresses need a lookup, this gives a one-second pause
                            // between the two getAddress calls. An interrupt during the pause is
                            // ignored and the lookup still runs.
                            if(TextUtils.isEmpty(endAddress)) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                }
                                endAddress = ServerUtils.getAddress(appContext, lastTrackpoint);
                            }
                        }

                        // These values are written to the track object in memory only. They reach
                        // the server through the aft and att keys below, which are left out in
                        // MINIMAL mode.
                        track.n.a = startAddress;
                        track.n.b = endAddress;
                        if (!TextUtils.isEmpty(endDescription)) {
                            track.d = endDescription;
                        }
                    }

                    // ECONOMY sends one chunk holding the first and last unsynced points. With a
                    // single unsynced point, that point appears twice. With none, the chunk list
                    // stays empty.
                    if (syncMode == SyncMode.ECONOMY) {
                        // in economy mode send only actual start and end trackpoint
                        Trackpoint actualStartTrackpoint;
                        Trackpoint actualEndTrackpoint;
                        List<Trackpoint> subNotSyncTrackpoints;
                        splitedNotSyncTrackpoints = new ArrayList<List<Trackpoint>>();
                        if (notSyncTrackpoints != null && notSyncTrackpoints.size() > 0) {
                            subNotSyncTrackpoints = new ArrayList<Trackpoint>();
                            actualStartTrackpoint = notSyncTrackpoints.get(0);
                            actualEndTrackpoint = notSyncTrackpoints.get(notSyncTrackpoints.size() - 1);

                            subNotSyncTrackpoints.add(actualStartTrackpoint);
                            subNotSyncTrackpoints.add(actualEndTrackpoint);

                            splitedNotSyncTrackpoints.add(subNotSyncTrackpoints);
                        }
                    } else if (syncMode == SyncMode.MINIMAL) {
                        // in min mode don't send any trackpoints
                        splitedNotSyncTrackpoints = new ArrayList<List<Trackpoint>>();
                    } else {
                        // Any mode other than ECONOMY and MINIMAL, FULL included, uses
                        // ServerUtils.splitTrackpoints for the chunking.
                        splitedNotSyncTrackpoints = ServerUtils.splitTrackpoints(notSyncTrackpoints);
                    }


                    JSONObject trackpointsJSONObject = null;
                    JSONObject trackJSONOBject = null;
                    List<Trackpoint> subNotSyncTrackpoints = null;

                    // Only the first chunk goes with the track request. In MINIMAL mode, or with
                    // no unsynced points, trackpointsJSONObject and subNotSyncTrackpoints stay
                    // null.
                    if (splitedNotSyncTrackpoints != null && splitedNotSyncTrackpoints.size() > 0) {
                        subNotSyncTrackpoints = splitedNotSyncTrackpoints.get(0);
                        trackpointsJSONObject = ServerUtils.createTrackpointsJSONObject(track.k, subNotSyncTrackpoints);
                    }

                    // The track JSON is built in full on every call, whatever the mode. Distances,
                    // speeds, elevations and grades go through ServerUtils.roundValue, while ids,
                    // texts and times are sent unchanged.
                    trackJSONOBject = new JSONObject();
                    trackJSONOBject.put("cti", track.b);
                    trackJSONOBject.put("sti", track.k);
                    trackJSONOBject.put("sci", car.serverId);
                    trackJSONOBject.put("na", track.c);
                    trackJSONOBject.put("de", track.d);
                    trackJSONOBject.put("ca", track.i);
                    trackJSONOBject.put("td", ServerUtils.roundValue(track.n.g));
                    trackJSONOBject.put("st", track.n.c);
                    trackJSONOBject.put("et", track.n.d);
                    trackJSONOBject.put("tt", track.n.f);
                    trackJSONOBject.put("mt", track.n.e);
                    trackJSONOBject.put("ms", ServerUtils.roundValue(track.n.i));
                    trackJSONOBject.put("as", ServerUtils.roundValue(track.n.a()));
                    trackJSONOBject.put("ams", ServerUtils.roundValue(track.n.b()));
                    trackJSONOBject.put("mie", ServerUtils.roundValue(track.n.l.a));
                    trackJSONOBject.put("mae", ServerUtils.roundValue(track.n.l.b));
                    trackJSONOBject.put("eg", ServerUtils.roundValue(track.n.h));
                    trackJSONOBject.put("mig", ServerUtils.roundValue(track.n.m.a));
                    trackJSONOBject.put("mag", ServerUtils.roundValue(track.n.m.b));
                    if (syncMode != SyncMode.MINIMAL) {
                        // in minimal mode the start and end addresses are not sent
                        trackJSONOBject.put("aft", track.n.a);
                        trackJSONOBject.put("att", track.n.b);
                    }


                    // With showMessage true the request uses RetryPolicy.ON_FAILURE. Otherwise it
                    // uses RetryPolicy.NEVER, and the later chunk requests follow the same rule.
                    ServerSyncRequest r = new ServerSyncRequest(authToken, car, subNotSyncTrackpoints,
                            track, appContext, showMessage ? RetryPolicy.ON_FAILURE : RetryPolicy.NEVER);
                    result = r.execute(carJSONOBject, trackpointsJSONObject, trackJSONOBject);


                    // Points are set to sync 1 only after their own request succeeds. If a later
                    // chunk fails, the earlier chunks keep 1 and the failed and remaining chunks
                    // keep their old value.
                    if (result) {
                        try {
                            if (subNotSyncTrackpoints != null) {
                                for (Trackpoint trackpoint : subNotSyncTrackpoints) {
                                    trackpoint.sync = 1;
                                    trackStore.a(trackpoint);
                                }
                            }

                            // The track is read again after the first request, and this fresh
                            // object is what the later chunk requests and the finally block use.
                            track = trackStore.n(trackId);

                            // Example: three chunks. Chunk 0 went with the track, so this loop
                            // sends chunks 1 and 2, each with null car and track JSON. A failure
                            // on chunk 1 stops the loop, and chunk 2 is never sent.
                            if (splitedNotSyncTrackpoints != null && splitedNotSyncTrackpoints.size() > 1) {
                                for (int i = 1; i < splitedNotSyncTrackpoints.size(); i++) {
                                    subNotSyncTrackpoints = splitedNotSyncTrackpoints.get(i);

                                    trackpointsJSONObject = ServerUtils.createTrackpointsJSONObject(track.k, subNotSyncTrackpoints);

                                    ServerSyncRequest r2 = new ServerSyncRequest(authToken, null, subNotSyncTrackpoints,
                                            track, appContext, showMessage ? RetryPolicy.ON_FAILURE : RetryPolicy.NEVER);
                                    result = r2.execute(null, trackpointsJSONObject, null);

                                    if (subNotSyncTrackpoints != null && result) {
                                        for (Trackpoint trackpoint : subNotSyncTrackpoints) {
                                            trackpoint.sync = 1;
                                            trackStore.a(trackpoint);
                                        }
                                    }

                                    if (!result) {
                                        break;
                                    }
                                }
                            }

                            if (result) {
                                // The selected-track id is read before trackId is passed to
                                // trackStore.b. If the removed track was the selected one, that
                                // preference is reset to -1 with a synchronous commit.
                                if (removeAfterSync) {
                                    long actualTrackId = this.prefs.getLong(appContext.getString(R.string.selected_track_key), -1);
                                    trackStore.b(trackId);
                                    if (trackId == actualTrackId) {
                                        this.prefs.edit().putLong(appContext.getString(R.string.selected_track_key), -1).commit();
                                    }
                                }

                                if(showMessage) {
                                    // The toast is posted to a Handler on the main looper, so it
                                    // runs on the main thread while this method keeps running on
                                    // its own thread.
                                    Handler refresh = new Handler(appContext.getMainLooper());
                                    refresh.post(new Runnable() {
                                        public void run() {
                                            MainThreadToaster.showToast(R.string.info_data_successfully_synced, appContext);
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            Log.e("MyCarTracks", "Failed to synchronize track with server!", e);
                            result = false;
                        }
                    }
                } else {
                    Log.e(TAG, "Track doesn't have selected car!");
                }
            } catch (Exception e) {
                Log.e("MyCarTracks", "Failed to synchronize track with server!", e);
                result = false;
            } finally {
                // Only a car this call set to -1 is changed, along with any car that was already
                // at -1. A car already at 1 is left alone.
                if (car != null && car.sync == -1) {
                    car.sync = result ? 1 : 0;
                    this.trackStore.b(car);
                }
                // a synced track that is removed afterwards keeps its state
                if (!result || (result && !removeAfterSync)) {
                    track.l = result ? 1 : 0;
                    trackStore.b(track);
                }
            }
        } else {
            Log.e(TAG, "Track doesn't exist!");
        }

        return result;
    }
}
