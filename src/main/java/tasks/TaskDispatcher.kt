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
import app.tracking3.TrackServiceTimerTask
import announcements.TtsAnnouncer
import announcements.TtsInitListener
import callbacks.LocationListenerAdapter
import checks.Checks
import provider.TrackProviderContract
import com.google.android.apps.mytracks.content.Track
import com.google.android.apps.mytracks.services.TrackRecordingService
import com.google.android.gms.location.LocationRequest
import com.synovia.mycartracks.R
import com.synovia.mycartracks.activity.DefaultAccountActivity
import com.synovia.mycartracks.activity.MainActivity3
import com.synovia.mycartracks.activity.share.ShareLocationActivity
import com.synovia.mycartracks.activity.tracks.TracksActivity2
import com.synovia.mycartracks.support.SupportUtils
import app.ui2.CallbackHolder
import export.TrackExporter
import exporting.ExportAllTracks
import compat.ApiFeatures
import helpers.AppHelpers
import java.util.Date
import java.util.Locale
import java.util.Timer
import location.LocationRequester
import locationapi.PriorityChecks
import locationcalls.LocationUpdatesCall
import app.notifications.TaggedHolder
import logs.Logs
import provider.TracksProvider
import recording.AnnouncementScheduler
import recording.CallGuard
import lock.PartialLockConfig
import sharelocation.CreateLocationShareAction
import sharelocation.ProlongLocationShareAction
import sharelocation.ShareActionResult
import sharelocation.ShareMenuResult
import app.sync.SyncManager
import text.StringConcat
import timers.AnnouncementTimerTask
import updates.DeferredUpdater

/**
 * One Runnable whose work is chosen by kind; payload must be the type that kind casts to, or run
 * throws ClassCastException. Any kind not listed does nothing.
 * Kinds 0, 2-5, 7, 11, 15-17, 23 and the else branch (disk-cache rescan) were dropped as copies of
 * library internals (OkHttp task runner, Analytics upload/measurement, ViewDragHelper, Play services
 * wake lock and task cancellation/RPC timeout, Remote Config fetch, BottomSheetBehavior settling,
 * image-loader disk cache) that the library itself runs.
 */
class TaskDispatcher : Runnable {
    var payload: Any? = null
    val kind: Int

    constructor(k: Int) {
        kind = k
    }
    constructor(o: Any?, k: Int) {
        kind = k
        payload = o
    }

