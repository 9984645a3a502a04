// Stands in for com.prolificinteractive.materialcalendarview.CalendarDay (material-calendarview 1.x),
// which can't be had here: one day of the calendar, with a zero-based month as in java.util.Calendar.
package com.prolificinteractive.materialcalendarview

import java.util.Calendar
import java.util.Date

class CalendarDay private constructor(val year: Int, val month: Int, val day: Int) {

    /** Midnight of this day, local time. */
    val date: Date
        get() = Calendar.getInstance().apply { clear(); set(year, month, day) }.time

    internal fun isBefore(other: CalendarDay): Boolean =
        year < other.year || (year == other.year && (month < other.month || (month == other.month && day < other.day)))

    override fun equals(other: Any?): Boolean =
        other is CalendarDay && other.year == year && other.month == month && other.day == day

    override fun hashCode(): Int = (year * 12 + month) * 32 + day

    override fun toString(): String = "CalendarDay{$year-${month + 1}-$day}"

    companion object {
        @JvmStatic
        fun today(): CalendarDay = from(Calendar.getInstance())

        /** [month] is zero-based (0 = January). */
        @JvmStatic
        fun from(year: Int, month: Int, day: Int): CalendarDay = CalendarDay(year, month, day)

        internal fun from(calendar: Calendar): CalendarDay =
            CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    }
}
