/*
 * Fetches the user's app settings from the sync server and imports them into the app's private
 * preferences. createIntent builds the request intent. handleWakefulIntent checks that intent's
 * action and extras, calls syncSettings, and can show a result message. It posts sync status
 * events on the default EventBus before and after the work. syncSettings posts the e-mail as JSON
 * and, on an OK code, passes the returned settings string to SettingsBackupImporter.
 */
package com.synovia.mycartracks.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.apps.mytracks.content.b;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.event.SyncStatusEvent;
import com.synovia.mycartracks.model.JobResponseCode;
import com.synovia.mycartracks.model.SyncStatus;
import com.synovia.mycartracks.support.ServerUtils;
import com.synovia.mycartracks.support.backup.SettingsBackupImporter;
import com.synovia.mycartracks.support.MessageHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AppSettingsIntentService extends WakefulIntentService {

    private static final String TAG = AppSettingsIntentService.class.getName();

    //-------------------------------- Public members ----------------------------------------

    public static Intent createIntent(final Context context, final String email, final boolean showMessages) {
        Intent intent = new Intent(context, AppSettingsIntentService.class);
        intent.setAction("com.synovia.mycartracks.REQUEST_APP_SETTINGS_ACTION");
        intent.putExtra("userEmail", email);
        intent.putExtra("showMessage", showMessages);
        return intent;
    }

    public AppSettingsIntentService() {
        super(AppSettingsIntentService.class.getSimpleName());
    }

    //------------------------------------ Overriden methods -----------------------------------

    @Override
    protected final void handleWakefulIntent(final Intent intent) {

        // Stays false unless syncSettings succeeds, so the finally block reports FAIL for an empty
        // e-mail, a rejected action or any thrown exception.
        boolean syncResult = false;
        // START is posted before any check, and the finally block guarantees it is followed by one
        // SUCCESS or FAIL event.
        EventBus.getDefault().post(new SyncStatusEvent(SyncStatus.START));
        try {
            final Context context = getApplicationContext();
            b.a_2.a(context);
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.synovia.mycartracks", MODE_PRIVATE);
            if (TextUtils.isEmpty(intent.getAction())) {
                throw new UnsupportedOperationException(("Action is not deffined!"));
            }
            // action is set only when the intent's action matches the settings request, so any
            // other non-empty action leaves it null and is rejected with the same exception as a
            // missing one.
            String action = null;
            if (intent.getAction().equals("com.synovia.mycartracks.REQUEST_APP_SETTINGS_ACTION")) {
                action = "com.synovia.mycartracks.REQUEST_APP_SETTINGS_ACTION";
            }
            if (TextUtils.isEmpty(action)) {
                throw new UnsupportedOperationException(("Action is not deffined!"));
            }
            String userEmail = null;
            if (intent.hasExtra("userEmail")) {
                userEmail = intent.getStringExtra("userEmail");
            }
            // Defaults to silent, so an intent without the showMessage extra shows no info or
            // error message.
            boolean showMessages = false;
            if (intent.hasExtra("showMessage")) {
                showMessages = intent.getBooleanExtra("showMessage", showMessages);
            }

            if (TextUtils.isEmpty(userEmail)) {
                // Without a user e-mail there is nothing to sync
                return;
            }
            syncResult = syncSettings(context, sharedPreferences, userEmail);

            // Messages depend on the caller's flag; the outcome is reported through the status
            // event in either case.
            if (syncResult) {
                if (showMessages) {
                    MessageHelper.showInfo(R.string.info_data_successfully_synced, context);
                }
            } else {
                if (showMessages) {
                    MessageHelper.showError(R.string.error_remote_exception, context);
                }
            }
        } finally {
            if (syncResult) {
                EventBus.getDefault().post(new SyncStatusEvent(SyncStatus.SUCCESS));
            } else {
                EventBus.getDefault().post(new SyncStatusEvent(SyncStatus.FAIL));
            }
        }
    }

    private static boolean syncSettings(Context context, SharedPreferences sharedPreferences, String email) {
        boolean syncResult = false;
        try {
            JSONObject inputData = new JSONObject();
            inputData.put("ue", email);

            // The reply is read for an integer code and, on success, an optional settings string
            // under key s.
            JSONObject result = ServerUtils.postJson("https://www.app-sync.example/appSettingsSyncServlet", inputData);

            if (result != null) {
                // An OK code counts as success even when s is missing or empty; in that case
                // nothing is imported.
                if (result.has("code") && result.getInt("code") == JobResponseCode.OK.code) {
                    String settings = null;
                    if (result.has("s")) {
                        settings = result.getString("s");
                    }
                    if (!TextUtils.isEmpty(settings)) {
                        // The settings text is encoded as UTF-8 and streamed into an importer
                        // built with the same preferences object the caller opened.
                        SettingsBackupImporter settingsBackupImporter = new SettingsBackupImporter(context, null, sharedPreferences);
                        settingsBackupImporter.importSettings(new ByteArrayInputStream(settings.getBytes(Charset.forName("UTF-8"))));
                    }
                    syncResult = true;
                } else if (result.has("code") && result.getInt("code") == JobResponseCode.UNEXPECTED_ERROR.code) {
                    Log.e(TAG, "Unable to sync settings, unexpected error!");
                }
            }

        } catch (Exception e) {
            // JSON and network failures, and any other exception, are logged and returned as a
            // failed sync instead of propagating to the caller.
            Log.e(TAG, "Unable to sync settings!", e);
        }
        return syncResult;
    }
}
