/*
 * Turns a track-matching payload, delivered as worker input, into MatchTrackData. It saves that
 * data to shared preferences through GeofenceHelper and posts it on the EventBus. The JSON under
 * data carries a server track id, a timestamp and a list of matched tracks, each with its own
 * alerts. Each alert that has both coordinates becomes a MatchTrackAlert whose uuid comes from
 * those coordinates and whose currentDistance is measured from the newest stored trackpoint.
 * Before saving, the previously saved data, if any, is passed through GeofenceHelper together with
 * the new data. Only the match action is handled.
 */
package com.synovia.mycartracks.worker;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import androidx.work.WorkerParameters;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.drivingassistant.MatchTrackAlert;
import com.synovia.mycartracks.support.drivingassistant.MatchTrackData;

import org.greenrobot.eventbus.EventBus;
import events.MatchTrackEvent;
import logging.AppLog;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import java.util.ArrayList;
import java.util.List;

import matching.MatchTrackResult;

import app.database.DatabaseProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.geofence.GeofenceHelper;

public class DrivingAssistantWorker extends AbstractWorker {

    public DrivingAssistantWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    @Override
    public final Result doWork() {
        AppLog.logger.debug("DrivingAssistantWorker.doWork()", new Object[0]);
        Context context = getApplicationContext();
        MyTracksProviderUtilsImpl myTracksProviderUtils = DatabaseProvider.get(context);
        SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", 0);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");

