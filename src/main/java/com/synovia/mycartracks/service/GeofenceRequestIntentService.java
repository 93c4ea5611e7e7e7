/*
 * Runs geofence work in a background wakeful service for a user identified by email, using one of
 * two intent actions built by the static factory methods. A sync request posts the sync type and
 * the since-times to the server. It then upserts the returned alerts and rewrites into local
 * storage, applies the deletion logs, and registers alert geofences through GeofenceAdder. A
 * send-alert request resolves a server car id, the alert and the geofence for one stored
 * transition, posts the transition, and records on the transition whether it was sent. Every run
 * posts a START status event on the default EventBus first and a SUCCESS or FAIL event last.
 */
package com.synovia.mycartracks.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.apps.mytracks.content.b;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.event.StatusEvent;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.Geofence;
import com.synovia.mycartracks.model.GeofenceAlert;
import com.synovia.mycartracks.model.GeofenceRewrite;
import com.synovia.mycartracks.model.GeofenceTransition;
import com.synovia.mycartracks.model.GeofenceSyncType;
import com.synovia.mycartracks.model.BatteryResponseCode;
import com.synovia.mycartracks.model.SyncStatus;
import com.synovia.mycartracks.support.ServerUtils;
import com.synovia.mycartracks.support.geofence.GeofenceAdder;
import com.synovia.mycartracks.support.geofence.GeofenceAlertStore;
import com.synovia.mycartracks.support.geofence.GeofenceHelper;
import com.synovia.mycartracks.support.MessageHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: everything is passed through parameters to the static workers, so each
 * intent is handled independently of earlier ones.
 */
public class GeofenceRequestIntentService extends WakefulIntentService
{

    /**
     * Builds the intent for the sync action. geofenceSyncType must not be null because its value
     * is read here. doWakefulWork maps the stored value back with GeofenceSyncType.fromValue, and
     * showMessage decides whether sync results are shown through MessageHelper.
     */
    public static Intent createSyncIntent(Context context, String userEmail, GeofenceSyncType geofenceSyncType,
                                                  boolean showMessage)
    {
        Intent intent = new Intent(context, GeofenceRequestIntentService.class);
        intent.setAction(GeofenceRequestIntentService.Actions.ACTION_SYNC_ALL_GEFENCES);
        intent.putExtra(Extras.USER_EMAIL, userEmail);
        intent.putExtra(Extras.GEOFENCE_SYNC_TYPE, geofenceSyncType.value);
        intent.putExtra(Extras.SHOW_MESSAGE, showMessage);

        return intent;
    }

    /**
     * Builds the intent for sending one alert. doWakefulWork returns without sending when the
     * email is empty or when the id reads back as -1.
     */
    public static Intent createSendAlertIntent(Context context, String userEmail, Long geofenceTransitionId)
    {
        Intent intent = new Intent(context, GeofenceRequestIntentService.class);
        intent.setAction(Actions.SEND_GEOFENCE_ALERT);
        intent.putExtra(Extras.USER_EMAIL, userEmail);
        intent.putExtra(Extras.GEOFENCE_TRANSITION_ID, geofenceTransitionId);

        return intent;
    }

    public GeofenceRequestIntentService()
    {
        super(GeofenceRequestIntentService.class.getSimpleName());
    }

