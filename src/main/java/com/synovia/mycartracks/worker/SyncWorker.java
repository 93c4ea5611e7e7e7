/*
 * Runs one background sync job between the local database and a server, chosen by an action
 * string: send one car, request the server's cars, send one track or the track with unsent
 * trackpoints, or fetch server track history in batches and then send every pending local track.
 * initialize() must fill the shared context, database and preferences fields before doWork() runs,
 * because every sync method reads them. Each request goes through a SyncTask whose syncType is set
 * before execute(), which returns a SyncResult whose success flag drives the result. Car sync
 * flags are set to -1 before a request and resolved to 1 or 0 in a finally block. Progress is
 * posted as SyncEvent and TracksSyncEvent with 1 at the start, 2 on success and 3 on failure.
 */
package com.synovia.mycartracks.worker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkerParameters;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.GeofenceRewrite;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.support.PreferenceUtils;
import com.synovia.mycartracks.support.Utils;

import database.Database;

import dispatch.EventDispatcher;

import events.CarsSyncedEvent;
import events.SyncEvent;
import events.TrackSyncedEvent;
import events.TracksSyncEvent;

import helpers.GeofenceRewriteResolver;
import helpers.SyncResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import logging.Logger;

import notify.SyncMessageRunnable;

import org.json.JSONObject;

import provider.DatabaseProvider;

import tasks.SyncTask;

import ui.UiRunnable;

public class SyncWorker extends AbstractWorker {
    /**
     * Shared by every sync method below and null until initialize() assigns it, so no sync method
     * may run before initialize().
     */
    public Database database;
    public Context context;
    public SharedPreferences preferences;

    /**
     * Only passes the arguments to the parent; the fields stay unset until initialize() runs.
     */
    public SyncWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Fills the three shared fields from the application context, so they remain usable for the
     * whole job.
     */
    @Override
    public final void initialize() {
        context = getApplicationContext();
        database = DatabaseProvider.getDatabase(context);
        // Every preference this worker reads or writes goes through this one private file,
        // including the sync epoch, the remaining server track count, the selected track and the
        // last track sync time.
        preferences = context.getSharedPreferences("com.synovia.mycartracks",
                Context.MODE_PRIVATE);
    }

