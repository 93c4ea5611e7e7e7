package tasks

import analytics.BackgroundTransition
import analytics.ClockWrapper
import analytics.MeasurementFlags
import analytics.MeasurementHub
import analytics.MeasurementTask
import analytics.NetworkComponent
import analytics.SessionComponent
import analytics.SessionTracker
import analytics.UploadDatabase
import analytics.UploadPreferences
import analytics.UploadScheduler
import analytics.UploadService
import analytics.UploadValidator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.os.Looper
import android.os.PowerManager
import android.speech.tts.TextToSpeech
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import androidx.compose.foundation.lazy.layout.m1_2
import announcements.LocationWatchdog
import announcements.TtsAnnouncer
import announcements.TtsInitListener
import asynctasks.CancelListener
import asynctasks.CancelNotifier
import asynctasks.CompletionSource
import callbacks.LocationListenerAdapter
import checks.Checks
import provider.TrackProviderContract
import com.google.android.apps.mytracks.content.Track
import com.google.android.apps.mytracks.services.TrackRecordingService
import com.google.android.gms.internal.measurement.n9_2
import com.google.android.gms.location.LocationRequest
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.synovia.mycartracks.R
import com.synovia.mycartracks.activity.DefaultAccountActivity
import com.synovia.mycartracks.activity.MainActivity3
import com.synovia.mycartracks.activity.share.ShareLocationActivity
import com.synovia.mycartracks.activity.tracks.TracksActivity2
import com.synovia.mycartracks.support.SupportContinuation
import com.synovia.mycartracks.support.SupportUtils
import app.ui2.CallbackHolder
import components.SettlingTracker
import dialogs.DialogHolder
import diskcache.LimitedDiskCache
import drag.DragHelper
import export.TrackExporter
import exporting.ExportAllTracks
import compat.ApiFeatures
import fetch.ConfigFetcher
import futures.Futures
import helpers.AppHelpers
import identity.IdentitySource
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.logging.Level
import location.LocationRequester
import locationapi.PriorityChecks
import locationcalls.LocationUpdatesCall
import app.notifications.TaggedHolder
import logs.Logs
import provider.TracksProvider
import recording.AnnouncementScheduler
import recording.CallGuard
import lock.PartialLockConfig
import share.ShareLoader
import share.ShareLoaderCallback
import share.ShareObserver
import share.ShareRefresher
import startup.StartupSignal
import app.sync.SyncManager
import tasklog.TaskLogger
import text.StringConcat
import timers.AnnouncementTimerTask
import updates.DeferredUpdater
import wakelocks.TimedWakeLock

