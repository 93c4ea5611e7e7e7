/*
 * Runs in the background to sync geofence alerts and rewrites between the local content provider
 * and a remote server, and to report a single geofence transition to that server. doWork picks a
 * branch from getAction(). The sync branch works out which "time from" cursors to send, then calls
 * syncAllGeofences2. That method posts one JSON request and applies the returned upserts and
 * delete logs to local rows, registering or unregistering alert geofences through GeofenceHelper.
 * The send branch resolves the transition, car, alert and geofence before calling
 * sendGeofenceAlert2, which records the result on the transition's sync flag. The two setters keep
 * the delete-log cursors in SharedPreferences from moving backwards, and both network branches
 * post SyncEvent2 1 at start, then 2 on success or 3 on failure.
 */
package com.synovia.mycartracks.worker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.work.ListenableWorker.Result;
import androidx.work.WorkerParameters;

import com.google.android.gms.internal.contextmanager.q1_2;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.Geofence;
import com.synovia.mycartracks.model.GeofenceAlert;
import com.synovia.mycartracks.model.GeofenceRewrite;
import com.synovia.mycartracks.model.GeofenceTransition;
import com.synovia.mycartracks.support.AppUtils;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import enums.IntEnums;
import events.SyncEvent2;
import app.geofence.GeofenceHelper;
import logging.AppLog;
import provider.GeofenceAlertContract;
import provider.GeofenceRewriteContract;
import logging.LogFormatter;
import app.database.DatabaseProvider;
import app.sync.ServerSync;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker whose behaviour depends on the action string supplied through AbstractWorker; the static
 * helpers need no worker instance and take every dependency, including preferences and provider
 * utils, as parameters.
 */
public class GeofenceWorker extends AbstractWorker {

    public GeofenceWorker(Context context, WorkerParameters workerParams) {
        // Only forwards the WorkManager arguments; all set-up happens per run inside doWork.
        super(context, workerParams);
    }

    /**
     * Moves the stored alert delete-log cursor forward, never back: with 500 stored, a call with
     * 300 leaves 500 and a call with 700 stores 700; with nothing stored, any value is written.
     * doWork later reads this cursor back through AppUtils and sends it as alertDeleteLogTimeFrom,
     * so the server only returns newer deletions.
     */
    public static void setAlertLastRemovedTime(long alertDeleteLogRemovedTime, SharedPreferences preferences) {
        Long alertLastRemovedTime = AppUtils.getAlertLastRemovedTime(preferences);
        // The strict comparison means an equal time is not written again.
        if (alertLastRemovedTime == null || alertLastRemovedTime < alertDeleteLogRemovedTime) {
            AppLog.logger.debug("setting alertLastRemovedTime: " +  alertDeleteLogRemovedTime);
            LogFormatter.putLong(preferences, "preference_alert_last_removed_time", alertDeleteLogRemovedTime);
        }
    }

    /**
     * Same forward-only rule as the alert cursor, applied to the rewrite delete-log cursor that
     * doWork sends as rewriteDeleteLogTimeFrom.
     */
    public static void setRewriteLastRemovedTime(long rewriteDeleteLogRemovedTime, SharedPreferences preferences) {
        Long rewriteLastRemovedTime = AppUtils.getRewriteLastRemovedTime(preferences);
        if (rewriteLastRemovedTime == null || rewriteLastRemovedTime < rewriteDeleteLogRemovedTime) {
            AppLog.logger.debug("setting rewriteLastRemovedTime: " +  rewriteDeleteLogRemovedTime);
            LogFormatter.putLong(preferences, "preference_rewrite_last_removed_time", rewriteDeleteLogRemovedTime);
        }
    }

