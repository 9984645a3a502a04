// Stands in for devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener (HorizontalCalendar),
// which is not served and can't be had here.
package devs.mulham.horizontalcalendar.utils

import java.util.Calendar

abstract class HorizontalCalendarListener {
    abstract fun onDateSelected(date: Calendar?, position: Int)
}
