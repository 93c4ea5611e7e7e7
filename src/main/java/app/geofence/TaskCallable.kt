/*
 * Runs one of five background jobs chosen by taskType, casting firstArg and secondArg to the types
 * that branch expects. Type 0 hands an incoming message intent to the app's messaging-event
 * service and returns a status code. Types 1 to 3 persist data (a packet list, fetch settings, a
 * config file) and return null. Any other type applies a worker outcome to the work database and
 * returns whether the work was put back for a later run. The messaging branch shares a deque and a
 * cached service class name with GeofenceHelper, and resolveServiceName locks that helper while it
 * reads or fills the cache.
 */
package app.geofence

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.appcompat.widget.g4_2
import app.callbacks2.ConfigFetchHandler
import app.config.ConfigFileWriter
import app.config.ConfigSnapshot
import app.data.TaskRepository
import app.tracking3.FixedBackoff
import app.ui.TransactionHelper
import app.work.WorkLogger
import app.work.WorkResultRetry
import app.work.WorkResultSuccess
import app.work.WorkState
import app.work.model.SetEnqueuedCheck
import app.work.update.CardFragmentState
import app.work.update.WorkerFailure
import app.work.update.WorkerResultWrapper
import app.work.update.WorkerStopped
import app.work.update.WorkerWrapper
import app.work.update.WorkTags
import java.io.IOException
import java.nio.charset.Charset
import java.util.ArrayDeque
import java.util.concurrent.Callable