    /**
     * Posts SyncEvent(1), checks that an account email is set and that at least one car exists,
     * then runs the one sync method that matches the action. Missing input keys default to false
     * for showMessage and downloadMore, true for sendAddress and -1 for ids. An id of -1 ends the
     * job as a failure.
     */
    @Override
    public final Result doWork() {
        Logger.tree.debug("SyncWorker.onHandleIntent()");
        EventDispatcher.getDefault().post(new SyncEvent(1));

        // result stays false on every early exit, so the outer finally block reports failure for
        // those paths.
        boolean result = false, showMessage;

        try {
            String accountEmail = Utils.getAccountEmail(preferences);

            // An empty or missing account email ends the job before any request is built.
            if (TextUtils.isEmpty(accountEmail)) {
                Logger.tree.warn("User email is not selected!");
                return Result.failure();
            }

            ArrayList<Car> cars = database.getCars();
            // With no car stored locally the user gets a toast and no request is made.
            if (cars.size() == 0) {
                Utils.showToast(R.string.no_cars_message, context);
                Logger.tree.warn("User has no vehicles, halt syncing!");
                return Result.failure();
            }

            long carId, trackId;
            boolean downloadMore;
            // The action string selects the branch. An empty string, or one that matches none of
            // the five actions, throws UnsupportedOperationException.
            String intent = buildSyncKeyAction();
            if (!TextUtils.isEmpty(intent)) {
                if (intent.equals("com.synovia.mycartracks.SYNC_CAR_ACTION")) {
                    showMessage = getInputData().getBoolean("showMessage", false);
                    carId = getInputData().getLong("carId", -1L);
                    if (carId != -1) {
                        Logger.tree.debug("showMessage: " + showMessage);
                        Logger.tree.debug("carId: " + carId);
                        result = syncCar(showMessage, accountEmail, carId);
                    } else {
                        Logger.tree.error("Car id is empty, unable to sync selected car!");
                        return Result.failure();
                    }
                } else if (intent.equals("com.synovia.mycartracks.SYNC_SERVER_CARS_ACTION")) {
                    showMessage = getInputData().getBoolean("showMessage", false);
                    Logger.tree.debug("showMessage: " + showMessage);
                    result = syncServerCars(accountEmail, showMessage);
                    // After the server cars arrive, a database that holds only the default car
                    // with sync still 0 has that car sent as well. That call's result replaces the
                    // job's result.
                    if (result) {
                        ArrayList<Car> carsData = database.getCars();
                        // 9999 is the id of the default car
                        if (carsData.size() == 1 && carsData.get(0).id == 9999L
                                && carsData.get(0).sync == 0) {
                            Logger.tree.debug("Syncing default car.");
                            result = syncCar(false, accountEmail, 9999L);
                        }
                    }
                } else if (intent.equals("com.synovia.mycartracks.SYNC_ACTUAL_TRACK_ACTION")) {
                    showMessage = getInputData().getBoolean("showMessage", false);
                    trackId = getInputData().getLong("trackId", -1L);
                    if (trackId != -1) {
                        Logger.tree.debug("showMessage: " + showMessage);
                        Logger.tree.debug("trackId: " + trackId);
                        result = syncActualTrack(showMessage, accountEmail, trackId);
                    } else {
                        Logger.tree.error("Track id is empty, unable to sync selected track!");
                        return Result.failure();
                    }
                } else if (intent.equals("com.synovia.mycartracks.SYNC_TRACK_ACTION")) {
                    trackId = getInputData().getLong("trackId", -1L);
                    boolean sendAddress = getInputData().getBoolean("sendAddress", true);
                    showMessage = getInputData().getBoolean("showMessage", false);
                    if (trackId != -1) {
                        Logger.tree.debug("showMessage: " + showMessage);
                        Logger.tree.debug("trackId: " + trackId);
                        Logger.tree.debug("sendAddress: " + sendAddress);
                        result = syncTrack(accountEmail, trackId, showMessage, sendAddress);
                    } else {
                        Logger.tree.error("Track id is empty, unable to sync selected track!");
                        return Result.failure();
                    }
                } else if (intent.equals("com.synovia.mycartracks.SYNC_ALL_TRACKS_ACTION")) {
                    // The inner finally block posts TracksSyncEvent(2) or (3) even when
                    // syncAllTracks throws, so listeners that saw the start event also receive an
                    // end event.
                    try {
                        showMessage = getInputData().getBoolean("showMessage", false);
                        downloadMore = getInputData().getBoolean("downloadMore", false);
                        EventDispatcher.getDefault().post(new TracksSyncEvent(1));
                        Logger.tree.debug("showMessage: " + showMessage);
                        Logger.tree.debug("downloadMore: " + downloadMore);
                        result = syncAllTracks(accountEmail, showMessage, downloadMore);
                    } finally {
                        if (result) {
                            EventDispatcher.getDefault().post(new TracksSyncEvent(2));
                        } else {
                            EventDispatcher.getDefault().post(new TracksSyncEvent(3));
                        }
                    }
                } else {
                    throw new UnsupportedOperationException("Action is empty!");
                }
            } else {
                throw new UnsupportedOperationException("Action is not deffined!");
            }
        } finally {
            if (result) {
                EventDispatcher.getDefault().post(new SyncEvent(2));
                return Result.success();
            } else {
                EventDispatcher.getDefault().post(new SyncEvent(3));
                return Result.failure();
            }
        }
    }

    /**
     * Sends the track without address lookup, and only when it has trackpoints not yet marked
     * synced. The method returns true once syncTrack returns without throwing, whatever boolean
     * syncTrack gave back. It returns false when there was nothing to send or when an exception
     * was caught.
     */
    public final boolean syncActualTrack(boolean showMessage, String accountEmail, long trackId) {
        boolean result = false;
        Logger.tree.debug("|---------------------sync actual track-------------------------|");
        Logger.tree.debug("synchronizeActualTrack(), trackId: " + trackId);
        Logger.tree.debug("start time: " + new Date());

        ArrayList<Trackpoint> notSyncedTrackpoints = database.getNotSyncedTrackpoints(trackId);
        if (notSyncedTrackpoints != null && notSyncedTrackpoints.size() > 0) {
            try {
                syncTrack(accountEmail, trackId, showMessage, false);
                result = true;
            } catch (Exception e) {
                Logger.tree.error(e, "Error while sync actual track!");
            }
        }

        Logger.tree.debug("end time: " + new Date());
        Logger.tree.debug("|--------------------- end of sync actual track------------------|");

        return result;
    }