        // The unsupported-action throws are not caught in this method, so they leave doWork.
        if (TextUtils.isEmpty(getAction())) {
            throw new UnsupportedOperationException("Action is not defined!");
        } else if (getAction().equals("com.synovia.mycartracks.MATCH_TRACK_RESULT_ACTION")) {
            AppLog.logger.debug("MATCH_TRACK_RESULT_ACTION");
            String dataAsString = getInputData().getString("data");
            boolean result = false;
            AppLog.logger.debug("====> result: " + result);
            List<MatchTrackResult> matchTracksResults = new ArrayList<MatchTrackResult>();
            Long serverTrackId = null;
            Long timestamp = null;
            try {
                // A null payload is parsed as empty text, which throws JSONException. The catch
                // then leaves results empty and the id and timestamp null, yet the worker still
                // saves and posts that empty data and returns success.
                JSONObject jsonObject = new JSONObject(dataAsString != null ? dataAsString : "");
                serverTrackId = jsonObject.getLong("tid");
                timestamp = jsonObject.getLong("t");
                AppLog.logger.debug("serverTrackId:" + serverTrackId);
                AppLog.logger.debug("timestamp:" + timestamp);
                // Looked up once per run and reused for every alert. If it is null, no alert gets
                // a currentDistance.
                Location lastLocation = myTracksProviderUtils.findTrackpoint("_id=(select max(_id) from trackpoints WHERE latitude<=90000000)", null);
                JSONArray array = jsonObject.getJSONArray("r");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // Each entry is a positional array: index 0 is the matched track id, 1 is
                        // a match value that is only logged, and 2 is the alerts array.
                        JSONArray item = array.getJSONArray(i);
                        Long valueTrackId = item.getLong(0);
                        Double valueMatch = item.getDouble(1);
                        JSONArray alerts = item.getJSONArray(2);
                        List<MatchTrackAlert> results = new ArrayList<MatchTrackAlert>();
                        if(alerts != null) {
                            for (int j = 0; j < alerts.length(); j++) {
                                JSONObject alert = alerts.getJSONObject(j);
                                // Alert keys: t type, st subtype, x longitude, y latitude, dt
                                // distance, sdt shortest distance, d description. Optional keys
                                // become null when absent.
                                String type = alert.has("t") ? alert.getString("t") : null;
                                String subtype = alert.has("st") ? alert.getString("st") : null;
                                Double x = alert.has("x") ? alert.getDouble("x") : null;
                                Double y = alert.has("y") ? alert.getDouble("y") : null;
                                // An alert without both coordinates cannot be placed or measured,
                                // so it is dropped.
                                if (x == null || y == null) {
                                    continue;
                                }
                                Double _distance = alert.has("dt") ? alert.getDouble("dt") : null;
                                Double _shortestDistance = alert.has("sdt") ? alert.getDouble("sdt") : null;
                                String subtitle = alert.has("d") ? alert.getString("d") : null;
                                // The uuid is built from latitude text followed by longitude text,
                                // so y 48.1 and x 11.5 hash the text 48.111.5. Alerts with the
                                // same coordinates share a uuid and so compare equal.
                                String uuid = AppUtils.createUuid(y.toString() + x.toString());

                                AppLog.logger.debug("uuid: " + uuid);
                                AppLog.logger.debug("type: " + type);
                                AppLog.logger.debug("subtype: " + subtype);
                                AppLog.logger.debug("latitude: " + y);
                                AppLog.logger.debug("longitude: " + x);
                                AppLog.logger.debug("distance: " + _distance);
                                AppLog.logger.debug("shortestDistance: " + _shortestDistance);
                                AppLog.logger.debug("description: " + subtitle);

                                MatchTrackAlert alerTrackAlert = new MatchTrackAlert(uuid, type, subtype, y, x, _distance, _shortestDistance, subtitle);
                                //compute current distance
                                if(lastLocation != null) {
                                    Location alertLocation = new Location("");
                                    alertLocation.setLatitude(y);
                                    alertLocation.setLongitude(x);
                                    // distanceTo returns metres as a float, which is widened to
                                    // double to match the alert field.
                                    Double currentDistance = (double)lastLocation.distanceTo(alertLocation);
                                    alerTrackAlert.setCurrentDistance(currentDistance);
                                }
                                results.add(alerTrackAlert);
                            }
                        }
                        AppLog.logger.debug("valueTrackId: " + valueTrackId);
                        AppLog.logger.debug("valueMatch: " + valueMatch);

                        MatchTrackResult matchTracksResult = new MatchTrackResult();
                        ArrayList<MatchTrackAlert> matchTrackAlerts = new ArrayList<MatchTrackAlert>();
                        // Only id and alerts are set on the result.
                        matchTracksResult.id = valueTrackId;
                        matchTracksResult.alerts = results;
                        matchTracksResults.add(matchTracksResult);
                    }
                }
            } catch (JSONException e) {
                AppLog.logger.error(e, "Unable to parse data!", new Object[0]);
            }

            //save results
            MatchTrackData matchTrackData = new MatchTrackData();
            matchTrackData.setTimestamp(timestamp);
            // When tid was missing or no local track has this serverId, the saved trackId is -1.
            Track track = serverTrackId != null ? myTracksProviderUtils.queryTrack("serverId=" + serverTrackId.longValue()) : null;
            matchTrackData.setTrackId(track != null ? track.id : -1L);
            matchTrackData.setResults(matchTracksResults);

            // Apply the state of previously saved data to the new items before saving
            MatchTrackData previousMatchTrackData = GeofenceHelper.restoreMatchTrackData(prefs);
            if (previousMatchTrackData != null) {
                ArrayList<MatchTrackAlert> mergedResults =
                        GeofenceHelper.mergeNewAlerts(previousMatchTrackData.getResults());
                GeofenceHelper.copyAlertState(matchTrackData, mergedResults);
            }
            GeofenceHelper.saveMatchTrackData(matchTrackData, prefs);

            // notify listeners
            MatchTrackEvent event = new MatchTrackEvent();
            event.data = matchTrackData;
            // Listeners receive the same object that was just saved, not a copy.
            EventBus.getDefault().post(event);

            // This action always reports success, even when the payload could not be parsed.
            return Result.success();
        } else {
            throw new UnsupportedOperationException("Action is not deffined!");
        }
    }
}
