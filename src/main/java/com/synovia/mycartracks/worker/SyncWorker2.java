/*
 * Runs one background sync job chosen by the "action" string in the worker's input data. The job
 * can upload one car or track, upload every unsynced track, download cars or tracks from the
 * server, or fill in a track's start and end addresses. doWork checks that there is a user email
 * and at least one local car, calls one sync method and turns its boolean into a WorkManager
 * success or failure, posting progress events on the way. Upload methods save a car or track with
 * sync flag -1 before the network call and set it to 1 or 0 in a finally block. Every method reads
 * the context, data source and preferences fields that initialize assigns.
 */
package com.synovia.mycartracks.worker;

import app.tasks.TaskRunnable2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkerParameters;

import events.CarsSyncSuccessEvent;
import events.ServerTracksSyncEvent;
import events.SyncEvent2;
import events.TrackSyncSuccessEvent;
import events.TracksSyncEvent;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.support.AppUtils;

import log.AppLog;
import logging.Logger;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import database.DatabaseProvider;

import org.json.JSONObject;

import kotlin.Triple;

import app.sync.ServerSync;

import logging.LogFormatter;

import bus.EventDispatcher;

import org.greenrobot.eventbus.EventBus;
import ui.MessageRunnable;

import provider.TrackpointProviderContract;

