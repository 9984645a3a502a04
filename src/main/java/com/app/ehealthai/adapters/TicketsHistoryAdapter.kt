/*
 * Shows a list of tickets in a RecyclerView, lets the user delete one after a confirmation dialog
 * and a network call, and narrows the list by a text query. TicketList is the list currently shown
 * and bound by position, while mStringFilterList keeps the list passed in at construction and is
 * the source that every filter pass searches. ValueFilter builds a new list from that source, and
 * publishResults swaps it into TicketList before redrawing. A successful delete casts the context
 * to Activity, finishes it and starts CsTicketsHistory again, so the context must be an Activity.
 */
package com.app.ehealthai.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.CancelAppointmentResponse
import com.app.ehealthai.models.responses.alltickets
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.ui.activities.CsTicketsHistory
import com.app.ehealthai.utils.SharedPrefs

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TicketsHistoryAdapter(
    private val context: Context, private var TicketList: ArrayList<alltickets>
) : RecyclerView.Adapter<TicketsHistoryAdapter.ViewHolder>(), Filterable
{

    init { filter }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder { val view = LayoutInflater.from(context)
        .inflate(R.layout.item_ticketshistory_recycler_view, parent, false)
        return ViewHolder(view)
    }

    // Each view lookup is lazy, so findViewById runs once per holder, on first access, and the
    // result is reused on later binds.
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val ticketno: TextView by lazy { itemView.findViewById(R.id.ticketno) }
        val rdetails: TextView by lazy { itemView.findViewById(R.id.rdetails) }
        val status: TextView by lazy { itemView.findViewById(R.id.status) }
        val statustxt: TextView by lazy { itemView.findViewById(R.id.statustxt) }
        val delth: ImageView by lazy { itemView.findViewById(R.id.delth) }
        val delth_progress_bar: ProgressBar by lazy { itemView.findViewById(R.id.delth_progress_bar) }
    }

    override fun getItemCount(): Int { return TicketList.size }

    // The ticket is captured here, so the delete dialog and callback below act on this row's
    // ticket even after scrolling.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) { val ticket = TicketList[position]
        holder.ticketno.setText("Ticket # " + ticket.ticket_id)
        holder.rdetails.setText(ticket.create_date + "\nSubject: " + ticket.subject + "\nDescription: " + ticket.description)
        holder.status.setText("Status: ")
        holder.statustxt.setText(ticket.status)
        // Only the exact forms "open"/"Open" and "closed"/"Closed" are matched, so a status such
        // as "OPEN" or "pending" gets the third color.
        if (ticket.status.equals("open") || ticket.status.equals("Open")) { holder.statustxt.setTextColor(Color.parseColor("#0BA34E"))
        } else if (ticket.status.equals("closed") || ticket.status.equals("Closed")) { holder.statustxt.setTextColor(Color.parseColor("#3374FF"))
        } else { holder.statustxt.setTextColor(Color.parseColor("#DD5959"))
        }

        // Nothing is sent until the user picks Yes. No does nothing and the dialog just closes.
        holder.delth.setOnClickListener { val builder = AlertDialog.Builder(context)
            builder.setTitle("Delete Ticket")
            builder.setMessage("Are you sure you want to delete this ticket?")
            builder.setPositiveButton("Yes"){dialog, which ->
                holder.delth_progress_bar.visibility = View.VISIBLE
                val ticketId = ticket.ticket_id
                // A stored user and the "sessionid" string are required, because the !! operators
                // below throw when either is missing.
                val userdata = SharedPrefs.getUserData(context)
                val session_id = SharedPrefs.getString(context, "sessionid")
                val email = userdata!!.email
                val role = "PATIENT"
                val apiService = ApiUtils.getAPIService(context)
                // The request carries the ticket id, session id, the user's email as text and the
                // fixed role "PATIENT".
                val deleteCall = apiService.delete_ticket(ticketId, session_id!!, email.toString(), role)
                // enqueue runs the request off the main thread. On Android, Retrofit posts both
                // callbacks back to the main thread, so they can touch views and show toasts.
                deleteCall.enqueue(object : Callback<CancelAppointmentResponse> {
                    // Network or conversion errors land here. The spinner is hidden and the
                    // throwable's text is shown as the message.
                    override fun onFailure(call: Call<CancelAppointmentResponse>, t: Throwable) {
                        holder.delth_progress_bar.visibility = View.GONE
                        Toast.makeText(context,
                            t.toString(), Toast.LENGTH_LONG).show()
                    }

                    override fun onResponse(call: Call<CancelAppointmentResponse>, response: Response<CancelAppointmentResponse>) {
                        holder.delth_progress_bar.visibility = View.GONE
                        // isSuccessful is false for any HTTP code outside 200–299. In that case
                        // only a generic toast is shown and the list stays as it is.
                        if (!response.isSuccessful) {
                            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_LONG).show()
                            return
                        }
                        // After a success the list is not updated in place. Instead the host
                        // activity is finished and a fresh CsTicketsHistory is started.
                        Toast.makeText(context, "Ticket Deleted Successfully !", Toast.LENGTH_LONG).show()
                        (context as Activity).finish()
                        val intent = Intent(context, CsTicketsHistory::class.java)
                        context.startActivity(intent) }
                })
            }
            builder.setNegativeButton("No"){dialog, which -> // Do nothing
            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
    }

    private var valueFilter: ValueFilter? = null

    var mStringFilterList: ArrayList<alltickets> = TicketList

    // One ValueFilter is created on first request and then returned on every later call.
    override fun getFilter(): Filter {
        if (valueFilter == null) {
            valueFilter = ValueFilter()
        }
        return valueFilter as ValueFilter
    }

    private inner class ValueFilter: Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = Filter.FilterResults()
            // A null or empty query returns the whole source list, which restores the unfiltered
            // view.
            if (constraint != null && constraint.isNotEmpty()) {
                val filterList = ArrayList<alltickets>()
                // Each ticket is added once, when its id, status, subject or description matches
                for (i in 0..mStringFilterList.size - 1) {
                    // Matching is a case-insensitive substring test. For example, the query "op"
                    // becomes "OP" and matches the status "Open" as "OPEN", even when the id does
                    // not match. A null ticket_id, status, subject or description reached in this
                    // chain throws.
                    if (mStringFilterList[i].ticket_id!!.toUpperCase()
                            .contains(constraint.toString().toUpperCase())
                    ) {
                        // The match is added as a new alltickets built from the same five fields,
                        // so the filtered list holds copies rather than the source objects.
                        val ticket = alltickets(
                            mStringFilterList[i].ticket_id,
                            mStringFilterList[i].create_date,
                            mStringFilterList[i].status,
                            mStringFilterList[i].subject,
                            mStringFilterList[i].description
                        )
                        filterList.add(ticket)
                    }
                    else if (mStringFilterList[i].status!!.toUpperCase()
                            .contains(constraint.toString().toUpperCase())
                    ) {
                        val ticket = alltickets(
                            mStringFilterList[i].ticket_id,
                            mStringFilterList[i].create_date,
                            mStringFilterList[i].status,
                            mStringFilterList[i].subject,
                            mStringFilterList[i].description
                        )
                        filterList.add(ticket)
                    }
                    else if (mStringFilterList[i].subject!!.toUpperCase()
                            .contains(constraint.toString().toUpperCase())
                    ) {
                        val ticket = alltickets(
                            mStringFilterList[i].ticket_id,
                            mStringFilterList[i].create_date,
                            mStringFilterList[i].status,
                            mStringFilterList[i].subject,
                            mStringFilterList[i].description
                        )
                        filterList.add(ticket)
                    }
                    else if (mStringFilterList[i].description!!.toUpperCase()
                            .contains(constraint.toString().toUpperCase())
                    ) {
                        val ticket = alltickets(
                            mStringFilterList[i].ticket_id,
                            mStringFilterList[i].create_date,
                            mStringFilterList[i].status,
                            mStringFilterList[i].subject,
                            mStringFilterList[i].description
                        )
                        filterList.add(ticket)
                    }
                }
                results.count = filterList.size
                results.values = filterList
            } else {
                results.count = mStringFilterList.size
                results.values = mStringFilterList
            }
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // Only the displayed list is replaced. mStringFilterList keeps the original tickets,
            // so each later query still searches the full set.
            TicketList = results.values as ArrayList<alltickets>
            notifyDataSetChanged()
        }

    }
}
