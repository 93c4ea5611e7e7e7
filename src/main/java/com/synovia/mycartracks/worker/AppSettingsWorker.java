/*
 * Downloads the user's settings from the sync server and applies them only when they differ from
 * the settings already on the device. doWork reads the action, email and message flag that
 * createSyncRequest packed, then calls syncSettings. It posts an AppSettingsSyncEvent before the
 * work starts and another one after it ends. syncSettings compares a fingerprint of the remote
 * settings with one computed from local preferences. Both fingerprints pass through hashSettings,
 * which reduces JSON to a sorted, whitespace-free form before hashing, so a change in key order or
 * spacing alone does not trigger a restore.
 */
package com.synovia.mycartracks.worker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import events.AppSettingsSyncEvent;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;

import org.greenrobot.eventbus.EventBus;
import logging.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;

import app.settings.PreferencesBackup;
import app.settings.SettingsBackupManager;

import app.database.DatabaseProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;


import app.sync.ServerSync;

public class AppSettingsWorker extends AbstractWorker {

    public AppSettingsWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    /**
     * doWork reads exactly these keys. The action must be this exact string or the run fails; an
     * empty userEmail makes doWork fall back to the stored email; showMessage decides whether the
     * user sees a toast-style message.
     */
    public static Data createSyncRequest(String userEmail, boolean showMessage) {
        LinkedHashMap hashMap = new LinkedHashMap();
        hashMap.put("action", "com.synovia.mycartracks.REQUEST_APP_SETTINGS_ACTION");
        hashMap.put("userEmail", userEmail);
        hashMap.put("showMessage", showMessage);
        Data data = new Data(hashMap);
        // Serializes the data and discards the bytes; only the returned Data object is used.
        Data.toByteArrayInternalV1(data);
        return data;
    }

    /**
     * Writes value as compact JSON text with object keys sorted and no whitespace, recursing into
     * nested objects and arrays. Both null and JSONObject.NULL become null.
     */
    public static void appendJsonValue(StringBuilder builder, Object value) {
        if (value == null || value == JSONObject.NULL) {
            builder.append("null");
            return;
        }
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            ArrayList keys = new ArrayList();
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                keys.add(iter.next());
            }
            // Sorting makes the output independent of the order in which the object reports its
            // keys: {"b":1,"a":[2,"x"]} and {"a":[2,"x"],"b":1} both become {"a":[2,"x"],"b":1}.
            Collections.sort(keys);
            builder.append('{');
            boolean first = true;

            Iterator iterator2 = keys.iterator();
            while (iterator2.hasNext()) {
                String key = (String) iterator2.next();
                if (!first) {
                    builder.append(',');
                }
                builder.append(JSONObject.quote(key)).append(':');
                appendJsonValue(builder, json.opt(key));
                first = false;
            }