    /**
     * Posts one transition event for an alert and returns true unless building the JSON or the
     * network call fails, or the server answers with code 1. The finally block runs on every path,
     * including exceptions that are not caught here, and stamps the outcome on the stored
     * transition; any such exception still propagates to the caller after that.
     */
    public static boolean sendGeofenceAlert2(MyTracksProviderUtilsImpl myTracksProviderUtils, String userEmail, Long serverCarId, GeofenceTransition geofenceTransition,
                                               GeofenceAlert geofenceAlert, Geofence geofence) {

        AppLog.logger.debug("sendGeofenceAlert(), userEmail: " + userEmail +
                ", geofenceAlert: " + geofenceAlert +
                ", geofenceTransition: " + geofenceTransition +
                ", selectedCarId: " + serverCarId + ", geofence: " + geofence);

        boolean success = false;
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ue", userEmail);
            // serverCarId is unboxed for this comparison, so a null would throw here; doWork
            // rejects null and -1 before calling, so on that path the car id is always sent.
            if (serverCarId != -1) jsonObject.put("sci", serverCarId);
            jsonObject.put("sai", geofenceAlert.serverId);
            jsonObject.put("ti", geofenceTransition.transitionTime);

            int transitionType;
            // The local transition type is remapped before sending: 1 becomes 0, 2 becomes 1 and
            // any other value becomes 2.
            switch (geofenceTransition.transitionType) {
                case 1:
                    transitionType = 0;
                    break;
                case 2:
                    transitionType = 1;
                    break;
                default:
                    transitionType = 2;
                    break;
            }
            jsonObject.put("tr", transitionType);
            // The coordinates sent are those of the geofence itself, not a device position.
            jsonObject.put("lat", geofence.latitude);
            jsonObject.put("lon", geofence.longitude);

            JSONObject response = ServerSync.postJson("https://api.service.example/geofenceAlertActionServlet", jsonObject);

            // code 1 - unexpected error
            if (response.has("code") && response.getInt("code") == 1) {
                AppLog.logger.warn("Unable to send geofence alert action, unexpected error!");
            } else {
                // Any response without a code, or with a code other than 1, counts as success.
                success = true;
            }

        } catch (JSONException e) {
            AppLog.logger.error(e, "Unable to create geofence alert action JSON object!");
        } catch (IOException e) {
            AppLog.logger.error(e, "Unable to send geofence alert action to server!");
        }finally {

            // Reloads the transition by id and writes back only a changed sync flag; if the row
            // has been deleted meanwhile, nothing is written and the computed result is still
            // returned.
            geofenceTransition = myTracksProviderUtils.getGeofenceTransition(geofenceTransition.id);
            if (geofenceTransition != null) {
                // sync value 1 when the alert was sent, otherwise 0
                geofenceTransition.sync = success ? 1 : 0;
                myTracksProviderUtils.updateGeofenceTransition(geofenceTransition);
            } else {
                AppLog.logger.info("Inconsistent state, geofence alert without transition! geofenceId: " + geofenceAlert.geofenceId);
            }
        }

