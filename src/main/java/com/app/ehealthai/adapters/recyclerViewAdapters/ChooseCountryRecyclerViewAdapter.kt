/*
 * Shows country names, given as plain strings, in a RecyclerView and hands the tapped name back
 * through returnCountryName. It uses the same row layout and view IDs as the city adapter.
 */
package com.app.ehealthai.adapters.recyclerViewAdapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.ehealthai.R

class ChooseCountryRecyclerViewAdapter(val context:Context,val countryList: List<String>,var returnCountryName:(countryName:String)->Unit)
    : RecyclerView.Adapter<ChooseCountryRecyclerViewAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
         /**
          * Lazy delegates cache each findViewById result per holder, so each inflated row does the
          * lookup only once.
          */
         val countryName by lazy { itemView.findViewById<TextView>(R.id.country_name) }
         val countryLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.country_layout) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseCountryRecyclerViewAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_country_recycler_view,parent,false))
    }

    override fun getItemCount(): Int {
        return countryList.size
    }

    override fun onBindViewHolder(holder: ChooseCountryRecyclerViewAdapter.ViewHolder, position: Int) {
         val country = countryList[position]
         holder.countryName.text=country
         holder.countryLayout.setOnClickListener {
           // Reads the name back from the TextView when the row is clicked. It matches the string
           // for this position because each bind sets the text and the listener together.
           returnCountryName(holder.countryName.text.toString())
         }
    }
}