public class SyncWorker2 extends AbstractWorker {
    /**
     * These three fields are assigned only in initialize and stay null until it has run, so doWork
     * and the sync methods depend on it running first.
     */
    public MyTracksProviderUtilsImpl dataSource;
    public SharedPreferences prefs;
    public Context context;
    public SyncWorker2(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Collects the ids in the same order as the list, so each id lines up with its trackpoint when
     * syncTrack looks up the sensor rows for one batch. An empty list gives an empty result.
     */
    public static ArrayList getTrackpointIds(List<Trackpoint> trackpointList) {
        ArrayList<Long> trackpointIds = new ArrayList<>();
        for (Trackpoint trackpoint : trackpointList) {
            trackpointIds.add(trackpoint.id);
        }
        return trackpointIds;
    }

    /**
     * Actions that target one car or track append "_" and that id, so SYNC_TRACK_ACTION for track
     * 42 gives the action followed by "_42". Server-wide actions and unknown actions use the
     * action string alone. A missing id falls back to -1 and gives the suffix "_-1".
     * SYNC_ACTUAL_TRACK_ACTION and SYNC_TRACK_ACTION for the same track still give different keys
     * because their action prefixes differ.
     */
    public static String getSyncKey(Data input) {
        String action = input.getString("action");
        String key;
        if (action.equals("com.synovia.mycartracks.SYNC_CAR_ACTION")) {
            long carId = input.getLong("carId", -1L);
            key = action + "_" + carId;
        } else if (action.equals("com.synovia.mycartracks.SYNC_SERVER_CARS_ACTION")) {
            key = action;
        } else if (action.equals("com.synovia.mycartracks.SYNC_ACTUAL_TRACK_ACTION")) {
            long trackId = input.getLong("trackId", -1L);
            key = action + "_" + trackId;
        } else if (action.equals("com.synovia.mycartracks.SYNC_TRACK_ACTION")) {
            long trackId = input.getLong("trackId", -1L);
            key = action + "_" + trackId;
        } else if (action.equals("com.synovia.mycartracks.SYNC_ALL_TRACKS_ACTION")) {
            key = action;
        } else if (action.equals("com.synovia.mycartracks.SYNC_SERVER_TRACKS_ACTION")) {
            key = action;
        } else if (action.equals("com.synovia.mycartracks.RESOLVE_TRACK_ADDRESSES_ACTION")) {
            long trackId = input.getLong("trackId", -1L);
            key = action + "_" + trackId;
        } else {
            key = action;
        }
        return key;
    }

    /**
     * Posts SyncEvent2(1) first and then SyncEvent2(2) or SyncEvent2(3) on each exit. Guard
     * failures return straight away with code 3. Any throwable, including the
     * UnsupportedOperationException thrown for an empty or unknown action, is swallowed by the
     * outer catch. resultFlag then keeps whatever value it had reached, and the common tail maps
     * it to Result.success or Result.failure.
     */
    @Override
    public final Result doWork() {
        Logger logger = AppLog.logger;
        Object[] objects = new Object[0];
        logger.debug("SyncWorker.onHandleIntent()", objects);
        // Posted before any check, so listeners see a start event even for a run that the first
        // guard rejects.
        EventDispatcher.getInstance().post(new SyncEvent2(1));
        boolean resultFlag = false;
        try {
            String userEmail = AppUtils.getUserEmail(prefs);
            if (TextUtils.isEmpty(userEmail)) {
                logger.info("User email is not selected!");
                EventDispatcher.getInstance().post(new SyncEvent2(3));
                return Result.failure();
            }
            // This check comes before the action is read, so even SYNC_SERVER_CARS_ACTION fails
            // when no car is stored locally, and the server car list is never requested.
            ArrayList<Car> userCars = dataSource.getAllCars();
            if (userCars.size() == 0) {
                AppUtils.showToast(R.string.no_cars_message, context);
                logger.info("User has no vehicles, halt syncing!");
                EventDispatcher.getInstance().post(new SyncEvent2(3));
                return Result.failure();
            }
            String action = getAction();
            if (TextUtils.isEmpty(action)) {
                throw new UnsupportedOperationException("Action is not deffined!");
            } else {
                if (action.equals("com.synovia.mycartracks.SYNC_CAR_ACTION")) {
                    // -1 is the "absent" value for carId. showMessage defaults to false here and
                    // in every other branch.
                    boolean showMessage = getInputData().getBoolean("showMessage", false);
                    long carId = getInputData().getLong("carId", -1L);
                    if (carId != -1) {
                        logger.debug("showMessage: " + showMessage);
                        logger.debug("carId: " + carId);
                        resultFlag = syncCar(showMessage, userEmail, carId);
                    } else {
                        logger.error("Car id is empty, unable to sync selected car!");
                        EventDispatcher.getInstance().post(new SyncEvent2(3));
                        return Result.failure();
                    }
                } else if (action.equals("com.synovia.mycartracks.SYNC_SERVER_CARS_ACTION")) {
                    boolean showMessage = getInputData().getBoolean("showMessage", false);
                    logger.debug("showMessage: " + showMessage);
                    resultFlag = syncServerCars(userEmail, showMessage);
                    // The car download counts as a success only once it has finished. If the
                    // download leaves exactly one car, that car has id 9999 and its sync flag is
                    // still 0, the car is uploaded at once. That upload's outcome then replaces
                    // resultFlag.
                    if (resultFlag) {
                        ArrayList<Car> cars = dataSource.getAllCars();
                        if (cars.size() == 1 && cars.get(0).id == 9999L) {
                            if (cars.get(0).sync == 0) {
                                logger.debug("Syncing default car.");
                                resultFlag = syncCar(false, userEmail, 9999L);
                            }
                        }
                    }
                } else if (action.equals("com.synovia.mycartracks.SYNC_ACTUAL_TRACK_ACTION")) {
                    boolean showMessage = getInputData().getBoolean("showMessage", false);
                    long trackId = getInputData().getLong("trackId", -1L);
                    if (trackId != -1) {
                        logger.debug("showMessage: " + showMessage);
                        logger.debug("trackId: " + trackId);
                        resultFlag = syncActualTrack(showMessage, userEmail, trackId);
                    } else {
                        logger.error("Track id is empty, unable to sync selected track!");
                        EventDispatcher.getInstance().post(new SyncEvent2(3));
                        return Result.failure();
                    }
                } else if (action.equals("com.synovia.mycartracks.SYNC_TRACK_ACTION")) {
                    boolean showMessage = getInputData().getBoolean("showMessage", false);
                    long trackId = getInputData().getLong("trackId", -1L);
                    // sendAddress defaults to true, unlike the other flags, and becomes
                    // syncTrack's addAddresses argument. This means start and end addresses are
                    // resolved unless the caller turns it off.
                    boolean sendAddress = getInputData().getBoolean("sendAddress", true);
                    if (trackId != -1) {
                        logger.debug("showMessage: " + showMessage);
                        logger.debug("trackId: " + trackId);
                        logger.debug("sendAddress: " + sendAddress);
                        resultFlag = syncTrack(userEmail, trackId, showMessage, sendAddress);
                    } else {
                        logger.error("Track id is empty, unable to sync selected track!");
                        EventDispatcher.getInstance().post(new SyncEvent2(3));
                        return Result.failure();
                    }
                } else if (action.equals("com.synovia.mycartracks.RESOLVE_TRACK_ADDRESSES_ACTION")) {
                    // No server call is made here. The addresses are resolved, and the track is
                    // saved only if it exists. A missing track leaves resultFlag false without an
                    // early return, so the shared tail reports the failure.
                    resultFlag = false;
                    long trackId = getInputData().getLong("trackId", -1L);
                    if (trackId != -1) {
                        logger.debug("trackId: " + trackId);
                        Track track = dataSource.getTrackById(trackId);
                        if (track == null) {
                            logger.error("Track doesn't exist!");
                        } else {
                            addAddresses(track);
                            dataSource.updateTrack(track);
                            resultFlag = true;
                        }
                    } else {
                        logger.error("Track id is empty, unable to resolve addresses!");
                        EventDispatcher.getInstance().post(new SyncEvent2(3));
                        return Result.failure();
                    }
                } else if (action.equals("com.synovia.mycartracks.SYNC_ALL_TRACKS_ACTION")) {
                    // The inner catch posts TracksSyncEvent(3) and rethrows. The outer catch then
                    // swallows the error, so a throwing upload ends with both TracksSyncEvent(3)
                    // and SyncEvent2(3).
                    try {
                        boolean showMessage = getInputData().getBoolean("showMessage", false);
                        EventDispatcher.getInstance().post(new TracksSyncEvent(1));
                        logger.debug("showMessage: " + showMessage);
                        resultFlag = syncAllTracks(userEmail, showMessage);
                    } catch (Throwable e) {
                        resultFlag = false;
                        EventDispatcher.getInstance().post(new TracksSyncEvent(3));
                        throw e;
                    }
                    // The event code follows the boolean from syncAllTracks: 2 when every
                    // attempted track succeeded, 3 when one failed.
                    EventDispatcher.getInstance().post(resultFlag ?
                            new TracksSyncEvent(2) :
                            new TracksSyncEvent(3));
                } else if (action.equals("com.synovia.mycartracks.SYNC_SERVER_TRACKS_ACTION")) {
                    // On a throw, resultFlag keeps its initial false because the assignment never
                    // completes. ServerTracksSyncEvent(3) and then SyncEvent2(3) follow.
                    try {
                        boolean showMessage = getInputData().getBoolean("showMessage", false);
                        boolean downloadMore = getInputData().getBoolean("downloadMore", false);
                        EventDispatcher.getInstance().post(new ServerTracksSyncEvent(1));
                        logger.debug("showMessage: " + showMessage);
                        logger.debug("downloadMore: " + downloadMore);
                        resultFlag = syncServerTracks(userEmail, showMessage, downloadMore);
                    } catch (Throwable e) {
                        EventDispatcher.getInstance().post(new ServerTracksSyncEvent(3));
                        throw e;
                    }
                    EventDispatcher.getInstance().post(resultFlag ?
                            new ServerTracksSyncEvent(2) :
                            new ServerTracksSyncEvent(3));
                } else {
                    throw new UnsupportedOperationException("Action is empty!");
                }
            }
        } catch (Throwable e) {
            // Any error ends the work with the result reached so far
        }
        if (resultFlag) {
            EventDispatcher.getInstance().post(new SyncEvent2(2));
            return Result.success();
        } else {
            EventDispatcher.getInstance().post(new SyncEvent2(3));
            return Result.failure();
        }
    }

    /**
     * Uses the application context rather than a component context, so the stored context matches
     * the app's lifetime. The preferences come from the private file "com.synovia.mycartracks".
     */
    @Override
    public final void initialize() {
        context = getApplicationContext();
        dataSource = DatabaseProvider.getProviderUtils(context);
        prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
    }

    /**
     * Takes the first and last stored trackpoints as the start and end points. With a single
     * trackpoint both addresses come from the same point, and with none the track is left
     * unchanged. Only empty address fields are filled, so existing addresses are never
     * overwritten. The change is made on the in-memory track only, so callers must save it, as
     * doWork and syncTrack do with updateTrack.
     */
    public final void addAddresses(Track track) {
        List<Trackpoint> trackpoints = dataSource.getTrackpoints(track.id);
        if (trackpoints != null && trackpoints.size() > 0) {
            Trackpoint trackPointFrom = trackpoints.get(0);
            Trackpoint trackPointTo = trackpoints.get(trackpoints.size() - 1);
            if (TextUtils.isEmpty(track.addressFrom)) {
                String addressFrom = AppUtils.getAddress(context, trackPointFrom);
                AppLog.logger.debug("addressFrom: " + addressFrom);
                track.addressFrom = addressFrom;
            }
            String addressTo;
            // Wait 1 second
            if (TextUtils.isEmpty(track.addressTo)) {
                try {
                    // The one-second pause happens only when the end address still has to be
                    // looked up. An interrupt cuts it short, but the lookup still runs.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // Don't care
                }
                addressTo = AppUtils.getAddress(context, trackPointTo);
                AppLog.logger.debug("addressTo: " + addressTo);
                track.addressTo = addressTo;
            }
        }
    }

    /**
     * The full syncTrack upload is delegated without address lookups, and only when the track has
     * trackpoints not yet sent. With nothing pending the method returns false, and doWork reports
     * that as a failure.
     */
    public final boolean syncActualTrack(boolean showMessage, String userEmail, long trackId) {
        Logger logger = AppLog.logger;
        Object[] objects = new Object[0];
        logger.debug("|---------------------sync actual track-------------------------|", objects);
        logger.debug("synchronizeActualTrack(), trackId: " + trackId);
        logger.debug("start time: " + new Date());
        boolean result = false;
        List<Trackpoint> notSyncTrackPoint = dataSource.getUnsyncedTrackpoints(trackId);
        if (notSyncTrackPoint != null && notSyncTrackPoint.size() > 0) {
            try {
                // The outcome of the track sync itself decides the result
                result = syncTrack(userEmail, trackId, showMessage, false);
            } catch (Exception e) {
                Object[] objects1 = new Object[0];
                AppLog.logger.exception(e, "Error while sync actual track!", objects1);
                result = false;
            }
        }
        logger.debug("end time: " + new Date());
        logger.debug("|--------------------- end of sync actual track------------------|");
        return result;
    }

    /**
     * result starts as true, so an empty unsynced list counts as success. The loop stops at the
     * first failed track and returns false, and the tracks after it stay unsynced for a later run.
     * The track whose id matches the stored recording-track preference is skipped while it is
     * still being recorded.
     */
    public final boolean syncAllTracks(String userEmail, boolean showMessage) {
        Logger logger = AppLog.logger;
        Object[] objects = new Object[0];
        logger.debug("|-------------------------sync all track-------------------------|", objects);
        logger.debug("synchronizeAllTracks()");
        logger.debug("start time: " + new Date());
        boolean result = true;
        // A missing recording-track preference gives -1, and the comparison below then skips only
        // a track whose id is -1.
        long recordingTrackId = prefs.getLong(context.getString(R.string.recording_track_key), -1L);
        ArrayList<Track> unsyncedTracks = dataSource.getUnsyncedTracks();
        if (unsyncedTracks != null && unsyncedTracks.size() > 0) {
            for (Track track : unsyncedTracks) {
                // Don't sent recording track
                if (track.id != recordingTrackId) {
                    logger.debug("synchronize track: " + track.id);
                    // Addresses are resolved for each track here, so a batch of tracks may spend
                    // about a second per track on the pause in addAddresses.
                    result = syncTrack(userEmail, track.id, showMessage, true);
                    if (result == false) {
                        break;
                    }
                }
            }
        } else {
            if (showMessage) {
                final String message = context.getString(R.string.info_all_data_synced);
                // Posted through a Handler on the main looper, so MessageRunnable runs on the main
                // thread and not on the worker's thread.
                new Handler(context.getMainLooper()).post(new MessageRunnable(this, message, 0));
            }
        }
        logger.debug("end time: " + new Date());
        logger.debug("|--------------------- end of sync all track---------------------|");
        // The current time is passed to LogFormatter.putLong whether or not every track succeeded,
        // so it is written even after a failed upload.
        long lastTrackSyncTime = new Date().getTime();
        logger.debug("setting lastTrackSyncTime: " + lastTrackSyncTime);
        SharedPreferences prefs = this.prefs;
        LogFormatter.putLong(prefs, "preference_last_track_sync_time", lastTrackSyncTime);
        return result;
    }

    /**
     * Saves the car with sync -1 before the upload, so an interrupted run leaves a visible
     * in-progress state. The server call uses syncType 3 and takes its outcome from the first
     * element of the returned Triple. The finally block turns -1 into 1 on success or 0 on failure
     * or exception. If car.sync on this object changed during the call, the finally leaves it
     * alone. A missing car returns false before anything is written.
     */
    public final boolean syncCar(boolean showMessage, String userEmail, long carId) {
        Logger logger = AppLog.logger;
        Object[] objects = new Object[0];
        logger.debug("|---------------------sync car------------------------------|", objects);
        logger.debug("synchronizeCar(), carId: " + carId);
        logger.debug("start time: " + new Date());
        boolean result = false;
        Car car = dataSource.getCarById(carId);
        if (car == null) {
            logger.error("Car doesn't exist!");
            return false;
        } else {
            try {
                car.sync = -1;
                dataSource.updateCar(car);
                JSONObject carJSONObject = AppUtils.buildCarJson(car.lastUpdate, car);
                ServerSync serverSync = new ServerSync(userEmail, car, null, null, context, showMessage ? 2 : 1);
                serverSync.syncType = 3;
                result = (Boolean) serverSync.sync(carJSONObject, null, null).getFirst();
            } catch (Exception e) {
                Object[] objects1 = new Object[0];
                AppLog.logger.exception(e, "Error while sync car!", objects1);
            } finally {
                if (car.sync == -1) {
                    car.sync = result ? 1 : 0;
                    dataSource.updateCar(car);
                }
            }
        }
        logger.debug("end time: " + new Date());
        logger.debug("|---------------------end of sync car---------------------------|");
        return result;
    }

    /**
     * result becomes true as soon as the syncType 1 request returns without throwing, whatever the
     * Triple holds. If no car is selected yet (the preference gives -1), the first car by name is
     * selected after the download. With no cars stored the selection stays unset.
     * CarsSyncSuccessEvent is posted only on this success path.
     */
    public final boolean syncServerCars(String userEmail, boolean showMessage) {
        Logger logger = AppLog.logger;
        Object[] objects = new Object[0];
        logger.debug("|-------------------sync server cars----------------------------|", objects);
        logger.debug("synchronizeServerCars()");
        logger.debug("start time: " + new Date());
        boolean result = false;
        try {
            if (showMessage) {
                AppUtils.showToast(R.string.info_requesting_cars_from_server, context);
            }
            ServerSync serverSync = new ServerSync(userEmail, null, null, null, context, showMessage ? 2 : 1);
            serverSync.syncType = 1;
            // Only a failing request marks the sync as failed
            serverSync.sync(null, null, null);
            result = true;
            logger.debug("synchronizeServerCars successfully finished!");
            long carId = AppUtils.getSelectedCarId(prefs);
            List<Car> cars = dataSource.getCarsOrderedByName();
            if (carId == -1 && cars != null && cars.size() > 0) {
                AppUtils.setSelectedCarId(cars.get(0).id, prefs);
            }
            EventDispatcher.getInstance().postSticky(new CarsSyncSuccessEvent());
        } catch (Exception e) {
            Object[] objects1 = new Object[0];
            AppLog.logger.exception(e, "Error while sync server cars!", objects1);
        }
        logger.debug("end time: " + new Date());
        logger.debug("|------------------end of sync server cars----------------------|");
        return result;
    }

    /**
     * Downloads server tracks in batches over a time window [startTime, currentTimeMillis]. Each
     * request returns a success flag, a next start epoch and a remaining count, and the loop moves
     * startTime until remaining drops to 0 or below, a request fails, or nothing changes between
     * rounds. The result is true once any batch has succeeded, even if a later batch fails or
     * throws. With showMessage on and a true result, a completion message is posted to the main
     * thread.
     */
    public final boolean syncServerTracks(String userEmail, boolean showMessage, boolean downloadMore) {
        Logger logger = AppLog.logger;
        Object[] objects = new Object[0];
        logger.debug("|-------------------------sync server tracks-------------------------|", objects);

        logger.debug("synchronizeServerTracks()");
        logger.debug("start time: " + new Date());
        logger.debug("|-------------------sync server tracks----------------------------|");
        logger.debug("synchronizeServerTracks()");
        logger.debug("start time: " + new Date());
        boolean result = false;
        boolean requestResult = false;
        long remaining = -1;
        Long desired = null;
        Long prevRemaining = null;
        try {
            logger.debug("XXX syncServerTracks enter: downloadMore=%s showMessage=%s",
                    downloadMore, showMessage);
            if (showMessage) {
                AppUtils.showToast(R.string.info_requesting_tracks_from_server, context);
            }
            // currentTimeMillis is the window's end. It stays now for normal syncs, but for a
            // history download it moves back to the oldest local track's start.
            long currentTimeMillis = System.currentTimeMillis();
            Track firstTrack = dataSource.getFirstTrack();
            long startTime;
            // History download example: the first track starts on 15 March at 10:00. The day is
            // set to 1, giving 1 March 10:00, and one month is subtracted, giving 1 February
            // 10:00. The window is then 1 February 10:00 up to 15 March 10:00, and the time of day
            // is kept. With no local tracks the same steps start from the current time.
            if (downloadMore) {
                Calendar calendar = Calendar.getInstance();
                if (firstTrack != null) {
                    // History download ends where the oldest local track starts
                    currentTimeMillis = firstTrack.stats.startTime;
                    calendar.setTimeInMillis(currentTimeMillis);
                }
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.MONTH, -1);
                startTime = calendar.getTimeInMillis();
            } else {
                // For a normal sync the window starts at the first local track's start time and
                // ends now. With no local tracks both ends are about the current time.
                Calendar calendar = Calendar.getInstance();
                if (firstTrack != null) {
                    calendar.setTimeInMillis(firstTrack.stats.startTime);
                }
                startTime = calendar.getTimeInMillis();
            }
            logger.debug("XXX start epoch=%d (%s) end=%d (%s)",
                    startTime, new Date(startTime),
                    currentTimeMillis, new Date(currentTimeMillis));
            Long lastDesiredUsed = null;
            // One ServerSync instance is reused across batches. Its type and window fields are
            // rewritten before each request.
            ServerSync serverSync = new ServerSync(userEmail, null, null, null, context,
                    showMessage ? 4 : 1);
            while (true) {
                logger.debug("--------------------------------");
                logger.debug("downloadMore: " + downloadMore);
                logger.debug("XXX request batch: epoch=%d (%s) end=%s remaining=%d",
                        startTime,
                        new Date(startTime),
                        String.valueOf(currentTimeMillis),
                        remaining);
                Long epochStart = startTime;
                Long epochEnd = currentTimeMillis;
                serverSync.syncType = 2;
                serverSync.syncStartTime = epochStart;
                serverSync.syncEndTime = epochEnd;
                Triple<Boolean, Long, Long> preferencesReset = serverSync.sync(null, null, null);
                Boolean requestSuccess = (Boolean) preferencesReset.getFirst();
                Long nextDesired = (Long) preferencesReset.getSecond();
                Long serverRemaining = (Long) preferencesReset.getThird();
                // A failed request stops the loop without touching requestResult. Batches that
                // succeeded earlier still make the method return true.
                if (!requestSuccess) {
                    logger.debug("XXX serverTracks batch failed -> stop loop");
                    break;
                }
                requestResult = requestSuccess;
                remaining = serverRemaining;
                if (desired == null && remaining >= 0) {
                    desired = remaining + 1;
                }
                logger.debug("XXX response batch: newEpoch=%d remaining=%d", nextDesired, serverRemaining);
                // These lookups only feed the debug logs. The window is driven entirely by the
                // server's reply.
                Track lastAfterBatch = dataSource.getLatestTrack();
                Track firstAfterBatch = dataSource.getFirstTrack();
                if (lastAfterBatch != null) {
                    logger.debug("XXX local after batch: lastTrackId=%d lastStart=%d (%s) lastStop=%d (%s)",
                            lastAfterBatch.id,
                            lastAfterBatch.stats.startTime,
                            new Date(lastAfterBatch.stats.startTime),
                            lastAfterBatch.stats.stopTime,
                            new Date(lastAfterBatch.stats.stopTime));
                }
                if (firstAfterBatch != null) {
                    logger.debug("XXX local after batch: firstTrackId=%d firstStart=%d (%s)",
                            firstAfterBatch.id,
                            firstAfterBatch.stats.startTime,
                            new Date(firstAfterBatch.stats.startTime));
                }
                if (downloadMore) {
                    if (nextDesired == -1) {
                        logger.debug("XXX history: empty batch, remaining=%d", serverRemaining);
                    }
                    // An empty batch with tracks still remaining moves the window start one more
                    // month back while keeping the end. For example, 1 February 10:00 becomes 1
                    // January 10:00, and history is walked back month by month.
                    if (nextDesired == -1 && remaining > 0) {
                        logger.debug("extending interval...");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(startTime);
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.add(Calendar.MONTH, -1);
                        startTime = calendar.getTimeInMillis();
                        logger.debug("XXX history: extend interval -> epoch=%d (%s)", startTime,
                                new Date(startTime));
                    } else if (nextDesired != -1 && remaining > 0) {
                        logger.debug("remaining tracks for current interval...");
                        startTime = nextDesired;
                        logger.debug("XXX history: advance within interval -> epoch=%d (%s)", startTime,
                                new Date(startTime));
                    } else if (remaining <= 0) {
                        logger.debug("all tracks synced for current interval...");
                    }
                } else {
                    logger.debug("XXX normal: saved remaining=%d",
                            serverRemaining);
                    // A normal sync stops at an empty batch even when the server still reports
                    // older tracks. Those are left for a history download.
                    if (nextDesired == -1 && remaining > 0) {
                        logger.debug("success, all new tracks processed, but history tracks " +
                                "remaining in past...");
                        break;
                    } else if (nextDesired != -1 && remaining > 0) {
                        logger.debug("batch processed, but some batches still remaining...");
                        startTime = nextDesired;
                    } else if (remaining <= 0) {
                        logger.debug("all tracks processed...");
                    }
                }
                logger.debug("XXX loop end state: epoch=%d (%s) end=%s remaining=%d",
                        startTime,
                        new Date(startTime),
                        String.valueOf(currentTimeMillis),
                        serverRemaining);
                // Zero or a negative remaining count ends the loop in both modes. It is checked
                // after the window update, so the last update is never sent.
                if (remaining <= 0) {
                    logger.debug("success, all server tracks batches processed!");
                    break;
                }
                // Stops when a round leaves both the start epoch and the remaining count the same
                // as the round before. For example, two replies in a row of next epoch 500 with
                // remaining 3 set startTime to 500 twice, and the second round breaks. History
                // rounds with empty batches move startTime back each time, so this check does not
                // stop them.
                if (lastDesiredUsed != null && prevRemaining != null && lastDesiredUsed.equals(startTime) && prevRemaining.equals(serverRemaining)) {
                    logger.debug("No progress in server track sync (epoch and remaining unchanged), stopping loop.");
                    break;
                }
                // These values are saved after this round's update, so the next round compares its
                // updated start with this round's updated start.
                lastDesiredUsed = startTime;
                prevRemaining = serverRemaining;
            }
            result = requestResult;
            logger.debug("result after request: " + result);
            if (result) {
                logger.debug("synchronizeServerTracks successfully finished!");
            }
        } catch (Exception e) {
            // Batches that already succeeded keep their result
            result = requestResult;
            Object[] objects1 = new Object[0];
            AppLog.logger.exception(e, "Error while sync server tracks!", objects1);
        }
        logger.debug("end time: " + new Date());
        logger.debug("|------------------end of sync server tracks----------------------|");
        // A history download reports the date of the oldest local track once the download is done.
        // When there is no such track, or its start time is -1, the generic "all synced" text is
        // shown instead.
        if (result && showMessage) {
            final String message;
            if (downloadMore) {
                Track firstTrack = dataSource.getFirstTrack();
                if (firstTrack != null && firstTrack.stats.startTime != -1) {
                    String date = DateFormat.getDateFormat(context)
                            .format(new Date(firstTrack.stats.startTime));
                    message = context.getString(R.string.tracks_synchronized_till, date);
                } else {
                    message = context.getString(R.string.info_all_data_synced);
                }
            } else {
                message = context.getString(R.string.info_all_data_synced);
            }
            new Handler(context.getMainLooper()).post(new MessageRunnable(this, message, 1));
        }
        logger.debug("end time: " + new Date());
        logger.debug("|--------------------- end of sync server tracks---------------------|");
        return result;
    }

