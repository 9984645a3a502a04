/*
 * Shows a list of ambulance_info entries in a RecyclerView, with one inflated row per entry, and
 * turns each row's call icon into a dialer launch. onCreateViewHolder inflates the row, ViewHolder
 * finds its views lazily on first access, and onBindViewHolder fills them from the entry at that
 * position.
 */
package com.app.ehealthai.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.ambulance_info

class CallAmbulanceRecyclerViewAdapter (val context: Context, val AmbulanceList: List<ambulance_info>):
    RecyclerView.Adapter<CallAmbulanceRecyclerViewAdapter.ViewHolder>(){


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_callambulance_recycler_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return AmbulanceList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ambulance = AmbulanceList[position]
        holder.company.text = ambulance.company
        // Name, charges and phone number share one TextView, each on its own line, with the number
        // prefixed by "Call - ".
        holder.rdetails.text = ambulance.name+"\n"+ambulance.charges+"\nCall - "+ambulance.phone_no
        holder.callambbtn.setOnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in, and the user still has to
            // place the call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ambulance.phone_no))
            context.startActivity(intent)
        }
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each lazy lookup runs findViewById once per holder and caches the result for later
         * binds.
         */
        val rdetails by lazy { itemView.findViewById<TextView>(R.id.rdetails) }
        val company by lazy { itemView.findViewById<TextView>(R.id.company) }
        val callambbtn by lazy { itemView.findViewById<ImageView>(R.id.callambbtn) }
    }
}
