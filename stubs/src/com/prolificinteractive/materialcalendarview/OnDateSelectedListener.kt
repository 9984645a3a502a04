// Stands in for com.prolificinteractive.materialcalendarview.OnDateSelectedListener
// (material-calendarview 1.x), which can't be had here.
package com.prolificinteractive.materialcalendarview

fun interface OnDateSelectedListener {
    fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean)
}
