/*
 * Runs one of several small jobs from a single Runnable, choosing the job by the kind fixed at
 * construction and reading its inputs from the untyped payload. Kind 8 exports every track row
 * through the tracks provider one at a time, holding a partial wake lock while a recording id is
 * stored, and reports the outcome with toasts. Kind 10 picks a default unit preference from the
 * SIM or locale country, applies the lock settings, then opens the main screen and closes the
 * account screen. Kinds 18 to 21 restart loader 0 on a share-location screen, and kind 12
 * dismisses a dialog that is showing.
 */
package tasks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Looper
import android.os.PowerManager
import android.speech.tts.TextToSpeech
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import provider.TrackProviderContract as TracksColumns
import app.mycartracks.provider.MyTracksProviderUtilsImpl as TracksProvider
import com.synovia.mycartracks.support.AppUtils as SupportUtils
import export.TrackExporter
import sync.SyncState as ExportAllTracks
import com.google.android.apps.mytracks.content.Track
import com.google.android.gms.location.LocationRequest
import com.synovia.mycartracks.R
import com.synovia.mycartracks.activity.DefaultAccountActivity
import com.synovia.mycartracks.activity.MainActivity3
import com.synovia.mycartracks.activity.share.ShareLocationActivity
import app.ui2.CallbackHolder
import compat.ApiFeatures
import helpers.AppHelpers
import java.util.Date
import java.util.Locale
import java.util.Timer
import app.notifications.TaggedHolder
import logging.AppLog as Logs
import lock.PartialLockConfig
import sharelocation.CreateLocationShareAction
import sharelocation.ProlongLocationShareAction
import sharelocation.ShareActionResult
import sharelocation.ShareMenuResult
import app.sync.SyncManager
import logging.LogFormatter as StringConcat

/**
 * One Runnable whose work is chosen by kind; payload must be the type that kind casts to, or run
 * throws ClassCastException. Any kind not listed does nothing.
 * Kinds 0, 2-5, 7, 11, 15-17, 23 and the else branch (disk-cache rescan) were dropped as copies of
 * library internals (OkHttp task runner, Analytics upload/measurement, ViewDragHelper, Play services
 * wake lock and task cancellation/RPC timeout, Remote Config fetch, BottomSheetBehavior settling,
 * image-loader disk cache) that the library itself runs; so were kinds 6 (Play services location
 * request), 9 (a thread-flag guard) and 1 (a deferred updater). Kind 8 is the export of all tracks
 * (sync.SyncState, started from the export/import settings page). Kinds 13
 * (location-listener watchdog) and 14 (spoken announcements) of the old TrackRecordingService name
 * classes that exist nowhere and nothing creates them; kind 22 was created only by the old TracksActivity2. Kind 10 drops the sync-due check
 * of the missing SupportUtils, whose meaning the tree does not show; its marking of the first steps
 * as done (-1, SupportUtils.saveSelectedIndex) is AppUtils.setRequiredSteps.
 */
class TaskDispatcher : Runnable {
    /**
     * Set by the two-argument constructor or afterwards. Every handled kind casts it to a non-null
     * type, so a null or wrongly typed payload makes run throw at that kind's first cast.
     */
    var payload: Any? = null
    /**
     * Fixed at construction; run matches it against the when branches, and any value without a
     * branch makes run return without doing anything.
     */
    val kind: Int

    constructor(k: Int) {
        kind = k
    }
    constructor(o: Any?, k: Int) {
        kind = k
        payload = o
    }

