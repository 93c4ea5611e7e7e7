/*
 * Posts one app event to the server as a JSON object for the signed-in user's selected car, with
 * the event kind chosen by the worker's action string. doWork needs a non-empty action, a selected
 * car id other than -1, a user e-mail and a car whose lastUpdate is not -1; without these it logs
 * and returns failure. The input data from createEvent or createChecklistEvent supplies the
 * timestamp and the field specific to the action. The server's "code" decides between success and
 * failure, and JSON or network errors also end in failure, never a retry.
 */
package com.synovia.mycartracks.worker

import android.content.Context
import android.text.TextUtils
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.WorkerParameters
import com.google.android.gms.internal.contextmanager.q1_2
import com.synovia.mycartracks.support.AppUtils
import ej.AppLog
import app.mycartracks.provider.MyTracksProviderUtilsImpl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.sync.ServerSync
import java.io.IOException

/**
 * An implementation of [AbstractWorker] that sends an app event to the server.
 */
open class AppEventWorker(appContext: Context, params: WorkerParameters) : AbstractWorker(appContext, params) {
    override fun doWork(): Result {
        val context = applicationContext

        val sharedPreferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE)
        val myTracksProviderUtils = MyTracksProviderUtilsImpl(context.contentResolver, 22)

        // An empty action throws instead of returning failure.
        val action = action
        if (action.isNullOrEmpty()) {
            throw UnsupportedOperationException("Action is not defined!")
        }