    /**
     * Dispatches on the intent action. success starts false and only the two worker methods set
     * it, so early returns, an unknown action and any thrown exception all end as FAIL.
     */
    @Override
    protected final void doWakefulWork(Intent intent)
    {
        boolean success = false;

        EventBus.getDefault().post(new StatusEvent(SyncStatus.START));

        try
        {
            Context context = getApplicationContext();
            // One helper object from b.a_2.a is created per intent and shared by both actions and
            // the static workers they call.
            b contentProviderUtils = b.a_2.a(context);
            GeofenceAdder geofenceAdder = new GeofenceAdder(context);
            // The same preferences object goes to the ServerUtils getters and to the save methods,
            // so reads and writes of the removal times use one private file.
            SharedPreferences preferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

            // An intent with no action fails at once. The exception still passes through the
            // finally block, so FAIL is posted before the exception propagates.
            if (TextUtils.isEmpty(intent.getAction())) {
                throw new UnsupportedOperationException("Action is not deffined!");
            }

            if (intent.getAction().equals(GeofenceRequestIntentService.Actions.ACTION_SYNC_ALL_GEFENCES))
            {
                String userEmail = null;
                if (intent.hasExtra(Extras.USER_EMAIL))
                {
                    userEmail = intent.getStringExtra(Extras.USER_EMAIL);
                }

                // Without an email nothing is sent. The return still runs the finally block, so
                // this case also posts FAIL.
                if (TextUtils.isEmpty(userEmail))
                {
                    return;
                }

                // showMessage defaults to false, so background syncs show no info or error
                // messages unless the intent asks for them.
                boolean showMessage = false;
                if (intent.hasExtra(Extras.SHOW_MESSAGE))
                {
                    showMessage = intent.getBooleanExtra(Extras.SHOW_MESSAGE, false);
                }

                // ALL is the default when the extra is missing, so an intent without the type
                // requests both alerts and rewrites.
                GeofenceSyncType geofenceSyncType = GeofenceSyncType.ALL;
                if (intent.hasExtra(Extras.GEOFENCE_SYNC_TYPE))
                {
                    geofenceSyncType = GeofenceSyncType.fromValue(intent.getStringExtra(Extras.GEOFENCE_SYNC_TYPE));
                }

                Long alertTimeFrom = null;
                Long rewriteTimeFrom = null;
                Long alertDeleteLogTimeFrom = null;
                Long rewriteDeleteLogTimeFrom = null;

                // Only the times for the requested kind are filled; the others stay null and are
                // then left out of the request JSON. Example: REWRITE sends rtf and rdltf but not
                // atf or adltf.
                switch (geofenceSyncType)
                {
                    case ALERT:

                        // The value from q() becomes the alert since-time, and the stored alert
                        // removal time becomes the alert deletion-log since-time.
                        alertTimeFrom = contentProviderUtils.q();
                        alertDeleteLogTimeFrom = ServerUtils.getAlertLastRemovedTime(preferences);

                        break;
                    case REWRITE:

                        rewriteTimeFrom = contentProviderUtils.r();
                        rewriteDeleteLogTimeFrom = ServerUtils.getRewriteLastRemovedTime(preferences);

                        break;
                    case ALL:

                        alertTimeFrom = contentProviderUtils.q();
                        alertDeleteLogTimeFrom = ServerUtils.getAlertLastRemovedTime(preferences);

                        rewriteTimeFrom = contentProviderUtils.r();
                        rewriteDeleteLogTimeFrom = ServerUtils.getRewriteLastRemovedTime(preferences);

                        break;
                    // JOB is refused here. The exception goes through the finally block, so FAIL
                    // is posted.
                    case JOB:
                        throw new UnsupportedOperationException("Use JobHelper or JobSyncIntentService instead this servise!");
                }

                new StringBuilder("alertTimeFrom: ").append(alertTimeFrom);
                new StringBuilder("rewriteTimeFrom: ").append(rewriteTimeFrom);

                new StringBuilder("alertDeleteLogTimeFrom: ").append(alertDeleteLogTimeFrom);
                new StringBuilder("rewriteDeleteLogTimeFrom: ").append(rewriteDeleteLogTimeFrom);

                // The run's result is the sync's own result; see syncAllGeofences for when that
                // counts as success.
                success = syncAllGeofences(context,
                                           preferences,
                                           contentProviderUtils,
                                           geofenceAdder,
                                           userEmail,
                                           geofenceSyncType,
                                           alertTimeFrom,
                                           rewriteTimeFrom,
                                           alertDeleteLogTimeFrom,
                                           rewriteDeleteLogTimeFrom,
                                           showMessage);
            }
            else if (intent.getAction().equals(Actions.SEND_GEOFENCE_ALERT))
            {
                String userEmail = null;
                if (intent.hasExtra(Extras.USER_EMAIL))
                {
                    userEmail = intent.getStringExtra(Extras.USER_EMAIL);
                }

                if (TextUtils.isEmpty(userEmail))
                {
                    return;
                }

                // -1 is the missing-id marker, both when the extra is absent and as the default
                // for the read.
                long geofenceTransitionId = -1L;
                if (intent.hasExtra(Extras.GEOFENCE_TRANSITION_ID))
                {
                    geofenceTransitionId = intent.getLongExtra(Extras.GEOFENCE_TRANSITION_ID, -1L);
                }

                if (geofenceTransitionId == -1L)
                {
                    return;
                }

                // If no transition comes back for the id, nothing is sent and the run ends as
                // FAIL.
                GeofenceTransition geofenceTransition = contentProviderUtils.e(geofenceTransitionId);
                if (geofenceTransition != null)
                {
                    // The server car id is resolved in two steps: first the car tied to the
                    // transition, then the car from ServerUtils.getSelectedCarId as a fallback.
                    // Example: a transition with carId -1, or one whose car is not found, uses the
                    // selected car's server id instead.
                    Long serverCarId = null;
                    if (geofenceTransition.carId != -1L)
                    {
                        Car car = contentProviderUtils.l(geofenceTransition.carId);
                        if (car != null)
                        {
                            serverCarId = car.serverId;
                        }
                    }

                    if (serverCarId == null)
                    {
                        Car car = contentProviderUtils.l(ServerUtils.getSelectedCarId(preferences));
                        if (car != null)
                        {
                            serverCarId = car.serverId;
                        }
                    }

                    // If neither lookup yields a server id other than -1, the alert is not sent
                    // and success stays false.
                    if (serverCarId != null && serverCarId != -1L)
                    {
                        new StringBuilder("serverCarId: ").append(serverCarId);

                        // The alert is looked up by the transition's geofence id, and the geofence
                        // by the alert's geofence id. If either is missing, the send stops and the
                        // run ends as FAIL.
                        GeofenceAlert geofenceAlert = contentProviderUtils.q(geofenceTransition.geofenceId);
                        if (geofenceAlert != null)
                        {
                            Geofence geofence = contentProviderUtils.p(geofenceAlert.geofenceId);

                            if (geofence != null)
                            {
                                success = sendGeofenceAlert(contentProviderUtils,
                                                            userEmail,
                                                            serverCarId,
                                                            geofenceTransition,
                                                            geofenceAlert,
                                                            geofence);
                            }
                            else
                            {
                                new StringBuilder("Geofence with id: ").append(geofenceAlert.geofenceId).append(" doesn't exist!");
                            }
                        }
                        else
                        {
                            new StringBuilder("Geofence alert with geofence id: ").append(geofenceTransition.geofenceId).append(" doesn't exist!");
                        }
                    }
                }
                else
                {
                    new StringBuilder("Geofence transition with id: ").append(geofenceTransitionId).append(" is not deffined!");
                }

            }
            else
            {
                throw new UnsupportedOperationException("Action is not deffined!");
            }
        }
        finally
        {
            // Runs on every exit path, including exceptions, so each START event is followed by
            // exactly one SUCCESS or FAIL event.
            if (success)
            {
                EventBus.getDefault().post(new StatusEvent(SyncStatus.SUCCESS));
            }
            else
            {
                EventBus.getDefault().post(new StatusEvent(SyncStatus.FAIL));
            }
        }
    }