    override fun run() {
        when (kind) {

            8 -> {
                val exportTask = payload as ExportAllTracks
                val act = exportTask.activity as Activity

                // Check to see if we are recording and grab the recording id
                val prefs = act.getSharedPreferences("com.synovia.mycartracks", 0)
                val trackRecordingId: Long =
                    prefs?.getLong(act.getString(R.string.recording_track_key), -1L) ?: -1L

                // A wake lock is taken only while a recording is active; -1 means none.
                if (trackRecordingId != -1L) {
                    Log.i("MyCarTracks", "ExportAllTracks: Aquiring wake lock.")
                    try {
                        val pm = act.getSystemService(Context.POWER_SERVICE) as PowerManager?
                        if (pm == null) {
                            Log.e("MyCarTracks", "ExportAllTracks: Power manager not found!")
                        } else {
                            // An existing lock is reused so repeated runs do not create more than
                            // one.
                            exportTask.wakeLock =
                                exportTask.wakeLock ?: pm.newWakeLock(
                                    PowerManager.PARTIAL_WAKE_LOCK,
                                    "MyCarTracks"
                                )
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
                    val tracksProvider = TracksProvider(cr, 22)

                    // An empty selection takes every track; ordering by _id exports them oldest id
                    // first.
                    c = cr.query(TrackProviderContract.CONTENT_URI, null, "", null, "_id")
                    if (c != null) {
                        Log.i("MyCarTracks", "ExportAllTracks: Exporting: " + c.count + " tracks.")
                        val idIndex = c.getColumnIndexOrThrow("_id")
                        var exportPath: String? = null
                        // Tracks export one by one; the first failure shows its error and stops
                        // the rest, and the export-directory toast appears only when every track
                        // succeeded and at least one was written.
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
                            val export = TrackExporter(
                                act,
                                tracksProvider,
                                track,
                                AppHelpers.createWriter(format, act)
                            )
                            export.export()
                            if (!export.success) {
                                SupportUtils.showToast(act, act.getString(export.errorMessageId))
                                break
                            }
                            // Only the last written file's path is kept, for the toast naming its
                            // directory.
                            exportPath = export.outputFile.absolutePath
                        }
                    }
                } finally {
                    c?.close()
                    exportTask.finishExport()
                }

                val wakeLock = exportTask.wakeLock as PowerManager.WakeLock?
                if (wakeLock != null && wakeLock.isHeld) {
                    (exportTask.wakeLock as PowerManager.WakeLock).release()
                    Log.i("MyCarTracks", "ExportAllTracks: Releasing wake lock.")
                }

                Log.i("MyCarTracks", "ExportAllTracks: Done")
                SupportUtils.showToast(act, act.getString(R.string.export_done))
            }

            //-------------------------------------------------------------------------

            6 -> {
                val updater = (payload as LocationRequester).updater
                // Updates are requested only with a listener set and a connected client; otherwise
                // this does nothing.
                if (updater.listener != null && updater.apiClient.isConnected()) {
                    val request = LocationRequest()
                    // Priority 100 is validated before it is stored in the request.
                    PriorityChecks.validate(100)
                    request.setPriority(100)
                    request.setInterval(0L)
                    request.setFastestInterval(0L)
                    request.setSmallestDisplacement(0.0f)
                    val apiClient = updater.apiClient
                    val listener = updater.listener
                    // The handler thread's looper is preferred; the calling thread's looper is the
                    // fallback and must exist.
                    var looper = updater.handlerThread.looper
                    if (looper == null) {
                        looper = Looper.myLooper()
                        Checks.checkNotNullMessage(looper, "invalid null looper")
                    }
                    val simpleName = LocationListenerAdapter::class.java.simpleName
                    Checks.checkNotNullMessage(listener, "Listener must not be null")
                    val holder = CallbackHolder(looper, listener, simpleName)
                    apiClient.enqueue(LocationUpdatesCall(apiClient, holder, request))
                }
            }

            //-------------------------------------------------------------------------

            14 -> {
                val bgWorker = payload as TrackRecordingService

                if (bgWorker.announcementScheduler == null) {
                    var announcer: TtsAnnouncer? = null
                    ApiFeatures.getInstance()
                    if (ApiFeatures.hasTextToSpeech()) {
                        announcer = TtsAnnouncer(bgWorker)
                    }
                    // Without text-to-speech no scheduler is created, so a later run checks again.
                    if (announcer == null) return
                    val newScheduler = AnnouncementScheduler()
                    newScheduler.announcer = announcer
                    newScheduler.service = bgWorker
                    bgWorker.announcementScheduler = newScheduler
                }
                val scheduler = bgWorker.announcementScheduler
                // announcementFrequency is in minutes, so 2 gives 120000 ms; zero or less leaves
                // the new Timer with nothing scheduled.
                val delay: Long = (bgWorker.announcementFrequency * 60000).toLong()
                val resume = scheduler.announcer as TtsAnnouncer
                val context = resume.context
                val service = scheduler.service as TrackRecordingService
                if (service.isRecording) {
                    // An existing timer means TTS and the call-state listener are already set up,
                    // so only the schedule is replaced; otherwise this is the first start and TTS
                    // is created.
                    val timer = scheduler.timer as Timer?
                    if (timer != null) {
                        timer.cancel()
                        (scheduler.timer as Timer).purge()
                    } else {
                        Log.i("MyCarTracks", "Starting TTS")
                        if (resume.tts == null) resume.tts = TextToSpeech(context, TtsInitListener(resume))
                        resume.enabled = true
                        val phoneListener = resume.phoneListener
                        val telephonyManager =
                            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                        telephonyManager?.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE)
                    }
                    // A cancelled java.util.Timer cannot schedule again, so every run installs a
                    // fresh one before scheduling.
                    scheduler.timer = Timer()
                    if (delay > 0L) {
                        val now = System.currentTimeMillis()
                        val scheduledTime = service.statsUpdater.getStats().startTime
                        // Align the first run to whole periods counted from the track start
                        val first = if (scheduledTime < now) now + delay - (now - scheduledTime) % delay else scheduledTime
                        // With a track start at 0, now at 130000 and a 60000 delay, first is
                        // 130000 + 60000 - 10000 = 180000, the next whole minute of the track; a
                        // start still in the future is used as it is.
                        val d = Date(first)
                        Log.i(
                            "MyCarTracks",
                            TtsAnnouncer::class.java.simpleName + " scheduled to start at " + d + " every " + delay + " milliseconds."
                        )
                        (scheduler.timer as Timer).scheduleAtFixedRate(AnnouncementTimerTask(scheduler, 2), d, delay)
                    }
                }
            }

            //-------------------------------------------------------------------------

            9 -> {
                val guard = payload as CallGuard
                (guard.threadFlag as ThreadLocal<Any?>).set(java.lang.Boolean.TRUE)
            }


            //-------------------------------------------------------------------------

            10 -> {
                val dropped = payload as DefaultAccountActivity
                val prefs =
                    dropped.getSharedPreferences("com.synovia.mycartracks", 0)
                // When a sync is due, auto-sync is turned off and the current time is saved as the
                // last sync time.
                if (SupportUtils.isSyncDue(prefs)) {
                    SyncManager.getInstance(dropped).setAutoSync(false)
                    SupportUtils.saveLastSyncTime(Date().time, prefs)
                }

                val settings = dropped.getSharedPreferences(
                    "com.synovia.mycartracks",
                    0
                )
                val editor = settings.edit()
                val key = dropped.getString(R.string.metric_units_key)
                var countryCode: String? = (dropped.getSystemService(
                    Context.TELEPHONY_SERVICE
                ) as TelephonyManager).simCountryIso
                val logTree = Logs.tree
                logTree.debug(StringConcat.concat("countryCode from TelephonyManager", countryCode))
                // The SIM country is tried first and the default locale's country is used when it
                // is empty.
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = Locale.getDefault().country
                    logTree.debug(StringConcat.concat("countryCode from Locale", countryCode))
                }
                // Upper-casing lets a lowercase SIM ISO code match the constants below.
                val upperCode = countryCode!!.uppercase(Locale.getDefault())
                // Imperial units only for the US, Liberia and Myanmar
                editor.putBoolean(key, "US" != upperCode && "LR" != upperCode && "MM" != upperCode).commit()
                SupportUtils.saveSelectedIndex(-1, settings)

                val passwordLocked: Boolean = (TaggedHolder.getSharedInstance().value as PartialLockConfig).isEnabled()

                val partialLocked: Boolean = (TaggedHolder.getSharedInstance().value as PartialLockConfig).isOnlyPartialLock()

                logTree.debug(
                    AppHelpers.logAndAppend(
                        logTree,
                        AppHelpers.appendFlag("passwordLocked: ", passwordLocked),
                        arrayOf<Any?>(),
                        "onlyPartialLock: ",
                        partialLocked
                    )
                )

                // Only a full password lock clears unlockSession; a partial lock keeps it.
                if (passwordLocked && !partialLocked) {
                    (TaggedHolder.getSharedInstance().value as PartialLockConfig).session = null
                }
                val intent: Intent = Intent(
                    dropped,
                    MainActivity3::class.java
                )
                intent.putExtra("skipAccountSync", true)
                intent.putExtra("enableRecording", true)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

                dropped.startActivity(intent)
                // The account activity finishes once the main screen has been started.
                dropped.finish()
            }
            1 -> {
                val updater = payload as DeferredUpdater
                // The flag is cleared before update so a new update can be posted while this one
                // runs.
                updater.updatePosted = false
                updater.update()
            }

            //-------------------------------------------------------------------------

            13 -> {
                Log.d("MyCarTracks", "Re-registering location listener with TrackRecordingService.")
                val nowTime = System.currentTimeMillis()
                val watchdog = payload as TrackServiceTimerTask
                Log.d(
                    "MyCarTracks",
                    "lastTimeLocationChanged: " + watchdog.service.lastLocationChangedTime
                )
                Log.d(
                    "MyCarTracks",
                    "(now - lastTimeLocationChanged): " + (nowTime - watchdog.service.lastLocationChangedTime)
                )
                val service = watchdog.service
                val lastChanged = service.lastLocationChangedTime
                // -1 means no location has arrived yet; otherwise the listener is re-registered
                // once 60 s pass without a change, e.g. last change at 1000 and now 62000.
                if (lastChanged == -1L || nowTime - lastChanged > 60000L) {
                    service.unregisterLocationListener()
                    watchdog.service.registerLocationListener()
                }
            }

            //-------------------------------------------------------------------------

            18 -> {
                val b = (payload as ShareActionResult).action as CreateLocationShareAction
                val activity = b.activity
                activity.pendingScroll = true
                activity.supportLoaderManager.restartLoader(0, null, b.activity)
            }

            //-------------------------------------------------------------------------
            19 -> {
                val c = (payload as ShareActionResult).action as ProlongLocationShareAction
                c.activity.supportLoaderManager.restartLoader(0, null, c.activity)
            }

            //-------------------------------------------------------------------------
            20 -> {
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

            22 -> {

                (payload as TracksActivity2).recyclerView.adapter!!.notifyDataSetChanged()
            }

            12 -> {
                val dlg = (payload as CallbackHolder).target as androidx.appcompat.app.AlertDialog?
                try {
                    // Any exception from dismiss() is caught and ignored.
                    if (dlg != null && dlg.isShowing) dlg.dismiss()
                } catch (e: java.lang.Exception) {
                }
            }

            //-------------------------------------------------------------------------

        }
    }
}