    /**
     * Works in two phases. First it fetches server history tracks in up to 10 batches, moving a
     * time window forward or back. Only if that phase succeeds does it send each local track that
     * needs syncing. downloadMore switches the window from going forward from the stored epoch to
     * going back past the oldest local history track.
     */
    public final boolean syncAllTracks(String accountEmail, boolean showMessage, boolean downloadMore) {
        boolean result = false, isStartUpCompleted = false;
        Logger.tree.debug("|-------------------------sync all track-------------------------|");
        Logger.tree.debug("synchronizeAllTracks()");
        Logger.tree.debug("start time: " + new Date());

        // Read once, before any request, so the send phase can skip the track whose id is stored
        // under the recording preference key.
        long selectedTrackId = preferences.getLong(context.getString(R.string.recording_track_key), -1);

        Logger.tree.debug("|-------------------sync server tracks----------------------------|");
        Logger.tree.debug("synchronizeServerTracks()");
        Logger.tree.debug("start time: " + new Date());

        try {
            if (showMessage) {
                Utils.showToast(R.string.info_requesting_tracks_from_server, context);
            }

            // The stored epoch is where normal runs start requesting. A value of -1 is treated as
            // unset below.
            long syncEpochTimestamp = PreferenceUtils.getSyncEpochTimestamp(preferences);

            long serverTracksCountRemaining = preferences.getLong("preference_server_tracks_count_remaining", -1);
            Logger.tree.debug("serverTracksCountRemaining: " + serverTracksCountRemaining);
            Logger.tree.debug("0 syncEpochTimestamp: " + syncEpochTimestamp);
            Logger.tree.debug("0 syncCountRemaining: " + serverTracksCountRemaining);

            Long newServerTracksEpochTimestamp, syncEndTimestamp = null;
            long syncCountRemaining;
            // In download-more mode the window ends at J.s of the first history track. It starts
            // on day 1 of the month before that track's month, at the same time of day. For
            // example, a track on day 15 of month M gives a start on day 1 of month M-1. With no
            // history track the end stays null and the start is day 1 of the month before the
            // current one.
            if (downloadMore) {
                Calendar calendar = Calendar.getInstance();
                Track historyTrackFirst = database.getFirstHistoryTrack();
                if (historyTrackFirst != null) {
                    syncEndTimestamp = historyTrackFirst.J.s;
                    calendar.setTimeInMillis(syncEndTimestamp);
                }
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.MONTH, -1);
                syncEpochTimestamp = calendar.getTimeInMillis();
            } else {
                // In normal mode an unset epoch becomes the current time and is stored, so this
                // and later runs start from it.
                if (syncEpochTimestamp == -1) {
                    syncEpochTimestamp = Calendar.getInstance().getTimeInMillis();
                    PreferenceUtils.setSyncEpochTimestamp(syncEpochTimestamp, preferences);
                }
            }

            // The counter is decremented after each successful batch that still reports tracks
            // remaining, and reaching 0 stops the loop, so at most 10 requests are made per call.
            int syncCounter = 10;
            Logger.tree.debug("start syncEpochTimestamp: " + syncEpochTimestamp);
            Logger.tree.debug("start syncEndTimestamp: " + syncEndTimestamp);
            Logger.tree.debug("start syncCountRemaining: " + serverTracksCountRemaining);

            do {
                Logger.tree.debug("--------------------------------");
                Logger.tree.debug("syncCount: " + syncCounter);
                Logger.tree.debug("downloadMore: " + downloadMore);
                SyncTask syncTascCabsoluHistoryTracks = new SyncTask(accountEmail, null, null, null, context
                        , showMessage ? 4 : 1);
                syncTascCabsoluHistoryTracks.syncType = 2;
                syncTascCabsoluHistoryTracks.epochTimestamp = syncEpochTimestamp;
                syncTascCabsoluHistoryTracks.endTimestamp = syncEndTimestamp;
                SyncResult<Boolean, Long, Long> response = syncTascCabsoluHistoryTracks.execute(null, null, null);
                Boolean success = response.success;
                // The loop treats a returned timestamp of -1 with a positive remaining count as
                // the end of the current window, and any other timestamp as the start of the next
                // batch.
                newServerTracksEpochTimestamp = response.timestamp;
                Long remainingCount = response.remainingCount;

                // a failed batch keeps the result of the batches before it
                if (!success) {
                    break;
                }
                result = success;
                syncCountRemaining = remainingCount;

                Logger.tree.debug("newServerTracksEpochTimestamp: " + newServerTracksEpochTimestamp);
                Logger.tree.debug("syncCountRemaining: " + syncCountRemaining);

                // Download-more mode stores the remaining count only when the window ends. If
                // tracks remain, the start moves back to day 1 of the previous month, so day 1 of
                // month M becomes day 1 of month M-1 while the end stays. If the window has more,
                // the next batch starts at the returned timestamp. If nothing remains, the stored
                // epoch is filled from the current history track's J.t, but only while it is still
                // -1.
                if (downloadMore) {
                    if (newServerTracksEpochTimestamp == -1) {
                        PreferenceUtils.setServerTracksCountRemaining(syncCountRemaining, preferences);
                    }
                    if ((newServerTracksEpochTimestamp == -1) && (syncCountRemaining > 0)) {
                        Logger.tree.debug("extending interval...");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(syncEpochTimestamp);
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.add(Calendar.MONTH, -1);
                        syncEpochTimestamp = calendar.getTimeInMillis();
                    } else if ((newServerTracksEpochTimestamp != -1) && (syncCountRemaining > 0)) {
                        Logger.tree.debug("remaining tracks for current interval...");
                        syncEpochTimestamp = newServerTracksEpochTimestamp;
                    } else if (syncCountRemaining <= 0) {
                        Logger.tree.debug("all tracks synced for current interval...");
                        isStartUpCompleted = (PreferenceUtils.getSyncEpochTimestamp(preferences) != -1);
                        if (!isStartUpCompleted) {
                            Track actualHistoryTrack = database.getActualHistoryTrack();
                            PreferenceUtils.setSyncEpochTimestamp(actualHistoryTrack.J.t, preferences);
                        }
                    }
                } else {
                    PreferenceUtils.setServerTracksCountRemaining(syncCountRemaining, preferences);
                    if ((newServerTracksEpochTimestamp == -1) && (syncCountRemaining > 0)) {
                        Logger.tree.debug("success, all new tracks processed, but history tracks remaining in past...");
                        break;
                    } else if ((newServerTracksEpochTimestamp != -1) && (syncCountRemaining > 0)) {
                        Logger.tree.debug("batch processed, but some batches still remaining...");
                        syncEpochTimestamp = newServerTracksEpochTimestamp;
                    } else if (syncCountRemaining <= 0) {
                        Logger.tree.debug("all tracks processed...");
                    }

                    if (newServerTracksEpochTimestamp != -1) {
                        PreferenceUtils.setSyncEpochTimestamp(newServerTracksEpochTimestamp, preferences);
                    }
                }

                Logger.tree.debug("end syncEpochTimestamp: " + syncEpochTimestamp);
                Logger.tree.debug("end syncEndTimestamp: " + syncEndTimestamp);
                Logger.tree.debug("end syncCountRemaining: " + syncCountRemaining);

                // A remaining count of 0 or less ends the loop no matter which mode or branch ran
                // above.
                if (syncCountRemaining <= 0) {
                    Logger.tree.debug("success, all server tracks batches processed!");
                    break;
                }
                syncCounter--;
                if (syncCounter <= 0) {
                    Logger.tree.debug("max server tracks sync count reached!");
                    break;
                }
            } while (true);

            Logger.tree.debug("result after request: " + result);

            if (result) {
                Logger.tree.debug("synchronizeServerTracks successfully finished!");
            }
        } catch (Exception e) {
            Logger.tree.error(e, "Error while sync server tracks!");
        }

