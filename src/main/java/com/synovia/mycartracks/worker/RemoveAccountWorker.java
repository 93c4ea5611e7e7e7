/*
 * Asks the server to remove an account for the user email and device id given in the worker input.
 * Success requires the reply's "code" to be the string "ok". sendRemoveAccountRequest builds and
 * posts the request, and it can also be called without the worker.
 */
package com.synovia.mycartracks.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ej.d_2;

import org.json.JSONException;
import org.json.JSONObject;

import app.sync.ServerSync;

public class RemoveAccountWorker extends Worker {

	public RemoveAccountWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@NonNull
	@Override
	public final Result doWork() {
		String userEmail = getInputData().getString("userEmail");
		String registrationId = getInputData().getString("deviceId");

		// Both values are required here, although the request builder below would accept either
		// one being empty.
		if (TextUtils.isEmpty(userEmail) || TextUtils.isEmpty(registrationId)) {
			d_2.a.c("User email or device id is missing.");
			return Result.failure();
		}

		try {
			JSONObject json = sendRemoveAccountRequest(userEmail, registrationId);

			// optString gives an empty string when "code" is missing, so such replies fail. A null
			// reply from the builder throws here and ends in the catch, which also returns
			// failure.
			String code = json.optString("code");
			d_2.a.a("code: %s", code);

			if ("ok".equals(code)) {
				return Result.success();
			} else {
				d_2.a.c("Failed to remove account: %s", code);
				return Result.failure();
			}
		} catch (Exception e) {
			d_2.a.d(e, "Error removing account.");
			return Result.failure();
		}
	}

	/**
	 * Returns null instead of throwing when building or posting fails. An empty email or id is
	 * left out of the request rather than sent as "ue" or "us".
	 */
	@Nullable
	public static JSONObject sendRemoveAccountRequest(String userEmail, String registrationId) {
		try {
			JSONObject mainJSONObject = new JSONObject();
			if (!TextUtils.isEmpty(userEmail)) {
				mainJSONObject.put("ue", userEmail);
			}
			if (!TextUtils.isEmpty(registrationId)) {
				mainJSONObject.put("us", registrationId);
			}
			d_2.a.a("mainJSONObject: " + mainJSONObject);

			return ServerSync.postJson("https://www.vehicle-log.example/removeAccountRequest", mainJSONObject);
		} catch (JSONException e) {
			d_2.a.d(e, "Unable to create remove account JSON object!");
		} catch (Exception e) {
			d_2.a.d(e, "Unable to send remove account to server!");
		}

		return null;
	}
}