    /**
     * Uploads one track together with its car, if the car has not been synced yet, and its unsent
     * trackpoints. The first request carries the car, the track and the first trackpoint batch,
     * and later requests carry the remaining batches. A track flagged as deleted is sent with
     * "dtt" set and is then removed locally. The finally block always settles the car flag -1 and
     * the track syncStatus from the final result, including after the early return for a missing
     * car.
     */
    public final boolean syncTrack(String userEmail, long trackId, boolean showMessage, boolean addAddresses) {
        Logger logger = AppLog.logger;
        Object[] objects;
        objects = new Object[0];
        logger.debug("|------------------------sync track------------------------------|", objects);
        logger.debug("synchronizeTrack(), trackId: " + trackId);
        logger.debug("start time: " + new Date());
        Car car = null;
        boolean result = false;
        Track track = dataSource.getTrackById(trackId);
        logger.debug("track: " + track);
        if (track == null) {
            logger.error("Track doesn't exist!");
            return false;
        } else {
            // A track flagged deleted is only reported to the server and then removed. The finally
            // block never marks it as synced.
            boolean deleteAfterSuccess = track.deleted == 1;
            logger.debug("deleteAfterSuccess: " + deleteAfterSuccess);
            try {
                // syncStatus -1 is saved together with any resolved addresses before the network
                // call, so the in-progress state is stored first.
                track.syncStatus = -1;
                if (addAddresses) {
                    addAddresses(track);
                }
                dataSource.updateTrack(track);
                car = dataSource.getCarById(track.carId);
                // This return still passes through the finally block. The car is null there, so
                // only the track is reset, from -1 back to 0.
                if (car == null) {
                    logger.error("Track doesn't have selected car!");
                    return false;
                } else {
                    logger.debug("track.getCarId(): " + track.carId);
                    logger.debug("car.getSync(): " + car.sync);
                    logger.debug("car.getServerId(): " + car.lastUpdate);
                    JSONObject carJSONObject = null;
                    // The car is added to the same request only while its sync flag is 0. A car
                    // already marked 1 or -1 is not sent again.
                    if (car.sync == 0) {
                        logger.debug("synchronize car, car.id(): " + car.id);
                        // Synchronize car first
                        car.sync = -1;
                        // Saving -1 here lets the finally block recognise the in-progress car and
                        // set it to 1 or 0 with the track's result.
                        dataSource.updateCar(car);
                        carJSONObject = AppUtils.buildCarJson(car.lastUpdate, car);
                    }
                    List<List<Trackpoint>> trackpointLists = null;
                    List<Trackpoint> notSyncTrackpoints = null;
                    JSONObject trackpointJSONObject = null;
                    // Don't add any trackpoint just for deleting track
                    if (!deleteAfterSuccess) {
                        // The unsent points are split into batches by AppUtils.splitTrackpoints,
                        // and only batch 0 goes with the first request. When the split gives null
                        // or no batches, no trackpoint JSON is sent and notSyncTrackpoints stays
                        // null.
                        List<Trackpoint> allNotSyncTrackpoints = dataSource.getUnsyncedTrackpoints(trackId);
                        logger.debug("notSyncTrackpoints.size(): " + (allNotSyncTrackpoints != null ? allNotSyncTrackpoints.size() : null));
                        List<List<Trackpoint>> splitedNotSyncTrackpoints = AppUtils.splitTrackpoints(allNotSyncTrackpoints);
                        if (splitedNotSyncTrackpoints == null || splitedNotSyncTrackpoints.size() <= 0) {
                            trackpointLists = splitedNotSyncTrackpoints;
                        } else {
                            logger.debug("splitedNotSyncTrackpoints.size(): " + splitedNotSyncTrackpoints.size());
                            notSyncTrackpoints = splitedNotSyncTrackpoints.get(0);
                            logger.debug("subNotSyncTrackpoints.size(): " + notSyncTrackpoints.size());
                            // Sensor rows are fetched only for this batch's trackpoint ids, so
                            // each request carries the sensors of the points it contains.
                            ArrayList trackpointSensors = dataSource.getTrackpointSensorsByIds(getTrackpointIds(notSyncTrackpoints));
                            logger.debug("trackpointSensors.size(): " + (trackpointSensors != null ? trackpointSensors.size() : trackpointSensors));
                            trackpointJSONObject = AppUtils.buildTrackpointsJson(track.serverId, notSyncTrackpoints, trackpointSensors);
                            trackpointLists = splitedNotSyncTrackpoints;
                        }
                    }

                    // The track JSON is built from the track's serverId and the car's lastUpdate
                    // value, which the debug log above labels as the car's server id.
                    JSONObject trackJSONObject = AppUtils.buildTrackJson(track.serverId, car.lastUpdate, track);
                    if (deleteAfterSuccess) {
                        trackJSONObject.put("dtt", true);
                    }
                    // The trackpoint list and the track object are handed to ServerSync alongside
                    // their JSON, while the mode value follows showMessage.
                    ServerSync serverSync = new ServerSync(userEmail, car, notSyncTrackpoints, track, context, showMessage ?
                            4 : 1);
                    serverSync.syncType = 3;
                    // Let's send the main track, car and first bulk of trackpoints at first, and other batches later
                    result = (Boolean) serverSync.sync(carJSONObject, trackpointJSONObject, trackJSONObject).getFirst();
                    logger.debug("result after first request: " + result);
                    // Only a successful first request leads to the extra batches, the local
                    // deletion and the success event. On failure, the finally block resets the
                    // flags.
                    if (result == true) {
                        // Set correct flags in db
                        if (notSyncTrackpoints != null) {
                            // Each sent point is written back by its _id with source set to 1,
                            // directly through the content resolver.
                            for (Trackpoint notSyncTrackpoint : notSyncTrackpoints) {
                                notSyncTrackpoint.source = 1;
                                ((ContentResolver) dataSource.contentResolver).update(TrackpointProviderContract.CONTENT_URI,
                                        MyTracksProviderUtilsImpl.trackpointToContentValues(notSyncTrackpoint), "_id=" + notSyncTrackpoint.id, null);
                            }
                        }
                        // Reloaded so that later batches build their JSON from the row as stored
                        // after the first request, including its serverId. The finally block also
                        // writes this reloaded object.
                        track = dataSource.getTrackById(trackId);
                        String trackStr = "track after first request: " + track;
                        Object[] trackStrObjects = new Object[0];
                        AppLog.logger.debug(trackStr, trackStrObjects);

                        // Remaining batches of trackpoints
                        if (trackpointLists != null && trackpointLists.size() > 1) {
                            // Batches are sent one at a time from index 1, each with a fresh
                            // ServerSync and no car. The first failure stops the loop and makes
                            // result false. For example, with three batches where batch 2 fails,
                            // the points of batches 0 and 1 keep source 1, while the track's
                            // syncStatus goes back to 0.
                            for (int i = 1; i < trackpointLists.size(); i++) {
                                String trackpointListStr = "processing trackpoint sublist: " + i;
                                Object[] trackpointListStrObjects = new Object[0];
                                AppLog.logger.debug(trackpointListStr, trackpointListStrObjects);

                                List<Trackpoint> subNotSyncTrackpoints = trackpointLists.get(i);
                                AppLog.logger.debug("subNotSyncTrackpoints.size(): " + subNotSyncTrackpoints.size());
                                ArrayList trackpointSensors = dataSource.getTrackpointSensorsByIds(getTrackpointIds(subNotSyncTrackpoints));
                                AppLog.logger.debug("trackpointSensors.size(): " + (trackpointSensors != null ? trackpointSensors.size() : trackpointSensors));
                                trackpointJSONObject = AppUtils.buildTrackpointsJson(track.serverId, subNotSyncTrackpoints, trackpointSensors);
                                serverSync = new ServerSync(userEmail, null, subNotSyncTrackpoints, track, context, showMessage ?
                                        4 : 1);
                                serverSync.syncType = 3;
                                result = (Boolean) serverSync.sync(null, trackpointJSONObject, null).getFirst();
                                if (result) {
                                    // Set correct flags in db
                                    for (Trackpoint subNotSyncTrackpoint : subNotSyncTrackpoints) {
                                        subNotSyncTrackpoint.source = 1;
                                        ((ContentResolver) dataSource.contentResolver).update(TrackpointProviderContract.CONTENT_URI,
                                                MyTracksProviderUtilsImpl.trackpointToContentValues(subNotSyncTrackpoint), "_id="
                                                        + subNotSyncTrackpoint.id, null);
                                    }
                                }
                                if (result == false) {
                                    break;
                                }
                            }
                        }
                        String resultStr = "result: " + result;
                        Object[] resultStrObjects = new Object[0];
                        AppLog.logger.debug(resultStr, resultStrObjects);
                        if (result) {
                            if (deleteAfterSuccess) {
                                // If the deleted track is the selected one, the selection is reset
                                // to -1 and committed synchronously before the row is removed.
                                if (trackId == prefs.getLong(context.getString(R.string.selected_track_key), -1L)) {
                                    prefs.edit()
                                            .putLong(context.getString(R.string.selected_track_key), -1L)
                                            .commit();
                                }
                                dataSource.getLatestTrack();
                                // Deletion happens only after every batch succeeded. The finally
                                // block then skips the status write because deleteAfterSuccess is
                                // true.
                                dataSource.deleteTrack(trackId);
                            }
                            if (showMessage) {
                                Looper looper = context.getMainLooper();
                                // Posted through a main-looper Handler so TaskRunnable2 runs on
                                // the main thread.
                                new Handler(looper).post(new TaskRunnable2(this, 5));
                            }
                            // This success event goes through the default greenrobot EventBus
                            // directly, not through EventDispatcher as the other events in this
                            // class do.
                            EventBus.getDefault().post(new TrackSyncSuccessEvent());
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including one thrown by a JSON put or a provider update, makes
                // the upload count as failed. The finally block then rolls back the in-progress
                // flags.
                result = false;
                Object[] objects2 = new Object[0];
                AppLog.logger.exception(e, "Failed to synchronize track with server!", objects2);
            } finally {
                String resultLog = "Finally result: " + result;
                Object[] objects3 = new Object[0];
                AppLog.logger.debug(resultLog, objects3);

                // The car flag is settled only when this method left it at -1. A car already at 1
                // or 0 is not touched.
                if (car != null && car.sync == -1) {
                    // Car sync was left in progress, store its final state
                    car.sync = result ? 1 : 0;
                    dataSource.updateCar(car);
                }
                if (!result) {
                    // Track was not synced - reset synced or in-progress flag
                    if (track.syncStatus == 1 || track.syncStatus == -1) {
                        // Only a syncStatus of 1 or -1 is changed to 0. Any other value is left as
                        // it is and not saved.
                        track.syncStatus = 0;
                        dataSource.updateTrack(track);
                    }
                } else if (!deleteAfterSuccess) {
                    // A successful upload of a track that is not being deleted is saved with
                    // syncStatus 1. For a deleted track nothing is written because its row is
                    // already gone.
                    track.syncStatus = 1;
                    dataSource.updateTrack(track);
                }
            }
        }
        logger.debug("ent time: " + new Date());
        AppLog.logger.debug("|---------------------end of sync track--------------------------|");
        return result;
    }
}
