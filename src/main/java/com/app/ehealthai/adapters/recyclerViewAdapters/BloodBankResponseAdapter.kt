/*
 * Shows a list of blood bank branches in a RecyclerView, one inflated row per BRData entry in the
 * list it is given. onBindViewHolder fills each row's text views from the entry at that position,
 * plus the one blood group string passed to the constructor.
 */
package com.app.ehealthai.adapters.recyclerViewAdapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.BRData

class BloodBankResponseAdapter(val context: Context,val BRList: List<BRData>,val bloodgroup:String) : RecyclerView.Adapter<BloodBankResponseAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BloodBankResponseAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_bloodresponse, parent, false)
        return ViewHolder(view)
    }


    override fun getItemCount(): Int {
        return BRList.size
    }

    override fun onBindViewHolder(holder: BloodBankResponseAdapter.ViewHolder, position: Int) {
        var item = BRList[position]
        // Every row gets the same blood group, taken from the constructor rather than from the
        // item.
        holder.bgtext.text=bloodgroup
        holder.loctext.text=item.branch_name
        holder.addresstext.text=item.address
        holder.phonetext.text=item.land_line
    }

    /**
     * The lazy lookups run findViewById once per holder, on first access, and reuse the result on
     * later binds.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Views are looked up on first access
        val bgheading by lazy { itemView.findViewById<TextView>(R.id.bgheading) }
        val bgtext by lazy { itemView.findViewById<TextView>(R.id.bgtext) }
        val loctext by lazy { itemView.findViewById<TextView>(R.id.loctext) }
        val addresstext by lazy { itemView.findViewById<TextView>(R.id.addresstext) }
        val phonetext by lazy { itemView.findViewById<TextView>(R.id.phonetext) }
    }


}
