// Stands in for devs.mulham.horizontalcalendar.HorizontalCalendarView (HorizontalCalendar), which is
// not served and can't be had here: the horizontal row of day cells that HorizontalCalendar fills.
package devs.mulham.horizontalcalendar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Shows a horizontal list of day cells, one per day from setup's start date to its end date; each
 * cell has three TextViews filled from the SimpleDateFormat patterns in Texts. A day's position is
 * its number of whole days after start's midnight, rounded so that an hour gained or lost to
 * daylight saving does not move it. setup must be called before select. Both select and tapping a
 * cell highlight that day in the theme's accent colour, scroll to it and pass its date and
 * position to the callback.
 */
class HorizontalCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    internal class Texts(
        val top: String, val middle: String, val bottom: String, val showTop: Boolean, val showBottom: Boolean
    )

    private var start: Calendar = midnight(Calendar.getInstance())
    private var count = 0
    private var selectedPosition = -1
    private var texts = Texts("MMM", "dd", "EEE", true, true)
    private var onSelected: ((Calendar, Int) -> Unit)? = null
    private val accent: Int

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val value = TypedValue()
        accent = if (context.theme.resolveAttribute(android.R.attr.colorAccent, value, true)) value.data
        else Color.rgb(0x00, 0x79, 0x6B)
    }

    internal fun setup(start: Calendar, end: Calendar, selected: Calendar, texts: Texts, onSelected: (Calendar, Int) -> Unit) {
        this.start = midnight(start)
        this.texts = texts
        this.onSelected = onSelected
        count = maxOf(positionOf(end) + 1, 0)
        selectedPosition = positionOf(selected).takeIf { it in 0 until count } ?: -1
        adapter = DayAdapter()
        if (selectedPosition >= 0) scrollToPosition(selectedPosition)
    }

    internal fun select(date: Calendar, immediate: Boolean) {
        val position = positionOf(date)
        if (position !in 0 until count) return
        selectedPosition = position
        adapter?.notifyDataSetChanged()
        if (immediate) scrollToPosition(position) else smoothScrollToPosition(position)
        onSelected?.invoke(dateAt(position), position)
    }

    private fun positionOf(date: Calendar): Int =
        Math.round((midnight(date).timeInMillis - start.timeInMillis) / 86_400_000.0).toInt()

    private fun dateAt(position: Int): Calendar = (start.clone() as Calendar).apply { add(Calendar.DATE, position) }

    private fun midnight(date: Calendar): Calendar = Calendar.getInstance().apply {
        clear()
        set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
    }

    private class DayHolder(view: LinearLayout) : ViewHolder(view) {
        val top = view.getChildAt(0) as TextView
        val middle = view.getChildAt(1) as TextView
        val bottom = view.getChildAt(2) as TextView
    }

    private inner class DayAdapter : Adapter<DayHolder>() {
        override fun getItemCount(): Int = count

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHolder {
            val density = resources.displayMetrics.density
            val cell = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                val pad = (8 * density).toInt()
                setPadding(0, pad, 0, pad)
                repeat(3) { addView(TextView(parent.context).apply { gravity = Gravity.CENTER }) }
                layoutParams = ViewGroup.LayoutParams(
                    if (parent.width > 0) parent.width / 5 else (64 * density).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            val holder = DayHolder(cell)
            cell.setOnClickListener {
                val position = holder.adapterPosition
                if (position != NO_POSITION) select(dateAt(position), false)
            }
            return holder
        }

        override fun onBindViewHolder(holder: DayHolder, position: Int) {
            val date = dateAt(position).time
            val locale = Locale.getDefault()
            holder.top.text = SimpleDateFormat(texts.top, locale).format(date)
            holder.top.visibility = if (texts.showTop) View.VISIBLE else View.GONE
            holder.middle.text = SimpleDateFormat(texts.middle, locale).format(date)
            holder.bottom.text = SimpleDateFormat(texts.bottom, locale).format(date)
            holder.bottom.visibility = if (texts.showBottom) View.VISIBLE else View.GONE
            val selected = position == selectedPosition
            holder.itemView.setBackgroundColor(if (selected) accent else Color.TRANSPARENT)
            val color = if (selected) Color.WHITE else Color.BLACK
            holder.top.setTextColor(color)
            holder.middle.setTextColor(color)
            holder.bottom.setTextColor(color)
        }
    }
}
