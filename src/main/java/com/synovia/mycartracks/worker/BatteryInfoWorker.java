/*
 * Sends the battery level of the user's current car to a server as JSON and shows an error
 * notification when the send does not succeed. performWork handles only the battery send action.
 * It reads the level from the work input, then takes the car id and user email from the app's
 * private shared preferences and looks the car up through the content resolver. Problems with
 * sending are reported by log and notification, and the handled action still returns success.
 */
package com.synovia.mycartracks.worker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.appcompat.app.m_2;
import androidx.work.WorkerParameters;

import ui.Notifications;

import work.WorkResult;

import com.google.android.gms.internal.contextmanager.j2_2;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;

import http.JsonClient;

import java.io.IOException;

import prefs.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import log.Logger;

@Deprecated
public class BatteryInfoWorker extends AbstractWorker {

    public BatteryInfoWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final WorkResult performWork() {
        Context context = this.context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        m_2 carProvider = new m_2(context.getContentResolver());
        String action = getAction();
        if (TextUtils.isEmpty(action)) {
            // An empty or missing action is a programming error here, so it throws instead of
            // returning failure.
            throw new UnsupportedOperationException("Action is not defined!");
        }
        if (getAction().equals("com.synovia.mycartracks.BATTERY_INFO_SEND_ACTION")) {
            Logger.tree.debug("BATTERY_INFO_SEND_ACTION", new Object[0]);
            // A level of -1 marks a missing value, which fails the work before any preferences
            // lookup or network call.
            int level = WorkInput.data.getInt("level");
            if (level == -1) {
                Logger.tree.error("Unable to send battery info level, invalid level!", new Object[0]);
                return WorkResult.failure();
            }

            if (sharedPreferences == null) {
                Logger.tree.error("Unable to send battery info to server, sharedPreferences is null!", new Object[0]);
            } else {
                long carId = PreferenceUtils.getCarId(sharedPreferences);
                String userEmail = PreferenceUtils.getUserEmail(sharedPreferences);
                Car car = carProvider.a0(carId);
                // A server id of -1 means the car was never synchronized, so nothing is posted and
                // no notification is shown.
                if (car.serverId == -1) {
                    Logger.tree.error("Unable to send battery info, car is not synchronized with server!", new Object[0]);
                } else {
                    // These start at null and 0 so the finally block can tell that the request
                    // failed before a code was mapped.
                    JSONObject result = null;
                    int responseCode = 0;
                    try {
                        JSONObject message = new JSONObject();
                        message.put("ue", userEmail);
                        message.put("sci", car.serverId);
                        message.put("bl", level);

                        result = JsonClient.post("https://www.vehicle-log.example/batteryLowEventServlet", message);

                        // A missing code is only logged. getInt then throws JSONException, which
                        // is caught below, so responseCode stays 0 and the notification appears.
                        if (!result.has("code")) {
                            Logger.tree.error("Result does not containt response code!", new Object[0]);
                        }

                        responseCode = j2_2.a(result.getInt("code"));
                        Logger.tree.debug("Low battery info responseCode: " + j2_2.D(responseCode), new Object[0]);
                    } catch (JSONException e) {
                        Logger.tree.exception(e, "Unable to create battery info JSON object!", new Object[0]);
                    } catch (IOException e) {
                        Logger.tree.exception(e, "Unable to send low battery info to server!", new Object[0]);
                    } finally {
                        // The notification shows when post threw (result null), when the code was
                        // never mapped (0), or when j2_2.a mapped it to 2.
                        if (result == null || responseCode == 0 || responseCode == 2) {
                            Notifications.showError(context, context.getString(R.string.error_unable_to_send_battery_info));
                        }
                    }
                }
            }
            // Success is returned even after logged send errors, because the notification already
            // reports them.
            return WorkResult.success();
        }
        return WorkResult.failure();
    }
}
