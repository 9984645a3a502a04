// Stands in for com.prolificinteractive.materialcalendarview.DayViewFacade
// (material-calendarview 1.x), which can't be had here: collects what a decorator puts on a day.
package com.prolificinteractive.materialcalendarview

class DayViewFacade internal constructor() {
    internal val spans = ArrayList<Any>()

    /** The span is set over the day's number. */
    fun addSpan(span: Any) {
        spans.add(span)
    }
}
