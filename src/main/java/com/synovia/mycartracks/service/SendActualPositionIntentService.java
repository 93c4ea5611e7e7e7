/*
 * Sends one track point to the server as the current position, with the user email and car server
 * id when they are known. createIntent serializes the point to JSON in an extra. doWakefulWork
 * parses that extra back into a TrackPoint, builds a nested JSON payload and posts it. It shows an
 * error message when no usable response code comes back.
 */
package com.synovia.mycartracks.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.TrackPoint;
import com.synovia.mycartracks.model.BatteryResponseCode;
import com.synovia.mycartracks.support.ServerUtils;
import com.synovia.mycartracks.support.MessageHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendActualPositionIntentService extends WakefulIntentService {

	public static Intent createIntent(Context context, String userEmail, Long carServerId, TrackPoint location) {
        Intent intent = new Intent(context, SendActualPositionIntentService.class);
        intent.putExtra("userEmail", userEmail);
        intent.putExtra("carServerId", carServerId);
        // If toJson throws, the intent is still returned but has no locationJson, and
        // doWakefulWork then does nothing with it.
        try {
        	intent.putExtra("locationJson", location.toJson());
        } catch (Exception e) {
        	Log.e("MyCarTracks", "Failed to parse location from JSON!", e);
        }
        return intent;
    }
    
	public SendActualPositionIntentService() {
		super(SendActualPositionIntentService.class.getSimpleName());
	}

	@Override
	protected final void doWakefulWork(Intent intent)
	{
		String userEmail = null;
		if (intent.hasExtra("userEmail")) {
			userEmail = intent.getStringExtra("userEmail");
		}
		Long carServerId = null;
        if (intent.hasExtra("carServerId")) {
        	carServerId = intent.getLongExtra("carServerId", -1);
        	// A value of -1 counts as no car id, so the sci key is left out of the payload instead
        	// of being sent as -1.
        	if (carServerId == -1) carServerId = null;
		}
        TrackPoint location = null;
        if (intent.hasExtra("locationJson")) {
        	String locationJson = intent.getStringExtra("locationJson");
        	if (!TextUtils.isEmpty(locationJson)) {
        		try {
					// A parse failure leaves location null, which skips the whole send.
					location = new TrackPoint(locationJson);
				} catch (Exception e) {
					Log.e("MyCarTracks", "Failed to parse location from JSON!", e);
				}
        	}
        }
        
        if (location != null) {
        	StringBuilder builder = new StringBuilder();
        	builder.append("location: ").append(location);

        	JSONObject r = null;
        	BatteryResponseCode responseCode = null;

        	try {
        		try {
        			JSONObject json = new JSONObject();

        			// Unlike report requests, the email and car id are optional here; the position
        			// alone is enough to post.
        			if (!TextUtils.isEmpty(userEmail)) {
        				json.put("ue", userEmail);
        			}
        			if (carServerId != null) {
        				json.put("sci", carServerId);
        			}

        			JSONObject posJson = new JSONObject();
        			// The position object uses short keys: lo for longitude, la for latitude, s
        			// for speed, a for altitude, ac for accuracy and t for time.
        			posJson.put("lo", location.longitude);
        			posJson.put("la", location.latitude);
        			posJson.put("s", location.speed);
        			posJson.put("a", location.altitude);
        			posJson.put("ac", location.accuracy);
        			posJson.put("t", location.time);
        			json.put("p", posJson);

        			r = ServerUtils.postJson("https://www.app-server.example/positionServlet", json);
        			if (r != null) {
        				// Without a code, getInt throws JSONException and leaves responseCode
        				// null, so the finally block shows the error and the catch then logs it.
        				if (!r.has("code")) {
        					Log.e("MyCarTracks", "Result does not containt response code!");
        				}
        				responseCode = BatteryResponseCode.fromCode(r.getInt("code"));
        				StringBuilder b = new StringBuilder();
        				b.append("Send position responseCode: ");
        				b.append(responseCode);
        			}
        		} finally {
        			// The error is shown before any exception is logged
        			if (r == null || responseCode == null || responseCode == BatteryResponseCode.UNEXPECTED_ERROR) {
        				// There is no success message here. The user sees only this error, for a
        				// null result, a null code or UNEXPECTED_ERROR.
        				MessageHelper.showError(getString(R.string.error_unable_to_send_position), this);
        			}
        		}
        	} catch (JSONException e) {
        		Log.e("MyCarTracks", "Unable to create actual position JSON object!", e);
        	} catch (IOException e) {
        		Log.e("MyCarTracks", "Unable to send actual position info to server!", e);
        	}
        }
	}
}
