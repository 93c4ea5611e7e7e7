/*
 * Renders the start of an AddTrackUiState as text. Kind 0 formats startTimeMillis as a date
 * through AppUtils.formatDate. Any other kind formats it as a clock time with the DateFormat time
 * format for the given Context. The private constructor takes kind directly; the two public
 * constructors differ only in argument order and pick kind 1 or kind 0.
 */
package app.addtrack

import android.content.Context
import android.text.format.DateFormat
import androidx.compose.runtime.r_2
import androidx.compose.runtime.x_2
import b0.u1_2
import com.synovia.mycartracks.support.AppUtils
import app.ui4.t5_2

/**
 * Argument order is the only thing that selects the mode. Swapping context and state at a call
 * site silently switches between the time and the date.
 */
class TimeLabelContent private constructor(
    @JvmField val context: Context,
    @JvmField val state: AddTrackUiState,
    @JvmField val kind: Int,
) : (u1_2, r_2, Int) -> Unit {
    // Shows the start time.
    constructor(
        context: Context,
        state: AddTrackUiState
    ) : this(context, state, 1)

    // Shows the start date.
    constructor(
        state: AddTrackUiState,
        context: Context
    ) : this(context, state, 0)

    override fun invoke(
        p1: u1_2,
        p2: r_2,
        p3: Int
    ) {
        when (kind) {
            0 -> {
                val composer = p2
                val flags = p3

                if ((flags and 17) == 16 && (composer as x_2).E()) {
                    composer.V()
                } else {
                    // Despite its name, this holds the result of AppUtils.formatDate for
                    // startTimeMillis, the date shown by kind 0.
                    val formattedTime = AppUtils.formatDate(state.startTimeMillis, context)

                    t5_2.b(
                        formattedTime,
                        null,
                        0L,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        0,
                        0,
                        262142
                    )
                }
            }
            else -> {
                val composer = p2
                val flags = p3

                if ((flags and 17) == 16 && (composer as x_2).E()) {
                    composer.V()
                } else {
                    // getTimeFormat follows the device's 12- or 24-hour setting for this Context,
                    // so the same millis can read as 2:30 PM or 14:30.
                    val timeFormat = DateFormat.getTimeFormat(context)
                    val formattedTime = timeFormat.format(state.startTimeMillis)

                    t5_2.b(
                        formattedTime,
                        null,
                        0L,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        0,
                        0,
                        262142
                    )
                }
            }
        }
    }
}