    /**
     * Keeps the stored alert removal time as a running maximum: it is written only when nothing is
     * stored yet or when removedAt is newer. Example: with 1000 stored, removedAt 900 leaves 1000
     * and removedAt 1200 stores 1200. commit() writes synchronously before the next deletion entry
     * is handled.
     */
    private static void saveAlertLastRemovedTime(SharedPreferences preferences, long removedAt)
    {
        Long aletLastRemovedTime = ServerUtils.getAlertLastRemovedTime(preferences);
        if (aletLastRemovedTime == null || (aletLastRemovedTime != null && aletLastRemovedTime < removedAt)) {
            preferences.edit().putLong("preference_alert_last_removed_time", removedAt).commit();
        }
    }

    /**
     * Applies the same running-maximum rule as saveAlertLastRemovedTime to the rewrite removal
     * time, under its own key.
     */
    private static void saveRewriteLastRemovedTime(SharedPreferences preferences, long removedAt)
    {
        Long rewriteLastRemovedTime = ServerUtils.getRewriteLastRemovedTime(preferences);
        if (rewriteLastRemovedTime == null || (rewriteLastRemovedTime != null && rewriteLastRemovedTime < removedAt)) {
            preferences.edit().putLong("preference_rewrite_last_removed_time", removedAt).commit();
        }
    }

