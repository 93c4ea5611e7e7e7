/*
 * Sends user feedback from the worker input to the server as one JSON request. Alongside the
 * feedback it includes the app version, device details, usage statistics and a dump of the
 * settings. doWork turns -1 sentinels back into nulls and calls sendFeedback, while
 * createFeedbackRequest builds the matching input and leaves out empty or null values.
 * sendFeedback builds each part separately, so a JSON or I/O error in one part leaves that part
 * partial or empty without stopping the send. It returns true only when the mapped reply code is
 * 1.
 */
package com.synovia.mycartracks.worker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.google.android.gms.internal.contextmanager.q1_2;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.UserDetails;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PermissionHelper;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.UserSessionManager;

import ej.d_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import database.DatabaseProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import app.settings.PreferencesBackup;

import app.sync.ServerSync;

public class SendFeedbackWorker extends AbstractWorker {

	/**
	 * Read once per worker instance and passed to sendFeedback, which takes tracking settings,
	 * user details, the selected car id and the settings dump from it.
	 */
	public final SharedPreferences preferences;

	public SendFeedbackWorker(Context context, WorkerParameters params) {
		super(context, params);
		preferences = PreferenceStore.getPreferences(context);
	}

	@NonNull
	@Override
	public final Result doWork() {
		d_2.a.a("doWork()");
		String userEmail = getInputData().getString("userEmail");
		String contactEmail = getInputData().getString("contactEmail");
		// -1 stands for "absent" in each optional number, since createFeedbackRequest omits nulls
		// and the getters need a default. A real value of -1 would therefore also read as absent.
		Integer rating = getInputData().getInt("rating", -1);
		if (rating == -1) rating = null;
		Integer selectedQuestion = getInputData().getInt("selectedQuestion", -1);
		if (selectedQuestion == -1) selectedQuestion = null;
		Long trackId = getInputData().getLong("trackId", -1L);
		if (trackId == -1L) trackId = null;
		Long carId = getInputData().getLong("carId", -1L);
		if (carId == -1L) carId = null;
		String text = getInputData().getString("text");

		d_2.a.a("userEmail: " + userEmail);
		d_2.a.a("contactEmail: " + contactEmail);
		d_2.a.a("rating: " + rating);
		d_2.a.a("selectedQuestion: " + selectedQuestion);
		d_2.a.a("trackId: " + trackId);
		d_2.a.a("carId: " + carId);
		d_2.a.a("text: " + text);

		boolean success = sendFeedback(getApplicationContext(), preferences, userEmail, contactEmail, rating, selectedQuestion, trackId, carId, text);
		if (!success) {
			return Result.failure();
		}

		return Result.success();
	}