    /**
     * Kinds 10, 12 and 18 to 21 start activities, restart loaders or dismiss a dialog, which
     * Android expects to happen on the main thread.
     */
    override fun run() {
        when (kind) {

            8 -> {
                val exportTask = payload as ExportAllTracks
                val act = exportTask.activity as Activity

                // Check to see if we are recording and grab the recording id
                val prefs = act.getSharedPreferences("com.synovia.mycartracks", 0)
                // -1 means no recording. It is also the default when the key is absent, so a
                // missing key behaves like no recording.
                val trackRecordingId: Long =
                    prefs?.getLong(act.getString(R.string.recording_track_key), -1L) ?: -1L

                // The wake lock is taken only while a recording id is stored. With no recording,
                // the export runs without one.
                if (trackRecordingId != -1L) {
                    Log.i("MyCarTracks", "ExportAllTracks: Aquiring wake lock.")
                    try {
                        val pm = act.getSystemService(Context.POWER_SERVICE) as PowerManager?
                        if (pm == null) {
                            Log.e("MyCarTracks", "ExportAllTracks: Power manager not found!")
                        } else {
                            // A lock already kept on exportTask is reused rather than replaced, so
                            // repeated runs share one lock object.
                            exportTask.wakeLock =
                                exportTask.wakeLock ?: pm.newWakeLock(
                                    PowerManager.PARTIAL_WAKE_LOCK,
                                    "MyCarTracks"
                                )
                            // The isHeld check matters because wake locks are reference-counted by
                            // default. A second acquire would need a second release, and only one
                            // release follows the export.
                            if (exportTask.wakeLock == null) {
                                Log.e("MyCarTracks", "ExportAllTracks: Could not create wake lock (null).")
                            } else if (!(exportTask.wakeLock as PowerManager.WakeLock).isHeld) {
                                (exportTask.wakeLock as PowerManager.WakeLock).acquire()
                                if (!(exportTask.wakeLock as PowerManager.WakeLock).isHeld) {
                                    Log.e("MyCarTracks", "ExportAllTracks: Could not acquire wake lock.")
                                }
                            }
                        }
                    } catch (e: RuntimeException) {
                        // Failing to get the lock is logged and ignored, so the export below still
                        // runs.
                        Log.e(
                            "MyCarTracks",
                            "ExportAllTracks: Caught unexpected exception: " + e.message,
                            e
                        )
                    }
                }

                var c: Cursor? = null
                try {
                    val cr = act.contentResolver
                    // One provider instance serves both the track lookups and every exporter
                    // created in the loop.
                    val tracksProvider = TracksProvider(cr, 22)

                    // Rows come back sorted by _id, so tracks are exported in ascending id order.
                    c = cr.query(TracksColumns.CONTENT_URI, null, "", null, "_id")
                    // A null cursor exports nothing, but the finally block still ends the export
                    // and the done toast still appears.
                    if (c != null) {
                        Log.i("MyCarTracks", "ExportAllTracks: Exporting: " + c.count + " tracks.")
                        val idIndex = c.getColumnIndexOrThrow("_id")
                        var exportPath: String? = null
                        // exportPath holds the output of the last successful export. The directory
                        // toast appears only when the cursor is used up after at least one
                        // success. With zero rows it stays null and no toast is shown.
                        while (true) {
                            if (!c.moveToNext()) {
                                if (exportPath != null) {
                                    SupportUtils.showToast(act, act.getString(R.string.exporting_to_dir, exportPath))
                                }
                                break
                            }
                            val trackId = c.getLong(idIndex)
                            Log.i("MyCarTracks", "ExportAllTracks: exporting: $trackId")
                            val format = exportTask.format
                            val track: Track = tracksProvider.getTrack(trackId)
                            // Each track gets its own exporter and a new writer for the chosen
                            // format.
                            val export = TrackExporter(
                                act,
                                tracksProvider,
                                track,
                                AppHelpers.createWriter(format, act)
                            )
                            export.export()
                            // The first failure stops the remaining tracks. For example, with
                            // three rows where the second fails, one file is written, the error
                            // toast shows, the directory toast is skipped and the done toast still
                            // follows.
                            if (!export.success) {
                                SupportUtils.showToast(act, act.getString(export.errorMessageId))
                                break
                            }
                            // Each success overwrites the path, so the toast names the last file
                            // written.
                            exportPath = export.outputFile.absolutePath
                        }
                    }
                } finally {
                    // Runs even if an exporter throws, so the cursor is closed and finishExport is
                    // called on every way out of the loop.
                    c?.close()
                    exportTask.finishExport()
                }

                // The lock is released only if it is currently held. A lock that was never created
                // or acquired is left as it is.
                val wakeLock = exportTask.wakeLock as PowerManager.WakeLock?
                if (wakeLock != null && wakeLock.isHeld) {
                    (exportTask.wakeLock as PowerManager.WakeLock).release()
                    Log.i("MyCarTracks", "ExportAllTracks: Releasing wake lock.")
                }

                Log.i("MyCarTracks", "ExportAllTracks: Done")
                // Shown after every completed run, including one stopped by a failed track.
                SupportUtils.showToast(act, act.getString(R.string.export_done))
            }

            //-------------------------------------------------------------------------

            //-------------------------------------------------------------------------


            //-------------------------------------------------------------------------

            10 -> {
                // The payload is the account activity itself; it supplies the preferences, the
                // system services and the activity that is started and then finished.
                val dropped = payload as DefaultAccountActivity
                val prefs =
                    dropped.getSharedPreferences("com.synovia.mycartracks", 0)

                val settings = dropped.getSharedPreferences(
                    "com.synovia.mycartracks",
                    0
                )
                val editor = settings.edit()
                val key = dropped.getString(R.string.metric_units_key)
                // The SIM's country code is tried first. A null or empty value falls back to the
                // default locale's country.
                var countryCode: String? = (dropped.getSystemService(
                    Context.TELEPHONY_SERVICE
                ) as TelephonyManager).simCountryIso
                val logTree = Logs.tree
                logTree.debug(StringConcat.concat("countryCode from TelephonyManager", countryCode))
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = Locale.getDefault().country
                    logTree.debug(StringConcat.concat("countryCode from Locale", countryCode))
                }
                // The code is uppercased before comparing. For example, a SIM code of "us" becomes
                // "US" and stores false (imperial), while "de" becomes "DE" and stores true.
                val upperCode = countryCode!!.uppercase(Locale.getDefault())
                // Imperial units only for the US, Liberia and Myanmar
                editor.putBoolean(key, "US" != upperCode && "LR" != upperCode && "MM" != upperCode).commit()
                com.synovia.mycartracks.support.AppUtils.setRequiredSteps(-1, settings)

                // The shared holder's value must be a PartialLockConfig, or this cast throws. The
                // same value is read three times below.
                val passwordLocked: Boolean = (TaggedHolder.getSharedInstance().value as PartialLockConfig).isEnabled()

                val partialLocked: Boolean = (TaggedHolder.getSharedInstance().value as PartialLockConfig).isOnlyPartialLock()

                logTree.debug(
                    AppHelpers.logAndConcat(
                        logTree,
                        AppHelpers.concat("passwordLocked: ", passwordLocked),
                        arrayOf<Any?>(),
                        "onlyPartialLock: ",
                        partialLocked
                    )
                )

                // With a full lock (enabled and not partial-only), the stored session is cleared
                // before the main screen opens.
                if (passwordLocked && !partialLocked) {
                    (TaggedHolder.getSharedInstance().value as PartialLockConfig).session = null
                }
                val intent: Intent = Intent(
                    dropped,
                    MainActivity3::class.java
                )
                intent.putExtra("skipAccountSync", true)
                intent.putExtra("enableRecording", true)
                // setFlags replaces any existing flags with CLEAR_TOP. The two addFlags calls then
                // add a new task and exclusion from recents.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

                // The main screen is started before finish, so the account screen closes only
                // after the launch has been requested.
                dropped.startActivity(intent)
                dropped.finish()
            }
            //-------------------------------------------------------------------------

            //-------------------------------------------------------------------------

            18 -> {
                val b = (payload as ShareActionResult).action as CreateLocationShareAction
                val activity = b.activity
                // The flag is set before the loader restarts. The activity also acts as the loader
                // callbacks.
                activity.pendingScroll = true
                // restartLoader drops the current data for loader 0 and loads it again through the
                // activity's callbacks.
                activity.supportLoaderManager.restartLoader(0, null, b.activity)
            }

            //-------------------------------------------------------------------------
            19 -> {
                val c = (payload as ShareActionResult).action as ProlongLocationShareAction
                // Same reload as kind 18, but without setting pendingScroll.
                c.activity.supportLoaderManager.restartLoader(0, null, c.activity)
            }

            //-------------------------------------------------------------------------
            20 -> {
                // host.activity must be a ShareLocationActivity, or the cast throws. Kinds 20 and
                // 21 run the same reload.
                val d1 = (payload as ShareMenuResult).owner
                (d1.host.activity as ShareLocationActivity).supportLoaderManager
                    .restartLoader(0, null, d1.host.activity as ShareLocationActivity)
            }

            //-------------------------------------------------------------------------

            21 -> {
                val d2 = (payload as ShareMenuResult).owner
                (d2.host.activity as ShareLocationActivity).supportLoaderManager
                    .restartLoader(0, null, d2.host.activity as ShareLocationActivity)
            }

            //-------------------------------------------------------------------------

            12 -> {
                // A null target is allowed here because the cast is nullable. In that case the
                // branch does nothing.
                val dlg = (payload as CallbackHolder).target as androidx.appcompat.app.AlertDialog?
                try {
                    // The dialog is dismissed only while it is showing. Any exception from dismiss
                    // is swallowed, so run returns normally.
                    if (dlg != null && dlg.isShowing) dlg.dismiss()
                } catch (e: java.lang.Exception) {
                }
            }

            //-------------------------------------------------------------------------

        }
    }
}
