/*
 * Holds a date's parts plus a UTC millisecond instant, and orders dates by that instant alone,
 * ignoring year, month and day.
 */
package app.work

data class CalendarDate(
    val year: Int,
    val month: Int,
    val dayOfMonth: Int,
    val utcTimeMillis: Long
) : Comparable<CalendarDate> {
    override operator fun compareTo(other: CalendarDate): Int =
        compareValues(utcTimeMillis, other.utcTimeMillis)
}
