/*
 * Sends one location reading to the server for a user and, optionally, a car. doWork rebuilds a
 * MyLocation from the JSON string in its input and hands it to sendActualPosition. That method
 * packs the email, the car server id and the position fields into a request and posts it. On some
 * outcomes it also shows an error message to the user.
 */
package com.synovia.mycartracks.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.google.android.gms.internal.contextmanager.q1_2;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.MyLocation;
import com.synovia.mycartracks.support.AppUtils;

import ej.d_2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.sync.ServerSync;

public class SendActualPositionWorker extends AbstractWorker {

	public SendActualPositionWorker(Context context, WorkerParameters params) {
		super(context, params);
	}

	@NonNull
	@Override
	public final Result doWork() {
		String userEmail = getInputData().getString("userEmail");
		// -1 marks an absent car id, because Data cannot hold a null long. It becomes null here so
		// the "sci" field is left out of the request.
		Long carServerId = getInputData().getLong("carServerId", -1L);
		if (carServerId == -1L) carServerId = null;
		String locationJson = getInputData().getString("locationJson");

		MyLocation location = null;
		// A missing location string and an unparseable one both leave location null, and either
		// case fails the job below.
		if (!TextUtils.isEmpty(locationJson)) {
			try {
				location = new MyLocation(locationJson);
			} catch (Exception e) {
				d_2.a.d(e, "Failed to parse location from JSON!");
			}
		}

		try {
			if (location == null) {
				d_2.a.i("Unable to send location, no location available!");
				return Result.failure();
			}
			d_2.a.a("location: " + location);

			sendActualPosition(getApplicationContext(), userEmail, carServerId, location);
		} catch (JSONException e) {
			d_2.a.d(e, "Unable to create actual position JSON object!");
			return Result.failure();
		} catch (IOException e) {
			d_2.a.d(e, "Unable to send actual position info to server!");
			return Result.failure();
		}

		return Result.success();
	}

	/**
	 * Reports problems by throwing JSONException or IOException rather than by returning a status,
	 * and doWork maps both to failure.
	 */
	public static void sendActualPosition(Context context, String userEmail, Long carServerId, MyLocation location) throws JSONException, IOException {
		JSONObject json = null;
		int responseCode = 0;

		try {
			JSONObject mainJSONObject = new JSONObject();
			if (!TextUtils.isEmpty(userEmail)) {
				mainJSONObject.put("ue", userEmail);
			}
			if (carServerId != null) {
				mainJSONObject.put("sci", carServerId);
			}
			// The position goes into a nested "p" object under short keys for longitude, latitude,
			// speed, altitude, accuracy and fix time.
			JSONObject locationJSONObject = new JSONObject();
			locationJSONObject.put("lo", location.getLongitude());
			locationJSONObject.put("la", location.getLatitude());
			locationJSONObject.put("s", location.getSpeed());
			locationJSONObject.put("a", location.getAltitude());
			locationJSONObject.put("ac", location.getAccuracy());
			locationJSONObject.put("t", location.getTime());
			mainJSONObject.put("p", locationJSONObject);

			json = ServerSync.postJson("https://www.vehicle-log.example/positionServlet", mainJSONObject);

			// A missing "code" is only logged here. The getInt call that follows then throws
			// JSONException.
			if (!json.has("code")) {
				d_2.a.c("Result does not containt response code!");
			}

			responseCode = q1_2.a(json.getInt("code"));
			d_2.a.a("Send position responseCode: " + q1_2.v(responseCode));
		} finally {
			// Sits in finally so it runs even after an exception. responseCode stays 0 when
			// anything threw before the mapping, so an exception also shows the message. The
			// message is likewise shown when the mapped code is 0 or 2.
			if (json == null || responseCode == 0 || responseCode == 2) {
				AppUtils.showMessage(1, context, context.getString(R.string.error_unable_to_send_position));
			}
		}
	}
}
