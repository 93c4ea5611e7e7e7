/*
 * Saves SharedPreferences entries for backup and restores them in two formats: a binary stream
 * written with DataOutputStream and read back by readPreferences, and a Gson JSON document built
 * from Preference and Preferences objects. Both formats tag each value with the same type ids (0
 * boolean, 1 long, 2 int, 3 float, 5 string). The readers switch on that id to pick the editor put
 * method, so writers and readers must keep these numbers in step. The JSON path exports only keys
 * listed in preferenceKeys, while the binary path writes every entry.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.reflect.TypeToken;
import com.synovia.mycartracks.support.backup.Preference;
import com.synovia.mycartracks.support.backup.Preferences;

import com.google.gson.Gson;
import ej.AppLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class PreferencesBackup {
	/**
	 * Whitelist that the JSON export keeps and that SettingsBackupManager removes before a
	 * restore; a key absent here is neither exported to JSON nor cleared on restore.
	 */
	public static final String[] preferenceKeys = {
		"preference_work_hours_enabled",
		"preference_work_hours_action",
		"preference_work_hours_auto_category",
		"preference_work_hours_auto_recording",
		"preference_work_hours_day_enabled_1",
		"preference_work_hours_day_enabled_2",
		"preference_work_hours_day_enabled_3",
		"preference_work_hours_day_enabled_4",
		"preference_work_hours_day_enabled_5",
		"preference_work_hours_day_enabled_6",
		"preference_work_hours_day_enabled_7",
		"preference_work_hours_start_time_1",
		"preference_work_hours_start_time_2",
		"preference_work_hours_start_time_3",
		"preference_work_hours_start_time_4",
		"preference_work_hours_start_time_5",
		"preference_work_hours_start_time_6",
		"preference_work_hours_start_time_7",
		"preference_work_hours_end_time_1",
		"preference_work_hours_end_time_2",
		"preference_work_hours_end_time_3",
		"preference_work_hours_end_time_4",
		"preference_work_hours_end_time_5",
		"preference_work_hours_end_time_6",
		"preference_work_hours_end_time_7",
		"preference_passcode_enabled",
		"preference_only_partial_lock",
		"preference_lock_password",
		"preference_jobs_enabled",
		"preference_jobs_auto_logging",
		"preference_jobs_min_auto_logging_time",
		"preference_geofences_enabled",
		"preference_sends_alert_only_when_recording",
		"metricUnits",
		"keep_screen_on",
		"preference_auto_recording_action",
		"preference_max_waiting_autotracking_time",
		"preference_min_moving_autotracking_speed",
		"preference_accelerometer_battery_save",
		"preference_activity_recognition_battery_save",
		"preference_calculate_missing_mileage",
		"minRecordingInterval",
		"minRecordingDistance",
		"minRequiredAccuracy",
		"autoResumeTrackTimeout",
		"timestampTrackName",
		"preference_min_accepted_track_distance",
		"preference_recording_notification_sound_enabled",
		"preference_schedule",
		"preference_schedule_interval",
		"preference_schedule_in_time_and_day",
		"preference_schedule_in_time_and_day_max_retry",
		"preference_schedule_in_time",
		"preference_schedule_in_day",
		"preference_delete_track_after_success",
		"preference_allow_position_request",
		"preference_allow_sms_position_request",
		"preference_app_event_enabled",
		"preference_track_path_car_color",
		"preference_auto_category_enabled",
		"preference_manual_category_review",
		"preference_manual_review_on_category_change",
		"preference_track_finish_summary_notification_enabled",
		"preference_unreviewed_tracks_summary_notification_enabled",
		"preference_unreviewed_tracks_summary_notification_frequency"
	};

	/**
	 * Writes the entry count as an int, then for each entry its key, a one-byte type id and the
	 * value in the matching DataOutputStream form, which is the exact sequence readPreferences
	 * reads back. A value of any other type, such as a string set, throws IllegalArgumentException
	 * partway through the stream.
	 */
	public static void writePreferences(SharedPreferences preferences, DataOutputStream outputStream) throws IOException {
		Map<String, ?> entries = preferences.getAll();

		outputStream.writeInt(entries.size());
		for (Map.Entry<String, ?> entry : entries.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			outputStream.writeUTF(key);
			if (value == null) continue;
			byte typeId;
			if (value instanceof Boolean) {
				typeId = 0;
				outputStream.writeByte(typeId);
				outputStream.writeBoolean(((Boolean) value).booleanValue());
			} else if (value instanceof Integer) {
				typeId = 2;
				outputStream.writeByte(typeId);
				outputStream.writeInt(((Integer) value).intValue());
			} else if (value instanceof Long) {
				// Long takes id 1 and Integer id 2, matching the cases in both readers; the order
				// of these branches does not affect the ids.
				typeId = 1;
				outputStream.writeByte(typeId);
				outputStream.writeLong(((Long) value).longValue());
			} else if (value instanceof Float) {
				typeId = 3;
				outputStream.writeByte(typeId);
				outputStream.writeFloat(((Float) value).floatValue());
			} else if (value instanceof String) {
				typeId = 5;
				outputStream.writeByte(typeId);
				outputStream.writeUTF((String) value);
			} else {
				throw new IllegalArgumentException("Type " + value.getClass().getName() + " not supported");
			}
		}
		outputStream.flush();
	}

	/**
	 * Writes the whitelisted entries, each tagged with its type id, plus the app's version code,
	 * as one string produced by Gson. If the package info cannot be found, the version code stays
	 * -1.
	 */
	public static void writeJsonPreferences(SharedPreferences preferences, OutputStreamWriter outputStream, Context context) {
		Map<String, ?> entries = preferences.getAll();

		HashMap<String, Preference> values = new HashMap<String, Preference>();

		for (Map.Entry<String, ?> entry : entries.entrySet()) {
			if (entry.getValue() == null) continue;
			byte typeId;
			if (entry.getValue() instanceof Boolean) {
				typeId = 0;
			} else if (entry.getValue() instanceof Integer) {
				typeId = 2;
			} else if (entry.getValue() instanceof Long) {
				typeId = 1;
			} else if (entry.getValue() instanceof Float) {
				typeId = 3;
			} else if (entry.getValue() instanceof String) {
				typeId = 5;
			} else {
				// An unsupported type only fails the export when its key is whitelisted; a string
				// set stored under a key outside preferenceKeys is skipped silently.
				if (!Arrays.asList(preferenceKeys).contains(entry.getKey())) continue;
				throw new IllegalArgumentException("Type " + entry.getValue().getClass().getName() + " not supported");
			}

			// The Preference carries the type id next to the one typed field the switch sets, and
			// readJsonPreferences later uses that id to choose the getter.
			Preference preference = new Preference(typeId);
			switch (typeId) {
				case 0:
					preference.setBooleanValue((Boolean) entry.getValue());
					break;
				case 1:
					preference.setLongValue((Long) entry.getValue());
					break;
				case 2:
					preference.setIntegerValue((Integer) entry.getValue());
					break;
				case 3:
					preference.setFloatValue((Float) entry.getValue());
					break;
				case 5:
					preference.setStringValue((String) entry.getValue());
					break;
			}
			// Only keys listed in preferenceKeys are exported; every other entry is dropped.
			if (Arrays.asList(preferenceKeys).contains(entry.getKey())) {
				values.put(entry.getKey(), preference);
			}
		}
		Preferences preferences1 = new Preferences();
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			AppLog.logger.w("Unable to get app version code: " + versionCode);
		}

		preferences1.setVersionCode(versionCode);
		preferences1.setValues(values);

		Gson converter = new Gson();
		// The whole Preferences object, version code and map of tagged values, becomes one string
		// before anything is written to the writer.
		String sPreferences = converter.toJson(preferences1);
		try {
			outputStream.write(sPreferences);
			outputStream.flush();
		} catch (IOException e) {
			// The IOException leaves unchecked, which is why
			// SettingsBackupManager.createBackupFile catches a generic Exception to see it.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Clears the editor, then reads the count and that many key/type/value records in the order
	 * writePreferences wrote them, returning the success flag of commit. Since an editor applies
	 * clear before its puts at commit, the restored entries fully replace the old ones.
	 */
	public static boolean readPreferences(DataInputStream inputStream, SharedPreferences preferences) throws IOException {

		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();

		byte typeId;
		Object key;
		int size = inputStream.readInt();

		for (int i = 0; i < size; i++) {
			key = inputStream.readUTF();
			typeId = inputStream.readByte();
			// Each case must read exactly the bytes its writer wrote for that id, or every later
			// record is read from the wrong offset.
			switch (typeId) {
				case 0:
					editor.putBoolean((String) key, inputStream.readBoolean());
					break;
				case 1:
					editor.putLong((String) key, inputStream.readLong());
					break;
				case 2:
					editor.putInt((String) key, inputStream.readInt());
					break;
				case 3:
					editor.putFloat((String) key, inputStream.readFloat());
					break;
				case 5:
					editor.putString((String) key, inputStream.readUTF());
					break;
			}
		}

		return editor.commit();
	}

	/**
	 * Parses the JSON produced by writeJsonPreferences, puts each value back by its type id and
	 * commits once at the end. Unlike readPreferences it does not clear the editor, so keys
	 * missing from the backup keep their current values; SettingsBackupManager.restore removes the
	 * whitelisted keys beforehand.
	 */
	public static void readJsonPreferences(SharedPreferences preferences, InputStreamReader inputStream, Context context) {
		SharedPreferences.Editor editor = preferences.edit();

		Gson converter = new Gson();
		Object json = converter.fromJson(inputStream, TypeToken.get(Preferences.class));
		Preferences preferences1 = (Preferences) com.google.gson.internal.Primitives.wrap(Preferences.class).cast(json);

		AppLog.logger.log("settings: " +  preferences1);

		int versionCode = preferences1.getVersionCode();
		int appVersionCode = -1;
		try {
			appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			AppLog.logger.w("Unable to get app version code: " + appVersionCode);
		}
		AppLog.logger.log("Settings version: " + versionCode);

		byte typeId;
		Object key;

		for ( Map.Entry<String, Preference> preference1  : preferences1.getValues().entrySet()) {
			key = preference1.getKey();
			AppLog.logger.log("Restoring value from key: "+key);
			Preference preference = preference1.getValue();
			typeId = preference.getTypeId();

			// Ids other than 0, 1, 2, 3 and 5 fall to the default case, so an entry with an
			// unknown tag is dropped instead of failing the restore.
			switch (typeId) {
				case 0:
					editor.putBoolean((String) key, preference.getBooleanValue());
					break;
				case 1:
					editor.putLong((String) key, preference.getLongValue());
					break;
				case 2:
					editor.putInt((String) key, preference.getIntegerValue());
					break;
				case 3:
					editor.putFloat((String) key, preference.getFloatValue());
					break;
				case 5:
					editor.putString((String) key, preference.getStringValue());
					break;
				default:
					break;
			}
		}

		editor.commit();
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at run time, so the original checked exception propagates unchanged;
		// the declared RuntimeException return lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
