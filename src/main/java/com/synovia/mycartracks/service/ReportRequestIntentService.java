/*
 * Asks the server for a monthly report for a user's car and tells the user whether the request
 * went through. createIntent stores the email, car server id, month, year and isIrs flag as
 * extras. doWakefulWork reads them back, using -1 or null to mean missing. It then posts them as
 * JSON and turns the response code into a success message or an error message.
 */
package com.synovia.mycartracks.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.BatteryResponseCode;
import com.synovia.mycartracks.support.ServerUtils;
import com.synovia.mycartracks.support.MessageHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportRequestIntentService extends WakefulIntentService {

	public static Intent createIntent(Context context, String ue, Long sci,
									  int month, int year, boolean isIrs) {
		Intent intent = new Intent(context, ReportRequestIntentService.class);
		intent.putExtra("userEmail", ue);
		intent.putExtra("carServerId", sci);
		intent.putExtra("isIrs", isIrs);
		intent.putExtra("month", month);
		intent.putExtra("year", year);
		return intent;
	}

	public ReportRequestIntentService() {
		super(ReportRequestIntentService.class.getSimpleName());
	}

	@Override
	protected final void doWakefulWork(Intent intent)
	{		
		// Each extra falls back to a sentinel when absent, so the guard below can tell which
		// values were supplied.
		String ue = null;
		if (intent.hasExtra("userEmail")) {
			ue = intent.getStringExtra("userEmail");
		}
		long sci = -1;
		if (intent.hasExtra("carServerId")) {
			sci = intent.getLongExtra("carServerId", -1);
		}
		boolean irs = false;
		if (intent.hasExtra("isIrs")) {
			irs = intent.getBooleanExtra("isIrs", false);
		}
		int m = -1;
		if (intent.hasExtra("month")) {
			m = intent.getIntExtra("month", -1);
		}
		int y = -1;
		if (intent.hasExtra("year")) {
			y = intent.getIntExtra("year", -1);
		}

		// The email, car id, month and year must all be present; otherwise the intent is dropped
		// without any message to the user.
		if (!TextUtils.isEmpty(ue) && sci != -1 && m != -1&& y != -1) {
			final Context applicationContext = getApplicationContext();

			JSONObject r = null;
			BatteryResponseCode responseCode = null;

			try {
				try {
					JSONObject json = new JSONObject();

					json.put("ue", ue);
					json.put("sci", sci);
					json.put("ii", irs);
					json.put("m", m);
					json.put("y", y);

					r = ServerUtils.postJson("https://www.app-server.example/reportRequestServlet", json);
					if (r != null) {
						// A missing code is only logged here. getInt then throws JSONException, so
						// responseCode stays null and the finally block shows the error.
						if (!r.has("code")) {
							Log.e("MyCarTracks", "Result does not containt response code!");
						}
						responseCode = BatteryResponseCode.fromCode(r.getInt("code"));
						StringBuilder builder = new StringBuilder();
						builder.append("Send report request responseCode: ");
						builder.append(responseCode);
						// Only OK produces the success message, and that message includes the
						// email.
						if (responseCode != null && responseCode == BatteryResponseCode.OK) {
							MessageHelper.showMessage(
								applicationContext.getString(R.string.your_report_has_been_sent, ue),
								applicationContext);
						}
					}
				} finally {
					// The error is shown before any exception is logged
					if (r == null || responseCode == null || responseCode == BatteryResponseCode.UNEXPECTED_ERROR) {
						// The error appears for a null result, a null code or UNEXPECTED_ERROR,
						// even while a JSON or IO exception is propagating. Any other non-OK code
						// shows neither message.
						MessageHelper.showError(
							applicationContext.getString(R.string.error_unable_to_send_report_request),
							applicationContext);
					}
				}
			} catch (JSONException e) {
				Log.e("MyCarTracks", "Unable to create report request JSON object!", e);
			} catch (IOException e) {
				Log.e("MyCarTracks", "Unable to send report request to server!", e);
			}
		}
	}
}
