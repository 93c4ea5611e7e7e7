/*
 * Tells a server whether location services are enabled for the user's current car. initialize must
 * run before performWork, since it fills the preferences and provider fields that performWork
 * reads. performWork requires a stored user email and then the send action. It builds a JSON
 * message from the email, the car's server id and the flag taken from the work input. Send errors
 * are only logged, and the handled action returns success regardless.
 */
package com.synovia.mycartracks.worker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.appcompat.app.m_2;
import androidx.work.WorkerParameters;

import work.WorkResult;

import com.synovia.mycartracks.model.Car;

import http.JsonClient;

import java.io.IOException;

import prefs.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import log.Logger;

@Deprecated
public class LocationServicesInfoWorker extends AbstractWorker {

    /**
     * Null until initialize runs, and it points to the same private preferences file that
     * BatteryInfoWorker reads.
     */
    public SharedPreferences mSharedPreferences;

    public m_2 mCarProvider;

    public LocationServicesInfoWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final WorkResult performWork() {
        Logger.tree.debug("LocationServicesInfoWorker.doWork()", new Object[0]);
        // The email check runs before the action check, so a missing email returns failure even
        // when the action is empty.
        if (TextUtils.isEmpty(PreferenceUtils.getUserEmail(mSharedPreferences))) {
            Logger.tree.warn("User email is not selected!", new Object[0]);
            return WorkResult.failure();
        }

        String action = getAction();

        if (TextUtils.isEmpty(action)) {
            throw new UnsupportedOperationException("Action is not defined!");
        }

        // The flag defaults to false when the input carries no value for it.
        boolean locationServicesEnabled = WorkInput.data.getBoolean("locationServicesEnabled", false);
        if (action.equals("com.synovia.mycartracks.SEND_LOCATION_SERVICES_INFO_ACTION")) {
            if (mSharedPreferences == null) {
                Logger.tree.error("Unable to send location services info to server, sharedPreferences is null!", new Object[0]);
            } else {
                long carId = PreferenceUtils.getCarId(mSharedPreferences);
                String userEmail = PreferenceUtils.getUserEmail(mSharedPreferences);
                Car car = mCarProvider.a0(carId);
                // A server id of -1 marks an unsynchronized car, so nothing is sent but the work
                // still returns success.
                if (car.serverId == -1) {
                    Logger.tree.error("Unable to send location services info, car is not synchronized with server!", new Object[0]);
                } else {
                    try {
                        JSONObject message = new JSONObject();
                        message.put("ue", userEmail);
                        message.put("sci", car.serverId);
                        message.put("lse", locationServicesEnabled);

                        JSONObject result = JsonClient.post("https://www.vehicle-log.example/locationServicesEventServlet", message);

                        // A reply without a code is silently accepted, and only code 1 is logged
                        // as an error.
                        if (result.has("code")) {
                            int responseCode = result.getInt("code");
                            if (responseCode == 1) {
                                Logger.tree.error("Unable to send location services info, unexpected error!", new Object[0]);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.tree.exception(e, "Unable to create location services info JSON object!", new Object[0]);
                    } catch (IOException e) {
                        Logger.tree.exception(e, "Unable to send location services info to server!", new Object[0]);
                    }
                }
            }
            // Success is returned whether or not the post succeeded, since failures here are only
            // logged.
            return WorkResult.success();
        }
        return WorkResult.failure();
    }

    @Override
    public final void initialize() {
        // Both fields are created here rather than in the constructor, so performWork depends on
        // this method having run first.
        mSharedPreferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        mCarProvider = new m_2(context.getContentResolver());
    }
}
