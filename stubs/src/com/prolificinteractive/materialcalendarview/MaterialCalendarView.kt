// Stands in for com.prolificinteractive.materialcalendarview.MaterialCalendarView
// (material-calendarview 1.x), which needs the old support library and can't be had here: a month
// grid with previous/next month arrows that selects one day, keeps days before a minimum date from
// being picked, reports taps to its listener and shows the spans its decorators put on days.
package com.prolificinteractive.materialcalendarview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Keeps the shown month, the selected day, the minimum day and the decorators in fields, and
 * redraws all 42 day cells through render after each change to them. setSelectedDate also moves
 * the shown month to that day, while the StateBuilder's minimum takes effect only on commit. Grid
 * columns start on Sunday. A tap on an enabled day that is not before the minimum selects that day
 * and calls the listener with selected true, but setSelectedDate does not call the listener.
 * Months change only with the arrows, whereas the library's calendar can also be swiped from month
 * to month.
 */
class MaterialCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val title = TextView(context)
    private val previous = arrowButton("\u2039") { showMonth(-1) }
    private val next = arrowButton("\u203A") { showMonth(1) }
    private val cells = ArrayList<TextView>()
    private val decorators = ArrayList<DayViewDecorator>()
    private var listener: OnDateSelectedListener? = null
    private var selected: CalendarDay? = null
    private var minimum: CalendarDay? = null
    private var shownYear: Int
    private var shownMonth: Int
    private val accent: Int

    init {
        orientation = VERTICAL
        val today = Calendar.getInstance()
        shownYear = today.get(Calendar.YEAR)
        shownMonth = today.get(Calendar.MONTH)
        val value = TypedValue()
        accent = if (context.theme.resolveAttribute(android.R.attr.colorAccent, value, true)) value.data
        else Color.rgb(0x00, 0x79, 0x6B)

        title.gravity = Gravity.CENTER
        title.textSize = 16f
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(previous)
            addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(next)
        })
        val weekdays = DateFormatSymbols.getInstance().shortWeekdays
        addView(weekRow { column ->
            TextView(context).apply { gravity = Gravity.CENTER; text = weekdays[Calendar.SUNDAY + column] }
        })
        repeat(6) {
            addView(weekRow {
                TextView(context).apply {
                    gravity = Gravity.CENTER
                    val pad = dp(8)
                    setPadding(0, pad, 0, pad)
                    setOnClickListener { v -> onDayTapped(v.tag as? CalendarDay) }
                    cells.add(this)
                }
            })
        }
        render()
    }

    fun state(): State = State()

    fun setSelectedDate(date: CalendarDay?) {
        selected = date
        if (date != null) {
            shownYear = date.year
            shownMonth = date.month
        }
        render()
    }

    fun setOnDateChangedListener(listener: OnDateSelectedListener?) {
        this.listener = listener
    }

    fun addDecorator(decorator: DayViewDecorator) {
        decorators.add(decorator)
        render()
    }

    inner class State internal constructor() {
        fun edit(): StateBuilder = StateBuilder()
    }

    inner class StateBuilder internal constructor() {
        private var minimumDate: CalendarDay? = minimum

        fun setMinimumDate(calendar: CalendarDay?): StateBuilder {
            minimumDate = calendar
            return this
        }

        fun commit() {
            minimum = minimumDate
            render()
        }
    }

    private fun onDayTapped(day: CalendarDay?) {
        if (day == null || !isEnabled || minimum?.let { day.isBefore(it) } == true) return
        selected = day
        render()
        listener?.onDateSelected(this, day, true)
    }

    private fun showMonth(step: Int) {
        val month = Calendar.getInstance().apply { clear(); set(shownYear, shownMonth, 1); add(Calendar.MONTH, step) }
        shownYear = month.get(Calendar.YEAR)
        shownMonth = month.get(Calendar.MONTH)
        render()
    }

    private fun render() {
        val first = Calendar.getInstance().apply { clear(); set(shownYear, shownMonth, 1) }
        title.text = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(first.time)
        val min = minimum
        previous.isEnabled = min == null || min.year < shownYear || (min.year == shownYear && min.month < shownMonth)
        previous.alpha = if (previous.isEnabled) 1f else 0.3f
        val offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        val length = first.getActualMaximum(Calendar.DAY_OF_MONTH)
        for ((index, cell) in cells.withIndex()) {
            val number = index - offset + 1
            if (number < 1 || number > length) {
                cell.tag = null
                cell.text = ""
                cell.background = null
                cell.isEnabled = false
                continue
            }
            val day = CalendarDay.from(shownYear, shownMonth, number)
            val text = SpannableString(number.toString())
            for (decorator in decorators) {
                if (!decorator.shouldDecorate(day)) continue
                val facade = DayViewFacade()
                decorator.decorate(facade)
                for (span in facade.spans) text.setSpan(span, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            cell.tag = day
            cell.text = text
            cell.isEnabled = min == null || !day.isBefore(min)
            val isSelected = day == selected
            cell.background = if (isSelected) GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(accent) } else null
            cell.setTextColor(
                when {
                    isSelected -> Color.WHITE
                    cell.isEnabled -> Color.BLACK
                    else -> Color.LTGRAY
                }
            )
        }
    }

    private fun weekRow(cell: (Int) -> TextView) = LinearLayout(context).apply {
        for (column in 0 until 7) addView(cell(column), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    private fun arrowButton(label: String, onClick: () -> Unit) = TextView(context).apply {
        text = label
        textSize = 24f
        val pad = dp(12)
        setPadding(pad, 0, pad, 0)
        setOnClickListener { onClick() }
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