    /**
     * Posts one transition to the server. Returns true unless JSON building fails, the post throws
     * IOException, the response is null, or the response carries the UNEXPECTED_ERROR code. A
     * response without a code field counts as success. Other runtime exceptions propagate after
     * the finally block has run.
     */
    private static boolean sendGeofenceAlert(b contentProviderUtils,
                                             String userEmail,
                                             Long serverCarId,
                                             GeofenceTransition geofenceTransition,
                                             GeofenceAlert geofenceAlert,
                                             Geofence geofence)
    {
        new StringBuilder("sendGeofenceAlert(), userEmail: ").append(userEmail)
            .append(", geofenceAlert: ").append(geofenceAlert)
            .append(", geofenceTransition: ").append(geofenceTransition)
            .append(", selectedCarId: ").append(serverCarId)
            .append(", geofence: ").append(geofence);

        boolean success = false;

        try
        {
            // The request carries the email, the server car id, the alert's server id, the
            // transition time, the mapped transition type and the geofence coordinates.
            JSONObject adata = new JSONObject();

            adata.put("ue", userEmail);

            // doWakefulWork has already rejected null and -1, so sci is always present when called
            // from there.
            if (serverCarId != null && serverCarId != -1L)
            {
                adata.put("sci", serverCarId);
            }

            adata.put("sai", geofenceAlert.serverId);
            adata.put("ti", geofenceTransition.time);

            // Transition types 1 and 2 are sent as 0 and 1, any other as 2
            int status = 2;
            switch (geofenceTransition.transitionType)
            {
                case 1:
                    status = 0;
                    break;
                case 2:
                    status = 1;
                    break;
            }
            adata.put("tr", status);

            adata.put("lat", geofence.latitude);
            adata.put("lon", geofence.longitude);

            // postJson may return null, which leaves success false just as an error code does.
            JSONObject jsonResponse = ServerUtils.postJson("https://www.geoservice.example/geofenceAlertActionServlet", adata);

            if (jsonResponse != null) {
                if (jsonResponse.has("code") && jsonResponse.getInt("code") == BatteryResponseCode.UNEXPECTED_ERROR.value)
                {
                    Log.e("MyCarTracks", "Unable to send geofence alert action, unexpected error!");
                }
                else
                {
                    success = true;
                }
            }
        }
        catch (JSONException jsone)
        {
            Log.e("MyCarTracks", "Unable to create geofence alert action JSON object!", jsone);
        }
        catch (IOException ioe)
        {
            Log.e("MyCarTracks", "Unable to send geofence alert action to server!", ioe);
        }
        finally
        {
            /* Stores whether the alert was sent; a missing transition means an inconsistent state */
            GeofenceTransition geofenceTransition2 = contentProviderUtils.e(geofenceTransition.id);
            // The transition is reloaded by id rather than reusing the object passed in. sent is
            // written as 0 on any failure, which overwrites any earlier value.
            if (geofenceTransition2 != null)
            {
                geofenceTransition2.sent = success ? 1 : 0;
                contentProviderUtils.b(geofenceTransition2);
            }
            else
            {
                new StringBuilder("Inconsistent state, geofence alert without transition! geofenceId: ").append(geofenceAlert.geofenceId);
            }
        }

        return success;
    }