        val inputData = inputData
        if (sharedPreferences == null) {
            AppLog.logger.warn("Unable to send app event to server, sharedPreferences is null!")
        } else {
            // Get user and selected car
            val selectedCarId = sharedPreferences.getLong("preference_selected_car_id", -1L)
            val username = AppUtils.getUserEmail(sharedPreferences)

            if (selectedCarId != -1L && !TextUtils.isEmpty(username)) {
                val car = myTracksProviderUtils.getCarById(selectedCarId)

                // Make sure that car is synchronized with server
                if (car.lastUpdate != -1L) {
                    var mResult: JSONObject? = null
                    // Stays 0 unless the server answers, so the finally block treats an early exit
                    // or a caught exception as unsent.
                    var responseCode = 0 // unknown
                    try {
                        val json = JSONObject()
                        json.put("ue", username)
                        // The car's lastUpdate is what is sent under "sci", which is why a value
                        // of -1 blocks sending.
                        json.put("sci", car.lastUpdate) // car
                        // Falls back to the current time when the input has no timestamp; both
                        // factories below always put one.
                        json.put("t", inputData.getLong("timestamp", System.currentTimeMillis()))

                        AppLog.logger.debug("actionName: $action")

                        // Each branch sets "aet" to a distinct number from 0 to 7, plus one field
                        // specific to the action. An unknown action throws, and that exception is
                        // not caught below.
                        when (action) {
                            BATTERY_EVENT_ACTION -> {
                                val batteryLevel = inputData.getInt("level", -1)
                                // -1 is the getInt default, so a missing "level" key also ends
                                // here. Returning inside try still runs finally, which logs the
                                // general warning as well because mResult is still null.
                                if (batteryLevel == -1) {
                                    AppLog.logger.warn("Unable to send battery info level, invalid level!")
                                    return Result.failure()
                                }

                                json.put("aet", 0)
                                json.put("bl", batteryLevel)
                            }
                            BOOT_EVENT_ACTION -> {
                                val type = inputData.getString("type")
                                if (TextUtils.isEmpty(type)) {
                                    AppLog.logger.warn("Unable to send boot event, invalid type!")
                                    return Result.failure()
                                }

                                json.put("aet", 1)
                                json.put("bt", type)
                            }
                            LOCATION_SERVICES_EVENT_ACTION -> {
                                json.put("aet", 2)
                                json.put("lse", inputData.getBoolean("locationServicesEnabled", false))
                            }
                            CONNECTIVITY_EVENT_ACTION -> {
                                json.put("aet", 3)
                                json.put("c", inputData.getBoolean("connected", false))
                            }
                            TRACKING_CHECKLIST_EVENT_ACTION -> {
                                val trackingOffenders = inputData.getStringArray("problems")
                                json.put("aet", 4)
                                json.put("tc", JSONArray(trackingOffenders))
                            }
                            BLUETOOTH_EVENT_ACTION -> {
                                json.put("aet", 5)
                                json.put("be", inputData.getBoolean("bluetoothEnabled", false))
                            }
                            PIN_SUCCESS_EVENT_ACTION -> {
                                json.put("aet", 6)
                                json.put("ps", inputData.getBoolean("pinSuccess", false))
                            }
                            APP_OPEN_EVENT_ACTION -> {
                                json.put("aet", 7)
                                json.put("ao", inputData.getBoolean("appOpen", false))
                            }
                            else -> throw UnsupportedOperationException("Unsupported action: $action")
                        }

                        // Send to server
                        mResult = ServerSync.postJson("https://www.appserver.example/appEventServlet", json)

                        // The warning does not stop the method: without "code", getInt below
                        // throws JSONException, which the first catch logs before the method falls
                        // through to failure.
                        if (!mResult.has("code")) {
                            AppLog.logger.warn("Result does not contains response code!")
                        }

                        responseCode = q1_2.a(mResult.getInt("code"))

                        AppLog.logger.debug("responseCode: ${q1_2.v(responseCode)}")
                        // Result.failure() tells WorkManager not to retry, so a rejected event is
                        // dropped rather than sent again.
                        return if (responseCode == 0 || responseCode == 2) Result.failure() else Result.success()
                    } catch (e: JSONException) {
                        // After either catch, control leaves the try and reaches the final failure
                        // return.
                        AppLog.logger.error(e, "Unable to create app event JSON object!")
                    } catch (e: IOException) {
                        AppLog.logger.error(e, "Unable to send app event to server!")
                    } finally {
                        // Codes 0 (none) and 2 mean the event did not get through
                        if (mResult == null || responseCode == 0 || responseCode == 2) {
                            AppLog.logger.warn("Unable to send app event to server!")
                        }
                    }
                } else {
                    AppLog.logger.warn("Unable to send battery info, car is not synchronized with server!")
                }
            } else {
                AppLog.logger.warn("Unable to send app event to server, user or selected car is no set!")
            }
        }
        // Reached by every path that has no server result: no preferences, no user or car, a car
        // not yet synchronized, or a caught exception.
        return Result.failure()
    }

    companion object {
        /**
         * The key under which both factories store the action string in the work input.
         */
        private const val ACTION_EXTRA = "action"

        const val BATTERY_EVENT_ACTION = "com.synovia.mycartracks.BATTERY_EVENT_ACTION"

        const val BOOT_EVENT_ACTION = "com.synovia.mycartracks.BOOT_EVENT_ACTION"

        const val LOCATION_SERVICES_EVENT_ACTION = "com.synovia.mycartracks.LOCATION_SERVICES_EVENT_ACTION"

        const val CONNECTIVITY_EVENT_ACTION = "com.synovia.mycartracks.CONNECTIVITY_EVENT_ACTION"

        const val TRACKING_CHECKLIST_EVENT_ACTION = "com.synovia.mycartracks.TRACKING_CHECKLIST_EVENT_ACTION"

        const val BLUETOOTH_EVENT_ACTION = "com.synovia.mycartracks.BLUETOOTH_EVENT_ACTION"

        const val PIN_SUCCESS_EVENT_ACTION = "com.synovia.mycartracks.PIN_SUCCESS_EVENT_ACTION"

        const val APP_OPEN_EVENT_ACTION = "com.synovia.mycartracks.APP_OPEN_EVENT_ACTION"

        @JvmStatic
        fun createDefaultRequest(): Constraints {
            return Constraints.Builder().build()
        }

        @JvmStatic
        fun createEvent(type: String?): Data { // boot event type
            val builder = Data.Builder()
            builder.putString(ACTION_EXTRA, BOOT_EVENT_ACTION)
            builder.putString("type", type)
            builder.putLong("timestamp", System.currentTimeMillis())
            return builder.build()
        }

        @JvmStatic
        fun createChecklistEvent(trackingOffenders: Array<String?>): Data {
            val builder = Data.Builder()
            builder.putString(ACTION_EXTRA, TRACKING_CHECKLIST_EVENT_ACTION)
            builder.putStringArray("problems", trackingOffenders)
            builder.putLong("timestamp", System.currentTimeMillis())
            return builder.build()
        }
    }
}