	public static Data createFeedbackRequest(String userEmail, String contactEmail, Integer rating, Integer selectedQuestion, Long trackId, Long carId, String text) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("action", null);
		map.put("userEmail", userEmail);
		if (!TextUtils.isEmpty(contactEmail)) {
			map.put("contactEmail", contactEmail);
		}
		if (carId != null) {
			map.put("carId", carId);
		}
		if (rating != null) {
			map.put("rating", rating);
		}
		if (selectedQuestion != null) {
			map.put("selectedQuestion", selectedQuestion);
		}
		if (trackId != null) {
			map.put("trackId", trackId);
		}
		if (!TextUtils.isEmpty(text)) {
			map.put("text", text);
		}
		return new Data.Builder().putAll(map).build();
	}

	/**
	 * Returns false on any JSON or sending error and true only for a mapped reply code of 1, and
	 * doWork's result follows this flag.
	 */
	static boolean sendFeedback(Context context, SharedPreferences preferences, String userEmail, String contactEmail, Integer rating, Integer selectedQuestion, Long trackId, Long carId, String text) {
		boolean success = false;

		String version = "";
		try {
			PackageManager pm = context.getPackageManager();
			// 128 is PackageManager.GET_META_DATA. Only versionName is used, and String.valueOf
			// turns a null name into "null".
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 128);
			version = String.valueOf(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			d_2.a.k(e, "Failed to get App version info!");
		}

		String deviceInfo;
		{
			JSONObject json = new JSONObject();
			try {
				// Combines the os.version system property with the build's incremental id in
				// parentheses.
				json.put("os_version", System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")");
				json.put("os_api_level", Build.VERSION.SDK_INT);
				json.put("device", Build.DEVICE);
				json.put("model_and_product", Build.MODEL + " (" + Build.PRODUCT + ")");
				UserSessionManager userSessionManager = UserSessionManager.getInstance(context);
				String regId = userSessionManager.getSavedRegistrationId(context);
				if (!TextUtils.isEmpty(regId)) {
					json.put("registration_id", regId);
				}
			} catch (JSONException e) {
				d_2.a.d(e, "Failed to create JSON device info object.");
			}
			deviceInfo = json.toString();
		}

		String userInfo;
		{
			JSONObject json = new JSONObject();
			try {
				Context c = context;
				boolean enabled = AppUtils.isAutoTrackingEnabled(preferences);
				String mode = AppUtils.getAutoRecordingAction(preferences);
				// With auto tracking on, the mode "move" is reported as "move2". Other modes, and
				// every mode while auto tracking is off, are sent unchanged.
				if (enabled) {
					if (mode.equals("move")) {
						mode = "move2";
					}
				}
				json.put("tracking_mode", mode);
				json.put("auto_tracking_enabled", AppUtils.isAutoTrackingEnabled(preferences) ? "yes" : "no");
				UserDetails details = AppUtils.getUserDetails(preferences);

				MyTracksProviderUtilsImpl provider = DatabaseProvider.getProviderUtils(c);

				// Divided by 1000 for the "total_distance_km" field, so 15250 becomes "15.25".
				// String.format uses the default locale, so the decimal separator may be a comma.
				Float distance = provider.getTotalDistance() / 1000.0F;
				json.put("total_distance_km", String.format("%.2f", distance));

				long numTracks = provider.getTrackCount();
				json.put("number_of_tracks", numTracks);
				json.put("not_sync_tracks", (long) provider.getUnsyncedTracks().size());
				ArrayList<Car> cars = provider.getAllCars();
				json.put("number_of_vehicles", cars.size());
				long unsynced = provider.getUnsyncedCarCount();
				json.put("not_sync_vehicles", unsynced);

				// -1 is the default when no car id is stored. If no car is found, both
				// selected-vehicle fields are skipped. Each car's lastUpdate and brand are sent as
				// "id" and "name", here and in the list below.
				Car selectedCar = provider.getCarById(preferences.getLong("preference_selected_car_id", -1L));
				if (selectedCar != null) {
					json.put("selected_vehicle_id", selectedCar.lastUpdate);
					json.put("selected_vehicle_name", selectedCar.brand);
				}

				if (cars.size() > 0) {
					JSONArray carsJSON = new JSONArray();
					for (Car car : cars) {
						JSONObject carJSON = new JSONObject();
						carJSON.put("id", car.lastUpdate);
						carJSON.put("name", car.brand);
						carsJSON.put(carJSON);
					}
					json.put("vehicles", carsJSON);
				}

				// Only the mapped values 1 and 2 have names, and any other value throws.
				int selectedCategory = q1_2.b(AppUtils.getSelectedCategory(preferences));
				String categoryName;
				switch (selectedCategory) {
					case 1:
						categoryName = "BUSINESS";
						break;
					case 2:
						categoryName = "PERSONAL";
						break;
					default:
						throw new NullPointerException();
				}
				json.put("selected_category_id", categoryName);

				json.put("active_package", (details != null && details.isActivePackage()) ? "yes" : "no");
				json.put("potentially_active_package", (details != null && details.isPotentiallyActivePackage()) ? "yes" : "no");
				// The package id, price and currency are added only when the package is active or
				// potentially active.
				if (details != null && (details.isActivePackage() || details.isPotentiallyActivePackage())) {
					json.put("package_id", details.getActivePackageId());
					json.put("package_price", String.valueOf(details.getActivePackagePrice()));
					json.put("package_currency", details.getActivePackageCurrency());
				}

				ArrayList<String> checklistProblems = PermissionHelper.getChecklistProblems(context, preferences, provider);
				json.put("tracking_checklist_problems", new JSONArray(checklistProblems));

				// Free cache space is optional. Any exception is logged and recorded with the
				// crash reporter, and the field is then left out.
				Long size = null;
				try {
					size = context.getCacheDir().getUsableSpace();
				} catch (Exception e) {
					d_2.a.d(e, "Unknown error: ");
					crash.CrashReporter.getInstance().recordException(e);
				}
				if (size != null) {
					json.put("storage_free_size", AppUtils.formatFreeSize(size));
				}

				Double avgAccuracy = provider.getAverageAccuracy();
				json.put("last_tracks_avg_accuracy", String.format("%.2f", avgAccuracy));
			} catch (JSONException e) {
				d_2.a.d(e, "Failed to create JSON user info object.");
			}
			userInfo = json.toString();
		}

		// Starts as an empty array, so an IOException sends an empty "as" string.
		byte[] preferencesJSON = new byte[0];
		try {
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			OutputStreamWriter isr = new OutputStreamWriter(bas);
			PreferencesBackup.writeJsonPreferences(preferences, isr, context);
			preferencesJSON = bas.toByteArray();
			isr.close();
			bas.close();
		} catch (IOException e) {
			d_2.a.d(e, "Unexpected exception: ");
			crash.CrashReporter.getInstance().recordException(e);
		}
		String preferencesString = new String(preferencesJSON, StandardCharsets.UTF_8);

		try {
			JSONObject mainJSONObject = new JSONObject();
			if (!TextUtils.isEmpty(userEmail)) {
				mainJSONObject.put("ue", userEmail);
			}
			if (!TextUtils.isEmpty(contactEmail)) {
				mainJSONObject.put("ce", contactEmail);
			}
			if (rating != null) {
				mainJSONObject.put("r", rating);
			}
			StringBuilder feedbackText = new StringBuilder();
			// The track-issue header is added only when both a question and a track id are given.
			// Questions 1 to 5 select an English issue string whatever the device locale is. Any
			// other number appends the text "null".
			if (selectedQuestion != null && trackId != null) {
				feedbackText.append("Experiencing issue with track, ID: " + trackId + "\n\n");
				String selectedQuestionText = selectedQuestion == 1 ? AppUtils.getLocalizedString(new Locale("en"), R.string.track_issue_1, context) :
						selectedQuestion == 2 ? AppUtils.getLocalizedString(new Locale("en"), R.string.track_issue_2, context) :
								selectedQuestion == 3 ? AppUtils.getLocalizedString(new Locale("en"), R.string.track_issue_3, context) :
										selectedQuestion == 4 ? AppUtils.getLocalizedString(new Locale("en"), R.string.track_issue_4, context) :
												selectedQuestion == 5 ? AppUtils.getLocalizedString(new Locale("en"), R.string.track_issue_5, context) : null;
				feedbackText.append(selectedQuestionText + "\n\n");
			}
			if (!TextUtils.isEmpty(text)) {
				feedbackText.append(text);
			}
			// "ft" is sent only if the header or the user's text produced something.
			if (!TextUtils.isEmpty(feedbackText.toString())) {
				mainJSONObject.put("ft", feedbackText.toString());
			}
			mainJSONObject.put("av", version);
			mainJSONObject.put("di", deviceInfo);
			mainJSONObject.put("ui", userInfo);
			mainJSONObject.put("as", preferencesString);
			d_2.a.a("mainJSONObject: " + mainJSONObject);

			JSONObject json = ServerSync.postJson("https://www.vehicle-log.example/feedbackServlet", mainJSONObject);
			if (!json.has("code")) {
				d_2.a.c("Result does not containt response code!");
			}
			// A reply without "code" makes getInt throw a JSONException, which the catch below
			// handles, so the method returns false.
			int responseCode = q1_2.a(json.getInt("code"));
			d_2.a.a("responseCode: " + q1_2.v(responseCode));
			success = responseCode == 1;
		} catch (JSONException e) {
			d_2.a.d(e, "Unable to create feedback JSON object!");
		} catch (Exception e) {
			d_2.a.d(e, "Unable to send feedback to server!");
		}

		return success;
	}
}
