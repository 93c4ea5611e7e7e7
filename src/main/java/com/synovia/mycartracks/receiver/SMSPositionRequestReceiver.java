/*
 * Answers an incoming SMS whose first message body starts with GETPOS, in any letter case, by
 * sending the current position of the selected car through UserSessionManager. It acts only when
 * the allow-SMS-position-request preference is on, the selected car exists and its lastUpdate is
 * not -1. That lastUpdate is passed as the server vehicle id, with the stored user email as the
 * token.
 */
package com.synovia.mycartracks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.UserSessionManager;

import ej.b_2;
import ej.d_2;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

@Deprecated
public class SMSPositionRequestReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, Intent intent) {
        d_2.a.a("SMSReceiver.onReceive");

        final String action = intent.getAction();

        if (action != null) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                // The pdus extra holds one byte[] per message part; each becomes an SmsMessage,
                // but only the first one's body is checked below.
                Object[] pdus = (Object[]) extras.get("pdus");
                SmsMessage messages[] = new SmsMessage[pdus.length];

                for (int i = 0; i < pdus.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }

                if (messages.length > -1) {
                    // Uppercasing makes the prefix match case-insensitive, so "getpos now" matches
                    // GETPOS.
                    String smsMessageText = messages[0].getMessageBody().toString().toUpperCase();
                    b_2 logger = d_2.a;
                    logger.a("smsMessageText: " + smsMessageText);

                    if (smsMessageText != null && smsMessageText.startsWith("GETPOS")) {
                        SharedPreferences preferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

                        // Defaults to false, so requests are refused until the preference has been
                        // set to true.
                        boolean allowSMSPositionRequest = preferences.getBoolean("preference_allow_sms_position_request", false);
                        logger.a("allowSMSPositionRequest: " + allowSMSPositionRequest);

                        if (!allowSMSPositionRequest) {
                            logger.f("SMS Position request is not allowed on this device!");
                            return;
                        }

                        final String userToken = AppUtils.getUserEmail(preferences);
                        // -1 is the default when no car id is stored.
                        final long selectedCarId = preferences.getLong("preference_selected_car_id", -1L);
                        final MyTracksProviderUtilsImpl myTracksProviderUtils = new MyTracksProviderUtilsImpl(context.getContentResolver(), 22);

                        Car selectedCar = myTracksProviderUtils.getCarById(selectedCarId);

                        if (selectedCar == null) {
                            logger.c("Unable to send actual position, car was probbably deleted!");
                            return;
                        }

                        logger.a("selectedCar.getServerId(): " + selectedCar.lastUpdate);

                        // A lastUpdate of -1 is treated as a car not yet synchronized with the
                        // server, and no position is sent.
                        if (selectedCar.lastUpdate == -1l) {
                            logger.c("Unable to send actual position, selected car is not synchronized with server!");
                            return;
                        }

                        final Long serverVehicleId = selectedCar.lastUpdate;
                        final UserSessionManager session = new UserSessionManager(context, 1);
                        session.sendActualPosition(userToken, serverVehicleId);
                    }
                }
            }
        }
    }
}
