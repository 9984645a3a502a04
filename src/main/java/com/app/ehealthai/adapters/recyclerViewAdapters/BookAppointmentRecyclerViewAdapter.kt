/*
 * Shows each start time in appointmentsList as a start-to-end range with a book button. Each
 * "HH:mm" string is parsed, the interval (minutes) is added with Calendar, and both ends pass
 * through convertTimeFormat. A click hands the interval, the raw start string and the shown range
 * text to returnBook.
 */
package com.app.ehealthai.adapters.recyclerViewAdapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.ehealthai.R
import com.app.ehealthai.utils.convertTimeFormat

import java.text.SimpleDateFormat
import java.util.Calendar

class BookAppointmentRecyclerViewAdapter(
    val context: Context,
    val interval: String,
    val appointmentsList: List<String>,
    var returnBook: (String, String, String) -> Unit
) :
    RecyclerView.Adapter<BookAppointmentRecyclerViewAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Lazy lookup means findViewById runs once per holder, not on every rebind.
         */
        val appointmentTime: TextView by lazy { itemView.findViewById<TextView>(R.id.appointment_time) }
        val bookBtn: Button by lazy { itemView.findViewById<Button>(R.id.book_btn) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_book_appointment_recycler_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return appointmentsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentAppointment = appointmentsList[position]
        // Entries must be "HH:mm"; a missing colon or non-numeric part throws here or below.
        val listOfTime = currentAppointment.split(":")
        val simpleDateFormat = SimpleDateFormat("HH:mm")
        // Slot end time is the start time plus the interval in minutes
        val endTime = Calendar.getInstance()
        endTime.set(Calendar.HOUR_OF_DAY, listOfTime[0].toInt())
        endTime.set(Calendar.MINUTE, listOfTime[1].toInt())
        // Example: "09:45" with interval "30" gives "10:15"; "23:45" rolls over to "00:15", since
        // only hour and minute are formatted.
        endTime.add(Calendar.MINUTE, interval.toInt())
        val formattedEndTime = simpleDateFormat.format(endTime.time)
        holder.appointmentTime.text =
            convertTimeFormat(currentAppointment, null) + " - " + convertTimeFormat(formattedEndTime, null)
        // The listener is replaced on each bind, so a recycled holder reports its current row.
        holder.bookBtn.setOnClickListener {
            returnBook(
                interval, appointmentsList[position],
                holder.appointmentTime.text.toString()
            )
        }
    }
}
