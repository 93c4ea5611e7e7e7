/*
 * Fetches the signed-in user's car permissions and package status from a server in the background
 * and stores them on the device. onCreate must set up the preferences before doWakefulWork can
 * read the user e-mail from them. doWakefulWork posts a START status event and calls
 * sendUserDetails. Its finally block then posts SUCCESS only when that call returned true, and
 * FAIL otherwise. sendUserDetails sends the e-mail as JSON, reads the permission flags with
 * defaults, and saves them as Gson JSON under one preference key.
 */
package com.synovia.mycartracks.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.synovia.mycartracks.event.StatusEvent2;
import com.synovia.mycartracks.model.BatteryResponseCode;
import com.synovia.mycartracks.model.JobResponseCode;
import com.synovia.mycartracks.model.SyncStatus;
import com.synovia.mycartracks.model.UserDetails;
import com.synovia.mycartracks.support.ServerUtils;
import com.synovia.mycartracks.support.PreferenceHelper;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsIntentService extends WakefulIntentService {

    private static final String TAG = UserDetailsIntentService.class.getSimpleName();

    private PreferenceHelper preferenceHelper;
    private Context context;
    private SharedPreferences preferences;

    /**
     * Builds the intent carrying the one action doWakefulWork acts on; any other non-empty action
     * does no work and ends in a FAIL event.
     */
    public static Intent createIntent(Context context) {
        final Intent intent = new Intent(context, UserDetailsIntentService.class);
        intent.setAction("com.synovia.mycartracks.REQUEST_USER_DETAILS_ACTION");
        return intent;
    }


    public UserDetailsIntentService() {
        super(UserDetailsIntentService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The preferences and helper are obtained once per service instance, so doWakefulWork
        // relies on this having run first.
        context = getApplicationContext();
        preferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        preferenceHelper = PreferenceHelper.getInstance(UserDetailsIntentService.this);
    }

    @Override
    protected final void doWakefulWork(Intent intent) {

        // Broadcast status event.
        EventBus.getDefault().post(new StatusEvent2(SyncStatus.START));
        boolean result = false;

        try {
            final String userEmail = ServerUtils.getUserEmail(preferences);
            // Returning here still runs the finally block, so a missing e-mail posts FAIL rather
            // than SUCCESS.
            if (TextUtils.isEmpty(userEmail)) {
                // Stop.
                return;
            }

            final String action = intent.getAction();
            // The exception leaves the method only after the finally block has posted FAIL.
            if (TextUtils.isEmpty(action)) {
                throw new UnsupportedOperationException("Action is not deffined!");
            }

            if (action.equals("com.synovia.mycartracks.REQUEST_USER_DETAILS_ACTION")) {
                result = sendUserDetails(userEmail);
            }
        } finally {
            // result stays false on every early return or exception, so FAIL is the outcome unless
            // sendUserDetails returned true.
            if (result) {
                // Broadcast success event.
                EventBus.getDefault().post(new StatusEvent2(SyncStatus.SUCCESS));
            } else {
                // Broadcast failed event.
                EventBus.getDefault().post(new StatusEvent2(SyncStatus.FAIL));
            }
        }
    }

    //region REQUEST USER DETAILS

    /**
     * Send user details request to server.
     *
     * @param userEmail the e-mail of the signed-in user
     * @return The result of request.
     */
    private boolean sendUserDetails(String userEmail) {
        boolean result = false;
        try {
            // Create JSON structure.
            final JSONObject root = new JSONObject();
            // With an empty e-mail the request body is an empty JSON object.
            if (!TextUtils.isEmpty(userEmail)) {
                root.put("ue", userEmail);
            }

            // Make server call and wait response.
            final JSONObject serverResponse = ServerUtils.sendRequest("https://www.tracking-service.example/userDetailsServlet", root);
            if (serverResponse != null) {

                // Parse response.
                if (serverResponse.has("code") && serverResponse.getInt("code") == BatteryResponseCode.OK.value) {

                    // Missing flags default to allowing the action. For example, a response
                    // holding only the OK code yields add, edit and delete all true, with
                    // activePackage false.
                    final boolean allowAddCar = (serverResponse.has("aca") ? serverResponse.getBoolean("aca") : true);

                    boolean allowEditCar = (serverResponse.has("eca") ? serverResponse.getBoolean("eca") : true);

                    boolean allowDeleteCar = (serverResponse.has("dca") ? serverResponse.getBoolean("dca") : true);

                    boolean activePackage = (serverResponse.has("ap") ? serverResponse.getBoolean("ap") : false);

                    // Only a true value is written, so a later false response does not clear an
                    // earlier stored "active_package".
                    if (activePackage) {
                        preferenceHelper.setValue("active_package", Boolean.TRUE.toString());
                    }

                    final UserDetails userDetails = new UserDetails();
                    userDetails.allowAddCar = allowAddCar;
                    userDetails.allowEditCar = allowEditCar;
                    userDetails.allowDeleteCar = allowDeleteCar;
                    userDetails.activePackage = activePackage;

                    new StringBuilder("result userDetails: ").append(userDetails);

                    // Store the user details as JSON in preferences.
                    new StringBuilder("setting user details: ").append(userDetails);
                    String userDetailsJson = new Gson().toJson(userDetails);
                    // commit writes synchronously, so the stored details are in place before
                    // doWakefulWork posts SUCCESS.
                    preferences.edit().putString("preference_user_details", userDetailsJson).commit();

                    result = true;
                } else if (serverResponse.has("code") && serverResponse.getInt("code") == JobResponseCode.UNEXPECTED_ERROR.value) {
                    // Log error.
                    Log.e("MyCarTracks", "Unable to send user details request, unexpected error!");
                }
            }
        } catch (JSONException ex) {
            Log.e("MyCarTracks", "Unable to create user details request JSON object!", ex);
        } catch (IOException ex) {
            Log.e("MyCarTracks", "Unable to send user details request JSON to server!", ex);
        } catch (Exception ex) {
            // Catching Exception means runtime errors from the server call or parsing also end as
            // a false result instead of reaching doWakefulWork.
            Log.e("MyCarTracks", "Unknown exception!", ex);
        }

        return result;
    }

    //endregion
}
