// Stands in for devs.mulham.horizontalcalendar.HorizontalCalendar (HorizontalCalendar), which is
// not served and can't be had here: fills the HorizontalCalendarView that the Builder's id points at
// with one cell per day of the range, selects a day on a tap or on selectDate and reports it.
package devs.mulham.horizontalcalendar

import android.app.Activity
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener
import java.util.Calendar

class HorizontalCalendar private constructor(builder: Builder) {

    var calendarListener: HorizontalCalendarListener? = null

    private val view: HorizontalCalendarView = builder.activity.findViewById(builder.viewId)
        ?: throw IllegalStateException("No HorizontalCalendarView with the Builder's id in the layout")

    init {
        val config = builder.config
        val start = builder.start ?: Calendar.getInstance()
        view.setup(
            start, builder.end ?: start, builder.selected ?: start,
            HorizontalCalendarView.Texts(
                config.formatTopText, config.formatMiddleText, config.formatBottomText,
                config.showTopText, config.showBottomText
            )
        ) { date, position -> calendarListener?.onDateSelected(date, position) }
    }

    /** Selects [date] if it is in the range and reports it; [immediate] scrolls without animation. */
    fun selectDate(date: Calendar, immediate: Boolean) {
        view.select(date, immediate)
    }

    class Builder(internal val activity: Activity, internal val viewId: Int) {
        internal var start: Calendar? = null
        internal var end: Calendar? = null
        internal var selected: Calendar? = null
        internal val config = ConfigBuilder(this)

        fun range(startDate: Calendar, endDate: Calendar): Builder {
            start = startDate
            end = endDate
            return this
        }

        fun defaultSelectedDate(date: Calendar): Builder {
            selected = date
            return this
        }

        fun configure(): ConfigBuilder = config

        fun build(): HorizontalCalendar = HorizontalCalendar(this)
    }

    class ConfigBuilder internal constructor(private val builder: Builder) {
        internal var formatTopText = "MMM"
        internal var formatMiddleText = "dd"
        internal var formatBottomText = "EEE"
        internal var showTopText = true
        internal var showBottomText = true

        fun formatMiddleText(format: String): ConfigBuilder {
            formatMiddleText = format
            return this
        }

        fun formatBottomText(format: String): ConfigBuilder {
            formatBottomText = format
            return this
        }

        fun showTopText(value: Boolean): ConfigBuilder {
            showTopText = value
            return this
        }

        fun showBottomText(value: Boolean): ConfigBuilder {
            showBottomText = value
            return this
        }

        fun end(): Builder = builder
    }
}
