/*
 * Reports whether location services are on to the server, together with the stored user email and
 * the car's server id. createIntent sets the action and the boolean extra that doWakefulWork
 * requires. onCreate loads the shared preferences and the store object that doWakefulWork reads
 * later, so it must run first. Nothing is sent when no user email is stored, when the car has no
 * server id, or when the request fails.
 */
package com.synovia.mycartracks.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.apps.mytracks.content.b;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.BatteryResponseCode;
import com.synovia.mycartracks.support.ServerUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationServicesInfoIntentService extends WakefulIntentService {

	private static final String TAG = LocationServicesInfoIntentService.class.getSimpleName();
	
	private Context context;
	private SharedPreferences preferences;
	private b carStore;
	
	/**
	 * The flag is stored as a boolean extra; doWakefulWork treats a missing extra as an error.
	 */
	public static Intent createIntent(Context context, Boolean locationServicesEnabled) {
        Intent intent = new Intent(context, LocationServicesInfoIntentService.class);
        intent.setAction("com.synovia.mycartracks.SEND_LOCATION_SERVICES_INFO_ACTION");
        intent.putExtra("locationServicesEnabled", locationServicesEnabled);
        return intent;
    }
	
	public LocationServicesInfoIntentService() {
        super(LocationServicesInfoIntentService.class.getSimpleName());
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.context = getApplicationContext();
		// Mode 0 is private mode. This one preferences file supplies both the user email and the
		// car server id.
		this.preferences = context.getSharedPreferences("com.synovia.mycartracks", 0);
		this.carStore = b.a_2.a(getApplicationContext());
	}
	
	@Override
	protected final void doWakefulWork(Intent intent) {
		// With no stored email the intent is dropped silently, before the action or the extra is
		// checked.
		String userEmail = ServerUtils.getUserEmail(preferences);
		if (!TextUtils.isEmpty(userEmail)) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				throw new UnsupportedOperationException("Action is not deffined!");
			}
			Boolean locationServicesEnabled = null;
			// getBooleanExtra returns a primitive, so locationServicesEnabled stays null only when
			// the extra is absent, and the next check rejects that case.
			if (intent.hasExtra("locationServicesEnabled")) {
				locationServicesEnabled = intent.getBooleanExtra("locationServicesEnabled", false);
			}
			if (locationServicesEnabled == null) {
				throw new UnsupportedOperationException("Locaiton services state is empty!");
			}
			
			// Any other non-empty action is ignored without an error.
			if (action.equals("com.synovia.mycartracks.SEND_LOCATION_SERVICES_INFO_ACTION")) {		
				boolean lse = (boolean) locationServicesEnabled;
				SharedPreferences sharedPreferences = preferences;
				b carStore = this.carStore; 
				{
					if (sharedPreferences == null) {
						Log.e(TAG, "Unable to send location services info to server, sharedPreferences is null!");
						return;
					}
					
					long carId = ServerUtils.getCarServerId(sharedPreferences);
					String ue = ServerUtils.getUserEmail(sharedPreferences);

					Car car = carStore.l(carId);
					// A serverId of -1L is logged and stops the send, so only cars that hold a
					// server id are reported.
					if (car.serverId == -1L) {
						Log.e(TAG, "Unable to send location services info, car is not synchronized with server!");
						return;
					}
					
					try {
						JSONObject json = new JSONObject();
						// The payload keys are ue for the email, sci for the car server id and lse
						// for the flag, e.g. {"ue":…, "sci":42, "lse":true}.
						json.put("ue", ue);
						json.put("sci", car.serverId);
						json.put("lse", lse);
						
						JSONObject result = ServerUtils.postJson("https://www.app-server.example/locationServicesEventServlet", json);
						// Only an UNEXPECTED_ERROR code is logged; a null result or any other code
						// passes without notice.
						if (result != null && result.has("code")) {
							int code = result.getInt("code");
							if (code == BatteryResponseCode.UNEXPECTED_ERROR.code) {
								Log.e("MyCarTracks", "Unable to send location services info, unexpected error!");
							}
						}
					} catch (JSONException e) {
						Log.e(TAG, "Unable to create location services info JSON object!", e);
					} catch (IOException e) {
		                Log.e(TAG, "Unable to send location services info to server!", e);
		            }
				} 
			}
		} 
	}
}