        Logger.tree.debug("end time: " + new Date());
        Logger.tree.debug("|------------------end of sync server tracks----------------------|");

        // Tracks are sent only after a successful fetch phase, so the server's copy is up to date
        // first.
        if (result) {
            ArrayList<Track> historyToSync = database.getTracksToSync();
            if (historyToSync != null && historyToSync.size() > 0) {
                if (showMessage) {
                    // UI messages are posted to the main looper because doWork runs off the main
                    // thread.
                    Handler uiHandler = new Handler(context.getMainLooper());
                    uiHandler.post(new SyncMessageRunnable(this, 0));
                }

                // Each track is sent with address lookup on. The first failure stops the loop and
                // becomes this method's result, and later tracks wait for another run.
                for (Track historyTrackSync : historyToSync) {
                    // the track that is being recorded is skipped
                    if (historyTrackSync.u != selectedTrackId) {
                        Logger.tree.debug("synchronize track: " + historyTrackSync.u);
                        result = syncTrack(accountEmail, historyTrackSync.u, showMessage, true);
                        if (!result) {
                            break;
                        }
                    }
                }
            } else {
                // With nothing to send, download-more mode reports the date of the oldest local
                // history track, in the device's date format, when its J.s is set. In every other
                // case it reports that all data is synced.
                if (showMessage) {
                    String downloadInfo;
                    if (downloadMore) {
                        Track historyTrackFirst = database.getFirstHistoryTrack();
                        if (historyTrackFirst != null && historyTrackFirst.J.s != -1) {
                            java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
                            downloadInfo = context.getString(R.string.tracks_synchronized_till,
                                    dateFormat.format(new Date(historyTrackFirst.J.s)));
                        } else {
                            downloadInfo = context.getString(R.string.info_all_data_synced);
                        }
                    } else {
                        downloadInfo = context.getString(R.string.info_all_data_synced);
                    }
                    final String info = downloadInfo;
                    Handler uiHandler = new Handler(context.getMainLooper());
                    uiHandler.post(new UiRunnable(4, this, info, false));

                }
            }
        }