/**
 * One Runnable whose work is chosen by kind; payload must be the type that kind casts to, or run
 * throws ClassCastException. Any kind not listed is treated as a disk-cache rescan.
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
    /**
     * The flag is not read; this always makes a kind-2 upload run.
     */
    constructor(scheduler: UploadScheduler, flag: Boolean) {
        kind = 2
        payload = scheduler
    }
    /**
     * The signal is not read; this always makes a kind-4 upload initialization.
     */
    constructor(service: UploadService, signal: StartupSignal) {
        kind = 4
        payload = service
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

            7 -> (payload as DragHelper).setDragState(0)

            //-------------------------------------------------------------------------

            0 -> {
                // The loop ends only when awaitTaskToRun returns null; each task is taken under
                // the runner's monitor and run outside it.
                while (true) {
                    val runner = payload as Scheduler
                    val job: ScheduledJob? = synchronized(runner) { runner.awaitTaskToRun() }
                    // A null job means there is no more work for this worker.
                    if (job == null) return
                    val queue = job.queue!!
                    val loggable = Scheduler.logger.isLoggable(Level.FINE)
                    var startTime: Long = -1
                    if (loggable) {
                        startTime = System.nanoTime()
                        TaskLogger.log(job, queue, "starting")
                    }
                    try {
                        try {
                            Scheduler.runTask(runner, job)
                        } catch (e: Throwable) {
                            // Hand the loop to a fresh worker before the failure propagates
                            (runner.backend.executor as ThreadPoolExecutor).execute(this)
                            throw e
                        }
                    } catch (e: Throwable) {
                        if (loggable) {
                            TaskLogger.log(
                                job, queue,
                                "failed a run in " + TaskLogger.formatDuration(System.nanoTime() - startTime)
                            )
                        }
                        throw e
                    }
                    if (loggable) {
                        TaskLogger.log(
                            job, queue,
                            "finished run in " + TaskLogger.formatDuration(System.nanoTime() - startTime)
                        )
                    }
                }
            }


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
            11 -> {
                val wl = payload as TimedWakeLock

                // The timeout check and the release run under the wake lock's own lock so they
                // cannot interleave with other acquires or releases.
                synchronized(wl.lock) {
                    // After one release the lock may still be held by nested acquires; holdCount
                    // is forced to 1 so the next release frees it fully.
                    if (wl.isHeld()) {
                        Log.e("WakeLock", "${wl.tag} ** IS FORCE-RELEASED ON TIMEOUT **")
                        wl.releaseOnce()
                        if (wl.isHeld()) {
                            wl.holdCount = 1
                            wl.releaseLock()
                        }
                    }
                }
            }
            //-------------------------------------------------------------------------

            2 -> {
                val scheduler = payload as UploadScheduler
                scheduler.service.processUploads()
            }

            //-------------------------------------------------------------------------

            1 -> {
                val updater = payload as DeferredUpdater
                // The flag is cleared before update so a new update can be posted while this one
                // runs.
                updater.updatePosted = false
                updater.update()
            }

            //-------------------------------------------------------------------------

            16 -> {
                val fetcher = payload as ConfigFetcher
                val executor = fetcher.executor
                if (fetcher.isActive()) {
                    val backoff = fetcher.backoffStore.getBackoff()
                    val nowDate = Date(System.currentTimeMillis())
                    // Inside the backoff window no fetch happens; a retry is scheduled instead.
                    if (nowDate.before(backoff.until)) {
                        fetcher.scheduleRetry()
                    } else {
                        val idSource = fetcher.idSource as IdentitySource
                        val idTask = idSource.getId()
                        val tokenTask = idSource.getToken()
                        // The id and token are requested together, and the continuation runs once
                        // both tasks complete, whether they succeed or fail.
                        val continuation = Futures.whenAllComplete(idTask, tokenTask).continueWithTask(
                            executor,
                            SupportContinuation(fetcher, idTask, tokenTask, 7)
                        )
                        Futures.whenAllComplete(continuation).addOnCompleteListener(
                            executor,
                            m1_2(21, fetcher, continuation)
                        )
                    }
                }
            }

            //-------------------------------------------------------------------------

            4 -> {
                val service = payload as UploadService
                // The components are built and stored one after another on the worker thread, then
                // the service is marked initialized before the database is prepared and uploads
                // run.
                service.worker().checkOnWorkerThread()
                val clockWrapper = ClockWrapper()
                clockWrapper.clock = service.clock
                service.clockWrapper = clockWrapper
                val database = UploadDatabase(service)
                database.initialize()
                service.database = database
                val configComponent = service.configComponent()
                val configSource = service.configSource
                Checks.checkNotNull(configSource)
                configComponent.source = configSource
                val preferences = UploadPreferences(service)
                preferences.initialize()
                service.preferences = preferences
                val validator = UploadValidator(service)
                validator.initialize()
                service.validator = validator
                val network = NetworkComponent(service, 1)
                network.initialize()
                service.network = network
                val sessions = SessionComponent(service)
                sessions.initialize()
                service.sessions = sessions
                service.scheduler = UploadScheduler(service)
                // A component count mismatch is only logged; initialization still finishes and
                // uploads start.
                if (service.initializedCount != service.expectedCount) service.logger().errorLog.logWithValues(
                    service.initializedCount,
                    "Not all upload components initialized",
                    service.expectedCount
                )
                service.initialized = true
                service.worker().checkOnWorkerThread()
                val db = service.database
                UploadService.checkInitialized(db)
                db.prepare()
                // firstOpenTime is written only while it is 0, so the first value is never
                // overwritten.
                if (service.preferences.firstOpenTime.get() == 0L) {
                    val firstOpenTime = service.preferences.firstOpenTime
                    firstOpenTime.set(System.currentTimeMillis())
                }
                service.processUploads()
            }

            //-------------------------------------------------------------------------

            5 -> {
                val hub = payload as MeasurementHub
                val utils = hub.utils
                MeasurementHub.checkUtilsInitialized(utils)
                utils.checkOnWorkerThread()
                // Only an eligibility of 1 starts the trigger task, on its own new thread; any
                // other value just logs a warning.
                if (utils.triggerEligibility() == 1L) {
                    val triggers = hub.triggers
                    MeasurementHub.checkTriggersInitialized(triggers)
                    val task = MeasurementTask(3)
                    task.target = triggers
                    Thread(task).start()
                } else {
                    val logger = hub.logger
                    MeasurementHub.checkLoggerInitialized(logger)
                    logger.warningLog.log("registerTrigger called but app not eligible")
                }
            }

            //-------------------------------------------------------------------------

            13 -> {
                Log.d("MyCarTracks", "Re-registering location listener with TrackRecordingService.")
                val nowTime = System.currentTimeMillis()
                val watchdog = payload as LocationWatchdog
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

            15 -> {
                val notifier = payload as CancelNotifier
                // The cancel callback runs while holding the notifier's lock.
                synchronized(notifier.lock) { (notifier.listener as CancelListener).onCanceled() }
            }

            //-------------------------------------------------------------------------

            3 -> {
                val transition = payload as BackgroundTransition
                val trackerRef = transition.trackerRef
                val timestampMillis = transition.timestampMillis
                val elapsedMillis = transition.elapsedMillis
                (trackerRef.tracker as SessionTracker).checkOnWorkerThread()
                val tracker = trackerRef.tracker as SessionTracker
                val sessionTimer = tracker.sessionTimer
                tracker.logger().verboseLog.log("Application going to the background")
                // The background state is stored in preferences and on the tracker before
                // engagement and the backgrounding event are recorded.
                tracker.preferences().inBackground.set(true)
                tracker.checkOnWorkerThread()
                tracker.isInBackground = true
                val hub = tracker.hub as MeasurementHub
                // Engagement is recorded and the pending timeout cancelled only when the session
                // timer is enabled.
                if (!hub.config.isSessionTimerDisabled()) {
                    sessionTimer.pendingTimeout.cancel()
                    sessionTimer.recordEngagement(elapsedMillis, false, false)
                }
                n9_2.t.get()
                if (hub.config.isEnabled(null, MeasurementFlags.LOG_BACKGROUND_TIMESTAMP)) {
                    tracker.logger().debugLog.logWithValue(timestampMillis, "Application backgrounded at: timestamp_millis")
                } else {
                    tracker.events().logEvent(timestampMillis, Bundle(), "auto", "_ab")
                }
            }

            //-------------------------------------------------------------------------
            18 -> {
                val b = (payload as ShareLoaderCallback).owner as ShareLoader
                val activity = b.activity
                activity.refreshPending = true
                activity.supportLoaderManager.restartLoader(0, null, b.activity)
            }

            //-------------------------------------------------------------------------
            19 -> {
                val c = (payload as ShareLoaderCallback).owner as ShareRefresher
                c.activity.supportLoaderManager.restartLoader(0, null, c.activity)
            }

            //-------------------------------------------------------------------------
            20 -> {
                val d1 = (payload as ShareObserver).owner
                (d1.parent.activity as ShareLocationActivity).supportLoaderManager
                    .restartLoader(0, null, d1.parent.activity as ShareLocationActivity)
            }

            //-------------------------------------------------------------------------

            21 -> {
                val d2 = (payload as ShareObserver).owner
                (d2.parent.activity as ShareLocationActivity).supportLoaderManager
                    .restartLoader(0, null, d2.parent.activity as ShareLocationActivity)
            }

            //-------------------------------------------------------------------------

            22 -> {

                (payload as TracksActivity2).tracksList.adapter!!.notifyDataSetChanged()
            }

            23 -> {
                val settlingTracker =
                    payload as SettlingTracker
                // isPosted is cleared first so a later change can post this runnable again.
                settlingTracker.isPosted = false
                val bottomSheetBehavior =
                    settlingTracker.behavior as BottomSheetBehavior<*>
                val dragHelper = bottomSheetBehavior.h0
                if (dragHelper != null && dragHelper.continueSettling()) {
                    settlingTracker.continueSettlingToState(settlingTracker.targetState)
                } else if (bottomSheetBehavior.g0 == 2) {
                    bottomSheetBehavior.Q(settlingTracker.targetState)
                }
            }

            //-------------------------------------------------------------------------

            12 -> {
                val dlg = (payload as DialogHolder).dialog as androidx.appcompat.app.AlertDialog?
                try {
                    // Any exception from dismiss() is caught and ignored.
                    if (dlg != null && dlg.isShowing) dlg.dismiss()
                } catch (e: java.lang.Exception) {
                }
            }

            //-------------------------------------------------------------------------

            17 -> {

                val timeoutException = IOException("TIMEOUT")
                // trySetException returns false when a result already arrived, so the log marks
                // only calls that really timed out.
                if ((payload as CompletionSource).trySetException(timeoutException)) {
                    Log.w("Rpc", "No response")
                }
            }
            //-------------------------------------------------------------------------
            else -> {
                val diskCache = payload as LimitedDiskCache
                val files = (diskCache.cacheDir as File).listFiles()

                // listFiles returns null when the directory is missing or unreadable; the size,
                // count and usage map are then left untouched.
                if (files != null) {
                    var fSize: Long
                    var fc = 0
                    var dc = 0
                    var i = 0
                    val pnSize = files.size
                    while (i < pnSize) {
                        val pnFile: File = files[i++]
                        fSize = pnFile.length()
                        // fc holds the running byte total and dc the file count; each file's
                        // last-modified time also seeds the usage map.
                        fc = (fSize + fc).toInt()
                        ++dc
                        (diskCache.lastUsageDates as MutableMap<File, Long>).put(pnFile, pnFile.lastModified())
                    }
                    (diskCache.cacheSize as AtomicLong).set(fc.toLong())
                    (diskCache.fileCount as AtomicInteger).set(dc)
                }
            }
        }
    }
}
