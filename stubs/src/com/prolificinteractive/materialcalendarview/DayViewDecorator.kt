// Stands in for com.prolificinteractive.materialcalendarview.DayViewDecorator
// (material-calendarview 1.x), which can't be had here.
package com.prolificinteractive.materialcalendarview

interface DayViewDecorator {
    fun shouldDecorate(day: CalendarDay): Boolean

    fun decorate(view: DayViewFacade)
}