        return success;
    }

    /**
     * Sync all geofences from server by given timeFrom values.
     * If geofence exists on server but not on device, than it's created new
     * If geofence exists on server and also exists on device, than it's updated
     * Geofences deleted on server are deleted from device
     *
     * @return result of sync
     */
    public static boolean syncAllGeofences2(Context context, SharedPreferences preferences, MyTracksProviderUtilsImpl myTracksProviderUtils, GeofenceHelper geofenceHelper, String userEmail, int geofenceSyncType, Long alertTimeFrom, Long rewriteTimeFrom,
                                              Long alertDeleteLogTimeFrom, Long rewriteDeleteLogTimeFrom, boolean showMessage) {

        // Alert and rewrite rows are updated and deleted directly through this resolver, while
        // geofence rows go through the provider utils methods.
        ContentResolver contentResolver = (ContentResolver) myTracksProviderUtils.contentResolver;

        AppLog.logger.debug("syncAllGeofences(), alertTimeFrom: " + alertTimeFrom +
                ", rewriteTimeFrom: " + rewriteTimeFrom +
                ", userEmail: " + userEmail +
                ", geofenceSyncType: " + q1_2.t(geofenceSyncType) +
                ", alertDeleteLogTimeFrom: " + alertDeleteLogTimeFrom +
                ", rewriteDeleteLogTimeFrom: " + rewriteDeleteLogTimeFrom +
                ", showMessage: " + showMessage);

        // Starts true and is set to false only by a server code 1 or by an exception escaping the
        // outer try; failures of single items inside the loops are logged and skipped without
        // changing the result.
        boolean success = true;
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ue", userEmail);
            jsonObject.put("gt", q1_2.f(geofenceSyncType));
            // Each cursor is added only when non-null; doWork leaves the cursors of the unselected
            // data kind null, so a rewrite-only sync can send rtf and rdltf but never atf or
            // adltf.
            if (alertTimeFrom != null) jsonObject.put("atf", alertTimeFrom);
            if (rewriteTimeFrom != null) jsonObject.put("rtf", rewriteTimeFrom);
            if (alertDeleteLogTimeFrom != null) jsonObject.put("adltf", alertDeleteLogTimeFrom);
            if (rewriteDeleteLogTimeFrom != null) jsonObject.put("rdltf", rewriteDeleteLogTimeFrom);


            // first sending all data
            JSONObject response = ServerSync.postJson("https://api.service.example/geofenceSyncServlet", jsonObject);

            // 1 - unexpected error
            if (response.has("code") && response.getInt("code") == 1) {
                // A code 1 response aborts before any local change is made.
                AppLog.logger.warn("Unable to sync geofences, unexpected error!");
                success = false;

                // Both branches return false; showMessage only decides whether the error text is
                // shown first as message type 1.
                if (!showMessage) return success;

                AppUtils.showMessage(1, context, context.getString(R.string.error_remote_exception));

                return success;
            }

            // saving new and updating existing alerts from the server
            if (response.has("a")) {

                // getJSONArray throws when "a" is not an array, which lands in the outer catch and
                // fails the whole sync.
                JSONArray alertsJsonArray = response.getJSONArray("a");
                if (alertsJsonArray != null && alertsJsonArray.length() > 0) {
                    // geofences of the saved alerts, activated after the loop
                    ArrayList<Geofence> activeGeofences = new ArrayList<>();
                    // Each alert has its own try, so one malformed entry is logged and the rest
                    // are still applied.
                    for (int i = 0; i < alertsJsonArray.length(); i++) {
                        try {
                            JSONObject alertJsonObject = alertsJsonArray.getJSONObject(i);

                            long geofenceAlertServerId = alertJsonObject.getLong("sia");
                            double geofenceAlertLatitude = alertJsonObject.getDouble("laa");
                            double geofenceAlertLongitude = alertJsonObject.getDouble("loa");
                            // The server radius arrives as a double and is narrowed to float for
                            // the geofence.
                            float geofenceAlertDistance = (float) alertJsonObject.getDouble("raa");
                            // -1 in both values marks an alert with no end; they change only when
                            // "vta" is present.
                            long geofenceAlertValidTo = -1;
                            long geofenceAlertExpirationDuration = -1;
                            if (alertJsonObject.has("vta")) {
                                geofenceAlertValidTo = alertJsonObject.getLong("vta");
                                // Duration is measured from the current clock: vta = now + 60000
                                // gives 60000, and a vta already in the past gives a negative
                                // value that the next line clamps to 0.
                                geofenceAlertExpirationDuration = geofenceAlertValidTo - System.currentTimeMillis();
                                // expiration duration can't be negative
                                if (geofenceAlertExpirationDuration <= 0) geofenceAlertExpirationDuration = 0;
                            }
                            int transitionType = alertJsonObject.getInt("tta");
                            long serverCreated = alertJsonObject.getLong("sca");

                            // -1 marks an alert the server never reported as changed.
                            long serverChanged = -1;
                            if (alertJsonObject.has("sua")) {
                                serverChanged = alertJsonObject.getLong("sua");
                            }

                            // Existing alerts are matched by server id, so the same server alert
                            // updates one local row instead of inserting a duplicate.
                            GeofenceAlert geofenceAlert = myTracksProviderUtils.queryGeofenceAlert("serverid=" + geofenceAlertServerId);
                            Geofence geofence = null;
                            if (geofenceAlert != null) {

                                AppLog.logger.debug("GeofenceAlert with serverId: " + geofenceAlertServerId + " exists, updating!");

                                // Server-side fields are overwritten; the local id and geofenceId
                                // are kept so the row keeps its link to its geofence.
                                geofenceAlert.serverId = geofenceAlertServerId;
                                geofenceAlert.validTo = geofenceAlertValidTo;
                                geofenceAlert.serverCreated = serverCreated;
                                geofenceAlert.serverChanged = serverChanged;

                                // updating geofence that is inside of this alert
                                geofence = myTracksProviderUtils.getGeofence(geofenceAlert.geofenceId);
                                // Skipping here happens before the alert row is written and before
                                // the geofence is added for activation, so the stored alert stays
                                // as it was.
                                if (geofence == null) {
                                    AppLog.logger.warn("Geofence doesn't exist!");
                                    continue;
                                }

                                geofence.latitude = geofenceAlertLatitude;
                                geofence.longitude = geofenceAlertLongitude;
                                geofence.radius = geofenceAlertDistance;
                                geofence.expirationDuration = geofenceAlertExpirationDuration;
                                geofence.transitionType = transitionType;

                                // The geofence row is written before the alert row; if the alert
                                // update fails afterwards, the geofence already holds the new
                                // shape.
                                myTracksProviderUtils.updateGeofence(geofence);

                                AppLog.logger.debug("MyTracksProviderUtilsImpl.updateGeofenceAlert");
                                // Writes the alert row selected by its local _id, using the
                                // provider utils' conversion to ContentValues.
                                contentResolver.update(GeofenceAlertContract.CONTENT_URI,
                                        MyTracksProviderUtilsImpl.geofenceAlertToContentValues(geofenceAlert),
                                        "_id=" + geofenceAlert.id, null);

                            } else {
                                AppLog.logger.debug("GeofenceAlert with serverId: " + geofenceAlertServerId + " doesn not exists, creating new!");

                                // New alert: its id and geofenceId are not set here; the geofence
                                // and alert are handed to insertGeofenceAlert together.
                                geofenceAlert = new GeofenceAlert();
                                geofenceAlert.serverId = geofenceAlertServerId;
                                geofenceAlert.validTo = geofenceAlertValidTo;
                                geofenceAlert.serverCreated = serverCreated;
                                geofenceAlert.serverChanged = serverChanged;

                                // creating geofence that is inside of this alert
                                geofence = new Geofence();
                                geofence.latitude = geofenceAlertLatitude;
                                geofence.longitude = geofenceAlertLongitude;
                                geofence.radius = geofenceAlertDistance;
                                geofence.expirationDuration = geofenceAlertExpirationDuration;
                                geofence.transitionType = transitionType;

                                myTracksProviderUtils.insertGeofenceAlert(geofence, geofenceAlert);
                            }

                            // Reached for both updated and newly inserted alerts; any exception or
                            // skip earlier in the iteration leaves that geofence out of
                            // activation.
                            activeGeofences.add(geofence);

                        } catch (Exception e) {
                            AppLog.logger.error(e, "Unable to save or make active geofences from server!");
                        }
                    }

                    // Activation happens once, as one batch, after all alerts are saved; rewrites
                    // are never passed to GeofenceHelper in this method.
                    if (activeGeofences.size() > 0) {
                        geofenceHelper.activateGeofences2(activeGeofences);
                    }
                }
            }

            // saving new and updating existing rewrites from the server
            if (response.has("r")) {

                JSONArray rewritesJsonArray = response.getJSONArray("r");
                if (rewritesJsonArray != null && rewritesJsonArray.length() > 0) {
                    // Like the alert loop, each rewrite is applied in its own try so one bad entry
                    // does not stop the others.
                    for (int i = 0; i < rewritesJsonArray.length(); i++) {
                        try {
                            JSONObject rewriteJsonObject = rewritesJsonArray.getJSONObject(i);

                            long geofenceRewriteServerId = rewriteJsonObject.getLong("sir");
                            double geofenceRewriteLatitude = rewriteJsonObject.getDouble("lar");
                            double geofenceRewriteLongitude = rewriteJsonObject.getDouble("lor");
                            float geofenceRewriteDistance = (float) rewriteJsonObject.getDouble("rar");
                            // Optional strings become null when absent, so an update clears a
                            // stored address or description that the server leaves out.
                            String geofenceRewriteFrom = null;
                            if (rewriteJsonObject.has("afr")) geofenceRewriteFrom = rewriteJsonObject.getString("afr");
                            String geofenceRewriteTo = null;
                            if (rewriteJsonObject.has("atr")) geofenceRewriteTo = rewriteJsonObject.getString("atr");
                            String geofenceRewriteDescription = null;
                            if (rewriteJsonObject.has("dr")) geofenceRewriteDescription = rewriteJsonObject.getString("dr");
                            // serverCreated is required; an entry without "scr" throws and is
                            // skipped by the per-item catch.
                            long serverCreated = rewriteJsonObject.getLong("scr");

                            long serverChanged = -1;
                            if (rewriteJsonObject.has("sur")) {
                                serverChanged = rewriteJsonObject.getLong("sur");
                            }

                            // Matched by server id, as with alerts, to update rather than
                            // duplicate.
                            GeofenceRewrite geofenceRewrite = myTracksProviderUtils.queryGeofenceRewrite(
                                    "serverid=" + geofenceRewriteServerId);
                            if (geofenceRewrite != null) {

                                AppLog.logger.debug("GeofenceRewrite with serverId: " + geofenceRewriteServerId + " exists, updating!");

                                geofenceRewrite.serverId = geofenceRewriteServerId;
                                geofenceRewrite.addressFrom = geofenceRewriteFrom;
                                geofenceRewrite.addressTo = geofenceRewriteTo;
                                geofenceRewrite.description = geofenceRewriteDescription;
                                geofenceRewrite.serverCreated = serverCreated;
                                geofenceRewrite.serverChanged = serverChanged;

                                Geofence geofence = myTracksProviderUtils.getGeofence(geofenceRewrite.geofenceId);
                                // A rewrite whose geofence row is missing is skipped before its
                                // own row is written.
                                if (geofence == null) {
                                    AppLog.logger.warn("Geofence doesn't exist!");
                                    continue;
                                }

                                geofence.latitude = geofenceRewriteLatitude;
                                geofence.longitude = geofenceRewriteLongitude;
                                geofence.radius = geofenceRewriteDistance;
                                // Rewrite geofences always get expirationDuration -1 and
                                // transitionType 2, whatever the server sent; the server sends no
                                // such fields for rewrites.
                                geofence.expirationDuration = -1;
                                geofence.transitionType = 2;

                                myTracksProviderUtils.updateGeofence(geofence);

                                AppLog.logger.debug("MyTracksProviderUtilsImpl.updateGeofenceRewrite");
                                // Writes the rewrite row selected by its local _id.
                                contentResolver.update(GeofenceRewriteContract.CONTENT_URI,
                                        MyTracksProviderUtilsImpl.geofenceRewriteToContentValues(geofenceRewrite),
                                        "_id=" + geofenceRewrite.id, null);

                            } else {
                                AppLog.logger.debug("GeofenceRewrite with serverId: " + geofenceRewriteServerId + " doesn not exists, creating new!");

                                // The new rewrite and its geofence are inserted together by
                                // insertGeofenceRewrite, which receives both objects.
                                geofenceRewrite = new GeofenceRewrite();
                                geofenceRewrite.serverId = geofenceRewriteServerId;
                                geofenceRewrite.addressFrom = geofenceRewriteFrom;
                                geofenceRewrite.addressTo = geofenceRewriteTo;
                                geofenceRewrite.description = geofenceRewriteDescription;
                                geofenceRewrite.serverCreated = serverCreated;
                                geofenceRewrite.serverChanged = serverChanged;

                                Geofence geofence = new Geofence();
                                geofence.latitude = geofenceRewriteLatitude;
                                geofence.longitude = geofenceRewriteLongitude;
                                geofence.radius = geofenceRewriteDistance;
                                geofence.expirationDuration = -1;
                                geofence.transitionType = 2;

                                myTracksProviderUtils.insertGeofenceRewrite(geofence, geofenceRewrite);
                            }

                        } catch (Exception e) {
                            AppLog.logger.error(e, "Unable to save or make active geofences from server!");
                        }
                    }
                }
            }

            // deleting all deleted alerts and rewrites from device
            // !!! first deleting all alerts and then all rewrites !!!

            // deleting all deleted geofence alerts
            if (response.has("adl")) {

                // Each delete-log entry carries a server id and the time it was removed on the
                // server.
                JSONArray alertDeleteLogJsonArray = response.getJSONArray("adl");
                if (alertDeleteLogJsonArray != null && alertDeleteLogJsonArray.length() > 0) {
                    for (int i = 0; i < alertDeleteLogJsonArray.length(); i++) {
                        try {
                            JSONObject alertDeleteLogJsonObject = alertDeleteLogJsonArray.getJSONObject(i);
                            long alertDeleteLogServerId = alertDeleteLogJsonObject.getLong("siadl");
                            long alertDeleteLogRemovedTime = alertDeleteLogJsonObject.getLong("dradl");

                            // if there's no sufficient geofence alert, than saving log time
                            GeofenceAlert geofenceAlert = myTracksProviderUtils.queryGeofenceAlert(
                                    "serverid=" + alertDeleteLogServerId);
                            // A deletion for an alert this device never had still moves the cursor
                            // forward, so the server does not keep returning it.
                            if (geofenceAlert == null) {
                                AppLog.logger.info("Geofence alert with server id: " + alertDeleteLogServerId + " does not exist on this device!");
                                setAlertLastRemovedTime(alertDeleteLogRemovedTime, preferences);
                                continue;
                            }

                            AppLog.logger.debug("Deleting geofence alert with id: " + alertDeleteLogServerId);
                            AppLog.logger.debug("Deleting geofence with id: " + geofenceAlert.geofenceId);
                            AppLog.logger.debug("alertDeleteLogRemovedTime: " + alertDeleteLogRemovedTime);

                            // Order here: alert row, its geofence row, cursor, then unregistering
                            // the geofence. If deleteGeofence throws, the cursor is not moved and
                            // the geofence stays registered; the next sync returns this entry
                            // again, but with the alert row already gone it only moves the cursor.
                            contentResolver.delete(GeofenceAlertContract.CONTENT_URI,
                                    "_id=" + geofenceAlert.id, null);

                            // deleting geofence that is inside of this alert
                            myTracksProviderUtils.deleteGeofence(geofenceAlert.geofenceId);

                            // saving log time of the deleted alert
                            AppLog.logger.debug("Sucessfully deleted geofence alert and geofence!");
                            // The cursor moves even if the deactivation call that follows throws,
                            // since it is already stored by then.
                            setAlertLastRemovedTime(alertDeleteLogRemovedTime, preferences);

                            // deactivating geofence with given geofenceId
                            geofenceHelper.deactivateGeofence2(geofenceAlert.geofenceId);


                        } catch (Exception e) {
                            AppLog.logger.error(e, "Unable to delete geofence alert!");
                        }
                    }
                }
            }

            // deleting all deleted geofence rewrites
            if (response.has("rdl")) {

                // Rewrite deletions follow the same steps as alerts, except that no GeofenceHelper
                // call follows.
                JSONArray rewriteDeleteLogJsonArray = response.getJSONArray("rdl");
                if (rewriteDeleteLogJsonArray != null && rewriteDeleteLogJsonArray.length() > 0) {
                    for (int i = 0; i < rewriteDeleteLogJsonArray.length(); i++) {
                        try {
                            JSONObject rewriteDeleteLogJsonObject = rewriteDeleteLogJsonArray.getJSONObject(i);
                            long rewriteDeleteLogServerId = rewriteDeleteLogJsonObject.getLong("sirdl");
                            long rewriteDeleteLogRemovedTime = rewriteDeleteLogJsonObject.getLong("drwdl");

                            // if there's no sufficient geofence rewrite, than saving log time
                            GeofenceRewrite geofenceRewrite = myTracksProviderUtils.queryGeofenceRewrite(
                                    "serverid=" + rewriteDeleteLogServerId);
                            // A missing local rewrite still moves the rewrite cursor forward.
                            if (geofenceRewrite == null) {
                                AppLog.logger.info("Geofence rewrite with server id: " + rewriteDeleteLogServerId + " does not exist on this device!");
                                setRewriteLastRemovedTime(rewriteDeleteLogRemovedTime, preferences);
                                continue;
                            }

                            AppLog.logger.debug("Deleting geofence rewrite with id: " + rewriteDeleteLogServerId);
                            AppLog.logger.debug("Deleting geofence with id: " + geofenceRewrite.geofenceId);
                            AppLog.logger.debug("rewriteDeleteLogRemovedTime: " + rewriteDeleteLogRemovedTime);

                            // The rewrite row goes first, then its geofence row, and only after
                            // both succeed does the cursor move.
                            contentResolver.delete(GeofenceRewriteContract.CONTENT_URI,
                                    "_id=" + geofenceRewrite.id, null);

                            // deleting geofence that is inside of this rewrite
                            myTracksProviderUtils.deleteGeofence(geofenceRewrite.geofenceId);

                            // saving log time of the deleted rewrite
                            AppLog.logger.debug("Sucessfully deleted geofence rewrite and geofence!");
                            setRewriteLastRemovedTime(rewriteDeleteLogRemovedTime, preferences);

                        } catch (Exception e) {
                            AppLog.logger.error(e, "Unable to delete geofence rewrite!");
                        }
                    }
                }
            }

            // success message
            if (!showMessage) return success;

            // Message type 2 reports success even when some items above were skipped, because item
            // failures never change success.
            AppUtils.showMessage(2, context, context.getString(R.string.info_data_successfully_synced));

        } catch (Exception e) {
            // Any exception from the request or from reading the response ends the sync; local
            // changes made before it stay in place.
            success = false;
            AppLog.logger.error(e, "Unable to send sync JSON to server!");

            if (!showMessage) return success;

            // The same type 1 error text as for a server code 1 is shown, only when showMessage is
            // set.
            AppUtils.showMessage(1, context, context.getString(R.string.error_remote_exception));

        }

        return success;
    }

    /**
     * Dispatches on the action: the two network actions return Failure on any problem and post
     * SyncEvent2 events, while the two activation actions only call GeofenceHelper and return
     * success. Any exception outside the inner Throwable catches, including an unknown or empty
     * action, is logged and turned into Failure.
     */
    @Override
    public final Result doWork() {

        Context context = getApplicationContext();

        AppLog.logger.debug("GeofenceWorker.onHandleIntent()");

        try {
            // The provider utils and preferences are fetched once per run and passed to the static
            // helpers, which read and write the same cursors.
            MyTracksProviderUtilsImpl myTracksProvider = DatabaseProvider.getProviderUtils(context);
            SharedPreferences preferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
            boolean success;
            // A new helper per run is shared by every branch below.
            GeofenceHelper geofenceHelper = new GeofenceHelper(context);

            // A null or empty action throws, which the outer catch turns into Failure.
            if (TextUtils.isEmpty(getAction()))
                throw new UnsupportedOperationException("Action is not deffined!");

            else if (getAction().equals("com.synovia.mycartracks.SYNC_GEOFENCES")) {

                AppLog.logger.debug("SYNC_GEOFENCES_ACTION");

                // Start event 1 is posted before input is checked, so every early return below
                // posts event 3 to close it.
                EventBus.getDefault().post(new SyncEvent2(1));

                String userEmail = null;

                try {

                    userEmail = getInputData().getString("userEmail");
                    // Without a user email no request is built; the run fails before touching the
                    // server.
                    if (TextUtils.isEmpty(userEmail)) {
                        AppLog.logger.info("User email is not selected!");
                        EventBus.getDefault().post(new SyncEvent2(3));
                        return new Result.Failure();
                    }

                    // Defaults to no UI messages when the flag is missing.
                    boolean showMessage = getInputData().getBoolean("showMessage", false);

                    // geofence sync type is 4 when none is given, 0 when the given one is unknown
                    String geofenceSyncTypeStr = getInputData().getString("geofenceSyncType");
                    int geofenceSyncType;
                    // The loop stops at the first value whose q1_2.f result equals the input
                    // string; with no match, the 0 set just before is kept.
                    if (!TextUtils.isEmpty(geofenceSyncTypeStr)) {
                        geofenceSyncType = 0;
                        for (int i : IntEnums.values(4)) {
                            if (q1_2.f(i).equals(geofenceSyncTypeStr)) {
                                geofenceSyncType = i;
                                break;
                            }
                        }
                    } else {
                        geofenceSyncType = 4;
                    }

                    Long alertTimeFrom;
                    Long rewriteTimeFrom;
                    Long alertDeleteLogTimeFrom;
                    Long rewriteDeleteLogTimeFrom;
                    // The switch uses IntEnums.ordinal of the sync type, not the raw value, so the
                    // case numbers below are ordinals.
                    switch (IntEnums.ordinal(geofenceSyncType)) {
                        case 2:
                            // This throw is caught by the Throwable handler below, which posts
                            // event 3 and returns Failure.
                            throw new UnsupportedOperationException("Use JobHelper or JobSyncWorker instead this servise!");
                        case 1:
                            // Rewrites only: the server gets the latest stored rewrite update time
                            // and the stored rewrite delete-log cursor.
                            alertTimeFrom = null;
                            rewriteTimeFrom = myTracksProvider.getGeofenceRewritesLastUpdate2();
                            alertDeleteLogTimeFrom = null;
                            rewriteDeleteLogTimeFrom = AppUtils.getRewriteLastRemovedTime(preferences);
                            break;
                        case 0:
                            // Alerts only: the mirror of the rewrite case, sending alert cursors
                            // and nulls for rewrites.
                            alertTimeFrom = myTracksProvider.getGeofenceAlertsLastUpdate2();
                            rewriteTimeFrom = null;
                            alertDeleteLogTimeFrom = AppUtils.getAlertLastRemovedTime(preferences);
                            rewriteDeleteLogTimeFrom = null;
                            break;
                        case 3:
                            // Both kinds: all four cursors are read so alerts and rewrites are
                            // synced in one request.
                            rewriteTimeFrom = myTracksProvider.getGeofenceRewritesLastUpdate2();
                            rewriteDeleteLogTimeFrom = AppUtils.getRewriteLastRemovedTime(preferences);
                            alertTimeFrom = myTracksProvider.getGeofenceAlertsLastUpdate2();
                            alertDeleteLogTimeFrom = AppUtils.getAlertLastRemovedTime(preferences);
                            break;

                        default:
                            // Any other ordinal sends no cursors at all.
                            alertTimeFrom = null;
                            rewriteTimeFrom = null;
                            alertDeleteLogTimeFrom = null;
                            rewriteDeleteLogTimeFrom = null;
                            break;
                    }

                    AppLog.logger.debug("alertTimeFrom: " + alertTimeFrom);
                    AppLog.logger.debug("rewriteTimeFrom: " + rewriteTimeFrom);
                    AppLog.logger.debug("alertDeleteLogTimeFrom: " + alertDeleteLogTimeFrom);
                    AppLog.logger.debug("rewriteDeleteLogTimeFrom: " + rewriteDeleteLogTimeFrom);

                    // Cursors that are still null are omitted from the request by
                    // syncAllGeofences2.
                    success = syncAllGeofences2(context, preferences, myTracksProvider, geofenceHelper, userEmail, geofenceSyncType, alertTimeFrom, rewriteTimeFrom,
                            alertDeleteLogTimeFrom, rewriteDeleteLogTimeFrom, showMessage);

                } catch (Throwable e) {
                    // Catches Throwable, not just Exception, so even errors in the sync end as
                    // event 3 and Failure instead of reaching the outer handler.
                    EventBus.getDefault().post(new SyncEvent2(3));
                    return new Result.Failure();
                }

                // The result of syncAllGeofences2 decides between event 2 with success and event 3
                // with Failure.
                if (success) {
                    EventBus.getDefault().post(new SyncEvent2(2));
                    return Result.success();
                }
                EventBus.getDefault().post(new SyncEvent2(3));
                return new Result.Failure();

            } else if (getAction().equals("com.synovia.mycartracks.SEND_GEOFENCE_ALERT")) {

                AppLog.logger.debug("SEND_GEOFENCE_ALERT_ACTION");

                EventBus.getDefault().post(new SyncEvent2(1));

                String userEmail = null;

                try {

                    // Same email check as the sync branch, with the same failure event.
                    userEmail = getInputData().getString("userEmail");
                    if (TextUtils.isEmpty(userEmail)) {
                        AppLog.logger.info("User email is not selected!");
                        EventBus.getDefault().post(new SyncEvent2(3));
                        return new Result.Failure();
                    }

                    // -1 is the default when the input has no transition id, and is treated as
                    // missing.
                    long geofenceTransitionId = getInputData().getLong("geofenceTransitionId", -1);
                    if (geofenceTransitionId == -1) {
                        AppLog.logger.info("Geofence transition id is not deffined!");
                        EventBus.getDefault().post(new SyncEvent2(3));
                        return new Result.Failure();
                    }

                    // The transition must still exist locally; it supplies the car id and geofence
                    // id used below.
                    GeofenceTransition geofenceTransition = myTracksProvider.getGeofenceTransition(geofenceTransitionId);
                    if (geofenceTransition == null) {
                        AppLog.logger.info("Geofence transition with id: " + geofenceTransitionId + " is not deffined!");
                        EventBus.getDefault().post(new SyncEvent2(3));
                        return new Result.Failure();
                    }

                    AppLog.logger.debug("userEmail: " + userEmail);
                    AppLog.logger.debug("geofenceTransitionId: " + geofenceTransitionId);

                    Long selectedCarId = null;

                    // car id that event occured from transition object
                    long carId = geofenceTransition.carId;
                    // -1 marks a transition with no car; then only the preference fallback below
                    // is tried.
                    if (carId != -1)  {
                        Car car = myTracksProvider.getCarById(carId);
                        // The value sent as the server car id is the Car's lastUpdate field.
                        if (car != null) selectedCarId = car.lastUpdate;
                    }

                    // if carId is not valid, than selecting from preferences
                    if (selectedCarId == null) {
                        long selectedLocalCarId = AppUtils.getSelectedCarId(preferences);
                        Car selectedCar = myTracksProvider.getCarById(selectedLocalCarId);
                        if (selectedCar != null) selectedCarId = selectedCar.lastUpdate;
                    }

                    // Fails when neither car gave a value, or when the value found is -1.
                    if (selectedCarId == null || selectedCarId == -1) {
                        AppLog.logger.info("Car is not selected or synchronized!");
                        EventBus.getDefault().post(new SyncEvent2(3));
                        return new Result.Failure();
                    }

                    AppLog.logger.debug("serverCarId: " + selectedCarId);

                    // geofence alert and geofence
                    GeofenceAlert geofenceAlert = myTracksProvider.getGeofenceAlertByGeofenceId(
                            geofenceTransition.geofenceId);
                    // The alert is found by the transition's geofence id; without it there is no
                    // server alert id to send.
                    if (geofenceAlert == null) {
                        AppLog.logger.info("Geofence alert with geofence id: " + geofenceTransition.geofenceId + " doesn't exist!");
                        EventBus.getDefault().post(new SyncEvent2(3));
                        return new Result.Failure();
                    }
                    // The geofence supplies the coordinates sent with the event.
                    Geofence geofence = myTracksProvider.getGeofence(geofenceAlert.geofenceId);
                    if (geofence == null) {
                        AppLog.logger.info("Geofence with id: " + geofenceAlert.geofenceId + " doesn't exist!");
                        EventBus.getDefault().post(new SyncEvent2(3));
                        return new Result.Failure();
                    }

                    // sendGeofenceAlert2 also updates the transition's sync flag whatever the
                    // outcome.
                    success = sendGeofenceAlert2(myTracksProvider, userEmail, selectedCarId, geofenceTransition, geofenceAlert, geofence);

                } catch (Throwable e) {
                    // Any throwable, including one raised after the sync flag was written, ends as
                    // event 3 and Failure.
                    EventBus.getDefault().post(new SyncEvent2(3));
                    return new Result.Failure();
                }

                // Event 2 and success only when the server accepted the event.
                if (success) {
                    EventBus.getDefault().post(new SyncEvent2(2));
                    return Result.success();
                }
                EventBus.getDefault().post(new SyncEvent2(3));
                return new Result.Failure();

            } else if (getAction().equals("com.synovia.mycartracks.ACTIVATE_ALL_GEOFENCES_ACTION")) {

                AppLog.logger.debug("ACTIVATE_ALL_GEOFENCES_ACTION");

                getInputData().getBoolean("useJobs", false);

                // Re-registers all stored geofences through the helper; this branch posts no
                // SyncEvent2.
                geofenceHelper.activateAllGeofences(false);

            } else if (getAction().equals("com.synovia.mycartracks.ACTIVATE_ALL_JOBS_ACTION")) {

                AppLog.logger.debug("ACTIVATE_ALL_JOBS_ACTION");

                // Delegates wholly to the helper and, like the branch above, posts no events.
                geofenceHelper.activateAllJobs();

            } else {
                // Any action other than the four handled ones is rejected here and reported as
                // Failure by the outer catch.
                throw new UnsupportedOperationException("Action is not deffined!");
            }

        } catch (Exception e) {
            // Catches failures outside the inner handlers, such as the provider lookup or an
            // unsupported action; no SyncEvent2 is posted on this path.
            AppLog.logger.error(e, "Unknown exception occured!");
            return new Result.Failure();
        }

        // Reached only by the two activation actions, since every other path returns earlier.
        return Result.success();
    }

    /**
     * Needs no preparation: all state is created inside doWork on each run.
     */
    @Override
    public final void initialize() {
    }

}
