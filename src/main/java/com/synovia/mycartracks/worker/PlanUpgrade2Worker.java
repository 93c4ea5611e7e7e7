/*
 * Shows a plan-upgrade notification to a user without an active package. doWork needs an action, a
 * title and a text in its input, and it skips users whose stored details report an active or
 * potentially active package. For the one known action it builds a notification that opens
 * PlanUpgradeActivity, posts it and logs an analytics event through FirebaseManager. Any other
 * action, and every failed check except a missing action, ends in Result.failure.
 */
package com.synovia.mycartracks.worker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.PlanUpgradeActivity;
import com.synovia.mycartracks.model.UserDetails;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.AppUtils;

import logging.AppLog;

import database.DatabaseProvider;

import androidx.core.app.NotificationCompat;

public class PlanUpgrade2Worker extends AbstractWorker {

  public PlanUpgrade2Worker(Context context, WorkerParameters params) {
    super(context, params);
  }

  @Override
  public final Result doWork() {
    AppLog.logger.debug("PlanUpgradeWorker.doWork()");

    Context context = getApplicationContext();
    DatabaseProvider.getProviderUtils(context);

    SharedPreferences preferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

    // A missing action throws instead of returning failure, so the work ends with an exception
    // before the input is read.
    if (TextUtils.isEmpty(getAction())) {
      throw new UnsupportedOperationException("Action is not deffined!");
    }

    Data inputData = getInputData();
    String title = inputData.getString("title");
    String text = inputData.getString("text");

    if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
      AppLog.logger.info("Message has no title or text!");
      return Result.failure();
    }

    UserDetails userDetails = AppUtils.getUserDetails(preferences);
    // A null UserDetails counts as a free user, so the notification is still shown when no details
    // are stored.
    if (userDetails != null
        && (userDetails.isActivePackage() || userDetails.isPotentiallyActivePackage())) {
      AppLog.logger.info("User is not free user, unable to proceed!");
      return Result.failure();
    }

    if (getAction().equals("com.synovia.mycartracks.SHOW_PLAN_UPGRADE_NOTIFICATION_ACTION")) {
      AppLog.logger.debug("SHOW_PLAN_UPGRADE_NOTIFICATION_ACTION");

      NotificationManager notificationManager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      Intent intent = new Intent(context, PlanUpgradeActivity.class);
      intent.putExtra("from_notification", true);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      int pendingIntentFlags;
      // From API level S a PendingIntent must state its mutability, so FLAG_MUTABLE is added only
      // on those versions.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
      } else {
        pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
      }
      // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each run and
      // replaces its extras.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingIntentFlags);

      // On Android 8 and later the notification appears only if channel "1003" already exists.
      final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1003");
      builder.setNumber(100);
      builder.setColor(context.getResources().getColor(R.color.red3));
      builder.setAutoCancel(true);
      builder.setOnlyAlertOnce(true);
      builder.setPriority(1);
      builder.setContentTitle(title);
      builder.setContentText(text);
      builder.setSmallIcon(R.drawable.ic_notif_recording_new);
      builder.setContentIntent(pendingIntent);
      builder.setVisibility(1);
      builder.setVibrate(new long[] {0L});
      builder.setWhen(0L);
      final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
      bigTextStyle.bigText(text);
      bigTextStyle.setBigContentTitle(title);
      builder.setStyle(bigTextStyle);
      Notification notification = builder.build();
      // FLAG_ONGOING_EVENT stops the user from swiping it away, while setAutoCancel above removes
      // it once it is tapped.
      notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;

      // The fixed id 10001 makes each run replace the previous plan-upgrade notification rather
      // than add another one.
      notificationManager.notify(10001, notification);

      FirebaseManager firebaseManager = FirebaseManager.getInstance(context);
      firebaseManager.logEvent("plan_upgrade_notification_shown");

      return Result.success();
    }

    AppLog.logger.warning("Unknown action!");

    return Result.failure();
  }
}