        Logger.tree.debug("end time: " + new Date());
        Logger.tree.debug("|--------------------- end of sync all track---------------------|");

        // The last track sync time is stored on every call, whether the sync succeeded or not.
        // apply() writes it asynchronously.
        long lastTrackSyncTime = new Date().getTime();
        Logger.tree.debug("setting lastTrackSyncTime: " + lastTrackSyncTime);
        preferences.edit().putLong("preference_last_track_sync_time", lastTrackSyncTime).apply();

        return result;
    }

    /**
     * Sends one car's JSON with syncType 3. It returns false at once when no car has that id.
     */
    public final boolean syncCar(boolean showMessage, String accountEmail, long carId) {
        boolean result = false;

        Logger.tree.debug("|---------------------sync car------------------------------|");
        Logger.tree.debug("synchronizeCar(), carId: " + carId);
        Logger.tree.debug("start time: " + new Date());

        Car carObj = database.getCar(carId);
        if (carObj == null) {
            Logger.tree.error("Car doesn't exist!");
            return false;
        }

        try {
            // -1 is stored before the request, so the finally block can tell the flag was set by
            // this call and resolve it afterwards.
            carObj.sync = -1;
            database.updateCar(carObj);

            JSONObject jsonCar = Utils.createCarJson(carObj.serverId, carObj);

            SyncTask syncTascCabsoluCars = new SyncTask(accountEmail, carObj, null, null, context
                    , showMessage ? 2 : 1);
            syncTascCabsoluCars.syncType = 3;
            result = (Boolean) syncTascCabsoluCars.execute(jsonCar, null, null).success;
        } catch (Exception e) {
            Logger.tree.error(e, "Error while sync car!");
        } finally {
            // SyncTask receives carObj. If the request left a value other than -1 in sync, the
            // finally block keeps it. Otherwise the flag becomes 1 on success and 0 on failure,
            // including when an exception was caught.
            if (carObj.sync == -1) {
                carObj.sync = result ? 1 : 0;
                database.updateCar(carObj);
            }
        }

        Logger.tree.debug("end time: " + new Date());
        Logger.tree.debug("|---------------------end of sync car---------------------------|");

        return result;
    }

    /**
     * Requests the server's cars with syncType 1. Once the request returns, it selects the first
     * stored car if none is selected and posts CarsSyncedEvent through postSticky.
     */
    public final boolean syncServerCars(String accountEmail, boolean showMessage) {
        boolean result = false;

        Logger.tree.debug("|-------------------sync server cars----------------------------|");
        Logger.tree.debug("synchronizeServerCars()");
        Logger.tree.debug("start time: " + new Date());

        try {
            if (showMessage) {
                Utils.showToast(R.string.info_requesting_cars_from_server, context);
            }

            SyncTask syncTascCabsoluCars = new SyncTask(accountEmail, null, null, null, context
                    , showMessage ? 2 : 1);
            syncTascCabsoluCars.syncType = 1;
            // the response flag is only unboxed; the cars count as synced once the request returns
            ((Boolean) syncTascCabsoluCars.execute(null, null, null).success).booleanValue();
            result = true;

            Logger.tree.debug("synchronizeServerCars successfully finished!");
            // Despite the variable name, this holds the selected car id. When it is -1 and the
            // list is not empty, the first car in the list becomes the selected car.
            long syncCarsLastSyncTime = Utils.getSelectedCarId(preferences);
            List<Car> cars = database.getCarList();
            if ((syncCarsLastSyncTime == -1) && (cars != null && cars.size() > 0)) {
                Utils.setSelectedCarId(cars.get(0).id, preferences);
            }
            EventDispatcher.getDefault().postSticky(new CarsSyncedEvent());
        } catch (Exception e) {
            Logger.tree.error(e, "Error while sync server cars!");
        }

        Logger.tree.debug("end time: " + new Date());
        Logger.tree.debug("|------------------end of sync server cars----------------------|");

        return result;
    }

    /**
     * Sends one track in one or more requests. The first request carries the car JSON when needed,
     * the first trackpoint chunk and the track JSON. Each later chunk goes in its own request.
     * Chunks are marked synced as they succeed, and the finally block resolves the car and track
     * flags from the final result.
     */
    public final boolean syncTrack(String accountEmail, long trackId, boolean showMessage, boolean sendAddress) {
        boolean result = false;
        boolean deleteAfterSuccess;

        Logger.debug("|------------------------sync track------------------------------|");
        Logger.debug("synchronizeTrack(), trackId: " + trackId);
        Logger.debug("start time: " + new Date());

        Track syncTrack = database.getTrack(trackId);
        Logger.debug("track: " + syncTrack);

        if (syncTrack == null) {
            Logger.error("Track doesn't exist!");
            return false;
        }

        // When a() returns 1 the track is handled in delete-after-success mode. No trackpoints are
        // sent, the track JSON carries "dtt", and on success the local track is deleted.
        deleteAfterSuccess = (syncTrack.a() == 1) ? true : false;
        Logger.debug("deleteAfterSuccess: " + deleteAfterSuccess);

        Car carObj = null;
        ArrayList<List<Trackpoint>> splitedNotSyncTrackpoints = null;

        try {
            // g(-1) is stored before any request. The finally block later stores g(0) after a
            // failure, when e() is 1 or -1, or g(1) after a success outside delete mode.
            syncTrack.g(-1);
            database.updateTrack(syncTrack);

            carObj = database.getCar(syncTrack.C);

            // This return still runs the finally block. carObj is null there, so no car is
            // changed, and the false result resets the track through g(0) when e() is 1 or -1.
            if (carObj == null) {
                Logger.error("Track doesn't have selected car!");
                return false;
            }

            Logger.debug("track.getCarId(): " + syncTrack.C);
            Logger.debug("car.getSync(): " + carObj.getSync());
            Logger.debug("car.getServerId(): " + carObj.serverId);

            JSONObject jsonCar = null;
            ArrayList<Trackpoint> notSyncTrackpoints = null;
            // A car whose sync is 0 has its JSON sent along with the first request. It is marked
            // -1 meanwhile and resolved to 1 or 0 in the finally block.
            if (carObj.getSync() == 0) {
                Logger.debug("synchronize car, car.id(): " + carObj.id);
                carObj.setSync(-1);
                database.updateCar(carObj);

                jsonCar = Utils.createCarJson(carObj.serverId, carObj);
            }

            // Address lookup uses the first and last stored trackpoints. Without trackpoints both
            // addresses stay empty strings, and those empty strings are still written to G and H
            // below.
            if (sendAddress) {
                String addressFrom = "";
                String addressTo = "";
                String newName = null;
                List<Trackpoint> trackpoints = database.getTrackpoints(trackId);
                if (trackpoints != null && trackpoints.size() > 0) {
                    Trackpoint trackpointFirst = trackpoints.get(0);
                    Trackpoint trackpointLast = trackpoints.get(trackpoints.size() - 1);

                    // Geofence rewrites take priority. The start side takes the rewrite's address,
                    // and the end side takes its city, with its title becoming the new track name.
                    // A resolver exception is only logged, and the lookups below fill the empty
                    // fields.
                    if (Utils.isGeofencesEnabled(preferences)) {
                        try {
                            GeofenceRewriteResolver rewriteResolver = new GeofenceRewriteResolver(context);
                            GeofenceRewrite rewriteGeofenceFrom = rewriteResolver.resolve(trackpointFirst);
                            GeofenceRewrite rewriteGeofenceTo = rewriteResolver.resolve(trackpointLast);

                            if (rewriteGeofenceFrom != null) {
                                addressFrom = rewriteGeofenceFrom.getAddress();
                            }
                            if (rewriteGeofenceTo != null) {
                                addressTo = rewriteGeofenceTo.getCity();
                                newName = rewriteGeofenceTo.getTitle();
                            }
                        } catch (Exception e) {
                            Logger.error(e, "Unable to get address from geofence rewrite!");
                        }
                    } else {
                        Logger.warn("Geofences are not enabled, skip address recognition with geofence rewrite!");
                    }

                    // Any address still empty falls back to Utils.getAddress. The end-side lookup
                    // waits one second first, and an interrupt during that wait is ignored.
                    if (TextUtils.isEmpty(addressFrom)) {
                        addressFrom = Utils.getAddress(context, trackpointFirst);
                    }
                    if (TextUtils.isEmpty(addressTo)) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                        }
                        addressTo = Utils.getAddress(context, trackpointLast);
                    }
                }

                Logger.debug("addressFrom: " + addressFrom);
                Logger.debug("addressTo: " + addressTo);

                syncTrack.G = addressFrom;
                syncTrack.H = addressTo;
                // The track name w changes only when the end-side geofence rewrite gave a
                // non-empty title.
                if (!TextUtils.isEmpty(newName)) {
                    syncTrack.w = newName;
                }

                database.updateTrack(syncTrack);
            }

            // Outside delete mode, the trackpoints not yet synced are split into chunks by
            // Utils.splitTrackpoints. The later steps send those chunks in order.
            if (!deleteAfterSuccess) {
                notSyncTrackpoints = database.getNotSyncedTrackpoints(trackId);
                Logger.debug("notSyncTrackpoints.size(): " + (notSyncTrackpoints != null ? notSyncTrackpoints.size() : null));
                splitedNotSyncTrackpoints = Utils.splitTrackpoints(notSyncTrackpoints);
                if (splitedNotSyncTrackpoints != null && splitedNotSyncTrackpoints.size() > 0) {
                    Logger.debug("splitedNotSyncTrackpoints.size(): " + splitedNotSyncTrackpoints.size());
                }
            }

            List<Trackpoint> subNotSyncTrackpoints = null;
            JSONObject jsonTrackpoints = null;
            ArrayList trackpointSensors = null;
            // Only the first chunk goes into the first request, with the sensor rows found for
            // that chunk's timestamps.
            if ((!deleteAfterSuccess) && (splitedNotSyncTrackpoints != null && splitedNotSyncTrackpoints.size() > 0)) {
                int subIndex = 0;
                subNotSyncTrackpoints = splitedNotSyncTrackpoints.get(subIndex);
                Logger.debug("subNotSyncTrackpoints.size(): " + subNotSyncTrackpoints.size());

                trackpointSensors = database.getTrackpointSensors(getTimestamps(subNotSyncTrackpoints));
                Logger.debug("trackpointSensors.size(): " + (trackpointSensors != null ? trackpointSensors.size() : trackpointSensors));

                jsonTrackpoints = Utils.createTrackpointsJson(syncTrack.D, subNotSyncTrackpoints, trackpointSensors);
            }

            JSONObject jsonTrack = Utils.createTrackJson(syncTrack.D, carObj.serverId, syncTrack);

            // The "dtt" flag is added only in delete mode, the same mode in which no trackpoint
            // JSON is sent.
            if (deleteAfterSuccess) {
                jsonTrack.put("dtt", true);
            }

            SyncTask syncTascCabsoluHistoryTracks = new SyncTask(accountEmail, carObj, subNotSyncTrackpoints, syncTrack, context
                    , showMessage ? 4 : 1);
            syncTascCabsoluHistoryTracks.syncType = 3;
            // jsonCar is null unless the car's sync was 0, and jsonTrackpoints is null in delete
            // mode or when no chunk exists.
            result = (boolean) syncTascCabsoluHistoryTracks.execute(jsonCar, jsonTrackpoints, jsonTrack).success;

            Logger.debug("result after first request: " + result);

            if (result) {
                // The first chunk's trackpoints are marked synced=1 and saved one by one, only
                // after the request has succeeded.
                if (subNotSyncTrackpoints != null) {
                    for (Trackpoint subNotSyncTrackpoint : subNotSyncTrackpoints) {
                        subNotSyncTrackpoint.synced = 1;
                        database.updateTrackpoint(subNotSyncTrackpoint);
                    }
                }

                // The track is reloaded so the later chunk requests build their JSON from the
                // stored copy.
                syncTrack = database.getTrack(trackId);
                Logger.debug("track after first request: " + syncTrack);

                // Chunks from index 1 onward are sent alone, without car or track JSON. With 3
                // chunks, indexes 1 and 2 follow the first request. If index 1 fails, chunk 2 is
                // not sent, its trackpoints keep their synced value and the result becomes false.
                if (splitedNotSyncTrackpoints != null && splitedNotSyncTrackpoints.size() > 1) {
                    for (int index = 1; index < splitedNotSyncTrackpoints.size(); index++) {
                        Logger.debug("processing trackpoint sublist: " + index);
                        subNotSyncTrackpoints = splitedNotSyncTrackpoints.get(index);
                        Logger.debug("subNotSyncTrackpoints.size(): " + subNotSyncTrackpoints.size());

                        ArrayList subTrackpointSensors = database.getTrackpointSensors(getTimestamps(subNotSyncTrackpoints));
                        Logger.debug("trackpointSensors.size(): " + (subTrackpointSensors != null ? subTrackpointSensors.size() : subTrackpointSensors));

                        jsonTrackpoints = Utils.createTrackpointsJson(syncTrack.D, subNotSyncTrackpoints, subTrackpointSensors);

                        SyncTask syncTascCabsuloPartTrackpoints = new SyncTask(accountEmail, null, subNotSyncTrackpoints
                                , syncTrack, context, showMessage ? 4 : 1);
                        syncTascCabsuloPartTrackpoints.syncType = 3;
                        result = (Boolean) syncTascCabsuloPartTrackpoints
                                .execute(null, jsonTrackpoints, null).success;

                        if (result) {
                            for (Trackpoint subNotSyncTrackpoint : subNotSyncTrackpoints) {
                                subNotSyncTrackpoint.synced = 1;
                                database.updateTrackpoint(subNotSyncTrackpoint);
                            }
                        } else {
                            break;
                        }
                    }
                }

                Logger.debug("result: " + result);

                if (result) {
                    if (deleteAfterSuccess) {
                        // In delete mode the track is removed only after every request succeeded.
                        // The selected-track preference is cleared first with commit(), which
                        // writes synchronously, when it points at this track.
                        String selectedTrackKey = context.getString(R.string.selected_track_key);
                        long selectedTrack = preferences.getLong(selectedTrackKey, -1);
                        if (trackId == selectedTrack) {
                            preferences.edit().putLong(context.getString(R.string.selected_track_key), -1).commit();
                        }

                        Track actualHistoryTrack = database.getActualHistoryTrack();
                        // When this track is the one getActualHistoryTrack returns, judged by b(),
                        // the sync epoch is stored from c().e() before the track is deleted.
                        if (actualHistoryTrack != null && trackId == actualHistoryTrack.b()) {
                            PreferenceUtils.setSyncEpochTimestamp(actualHistoryTrack.c().e(), preferences);
                        }

                        database.deleteTrack(trackId);
                    }

                    // The success message and TrackSyncedEvent are posted only when showMessage is
                    // set.
                    if (showMessage) {
                        Handler uiThread = new Handler(context.getMainLooper());
                        uiThread.post(new SyncMessageRunnable(this, 1));
                        EventDispatcher.getDefault().post(new TrackSyncedEvent());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one from JSON building or a database call, turns the result
            // to false before the finally block runs.
            Logger.error(e, "Failed to synchronize track with server!");
            result = false;
        } finally {
            Logger.debug("Finally result: " + result);
            // The car flag is resolved only if it is still -1, which happens when this call set it
            // and the request did not change it.
            if (carObj != null && carObj.getSync() == -1) {
                carObj.setSync(result ? 1 : 0);
                database.updateCar(carObj);
            }
            // After a failure the track goes back to g(0) only when e() is 1 or -1. After a
            // success in delete mode nothing is stored, because the track has already been
            // deleted.
            if (!result) {
                if (syncTrack.e() == 1 || syncTrack.e() == -1) {
                    syncTrack.g(0);
                    database.updateTrack(syncTrack);
                }
            } else if (result && !deleteAfterSuccess) {
                syncTrack.g(1);
                database.updateTrack(syncTrack);
            }
        }

        Logger.debug("ent time: " + new Date());
        Logger.debug("|---------------------end of sync track--------------------------|");

        return result;
    }

    /**
     * Collects the trackpoints' timestamps in list order, and the result is used to look up sensor
     * rows for one chunk. An empty list gives an empty result.
     */
    public static ArrayList<Long> getTimestamps(List<Trackpoint> trackpoints) {
        ArrayList<Long> timestamps = new ArrayList<Long>();
        for (Trackpoint trackpoint : trackpoints) {
            timestamps.add(trackpoint.timestamp);
        }
        return timestamps;
    }

    /**
     * Builds a key per action. Car and track actions append their id, so car 42 gives
     * "com.synovia.mycartracks.SYNC_CAR_ACTION_42", and a missing id gives "_-1". Server
     * cars, all tracks and unknown actions return the action itself. The action must be present:
     * getString returns null for a missing key, and the equals call would then throw.
     */
    public static String buildSyncKey(Data inputData) {
        String actionKey = inputData.getString("action");

        if (actionKey.equals("com.synovia.mycartracks.SYNC_CAR_ACTION")) {
            return actionKey + "_" + inputData.getLong("carId", -1L);
        } else if (actionKey.equals("com.synovia.mycartracks.SYNC_SERVER_CARS_ACTION")) {
            return actionKey;
        } else if (actionKey.equals("com.synovia.mycartracks.SYNC_ACTUAL_TRACK_ACTION")) {
            // Both track actions append trackId, but their different prefixes keep their keys
            // apart for the same id.
            return actionKey + "_" + inputData.getLong("trackId", -1L);
        } else if (actionKey.equals("com.synovia.mycartracks.SYNC_TRACK_ACTION")) {
            return actionKey + "_" + inputData.getLong("trackId", -1L);
        } else if (actionKey.equals("com.synovia.mycartracks.SYNC_ALL_TRACKS_ACTION")) {
            return actionKey;
        }

        return actionKey;
    }
}