    /**
     * Sends one sync request and applies the response in four independent sections: a and r are
     * upserted, and adl and r deletion logs (adl, rdl) are applied. Each section is handled
     * whenever it is present, whatever sync type was requested. Returns true once the response is
     * non-null and lacks the UNEXPECTED_ERROR code, even if individual entries failed and were
     * only logged.
     */
    private static boolean syncAllGeofences(Context context,
                                            SharedPreferences preferences,
                                            b contentProviderUtils,
                                            GeofenceAdder geofenceAdder,
                                            String userEmail,
                                            GeofenceSyncType geofenceSyncType,
                                            Long alertTimeFrom,
                                            Long rewriteTimeFrom,
                                            Long alertDeleteLogTimeFrom,
                                            Long rewriteDeleteLogTimeFrom,
                                            boolean showMessage)
    {
        new StringBuilder("syncAllGeofences(), alertTimeFrom: ").append(alertTimeFrom)
            .append(", rewriteTimeFrom: ").append(rewriteTimeFrom)
            .append(", userEmail: ").append(userEmail)
            .append(", geofenceSyncType: ").append(geofenceSyncType)
            .append(", alertDeleteLogTimeFrom: ").append(alertDeleteLogTimeFrom)
            .append(", rewriteDeleteLogTimeFrom: ").append(rewriteDeleteLogTimeFrom)
            .append(", showMessage: ").append(showMessage);

        boolean success = false;

        // The outer catch turns request-building, network and array-access errors into a logged
        // failure with an optional error message; success then stays false.
        try
        {
            JSONObject jsonData = new JSONObject();
            jsonData.put("ue", userEmail);
            jsonData.put("gt", geofenceSyncType.value);

            // Null since-times are left out rather than sent as null, so the request holds only
            // the fields for the chosen sync type.
            if (alertTimeFrom != null)
            {
                jsonData.put("atf", alertTimeFrom);
            }

            if (rewriteTimeFrom != null)
            {
                jsonData.put("rtf", rewriteTimeFrom);
            }

            if (alertDeleteLogTimeFrom != null)
            {
                jsonData.put("adltf", alertDeleteLogTimeFrom);
            }

            if (rewriteDeleteLogTimeFrom != null)
            {
                jsonData.put("rdltf", rewriteDeleteLogTimeFrom);
            }

            JSONObject jsonResponse = ServerUtils.postJson("https://www.geoservice.example/geofenceSyncServlet", jsonData);

            if (jsonResponse != null)
            {
                // The code field is checked only for UNEXPECTED_ERROR. Any other code, or no code
                // at all, is processed as a normal response.
                if (jsonResponse.has("code") && jsonResponse.getInt("code") == BatteryResponseCode.UNEXPECTED_ERROR.value)
                {
                    Log.e("MyCarTracks", "Unable to sync geofences, unexpected error!");

                    if (showMessage)
                    {
                        MessageHelper.showError(context.getString(R.string.error_remote_exception), context);
                    }
                }
                else
                {
                    // The store is created once per response and used only to unregister alert
                    // geofences in the adl section.
                    GeofenceAlertStore geofenceAlertStore = new GeofenceAlertStore(context);

                    if (jsonResponse.has("a"))
                    {
                        // getJSONArray throws if the value is not an array. The outer catch
                        // handles that, so the whole sync fails and the later sections are
                        // skipped.
                        JSONArray jsonArray = jsonResponse.getJSONArray("a");

                        if (jsonArray != null && jsonArray.length() > 0)
                        {
                            // Collects only alert geofences. Rewrite geofences are saved but never
                            // passed to GeofenceHelper.addGeofences.
                            List<Geofence> geofences = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                // Each entry has its own try, so one malformed or failing entry is
                                // logged and the remaining entries are still processed.
                                try
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    long serverAlertId = jsonObject.getLong("sia");
                                    double latitude = jsonObject.getDouble("laa");
                                    double longitude = jsonObject.getDouble("loa");
                                    // The radius is narrowed from double to float to match the
                                    // geofence field.
                                    float radius = (float) jsonObject.getDouble("raa");

                                    // Expiry handling: without vta, both values stay -1; with vta,
                                    // the remaining time is expiresAt minus now, clamped at 0.
                                    // Example: a vta 60000 ms ahead gives 60000, and a vta already
                                    // past gives 0.
                                    long expiresAt = -1L;
                                    long lengthInMilliseconds = -1L;
                                    if (jsonObject.has("vta"))
                                    {
                                        expiresAt = jsonObject.getLong("vta");
                                        lengthInMilliseconds = expiresAt - System.currentTimeMillis();
                                        if (lengthInMilliseconds <= 0)
                                        {
                                            lengthInMilliseconds = 0;
                                        }
                                    }

                                    // tta is stored unchanged as the alert geofence's transition
                                    // type.
                                    int alertWhen = jsonObject.getInt("tta");
                                    long serverCreatedAt = jsonObject.getLong("sca");
                                    // -1 marks a missing sua value, on both new and updated
                                    // alerts.
                                    long serverUpdatedAt = -1L;
                                    if (jsonObject.has("sua"))
                                    {
                                        serverUpdatedAt = jsonObject.getLong("sua");
                                    }

                                    // Upsert keyed by server alert id: r() is given serverAlertId.
                                    // A non-null result is updated in place; otherwise a new alert
                                    // and geofence are created together.
                                    GeofenceAlert geofenceAlert = contentProviderUtils.r(serverAlertId);
                                    Geofence geofence;
                                    if (geofenceAlert != null)
                                    {
                                        new StringBuilder("GeofenceAlert with serverId: ").append(serverAlertId).append(" exists, updating!");

                                        geofenceAlert.serverId = serverAlertId;
                                        geofenceAlert.expiresAt = expiresAt;
                                        geofenceAlert.serverCreatedAt = serverCreatedAt;
                                        geofenceAlert.serverUpdatedAt = serverUpdatedAt;

                                        geofence = contentProviderUtils.p(geofenceAlert.geofenceId);
                                        // An existing alert whose geofence cannot be found is
                                        // skipped entirely: it is neither saved nor added to the
                                        // registration list.
                                        if (geofence == null)
                                        {
                                            Log.e("MyCarTracks", "Geofence doesn't exist!");

                                            continue;
                                        }

                                        geofence.latitude = latitude;
                                        geofence.longitude = longitude;
                                        geofence.radius = radius;
                                        geofence.expirationDuration = lengthInMilliseconds;
                                        geofence.transitionType = alertWhen;

                                        contentProviderUtils.b(geofence);

                                        contentProviderUtils.a(geofenceAlert);
                                    }
                                    else
                                    {
                                        new StringBuilder("GeofenceAlert with serverId: ").append(serverAlertId).append(" doesn not exists, creating new!");

                                        geofenceAlert = new GeofenceAlert();
                                        geofenceAlert.serverId = serverAlertId;
                                        geofenceAlert.expiresAt = expiresAt;
                                        geofenceAlert.serverCreatedAt = serverCreatedAt;
                                        geofenceAlert.serverUpdatedAt = serverUpdatedAt;

                                        geofence = new Geofence();
                                        geofence.latitude = latitude;
                                        geofence.longitude = longitude;
                                        geofence.radius = radius;
                                        geofence.expirationDuration = lengthInMilliseconds;
                                        geofence.transitionType = alertWhen;

                                        // A new geofence and its alert are saved together through
                                        // the two-argument a().
                                        contentProviderUtils.a(geofence, geofenceAlert);
                                    }

                                    // Both branches reach here with the geofence to register. An
                                    // exception anywhere above skips the add for that entry only.
                                    geofences.add(geofence);
                                }
                                catch (Exception e)
                                {
                                    Log.e("MyCarTracks", "Unable to save or make active geofences from server!", e);
                                }
                            }

                            // Registration happens once after the loop, and only when at least one
                            // alert geofence was collected.
                            if (geofences.size() > 0)
                            {
                                GeofenceHelper.addGeofences(geofenceAdder, geofences);
                            }
                        }
                    }

                    if (jsonResponse.has("r"))
                    {
                        JSONArray jsonArray = jsonResponse.getJSONArray("r");

                        if (jsonArray != null && jsonArray.length() > 0)
                        {
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                try
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    long serverRewriteId = jsonObject.getLong("sir");
                                    double latitude = jsonObject.getDouble("lar");
                                    double longitude = jsonObject.getDouble("lor");
                                    float radius = (float) jsonObject.getDouble("rar");

                                    // Optional strings stay null when absent. On update that null
                                    // replaces any earlier value.
                                    String fromAddress = null;
                                    if (jsonObject.has("afr"))
                                    {
                                        fromAddress = jsonObject.getString("afr");
                                    }
                                    String toAddress = null;
                                    if (jsonObject.has("atr"))
                                    {
                                        toAddress = jsonObject.getString("atr");
                                    }

                                    String status = null;
                                    if (jsonObject.has("dr"))
                                    {
                                        status = jsonObject.getString("dr");
                                    }

                                    long serverCreatedAt = jsonObject.getLong("scr");
                                    long serverUpdatedAt = -1L;
                                    if (jsonObject.has("sur"))
                                    {
                                        serverUpdatedAt = jsonObject.getLong("sur");
                                    }

                                    // Rewrites follow the same upsert-by-server-id pattern, with
                                    // t() given serverRewriteId.
                                    GeofenceRewrite geofenceRewrite = contentProviderUtils.t(serverRewriteId);
                                    if (geofenceRewrite != null)
                                    {
                                        new StringBuilder("GeofenceRewrite with serverId: ").append(serverRewriteId).append(" exists, updating!");

                                        geofenceRewrite.serverId = serverRewriteId;
                                        geofenceRewrite.fromAddress = fromAddress;
                                        geofenceRewrite.toAddress = toAddress;
                                        geofenceRewrite.status = status;
                                        geofenceRewrite.serverCreatedAt = serverCreatedAt;
                                        geofenceRewrite.serverUpdatedAt = serverUpdatedAt;

                                        Geofence geofence = contentProviderUtils.p(geofenceRewrite.geofenceId);
                                        if (geofence == null)
                                        {
                                            Log.e("MyCarTracks", "Geofence doesn't exist!");

                                            continue;
                                        }

                                        geofence.latitude = latitude;
                                        geofence.longitude = longitude;
                                        geofence.radius = radius;
                                        // Rewrite doesn't expires
                                        geofence.expirationDuration = -1L;
                                        // Rewrite geofences always get transition type 2, whatever
                                        // the server sent.
                                        geofence.transitionType = 2;

                                        contentProviderUtils.b(geofence);
                                        contentProviderUtils.a(geofenceRewrite);
                                    }
                                    else
                                    {
                                        new StringBuilder("GeofenceRewrite with serverId: ").append(serverRewriteId).append(" doesn not exists, creating new!");

                                        geofenceRewrite = new GeofenceRewrite();
                                        geofenceRewrite.serverId = serverRewriteId;
                                        geofenceRewrite.fromAddress = fromAddress;
                                        geofenceRewrite.toAddress = toAddress;
                                        geofenceRewrite.status = status;
                                        geofenceRewrite.serverCreatedAt = serverCreatedAt;
                                        geofenceRewrite.serverUpdatedAt = serverUpdatedAt;

                                        Geofence geofence = new Geofence();
                                        geofence.latitude = latitude;
                                        geofence.longitude = longitude;
                                        geofence.radius = radius;
                                        // Rewrite doesn't expires
                                        geofence.expirationDuration = -1L;
                                        geofence.transitionType = 2;

                                        // A new rewrite and its geofence are saved together
                                        // through the two-argument a().
                                        contentProviderUtils.a(geofence, geofenceRewrite);
                                    }
                                }
                                catch (Exception e)
                                {
                                    Log.e("MyCarTracks", "Unable to save or make active geofences from server!", e);
                                }
                            }
                        }
                    }

