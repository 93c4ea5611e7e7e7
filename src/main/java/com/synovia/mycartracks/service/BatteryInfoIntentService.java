/*
 * Reports a battery level for the user's selected car to the sync server. createIntent packs the
 * level into an intent. onHandleIntent checks the action and the level, then calls
 * sendBatteryInfo. It completes the wakeful intent through BatteryInfoReceiver on both of its
 * normal return paths. sendBatteryInfo reads the selected car id and user e-mail from preferences,
 * looks up the car, and posts its server id with the level. It shows an error message when the
 * server gives no usable answer.
 */
package com.synovia.mycartracks.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.apps.mytracks.content.b;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.BatteryResponseCode;
import com.synovia.mycartracks.receiver.BatteryInfoReceiver;
import com.synovia.mycartracks.support.ServerUtils;
import com.synovia.mycartracks.support.MessageHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService that sends the battery level to the server.
 */
public class BatteryInfoIntentService extends IntentService {

    private final static String TAG = BatteryInfoIntentService.class.getSimpleName();

    /**
     * The level is stored unchanged, but onHandleIntent rejects -1, so that value can never be
     * reported.
     */
    public static Intent createIntent(Context context, int level) {
        Intent intent = new Intent(context, BatteryInfoIntentService.class);
        intent.setAction("com.synovia.mycartracks.BATTERY_INFO_SEND_ACTION");
        intent.putExtra("level", level);
        return intent;
    }

    public BatteryInfoIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final Context context = getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.synovia.mycartracks", MODE_PRIVATE);
        b contentProviderUtils = b.a_2.a(getApplicationContext());

        if (TextUtils.isEmpty(intent.getAction())) {
            throw new UnsupportedOperationException(("Action is not deffined!"));
        }

        // Any other non-empty action is ignored, and the wakeful intent is still completed at the
        // end.
        if (intent.getAction().equals("com.synovia.mycartracks.BATTERY_INFO_SEND_ACTION")) {
            // -1 is also the default when the level extra is absent, so a missing extra and an
            // explicit -1 are both rejected.
            int level = -1;
            if (intent.hasExtra("level")) {
                level = intent.getIntExtra("level", level);
            }
            if (level == -1) {
                Log.e(TAG, "Unable to send battery info level, invalid level!");
                BatteryInfoReceiver.completeWakefulIntent(intent);
                return;
            }
            // For example, an intent from createIntent(context, 15) posts bl = 15 together with
            // the selected car's server id as sci.
            sendBatteryInfo(level, getApplicationContext(), sharedPreferences, contentProviderUtils);
        }
        BatteryInfoReceiver.completeWakefulIntent(intent);
    }

    /**
     * Returns true only when the server replied and its code was read; a JSONException or
     * IOException is logged and leaves the result false.
     */
    private static boolean sendBatteryInfo(int level, Context context, SharedPreferences sharedPreferences, b contentProviderUtils) {
        boolean result = false;
        BatteryResponseCode responseCode = null;
        if (sharedPreferences == null) {
            Log.e(TAG, "Unable to send battery info to server, sharedPreferences is null!");
        } else {
            long carId = ServerUtils.getSelectedCarId(sharedPreferences);
            String email = ServerUtils.getUserEmail(sharedPreferences);
            Car car = contentProviderUtils.l(carId);
            // A server id of -1 marks a car not yet synchronized with the server, so no request is
            // made for it.
            if (car.serverId != -1) {
                JSONObject resultObj = null;
                try {
                    JSONObject inputData = new JSONObject();
                    inputData.put("ue", email);
                    inputData.put("sci", car.serverId);
                    inputData.put("bl", level);

                    resultObj = ServerUtils.postJson("https://www.app-sync.example/batteryLowEventServlet", inputData);
                    if (resultObj != null) {
                        if (!resultObj.has("code")) {
                            Log.e(TAG, "Result does not containt response code!");
                        }
                        responseCode = BatteryResponseCode.fromCode(resultObj.getInt("code"));
                        result = true;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Unable to create battery info JSON object!", e);
                } catch (IOException e) {
                    Log.e(TAG, "Unable to send low battery info to server!", e);
                } finally {
                    // Runs in finally so that the exception paths show the message too: it appears
                    // when there was no reply, when responseCode stayed null, or when the server
                    // reported UNEXPECTED_ERROR.
                    if ((resultObj == null) || (responseCode == null) || (responseCode == BatteryResponseCode.UNEXPECTED_ERROR)) {
                        MessageHelper.showErrorText(context.getString(R.string.error_unable_to_send_battery_info), context);
                    }
                }
            } else {
                Log.e(TAG, "Unable to send battery info, car is not synchronized with server!");
            }
        }
        return result;
    }
}