class TaskCallable(
    val taskType: Int,
    val firstArg: Any?,
    val secondArg: Any?
) : Callable<Any?> {

    @Throws(IOException::class)
    override fun call(): Any? {
        return when (taskType) {
            0 -> {
                // Both casts throw ClassCastException if the caller pairs this type with the wrong
                // arguments; the same holds in every branch.
                val context = firstArg as Context
                val intent = secondArg as Intent
                val factory = GeofenceHelper.getInstance()

                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    Log.d("FirebaseMessaging", "Starting service")
                }
                (factory.extra as ArrayDeque<Any?>).offer(intent)
                val serviceIntent = Intent("com.google.firebase.MESSAGING_EVENT")
                serviceIntent.setPackage(context.packageName)
                // The result is null when resolution fails or the service belongs to another
                // package; the intent is then limited only by package, not by class.
                val serviceClassName = resolveServiceName(context, factory, serviceIntent)
                if (serviceClassName != null) {
                    if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                        Log.d(
                            "FirebaseMessaging",
                            "Restricting intent to a specific service: $serviceClassName"
                        )
                    }
                    serviceIntent.setClassName(context.packageName, serviceClassName)
                }
                try {
                    // Without the wake lock permission a plain startService is used and the delay
                    // is only logged; a null component from either path leads to the 404 code
                    // below.
                    val componentName: ComponentName? =
                        if (factory.checkWakeLockPermission(context)) {
                            WakefulServiceHelper.startWakefulService(context, serviceIntent)
                        } else {
                            context.startService(serviceIntent).also {
                                Log.d(
                                    "FirebaseMessaging",
                                    "Missing wake lock permission, service start may be delayed"
                                )
                            }
                        }

                    // Return codes: -1 means a service was started, 404 means no matching service,
                    // 401 a SecurityException, 402 an IllegalStateException from starting a
                    // service in the background.
                    if (componentName == null) {
                        Log.e(
                            "FirebaseMessaging",
                            "Error while delivering the message: ServiceIntent not found."
                        )
                        404
                    } else {
                        -1
                    }

                } catch (e: SecurityException) {
                    Log.e(
                        "FirebaseMessaging",
                        "Error while delivering the message to the serviceIntent",
                        e
                    )
                    401

                } catch (e: IllegalStateException) {
                    Log.e(
                        "FirebaseMessaging",
                        "Failed to start service while in background: $e"
                    )
                    402
                }
            }

            1 -> {
                val persistHostService = firstArg as g4_2
                val packets = secondArg as List<*>
                val repository = persistHostService.s as TaskRepository
                // Hands the whole packet list to the repository in one saveAll call, keyed by the
                // cast value from the host object, and returns null.
                repository.saveAll(persistHostService.u as String, packets)
                null
            }

            2 -> {
                val handler = firstArg as ConfigFetchHandler
                val response = secondArg as FixedBackoff
                val preferences = handler.prefs
                // The lock serializes this write with other users of the same preferences object,
                // and commit() writes synchronously before the lock is released.
                synchronized(preferences.lock) {
                    val sharedPrefsEditor = preferences.sharedPreferences.edit()
                    // The timeout is always 60 seconds, while the interval comes from the backoff;
                    // for example, a delay of 3600 stores 60 and 3600.
                    sharedPrefsEditor.putLong(
                        "fetch_timeout_in_seconds",
                        60.toLong()
                    ).putLong(
                        "minimum_fetch_interval_in_seconds",
                        response.delay
                    )
                        .commit()
                }
                null
            }

            3 -> {
                val writeEngine = firstArg as ConfigFileWriter
                val snapshot = secondArg as ConfigSnapshot
                val configStore = writeEngine.file
                // Locking the store object stops two snapshots from writing the same file at once
                // and interleaving their bytes.
                synchronized(configStore) {
                    // MODE_PRIVATE without the append flag replaces any earlier file contents, so
                    // the file holds only the latest snapshot.
                    val fos = configStore.context.openFileOutput(
                        configStore.fileName,
                        Context.MODE_PRIVATE
                    )
                    try {
                        // An IOException from the write still closes the stream in finally and
                        // then propagates out of call(), as @Throws declares.
                        fos.write(snapshot.content.toString().toByteArray(Charset.forName("UTF-8")))
                    } finally {
                        fos.close()
                    }
                }
                null
            }

            else -> {
                val workerWrapper = firstArg as WorkerWrapper
                val snapshot = secondArg as CardFragmentState
                val workSpec = snapshot.workSpec
                val work = snapshot.workSpecId
                // The return value of this branch: true only when the work was rescheduled or set
                // back to ENQUEUED, false in every other case, including WorkerFailure.
                var rescheduled = false

                when (workerWrapper) {
                    is WorkerResultWrapper -> {
                        val result = workerWrapper.result
                        // The state is read before the transaction on the next line runs, so the
                        // checks below use that earlier value.
                        val currentState = snapshot.workSpecDao.getState(work)
                        val database = snapshot.workManagerImpl.progressDao()
                        TransactionHelper.runInTransaction(database.db, false, true, SetEnqueuedCheck(work, 6))

                        // A null state skips all handling and returns false. A finished state that
                        // is not RUNNING also falls through to false.
                        if (currentState != null) {
                            if (currentState == WorkState.RUNNING) {
                                val runExpedited = snapshot.runId
                                if (result is WorkResultSuccess) {
                                    val tag = WorkTags.TAG
                                    WorkLogger.get().info(tag, "Worker result SUCCESS for $runExpedited")
                                    // Periodic work is reset for its next period instead of being
                                    // marked SUCCEEDED, so its dependents are not released here.
                                    if (workSpec.isPeriodic()) {
                                        snapshot.resetPeriodic()
                                    } else {
                                        snapshot.workSpecDao.setState(WorkState.SUCCEEDED, work)
                                        TransactionHelper.runInTransaction(
                                            snapshot.workSpecDao.db,
                                            false,
                                            true,
                                            androidx.compose.foundation.lazy.layout.c_2(
                                                15,
                                                result.outputData,
                                                work
                                            )
                                        )
                                        // The time is taken once, so every dependent released in
                                        // this pass gets the same period start time.
                                        val now = System.currentTimeMillis()
                                        val allDependents = snapshot.dependencyDao.getDependents(work)
                                        for (dependentWorkId in allDependents) {
                                            // A dependent is enqueued only if it is BLOCKED and
                                            // the transaction check returns exactly true; a null
                                            // or false result leaves it blocked.
                                            if (snapshot.workSpecDao.getState(dependentWorkId) == WorkState.BLOCKED &&
                                                TransactionHelper.runInTransaction(snapshot.dependencyDao.db, true, false, SetEnqueuedCheck(dependentWorkId, 2)) == true
                                            ) {
                                                val tag = WorkTags.TAG
                                                val workerId = dependentWorkId as String
                                                WorkLogger.get().info(
                                                    tag,
                                                    "Setting status to enqueued for $dependentWorkId"
                                                )
                                                snapshot.workSpecDao.setState(
                                                    WorkState.ENQUEUED,
                                                    workerId
                                                )
                                                snapshot.workSpecDao.setPeriodStartTime(
                                                    workerId,
                                                    now
                                                )
                                            }
                                        }
                                    }
                                    rescheduled = false
                                } else if (result is WorkResultRetry) {
                                    val tag = WorkTags.TAG
                                    WorkLogger.get().info(tag, "Worker result RETRY for $runExpedited")
                                    // A RETRY result reschedules with the fixed value -256; a
                                    // state that is neither RUNNING nor finished uses -512 below.
                                    snapshot.reschedule(-256)
                                    rescheduled = true
                                } else {
                                    val tag = WorkTags.TAG
                                    WorkLogger.get().info(tag, "Worker result FAILURE for $runExpedited")
                                    // On failure, periodic work is reset like a success, and only
                                    // one-off work is passed to failed().
                                    if (workSpec.isPeriodic()) {
                                        snapshot.resetPeriodic()
                                        rescheduled = false
                                    } else {
                                        rescheduled = false
                                        snapshot.failed(result)
                                    }
                                }
                            } else if (!currentState.isFinished()) {
                                snapshot.reschedule(-512)
                                rescheduled = true
                            }
                        }
                    }

                    is WorkerFailure -> {
                        snapshot.failed(workerWrapper.result)
                    }

                    is WorkerStopped -> {
                        // isExpedited holds the stop reason. It is passed to reschedule when the
                        // worker was interrupted, or stored with setStopReason otherwise.
                        val isExpedited = workerWrapper.reason
                        if (workSpec.interrupted == true) {
                            val tag = WorkTags.TAG
                            val className = workSpec.workerClassName
                            WorkLogger.get().debug(tag, "Worker $className was interrupted. Backing off.")
                            snapshot.reschedule(isExpedited)
                            rescheduled = true
                        } else {
                            val currentState = snapshot.workSpecDao.getState(work)
                            // Unfinished work is put back to ENQUEUED with the stop reason and a
                            // markScheduled value of -1L; finished or unknown work is left alone.
                            if (currentState != null && !currentState.isFinished()) {
                                val tag = WorkTags.TAG
                                WorkLogger.get().debug(
                                    tag,
                                    "Status for $work is $currentState; not doing any work and rescheduling for later execution"
                                )
                                snapshot.workSpecDao.setState(WorkState.ENQUEUED, work)
                                snapshot.workSpecDao.setStopReason(
                                    isExpedited,
                                    work
                                )
                                snapshot.workSpecDao.markScheduled(
                                    work,
                                    -1L
                                )
                                rescheduled = true
                            } else {
                                val tag = WorkTags.TAG
                                WorkLogger.get()
                                    .debug(tag, "Status for $work is $currentState ; not doing any work")
                                rescheduled = false
                            }
                        }
                    }
                }
                rescheduled
            }
        }
    }

    /**
     * Returns the app's service class name for serviceIntent, caching the first successful answer
     * in factory.owner so later calls skip the package manager.
     */
    private fun resolveServiceName(
        context: Context,
        factory: GeofenceHelper,
        serviceIntent: Intent
    ): String? {
        synchronized(factory) {
            val cached = factory.owner as String?
            if (cached != null) return cached

            val resolveInfo = context.packageManager.resolveService(serviceIntent, 0)
            if (resolveInfo != null && resolveInfo.serviceInfo != null) {
                val serviceInfo = resolveInfo.serviceInfo
                if (context.packageName == serviceInfo.packageName && serviceInfo.name != null) {
                    // Relative names get the package prepended; for example, package com.example
                    // with name .MsgService becomes com.example.MsgService.
                    factory.owner = if (serviceInfo.name.startsWith(".")) {
                        context.packageName + serviceInfo.name
                    } else {
                        serviceInfo.name
                    }
                    return factory.owner as String
                }
                // A service from another package is not cached, so the next call resolves it again
                // and logs this error again.
                Log.e(
                    "FirebaseMessaging",
                    "Error resolving target intent service, skipping classname enforcement. Resolved service was: " +
                            serviceInfo.packageName + "/" + serviceInfo.name
                )
                return null
            }
            Log.e(
                "FirebaseMessaging",
                "Failed to resolve target intent service, skipping classname enforcement"
            )
            return null
        }
    }
}