                    // Each deletion-log entry carries a server id and a removal time. The removal
                    // time is saved whether or not a local record matches, so the stored alert
                    // removal time moves forward even for entries this device never had.
                    if (jsonResponse.has("adl"))
                    {
                        JSONArray jsonArray = jsonResponse.getJSONArray("adl");

                        if (jsonArray != null && jsonArray.length() > 0)
                        {
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                try
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    long serverAlertId = jsonObject.getLong("siadl");
                                    long removedAt = jsonObject.getLong("dradl");

                                    GeofenceAlert geofenceAlert = contentProviderUtils.r(serverAlertId);

                                    if (geofenceAlert == null)
                                    {
                                        new StringBuilder("Geofence alert with server id: ").append(serverAlertId).append(" does not exist on this device!");

                                        saveAlertLastRemovedTime(preferences, removedAt);

                                        continue;
                                    }

                                    new StringBuilder("Deleting geofence with id: ").append(geofenceAlert.geofenceId);

                                    // v receives the alert's local id and u its geofence id. The
                                    // removal time is stored before unregistering, so a failure in
                                    // removeGeofence is logged but leaves the saved time in place.
                                    contentProviderUtils.v(geofenceAlert.id);
                                    contentProviderUtils.u(geofenceAlert.geofenceId);

                                    saveAlertLastRemovedTime(preferences, removedAt);

                                    GeofenceHelper.removeGeofence(geofenceAlertStore, Long.valueOf(geofenceAlert.geofenceId));
                                }
                                catch (Exception e)
                                {
                                    Log.e("MyCarTracks", "Unable to delete geofence alert!", e);
                                }
                            }
                        }
                    }

                    // Works like the alert deletion log, except that no geofence is unregistered
                    // through GeofenceHelper for rewrites.
                    if (jsonResponse.has("rdl"))
                    {
                        JSONArray jsonArray = jsonResponse.getJSONArray("rdl");

                        if (jsonArray != null && jsonArray.length() > 0)
                        {
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                try
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    long serverRewriteId = jsonObject.getLong("sirdl");
                                    long removedAt = jsonObject.getLong("drwdl");

                                    GeofenceRewrite geofenceRewrite = contentProviderUtils.t(serverRewriteId);

                                    if (geofenceRewrite == null)
                                    {
                                        new StringBuilder("Geofence rewrite with server id: ").append(serverRewriteId).append(" does not exist on this device!");

                                        // With no local rewrite, only the removal time is recorded
                                        // before moving on.
                                        saveRewriteLastRemovedTime(preferences, removedAt);

                                        continue;
                                    }

                                    new StringBuilder("Deleting geofence with id: ").append(geofenceRewrite.geofenceId);

                                    // w receives the rewrite's local id and u its geofence id,
                                    // mirroring the alert deletion.
                                    contentProviderUtils.w(geofenceRewrite.id);
                                    contentProviderUtils.u(geofenceRewrite.geofenceId);

                                    saveRewriteLastRemovedTime(preferences, removedAt);
                                }
                                catch (Exception e)
                                {
                                    Log.e("MyCarTracks", "Unable to delete geofence rewrite!", e);
                                }
                            }
                        }
                    }

                    // Reaching here means the response was accepted. The info message and success
                    // = true do not depend on whether any single entry failed.
                    if (showMessage)
                    {
                        MessageHelper.showInfo(context.getString(R.string.info_data_successfully_synced), context);
                    }

                    success = true;
                }
            }
            else
            {
                // A null response is treated like the error code: it is logged, shows an optional
                // error message, and leaves success false.
                Log.e("MyCarTracks", "Unable to sync geofences, unexpected error!");

                if (showMessage)
                {
                    MessageHelper.showError(context.getString(R.string.error_remote_exception), context);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("MyCarTracks", "Unable to send sync JSON to server!", e);

            if (showMessage)
            {
                MessageHelper.showError(context.getString(R.string.error_remote_exception), context);
            }
        }

        return success;
    }

    /**
     * Action strings shared by the factory methods and the dispatch in doWakefulWork. An intent
     * with any other action is rejected with UnsupportedOperationException.
     */
    private static class Actions
    {
        public static final String ACTION_SYNC_ALL_GEFENCES = "com.synovia.mycartracks.SYNC_GEOFENCES";
        public static final String SEND_GEOFENCE_ALERT = "com.synovia.mycartracks.SEND_GEOFENCE_ALERT";
    }

    /**
     * Extra keys written by the factory methods and read back in doWakefulWork. Each read is
     * guarded by hasExtra, with a default for when the extra is missing.
     */
    private static class Extras
    {
        public static final String GEOFENCE_SYNC_TYPE = "geofenceSyncType";
        public static final String SHOW_MESSAGE = "showMessage";
        public static final String USER_EMAIL = "userEmail";

        public static final String GEOFENCE_TRANSITION_ID = "geofenceTransitionId";
    }
}
