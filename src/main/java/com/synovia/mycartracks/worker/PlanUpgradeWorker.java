/*
 * Fetches a plan-upgrade link from the server for the user email in the worker input. Depending on
 * the action, it either posts a notification that opens that link or returns the link as output
 * Data. doWork first requires a non-empty action and email. It then posts the email, turns a reply
 * with code 0 into a PlanUpgradeDetails, and picks a branch by comparing the action string.
 * createPlanUpgradeRequest builds input Data for the details action.
 */
package com.synovia.mycartracks.worker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.synovia.mycartracks.R;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import database.DatabaseProvider;

import ej.d_2;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import app.sync.ServerSync;

import upgrade.PlanUpgradeDetails;

public class PlanUpgradeWorker extends AbstractWorker {

	public PlanUpgradeWorker(Context context, WorkerParameters params) {
		super(context, params);
	}

	@NonNull
	@Override
	public final Result doWork() {
		d_2.a.a("PlanUpgradeWorker.doWork()");
		Context context = getApplicationContext();
		MyTracksProviderUtilsImpl myTrackProvider = DatabaseProvider.getProviderUtils(context);
		SharedPreferences preferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

		// A missing action throws instead of returning failure, so the run ends with an exception
		// rather than an ordinary failed result.
		if (TextUtils.isEmpty(getAction())) { throw new UnsupportedOperationException("Action is not deffined!"); }

		String userEmail = getInputData().getString("userEmail");
		if (TextUtils.isEmpty(userEmail)) {
			d_2.a.i("User email is not selected!");
			return Result.failure();
		}

		// Stays null unless the server answers with code 0. Network errors, parse errors and code
		// 1 all leave it null, and each action branch below treats null as failure.
		PlanUpgradeDetails details = null;

		d_2.a.a("requestPlanUpgradeDetailsAndShowMessage()");
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("ue", userEmail);

			JSONObject json = ServerSync.postJson("https://www.vehicle-log.example/planUpgradeDetailsServlet", jsonRequest);
			// Only code 0 yields details. If the reply has no "lu" field, linkUrl stays null, and
			// both branches below reject that.
			if (json.has("code") && json.getInt("code") == 0) {
				String linkUrl = null;

				if (json.has("lu")) {
					linkUrl = json.getString("lu");
				}

				details = new PlanUpgradeDetails();
				details.linkUrl = linkUrl;
			} else if (json.has("code") && json.getInt("code") == 1) {
				// unexpected error in synchronization
				d_2.a.c("Unable to get plan upgrade details, unexpected error!");
			}
		} catch (Exception e) {
			d_2.a.d(e, "Unable to sync settings!");
		}

		d_2.a.a("details: " + details);
		if (getAction().equals("com.synovia.mycartracks.SHOW_PLAN_UPGRADE_NOTIFICATION_ACTION")) {
			d_2.a.a("SHOW_PLAN_UPGRADE_NOTIFICATION_ACTION");
			if (details == null) {
				d_2.a.i("Unable to get plan upgrade details!");
				return Result.failure();
			}

			String linkUrl = details.linkUrl;
			if (TextUtils.isEmpty(linkUrl)) {
				d_2.a.i("Plan upgrade link is missing!");
				return Result.failure();
			}
			// The notification's button opens the link through ACTION_VIEW. FLAG_IMMUTABLE keeps
			// the wrapped intent from being altered when it is sent.
			Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
			PendingIntent pi = PendingIntent.getActivity(context, 0, linkIntent, PendingIntent.FLAG_IMMUTABLE);

			NotificationCompat.Action action = new NotificationCompat.Action.Builder(
				R.drawable.ic_star_white_24dp,
				context.getString(R.string.upgrade_now),
				pi
			).build();

			// Posts on channel "2003" under the fixed id 50001, so a repeated run replaces the
			// earlier notification instead of adding a second one. setAutoCancel removes it once
			// it is tapped.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "2003");
			builder.setSmallIcon(R.drawable.ic_star_white_24dp)
				.setContentTitle(context.getString(R.string.get_more_when_upgrade))
				.setContentText(context.getString(R.string.get_more_when_upgrade_desc))
				.addAction(action)
				.setAutoCancel(true);
			Notification notification = builder.build();

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(50001, notification);
			return Result.success();
		} else if (getAction().equals("com.synovia.mycartracks.GET_PLAN_UPGRADE_DETAILS_ACTION")) {
			d_2.a.a("GET_PLAN_UPGRADE_DETAILS_ACTION");
			// Failure still returns output Data whose "linkUrl" key is put as null, so the caller
			// reads the same key on both outcomes.
			if (details == null || TextUtils.isEmpty(details.linkUrl)) {
				d_2.a.i("Unable to get plan upgrade details!");
				Map<String, Object> map = new LinkedHashMap<>();
				map.put("linkUrl", null);
				Data data = new Data.Builder().putAll(map).build();
				return Result.failure(data);
			}

			Map<String, Object> map = new LinkedHashMap<>();
			map.put("linkUrl", details.linkUrl);
			Data data = new Data.Builder().putAll(map).build();
			return Result.success(data);
		} else {
			d_2.a.c("Unknown action!");
		}

		// An unknown action ends here.
		return Result.failure();
	}

	/**
	 * Only ever names the details action, so input built here never shows the notification. doWork
	 * reads the email back from the same "userEmail" key.
	 */
	public static Data createPlanUpgradeRequest(String userEmail) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("action", "com.synovia.mycartracks.GET_PLAN_UPGRADE_DETAILS_ACTION");
		map.put("userEmail", userEmail);
		return new Data.Builder().putAll(map).build();
	}
}
