@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package androidx.compose.foundation.lazy.layout

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.accessibility.AccessibilityManager
import android.view.textclassifier.TextClassification
import androidx.work.impl.WorkDatabase
import app.settings.ui.TextInputDialogFragment
import java.util.Calendar
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.IntRange
import androidx.compose.material3.TimePickerState as t6_2

/**
 * Runs one of several small deferred actions; [s] selects the action, [t] and [u] carry its inputs.
 * The library-internal kinds (lazy-layout state, WorkManager constraint and unique-work internals, text
 * selection, composition slot search, coroutine launch) had no creator in the app and were dropped.
 */
class j1_2(@JvmField val s: Int, @JvmField val t: Any?, @JvmField val u: Any?) : Function0<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (s) {
            10 -> {
                val currObserver = t as Ref.ObjectRef<Any?>
                val source = u as Function0<Any?>
                currObserver.element = source()
                return Unit
            }
            13 -> {
                val context = t as Context
                val textClassification = u as TextClassification
                // A null text gives request code 0. With FLAG_UPDATE_CURRENT, a later intent with
                // the same code replaces this one's extras.
                val requestCode = textClassification.text?.hashCode() ?: 0
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    requestCode,
                    textClassification.intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )
                // From API 34 the intent is sent with an options bundle and a cancelled intent is
                // only logged. Below 34, CanceledException propagates to the caller.
                if (Build.VERSION.SDK_INT >= 34) {
                  try {
                      pendingIntent.send(
                          ActivityOptions.makeBasic().setPendingIntentBackgroundActivityStartMode(
                              ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
                          )
                              .toBundle()
                      )
                  } catch (ex: PendingIntent.CanceledException) {
                      Log.e(
                          "TextClassification",
                          "error sending pendingIntent: $pendingIntent error: $ex",
                      )
                  }
                } else {
                  pendingIntent.send()
                }
                return Unit
            }
            18 -> {
                val onChange = t as (Long) -> Unit
                val newDateParts = u as t6_2
                val calendar = Calendar.getInstance()
                // Calendar fields 11 to 14 are hour of day, minute, second and millisecond. The
                // date keeps today's value in the default time zone. For example, 9 and 30 give
                // today at 09:30:00.000.
                calendar.set(11, newDateParts.hour)
                calendar.set(12, newDateParts.minute)
                calendar.set(13, 0)
                calendar.set(14, 0)
                onChange(calendar.timeInMillis)
                return Unit
            }
            19 -> {
                val stateObserver = t as Function1<Any?, Unit>
                val event = u as app.addtrack.DayState
                val value = event.day
                stateObserver(value)
                return Unit
            }
            26 -> {
                val requestKey = t as String
                val callback = u as androidx.fragment.app.DialogFragment
                when {
                    // The result bundle is posted only when requestKey passes the Y check.
                    // callback.A() runs in either case.
                    !requestKey.isBlank() -> {
                        val result = Bundle()
                        result.putBoolean("confirmed", true)
                        callback.parentFragmentManager.setFragmentResult(requestKey, result)
                    }
                }
                callback.dismiss()
                return Unit
            }
            27 -> {
                val requestKey = t as String
                val callback = u as TextInputDialogFragment
                when {
                    !requestKey.isBlank() -> {
                        val result = Bundle()
                        // A cancelled text input is reported with a null result_text.
                        result.putString("result_text", null)
                        callback.parentFragmentManager.setFragmentResult(requestKey, result)
                    }
                }
                callback.dismiss()
                return Unit
            }
            else -> return Unit
        }
    }
}