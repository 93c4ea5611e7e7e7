/*
 * Immutable row data for one day: number, name resource, enabled flag, label.
 */
package app.addtrack

data class DayState(
    val day: Int,
    val nameRes: Int,
    val enabled: Boolean,
    val timeLabel: String
)