            builder.append('}');
        } else if (value instanceof JSONArray) {
            JSONArray arr = (JSONArray) value;
            builder.append('[');
            for (int i = 0, count = arr.length(); i < count; ++i) {
                if (i > 0) {
                    builder.append(',');
                }
                appendJsonValue(builder, arr.opt(i));
            }
            builder.append(']');
        } else if (value instanceof String) {
            builder.append(JSONObject.quote((String) value));
        } else {
            // Numbers and booleans use their Java text form. An Integer 1 writes 1 while a Double
            // 1.0 writes 1.0, so the two hash differently.
            builder.append(String.valueOf(value));
        }
    }

    /**
     * Serializes the local preferences to JSON through PreferencesBackup into a UTF-8 buffer, then
     * hashes that text with hashSettings. This makes it directly comparable with a hash of the
     * remote text.
     */
    public static String computeSettingsFingerprint(Context context, SharedPreferences sharedpreferences) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(baos, Charset.forName("UTF-8"));
            PreferencesBackup.writeJsonPreferences(sharedpreferences, writer, context);
            writer.flush();
            // The writer must be flushed first, or buffered characters would be missing from baos.
            return hashSettings(baos.toString("UTF-8"));
        } catch (Exception e) {
            AppLog.logger.warn(e, "Unable to compute current settings fingerprint", new Object[0]);
        }
        // hashSettings always returns non-empty text, so this empty result never equals a remote
        // fingerprint. A failure here therefore leads to the remote settings being applied.
        return "";
    }

    /**
     * Null input hashes the empty string. Text that parses as JSON is canonicalized with
     * appendJsonValue. Text that fails to parse is hashed after trimming. The result is lowercase
     * SHA-256 hex.
     */
    public static String hashSettings(String remoteSettings) {
        String str;
        if (remoteSettings == null) {
            str = "";
        } else {
            try {
                Object value = new JSONTokener(remoteSettings).nextValue();
                if (value instanceof JSONObject) {
                    JSONObject json = (JSONObject) value;
                    // For an object with a values member, only that member is hashed, so other
                    // top-level fields such as a version do not change the fingerprint.
                    if (json.has("values")) {
                        value = json.opt("values");
                    }
                }
                // The original length is only a capacity hint, since canonical text is usually
                // about as long as the input.
                StringBuilder builder = new StringBuilder(remoteSettings.length());
                appendJsonValue(builder, value);
                str = builder.toString();
            } catch (Exception e) {
                str = remoteSettings.trim();
            }
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] byteHash = digest.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder stringBuilder = new StringBuilder(byteHash.length * 2);
            // %02x on a byte gives two hex digits even for negative bytes (-1 gives ff), so the
            // 32-byte digest becomes 64 characters.
            for (byte value : byteHash) {
                stringBuilder.append(String.format("%02x", value));
            }
            str = stringBuilder.toString();
        } catch (Exception e2) {
            // If SHA-256 is unavailable, the decimal String.hashCode of the canonical text is used
            // instead. That value is still non-empty.
            str = String.valueOf(str.hashCode());
        }
        return str;
    }

    /**
     * Posts the email as ue and reads code and s from the reply. It returns true when code is 0,
     * including when nothing had to change. It returns false on any other code, a missing code or
     * any exception.
     */
    public static boolean syncSettings(Context context, SharedPreferences prefs, String email) {
        AppLog.logger.debug("requestAppSettings()", new Object[0]);
        try {
            JSONObject request = new JSONObject();
            request.put("ue", email);
            JSONObject resp = ServerSync.postJson("https://sync.example/appSettingsSyncServlet", request);
            // Only code 0 counts as success; a missing code or any other value makes the method
            // return false.
            boolean success = resp.has("code") && resp.getInt("code") == 0;
            if (success) {
                String remoteSettings = resp.has("s") ? resp.getString("s") : null;
                AppLog.logger.debug("settingsJsonAsString: " + remoteSettings);
                // An absent or empty s still returns true: the request worked, but there is
                // nothing to apply.
                if (!TextUtils.isEmpty(remoteSettings)) {
                    String newFingerprint = hashSettings(remoteSettings);
                    String currentFingerprint = computeSettingsFingerprint(context, prefs);
                    AppLog.logger.debug("newFingerprint: " + newFingerprint);
                    AppLog.logger.debug("currentFingerprint: " + currentFingerprint);
                    // When the fingerprints match, the restore is skipped and the stored
                    // fingerprint is left as it is.
                    if (TextUtils.equals(currentFingerprint, newFingerprint)) {
                        AppLog.logger.debug("App settings unchanged, skip loadAndApply().");
                        return true;
                    }
                    new SettingsBackupManager(context, null, prefs).restore(new ByteArrayInputStream(remoteSettings.getBytes(Charset.forName("UTF-8"))));
                    // The fingerprint is written only after restore returns normally. If restore
                    // throws, the catch returns false and the stored value stays unchanged.
                    prefs.edit().putString("preference_remote_app_settings_fingerprint", newFingerprint).apply();
                    AppLog.logger.debug("New settings was successfully updated.");
                    return true;
                }
                AppLog.logger.info("Empty response. User don't have any remote setting!");
            } else {
                if (resp.has("code")) {
                    // Code 1 is logged as an error; other non-zero codes fail without a log line
                    // here.
                    if (resp.getInt("code") == 1) {
                        AppLog.logger.error("Unable to sync settings, unexpected error!");
                    }
                }
            }
            return success;
        } catch (Exception e) {
            AppLog.logger.error(e, "Unable to sync settings!", new Object[0]);
            return false;
        }
    }

    @Override
    public final Result doWork() {
        AppLog.logger.debug("AppSettingsWorker.doWork()", new Object[0]);
        EventBus.getDefault().post(new AppSettingsSyncEvent(1));
        boolean result = false;
        try {
            Context context = getApplicationContext();
            DatabaseProvider.get(context);
            SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", 0);
            if (TextUtils.isEmpty(getAction())) {
                throw new UnsupportedOperationException("Action is not deffined!");
            } else if (getAction().equals("com.synovia.mycartracks.REQUEST_APP_SETTINGS_ACTION")) {
                AppLog.logger.debug("REQUEST_APP_SETTINGS_ACTION");
                String email = getInputData().getString("userEmail");
                // An empty email in the input falls back to the email stored in preferences.
                if (TextUtils.isEmpty(email)) {
                    email = AppUtils.getUserEmail(prefs);
                }
                boolean showMessage = getInputData().getBoolean("showMessage", false);
                // With no email at all, the server is not contacted and result stays false, so the
                // run ends as a failure with event 3.
                if (TextUtils.isEmpty(email)) {
                    AppLog.logger.info("User email is not selected!");
                } else {
                    result = syncSettings(context, prefs, email);
                    AppLog.logger.debug("====> result: " + result);
                    if (result) {
                        if (showMessage) {
                            AppUtils.showMessage(2, context, context.getString(R.string.info_data_successfully_synced));
                        }
                    } else {
                        if (showMessage) {
                            AppUtils.showMessage(1, context, context.getString(R.string.error_remote_exception));
                        }
                        AppLog.logger.info("Unable to sync settings!");
                    }
                }
            } else {
                throw new UnsupportedOperationException("Action is not deffined!");
            }
        } catch (Throwable th) {
            // result can be true here only if the throw came after syncSettings succeeded, for
            // instance while showing the message. In that case the run still counts as a success.
            if (result) {
                EventBus.getDefault().post(new AppSettingsSyncEvent(2));
                return Result.success();
            }
            EventBus.getDefault().post(new AppSettingsSyncEvent(3));
            return new Result.Failure();
        }
        if (result) {
            EventBus.getDefault().post(new AppSettingsSyncEvent(2));
            return Result.success();
        }
        EventBus.getDefault().post(new AppSettingsSyncEvent(3));
        return new Result.Failure();
    }
}
